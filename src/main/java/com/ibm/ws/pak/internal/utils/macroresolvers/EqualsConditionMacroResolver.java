package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Supports the equals function in condition macros, such as $EQ{64.0.0.0;64.0.0.0}. Takes two parameters separated by a semicolon and checks
 * whether these parameters are equal.
 */
public class EqualsConditionMacroResolver extends MacroResolver {
	/**
	 * Determines whether a macro ID is serviced by this macro resolver.
	 * @param sMacroID The macro ID being serviced.
	 * @return A boolean of true if the macro ID is serviced, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		return S_MACRO_ID.equals(sMacroID);
	}

	/**
	 * resolve a macro that has a macro ID and text.
	 * @param sMacroID A string containing the macro ID to determine what it is to be serviced.
	 * @param sMacroText A string containing the text to be processed by the macro.
	 * @param documentPluginDefinitions A Document containing the plugin definitions of the package.xml (use null to indicate otherwise)
	 * @return String containing the string that is this macro resolved.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");

		// Empty tokens are skipped, so ";a" gives the single token "a", compared against "".
		StringTokenizer st = new StringTokenizer(sMacroText, ";");

		// A missing parameter counts as "". Empty text therefore yields "true", and "a" alone
		// yields "false". Tokens after the second are ignored, so "a;a;b" is "true".
		String sA = st.hasMoreTokens() ? st.nextToken().trim() : "";
		String sB = st.hasMoreTokens() ? st.nextToken().trim() : "";

		// Comparison is exact and case sensitive after trimming. "6.1" and "6.1.0" are not equal.
		String sResult = Boolean.toString(sA.equals(sB));

		Logr.methodReturn(className, "resolveMacro", sResult);

		return sResult;
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	private static final String S_MACRO_ID = "EQ";

	private static final String className = "EqualsConditionMacroResolver";
}
