package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import org.w3c.dom.Document;

/**
 * A macro resolver that produces an HTML bullet list from semicolon separated values.
 */
public class FormatStringToHTMLBullet extends MacroResolver {
	/**
	 * Determine whether macro ID is serviced by this macro resolver.
	 * @param sMacroID A string containing the macro ID.
	 * @return A boolean of true if the macro ID is serviced by this macro resolver, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Only the exact, case-sensitive ID "NIFFORMATSTRINGTOHTMLBULLET" is serviced.
		return S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
	}

	/**
	 * Formats the semicolon separated values of the macro text as an HTML bullet list.
	 * @param sMacroID A string containing the macro ID to get the value for.
	 * @param sMacroText A string containing the semicolon separated values.
	 * @return A string containing the HTML bullet list, or an empty string if there are no values.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		String sTokenString = sMacroText;
		String[] asTokenString = StringUtils.convertStringToTokenArray(sTokenString, ";");
		// No values means no list at all, rather than an empty "<UL></UL>".
		if (asTokenString == null || asTokenString.length == 0) {
			return S_EMPTY;
		}
		String sResult = formatStringTokensInHTMLBullet(asTokenString);
		Logr.methodReturn(className, "resolveMacro", sResult);
		return sResult;
	}

	/**
	 * utility method to format a string array in an HTML code to bullet-itemize all elements in the array
	 * @param asTokenString the elements to list
	 * @return the elements as an HTML unordered list
	 */
	private String formatStringTokensInHTMLBullet(String[] asTokenString) {
		// For the elements "a" and "b" the result is "<UL><LI>a</LI><LI>b</LI></UL>". Elements are
		// inserted exactly as given, without escaping, so any markup in a value ends up in the
		// HTML.
		String sStringInHTMLBullet = S_EMPTY;
		sStringInHTMLBullet += S_HTML_UL_OPEN;
		for (String element : asTokenString) {
			sStringInHTMLBullet += S_HTML_LI_OPEN;
			sStringInHTMLBullet += element.toString();
			sStringInHTMLBullet += S_HTML_LI_CLOSE;
		}
		sStringInHTMLBullet += S_HTML_UL_CLOSE;
		return sStringInHTMLBullet;
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	private static final String S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID = "NIFFORMATSTRINGTOHTMLBULLET";

	private static final String S_EMPTY = "";

	private static final String S_HTML_UL_OPEN = "<UL>";

	private static final String S_HTML_UL_CLOSE = "</UL>";

	private static final String S_HTML_LI_OPEN = "<LI>";

	private static final String S_HTML_LI_CLOSE = "</LI>";

	private static final String className = "FormatStringToHTMLBullet";
}
