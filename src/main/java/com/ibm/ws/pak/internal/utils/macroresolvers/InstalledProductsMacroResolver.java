package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import org.w3c.dom.Document;

/**
 * Provides a list of the installed products.
 */
public class InstalledProductsMacroResolver extends MacroResolver {
	/**
	 * Determines whether a macro ID is serviced by this macro resolver.
	 * @param sMacroID The macro ID being serviced.
	 * @return A boolean of true if the macro ID is serviced, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Only the exact, case-sensitive ID "INSTALLEDPRODUCTS" is serviced.
		return S_INSTALLEDPRODUCTS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
	}

	/**
	 * Resolve a macro that has a macro ID and text.
	 * @param sMacroID A string containing the macro ID to determine what it is to be serviced.
	 * @param sMacroText A string containing the text to be processed by the macro.
	 * @param documentPluginDefinitions A Document containing the plugin definitions of the package.xml (use null to indicate otherwise)
	 * @return String containing the semicolon separated IDs of the installed products.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		// The macro text and document are ignored, so the result depends only on what is
		// installed. The IDs "A" and "B" give "A;B".
		String[] asFound = ProductPlugin.getAllInstalledProductIDs();
		String sProductIDs = StringUtils.convertStringArrayToTokenString(asFound, ";");

		Logr.methodReturn(className, "resolveMacro", sProductIDs);

		return sProductIDs;
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	private static final String S_INSTALLEDPRODUCTS_ATTRIBUTE_MACRO_ID = "INSTALLEDPRODUCTS";

	private static final String className = "InstalledProductsMacroResolver";
}
