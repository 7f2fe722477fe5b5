package com.ibm.ws.pak.internal;

import java.util.Hashtable;

/**
 * This is the plugin class that manages a list of plugins.
 * Developers can use this class directly or extend it to provide
 * specific behavior.
 */
public class NIFCachePlugin extends NIFPlugin {

	public static final String S_CACHEID_PARAM = "cacheid";
	
	/**
	 * The cache is flushed after the base init, so every new cache starts out holding itself.
	 */
	public void init () {
		super.init();
		
		// Initialize the cache
		flushPluginCache();
	}
	
	public String getCacheid() {
		return getParamValue(S_CACHEID_PARAM);
	}
	
	/**
	 * After a flush the cache still contains itself, stored under its own plugin ID.
	 */
	protected void flushPluginCache() {
		// Flush the plugin hashtable
		m_hashtablePlugins.clear();
		
		// Make sure this plugin is in the cache
		cachePlugin(this);
	}

	protected NIFPlugin getCachedPlugin(String sPluginID) {
		return (NIFPlugin)m_hashtablePlugins.get(sPluginID);
	}

	/**
	 * Plugins are keyed by ID, so a plugin with the same ID replaces the earlier entry.
	 */
	protected void cachePlugin(NIFPlugin nifp) {
		// Add plugin to the cache
		m_hashtablePlugins.put(nifp.getID(), nifp);
	}
	
	/**
	 * A cache plugin cannot be defined without a cache ID.
	 */
	protected String[] getRequiredParams() {
		return AS_REQUIRED_PARAMS;
	}

	protected String[] getOptionalParams() {
		return AS_EMPTY;
	}

	private final Hashtable m_hashtablePlugins = new Hashtable();
	
    private final static String[] AS_REQUIRED_PARAMS = {S_CACHEID_PARAM};
    private final static String[] AS_EMPTY = new String[0];
}
