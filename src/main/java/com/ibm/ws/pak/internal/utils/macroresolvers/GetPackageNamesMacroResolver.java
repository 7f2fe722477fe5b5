package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.install.metadata.MaintenanceInfoPlugin;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A macro resolver that services the NIFPACKAGENAMES macro.
 */
public class GetPackageNamesMacroResolver extends MacroResolver {
	/**
	 * Determine whether macro ID is serviced by this macro resolver.
	 * @param sMacroID A string containing the macro ID.
	 * @return A boolean of true if the macro ID is serviced by this macro resolver, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Only the exact, case-sensitive ID "NIFPACKAGENAMES" is serviced.
		return S_GETPACKAGENAMES_ATTRIBUTE_MACRO_ID.equals(sMacroID);
	}

	/**
	 * Resolve a macro that has a macro ID and text.
	 * @param sMacroID A string containing the macro ID to determine what it is to be serviced by what format.
	 * @param sMacroText A string containing the text to be processed by the macro.
	 * @param documentPluginDefinitions A Document containing the plugin definitions of the package.xml (use null to indicate otherwise)
	 * @return String containing the string that is this macro resolved.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		// Each semicolon separated token must be a URI under which a maintenance.xml is looked up.
		String[] asURIs = StringUtils.convertStringToTokenArray(sMacroText, ";");
		try {
			return getPackageNames(asURIs);
		} catch (Throwable t) {
			return sMacroText;
		}
	}

	/**
	 * Return a semicolon separated list of package names made up of all the URIs in the array.
	 * @param asURIs the list of URIs.
	 * @return String the list.
	 */
	private String getPackageNames(String[] asURIs) throws IOException, URISyntaxException,
	IllegalAccessException, SAXException,
	ParserConfigurationException, InstantiationException, ClassNotFoundException {
		String sReturn = "";
		for (int i = 0; i < asURIs.length; i++) {
			// A null name means that URI has no maintenance.xml, and it adds nothing to the
			// result.
			String sNameThis = getPackageName(asURIs[i]);
			if (sNameThis != null) {
				sReturn = sReturn + getPackageName(asURIs[i]);
				// A separator follows every name except one from the last URI in the array. For
				// example, "u1;u2" with both found gives "name1;name2".
				if (i < asURIs.length - 1) {
					sReturn = sReturn + ";";
				}
			}
		}
		return sReturn;
	}

	/**
	 * Return the name of the package.
	 * @param sURI the URI.
	 * @return the name. It returns null if it wasn't found.
	 */
	private String getPackageName(String sURI) throws IOException, URISyntaxException, IllegalAccessException,
	SAXException, ParserConfigurationException, InstantiationException,
	ClassNotFoundException {
		Logr.methodEntry(className, "resolveMacro");
		// new URI throws URISyntaxException on malformed input. It propagates to resolveMacro,
		// which returns the original text.
		FileSystemEntry fseThis = new FileSystemEntry(new URI(sURI), "maintenance.xml",
				getInstallToolkitBridge());
		if (!fseThis.exists()) {
			Logr.methodReturn(className, "resolveMacro", "null");
			return null;
		}
		// The package name is the name held in the maintenance.xml found under this URI.
		MaintenanceInfoPlugin mipThisPackage = MaintenanceInfoPlugin.getMaintenanceInfoPlugin(XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseThis)
				.getDocument(), getInstallToolkitBridge());
		Logr.methodReturn(className, "resolveMacro", mipThisPackage.getName());
		return mipThisPackage.getName();
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	private static final String S_GETPACKAGENAMES_ATTRIBUTE_MACRO_ID = "NIFPACKAGENAMES";

	private static final String S_EMPTY = "";

	private static final String className = "GetPackageNamesMacroResolver";
}
