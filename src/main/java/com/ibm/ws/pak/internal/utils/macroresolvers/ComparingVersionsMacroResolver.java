package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.VersionUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * A macro resolver that services the NIFCOMPARINGVERSIONS macro.
 */
public class ComparingVersionsMacroResolver extends MacroResolver {
	/**
	 * Determine whether macro ID is serviced by this macro resolver.
	 * @param sMacroID A string containing the macro ID.
	 * @return A boolean of true if the macro ID is serviced by this macro resolver, false otherwise.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		// Only the exact, case-sensitive ID "NIFCOMPARINGVERSIONS" is serviced.
		return S_COMPARINGVERSIONS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
	}

	/**
	 * Checks whether the current version is acceptable to any of the semicolon separated required versions. The macro text has the form
	 * "current version,required versions".
	 * @param sMacroID A string containing the macro ID to get the value for.
	 * @param sMacroText A string containing the current version and the required versions.
	 * @return A string of "true" or "false", or the unresolved macro if the text does not have the expected form.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		Matcher matcherNIFPAttribute = PATTERN_COMPARINGVERSION_ATTRIBUTE.matcher(sMacroText);
		if (!matcherNIFPAttribute.matches()) {
			// Text with no comma, or with nothing before or after it, comes back as
			// $NIFCOMPARINGVERSIONS{text}. The caller sees no change and searches on past it.
			return MacroResolver.getUnresolvedMacro(S_COMPARINGVERSIONS_ATTRIBUTE_MACRO_ID, sMacroText);
		}
		String sVersionCurrent = matcherNIFPAttribute.group(1).trim();
		String sVersionsRequired = matcherNIFPAttribute.group(2).trim();

		String[] asVersionsRequired = StringUtils.convertStringToTokenArray(sVersionsRequired, ";");
		String[] asVersions = asVersionsRequired;
		// The first acceptable required version yields "true"; the rest are not checked.
		for (String element : asVersions) {
			boolean fIsAcceptable = VersionUtils.isVersionAcceptableToTheseVersionParams(sVersionCurrent, element);
			if (fIsAcceptable) {
				Logr.methodReturn(className, "resolveMacro", Boolean.TRUE.toString());
				return Boolean.TRUE.toString();
			}
		}

		Logr.methodReturn(className, "resolveMacro", Boolean.FALSE.toString());
		// Reached when no required version accepted the current version.
		return Boolean.FALSE.toString();
	}

	/* ************************************************************************ */
	/* FIELD/INSTANCE VARIABLES SECTION */
	/* ************************************************************************ */
	/** Splits the macro text at its first comma into the current version and the required versions */
	private static final Pattern PATTERN_COMPARINGVERSION_ATTRIBUTE = Pattern.compile("^(.+?),(.+?)$");

	private static final String S_COMPARINGVERSIONS_ATTRIBUTE_MACRO_ID = "NIFCOMPARINGVERSIONS";

	private static final String className = "ComparingVersionsMacroResolver";
}
