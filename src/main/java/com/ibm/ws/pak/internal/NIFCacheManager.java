package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class manages the NIF plugin caches.
 */
public class NIFCacheManager {

	private static final String className = "NIFCacheManager";
	
	private static final String S_CACHEPLUGINS_ELEMENT = "install-package/nif-cache";
	private static final String S_GLOBALCACHE_PARAM = "com.ibm.ws.pak.internal.GlobalCache";
	
	/**
	 * Looks in the defined cache first, then the global cache. Any exception is logged and treated
	 * as not found.
	 */
	public static NIFPlugin getCachedPlugin(String sPluginID, Document documentPluginDefinitions, InstallToolkitBridge itb) {
		
		try {
			NIFCachePlugin nifcThis = createDefinedCachePlugin(documentPluginDefinitions, itb);
		
			// If there isn't a local cache, check the global cache
			if (nifcThis == null) {
				return getGlobalCachePlugin(itb).getCachedPlugin(sPluginID);
			}
			else {
				// Check if this cache has been seen before
				NIFCachePlugin nifcThisCacheID = (NIFCachePlugin) m_hashtableCachePlugins.get(nifcThis.getCacheid());
				// A defined cache is used only after cachePlugin has registered one with the same
				// cache ID. Until then, the new instance is ignored and the global cache answers.
				if (nifcThisCacheID == null) {
					return getGlobalCachePlugin(itb).getCachedPlugin(sPluginID);
				}
				else {
					NIFPlugin nifpReturn = nifcThisCacheID.getCachedPlugin(sPluginID); 
				
					// Any plugin not in the defined cache may be in the global cache
					if (nifpReturn == null) {
						nifpReturn = getGlobalCachePlugin(itb).getCachedPlugin(sPluginID);
					}
					return nifpReturn;
				}
			}
		}
		catch (Exception e) {
			Logr.warn(className, "getCachedPlugin", e.getMessage(), e);
			// No plugin found
			return null;
		}
	}

	/**
	 * Stores the plugin in the first defined cache, or in the global cache if none is defined.
	 */
	public static void cachePlugin(NIFPlugin nifp, Document documentPluginDefinitions, InstallToolkitBridge itb) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException, IOException {
		
		NIFCachePlugin nifcThis = createDefinedCachePlugin(documentPluginDefinitions, itb);
		
		// If there isn't a local cache, store it in the global cache
		// Otherwise, store it in the defined cache
		if (nifcThis == null) {
			nifcThis = getGlobalCachePlugin(itb);
		}
		// Caches are keyed by cache ID, and the first instance registered for an ID is kept.
		// Instances created later from the same definitions are discarded.
		NIFCachePlugin nifcThisCacheID = (NIFCachePlugin) m_hashtableCachePlugins.get(nifcThis.getCacheid());
		if (nifcThisCacheID != null) {
			nifcThisCacheID.cachePlugin(nifp);
		}
		else {
			nifcThis.cachePlugin(nifp);
			m_hashtableCachePlugins.put(nifcThis.getCacheid(), nifcThis);
		}
	}
	
	/**
	 * Each cache re-adds itself when flushed. Clearing the table then drops every cache, so the
	 * next call recreates the global cache.
	 */
	public static void flushCache() {
		// Flush all of the plugin caches
		Enumeration enumerationKeys = m_hashtableCachePlugins.keys();
		NIFCachePlugin nifcThis;
		while (enumerationKeys.hasMoreElements()) {
			nifcThis = (NIFCachePlugin) m_hashtableCachePlugins.get(enumerationKeys.nextElement());
			nifcThis.flushPluginCache();
		}
		// Clear the hashtable of cache plugins
		m_hashtableCachePlugins.clear();
	}

	private static NIFCachePlugin createDefinedCachePlugin(Document documentPluginDefinitions, InstallToolkitBridge itb) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException, IOException {
		
		NIFPlugin anifp[];
		anifp = NIFPlugin.createPlugins(documentPluginDefinitions, S_CACHEPLUGINS_ELEMENT, itb);
		// Every defined plugin is checked against NIFCachePlugin, not just the first.
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(NIFCachePlugin.class, anifp);
		
		// Use the first defined plugin
		if (anifp.length > 0) {
			// Only the first defined cache plugin is used and the others are ignored.
			return (NIFCachePlugin) anifp[0];
		}
		else {
			// No plugin defined
			return null;
		}
	}

	private static NIFCachePlugin getGlobalCachePlugin(InstallToolkitBridge itb) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException, IOException {
		
		// Check if a global cache plugin has already been created
		if (m_hashtableCachePlugins.get(S_GLOBALCACHE_PARAM) != null) {
			return (NIFCachePlugin) m_hashtableCachePlugins.get(S_GLOBALCACHE_PARAM);
		}
		
		// Create the global cache, it doesn't already exist
		final String XML_GLOBALCACHEPLUGIN = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><install-package><nif-cache id=\"nifcache\" impl=\"com.ibm.ws.pak.internal.NIFCachePlugin\"><param name=\"cacheid\" value=\"" + S_GLOBALCACHE_PARAM + "\"/></nif-cache></install-package>";
		SimpleXMLParser sxmlparserGlobal = new SimpleXMLParser(XML_GLOBALCACHEPLUGIN);

		// Create the global cache plugin
		NIFCachePlugin nifcGlobal = createDefinedCachePlugin(sxmlparserGlobal.getDocument(), itb);
		// Add the global plugin to the hashtable of caches
		m_hashtableCachePlugins.put(S_GLOBALCACHE_PARAM, nifcGlobal);
		
		return nifcGlobal;
	}

	/**
	 * Shared by all callers and keyed by cache ID.
	 */
	private static Hashtable m_hashtableCachePlugins = new Hashtable();
}
