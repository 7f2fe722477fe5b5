package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Supports the boolean AND function in condition macros, such as $AND{true;true}. The macro takes multiple parameters separated by
 * semicolons. If at least one parameter does not evaluate to the string "true", then false is returned.
 */
public class AndConditionMacroResolver extends MacroResolver {
	/**
	 * Determines whether a macro ID is serviced by this macro resolver.
	 * @param sMacroID The macro ID being serviced.
	 * @return A boolean of true if the macro ID is serviced, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Only the exact, case-sensitive ID "AND" is serviced.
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

		// StringTokenizer skips empty tokens, so "true;;true" yields two tokens. Empty text yields
		// none, and the loop falls through to "true".
		StringTokenizer st = new StringTokenizer(sMacroText, S_SEMI_COLON);

		while (st.hasMoreTokens()) {

			String sTokenThis = st.nextToken().trim();

			// Boolean(String) is true only for "true", ignoring case. So "TRUE" passes, while
			// "yes", "1" or a still unresolved macro makes the result false.
			if (!new Boolean(sTokenThis).booleanValue()) {
				// if any of the parameter is not true, then return false as the whole expression is false
				Logr.methodReturn(className, "resolveMacro", Boolean.FALSE.toString());
				return Boolean.FALSE.toString();
			}
		}

		Logr.methodReturn(className, "resolveMacro", Boolean.TRUE.toString());
		// Reached only when every token is true, or when there were no tokens at all.
		return Boolean.TRUE.toString();
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	private static final String S_MACRO_ID = "AND";

	private static final String S_SEMI_COLON = ";";

	private static final String className = "AndConditionMacroResolver";
}
