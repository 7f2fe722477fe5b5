package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Handles macro resolution services provided by the Install Toolkit Bridge, with a local cache checked first.
 */
public class InstallToolkitBridgeMacroResolver extends MacroResolver {
	/**
	 * Stores a value in the local cache, which is consulted before the Install Toolkit Bridge when resolving a macro whose text is the key.
	 * @param sKey the key to store the value for.
	 * @param sValue the value to store.
	 */
	public static void setLocalCache(String sKey, String sValue) {
		// The cache is static, so it is shared by every instance. It is created on the first
		// store. Properties rejects a null key or value with a NullPointerException.
		if (m_propertiesLocalCache == null)
			m_propertiesLocalCache = new Properties();

		// Storing under an existing key replaces the earlier value.
		m_propertiesLocalCache.put(sKey, sValue);
	}

	/**
	 * Returns the value stored in the local cache.
	 * @param sKey the key to get the cached value for.
	 * @return the cached value or else null.
	 */
	public static String getLocalCache(String sKey) {
		// Null when nothing was ever stored or the key is absent.
		if (m_propertiesLocalCache != null)
			return m_propertiesLocalCache.getProperty(sKey);

		return null;
	}

	/**
	 * Removes a value from the local cache.
	 * @param sKey the key to remove.
	 */
	public static void cleanLocalCache(String sKey) {
		// Removing a key that is not present, or clearing before any store, does nothing.
		if (m_propertiesLocalCache != null)
			m_propertiesLocalCache.remove(sKey);
	}

	/**
	 * Determines whether a macro ID is serviced by this macro resolver.
	 * @param sMacroID The macro ID being serviced.
	 * @return A boolean of true if the macro ID is serviced, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Any ID with the case-sensitive prefix "ITB:" is accepted, such as "ITB:x". The full ID,
		// prefix included, is passed on to the bridge.
		boolean fIsAcceptable = sMacroID.startsWith("ITB:");
		return fIsAcceptable;
	}

	/**
	 * Resolve a macro that has a macro ID and text.
	 * @param sMacroID A string containing the macro ID to determine what it is to be serviced.
	 * @param sMacroText A string containing the text to be processed by the macro.
	 * @param documentPluginDefinitions A Document containing the plugin definitions of the package.xml (use null to indicate otherwise)
	 * @return String containing the string that is this macro resolved.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		// The cache is keyed by macro text alone, not by ID. One entry therefore answers every
		// "ITB:" ID used with that text, and the bridge is not consulted.
		String sValue = findFromLocalCache(sMacroText);
		if (sValue != null) {
			Logr.methodReturn(className, "resolveMacro", sValue);
			return sValue;
		}
		// Only reached when the text has no cached value.
		String sResolved = getInstallToolkitBridge().resolveMacro(sMacroID, sMacroText, documentPluginDefinitions);
		Logr.methodReturn(className, "resolveMacro", sResolved);
		return sResolved;
	}

	/**
	 * <pre>
	 * Try to obtain value from local cache without having to go through the
	 * Install Toolkit Bridge. Entries are added through this class'
	 * setLocalCache(String, String)
	 * </pre>
	 * @param sKey the key to look up
	 * @return String (could be null if nothing found)
	 */
	private static String findFromLocalCache(String sKey) {
		if (m_propertiesLocalCache == null)
			return null;

		return m_propertiesLocalCache.getProperty(sKey);
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	private static Properties m_propertiesLocalCache = null;

	private static final String className = "InstallToolkitBridgeMacroResolver";
}
