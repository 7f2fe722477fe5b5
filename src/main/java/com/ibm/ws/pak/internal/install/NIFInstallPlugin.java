package com.ibm.ws.pak.internal.install;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Base class for plugins that carry out one install step. Instances are created from XPATH matches
 * in a package document.
 */
public abstract class NIFInstallPlugin extends NIFPlugin {

	/**
	 * Called on to allow a plugin to perform some processing.
	 *
	 * @return The return code of the processing.
	 */
	public abstract int execute() throws NIFException;

	/**
	 * This method returns an instance of a subclass of NIFInstallPlugin class.
	 * The document contains the XML representation of the NIF package and it is supposed to
	 * have the XPATH defined by the parameter zero or more times.
	 * If the XPATH is not found the current we return null, else we instantiate
	 * on NIFInstallPlugin for the first occurance.
	 * @param documentNIFPackage document
	 * @param sInstallPluginPath XPATH string
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static NIFInstallPlugin getInstallPluginFor(
			Document documentNIFPackage, String sInstallPluginPath, InstallToolkitBridge itb )
	throws ClassNotFoundException, IllegalAccessException, InstantiationException, IOException, ParserConfigurationException, SAXException {
		// Returns null when nothing matches. Otherwise it returns only the plugin for the first
		// match and ignores any further matches.
		NIFPlugin[] anifip = getListOfInstallPluginsFor( documentNIFPackage, sInstallPluginPath, itb );
		if( ( anifip == null ) || ( anifip.length == 0 ) ) {
			return null;
		} else {
			return ( NIFInstallPlugin )anifip[ 0 ];
		}
	}
	/**
	 * This method returns an array instance of a subclass of NIFInstallPlugin class.
	 * The document contains a XML representation of the NIF package and it is supposed to
	 * have the XPATH defined by the parameter zero or more times.
	 * If the XPATH is not found the current we return null, otherwise we instantiate
	 * on NIFInstallPlugin for each occurance.
	 * @param documentNIFPackage document
	 * @param sInstallPluginPath XPATH string
	 * @throws InstantiationException Installation Plugin
	 * @throws IllegalAccessException Illegal Access
	 * @return array of nifip's
	 *
	 */
	public static NIFPlugin[] getListOfInstallPluginsFor(
			Document documentNIFPackage, String sInstallPluginPath, InstallToolkitBridge itb )
	throws ClassNotFoundException, IllegalAccessException, InstantiationException, IOException, ParserConfigurationException, SAXException {
		// An empty result becomes null, so callers need to check only for null.
		NIFPlugin[] anifp = NIFPlugin.createPlugins( documentNIFPackage, sInstallPluginPath, itb );
		if( anifp.length == 0 ) {
			return null;
		}
		// Checks every created plugin against NIFInstallPlugin, which the cast of the first
		// element in getInstallPluginFor depends on.
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(
				NIFInstallPlugin.class,
				anifp );
		return anifp;
	}
}
