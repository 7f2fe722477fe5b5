package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * This macro matches a string against a regex.
 */
public class MatchConditionMacroResolver extends MacroResolver {

	/**
	 * Determines whether a macro ID is serviced by this macro resolver.
	 * @param sMacroID The macro ID being serviced.
	 * @return A boolean of true if the macro ID is serviced, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Only the exact, case-sensitive ID "MATCH" is serviced.
		return S_MACRO_ID.equals(sMacroID);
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

		// Blank text, or text without a ';', yields "false" rather than an error.
		if (sMacroText == null || sMacroText.trim().length() == 0) {
			Logr.methodReturn(className, "resolveMacro", Boolean.FALSE.toString());
			return Boolean.FALSE.toString();
		}

		int nIndexOfTokenSeparator = sMacroText.indexOf(S_TOKEN_SEPARATOR);

		if (nIndexOfTokenSeparator < 0) {
			Logr.methodReturn(className, "resolveMacro", Boolean.FALSE.toString());
			return Boolean.FALSE.toString();
		}

		String sToken = sMacroText.substring(0, nIndexOfTokenSeparator);

		if (sToken == null) {
			Logr.methodReturn(className, "resolveMacro", Boolean.FALSE.toString());
			return Boolean.FALSE.toString();
		}

		sToken = sToken.trim();

		String sRegexp = sMacroText.substring(nIndexOfTokenSeparator + 1).trim();

		// A blank regex yields "false", even for an empty token.
		if (sRegexp == null || sRegexp.trim().length() == 0) {
			Logr.methodReturn(className, "resolveMacro", Boolean.FALSE.toString());
			return Boolean.FALSE.toString();
		}

		// The regex must match the whole trimmed token, not part of it. An invalid regex throws
		// PatternSyntaxException, and MacroResolver.resolveMacro then returns the entire input
		// string unchanged.
		String sReturn = new Boolean(Pattern.matches(sRegexp, sToken)).toString();

		Logr.methodReturn(className, "resolveMacro", sReturn);

		return sReturn;
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	private static final String S_MACRO_ID = "MATCH";

	private static final String S_TOKEN_SEPARATOR = ";";

	private static final String className = "MatchConditionMacroResolver";
}
