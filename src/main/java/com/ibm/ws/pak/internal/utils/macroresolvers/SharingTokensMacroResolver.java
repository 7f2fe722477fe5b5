/*
 * Resolves the NIFSHARINGTOKENS macro. The text is split into two values, both are trimmed, and
 * StringUtils.doesTheseStringsShareTokens tests them with ";" as the separator. The result is
 * returned as "true" or "false". Text that does not match the pattern gets MacroResolver's
 * unresolved-macro form instead.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class SharingTokensMacroResolver extends MacroResolver {
	
	/**
	 * Checks whether this resolver handles the given macro ID.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		return (S_SHARINGTOKENS_ATTRIBUTE_MACRO_ID.equals(sMacroID));
	}

	/**
	 * This method resolves macro.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		
		Matcher m = PATTERN_SHARINGTOKENS_ATTRIBUTE.matcher(sMacroText);
		
		if (!m.matches()) {
			// if there is not a match then the text to use/handle cannot be identified
			return MacroResolver.getUnresolvedMacro(S_SHARINGTOKENS_ATTRIBUTE_MACRO_ID, sMacroText);
		}
		
		String first = m.group(1).trim();
		String second = m.group(2).trim();

		boolean fSharing = StringUtils.doesTheseStringsShareTokens(first, second, ";");
		
		Logr.methodReturn(className, "resolveMacro", (new Boolean(fSharing)).toString());
		return (new Boolean(fSharing)).toString();
	}
	
	/**
	 * The reluctant first group ends at the first comma that has at least one character before it,
	 * so "a,b,c" gives "a" and "b,c". Each side needs at least one character, and neither side may
	 * contain a line break.
	 */
	private static final Pattern PATTERN_SHARINGTOKENS_ATTRIBUTE = Pattern.compile("^(.+?),(.+?)$");
	
	private static final String S_SHARINGTOKENS_ATTRIBUTE_MACRO_ID = "NIFSHARINGTOKENS";
    
    private final static String className =  SharingTokensMacroResolver.class.getSimpleName();

}
