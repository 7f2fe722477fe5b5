package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * Resolves the REPLACEALL macro. The text is "text,from,to" and the result is text with every
 * match of from replaced by to.
 */
public class RepaceAllMacroResolver extends MacroResolver {
		
	/**
	 * Checks whether this resolver handles the given macro ID.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		return (S_REPLACEALL_ATTRIBUTE_MACRO_ID.equals(sMacroID));
	}

	/**
	 * This method resolves this macro.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		
		Matcher m = PATTERN_REPLACEALL_ATTRIBUTE.matcher(sMacroText);
		
		if (!m.matches()) {
			// if there is not a match then the text to use/handle cannot be identified
			String unresolved = MacroResolver.getUnresolvedMacro(S_REPLACEALL_ATTRIBUTE_MACRO_ID, sMacroText);
			Logr.methodReturn(className, "resolveMacro", unresolved);
			return unresolved;
		}
		
		// All three fields are trimmed, so leading or trailing whitespace can never be part of the
		// text, pattern or replacement.
		String t = m.group(1).trim();
		String from = m.group(2).trim();
		String to = m.group(3).trim();
		
		// from is a regular expression and to is a replacement string, so '$' and '\' in to are
		// handled specially by String.replaceAll.
		String ret =  t.replaceAll(from, to);
		Logr.methodReturn(className, "resolveMacro", ret);
		return ret;
	}
	
	/**
	 * The reluctant groups split on the first two commas, and the last group runs to the end. For
	 * example, "a,b,c,d" gives t="a", from="b", to="c,d".
	 */
	private static final Pattern PATTERN_REPLACEALL_ATTRIBUTE = Pattern.compile("^(.+?),(.+?),(.+?)$");
	
	private static final String S_REPLACEALL_ATTRIBUTE_MACRO_ID = "REPLACEALL";
	
	private final static String className = RepaceAllMacroResolver.class.getSimpleName();

}
