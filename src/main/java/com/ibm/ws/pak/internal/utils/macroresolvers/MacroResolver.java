package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 *<pre>
 * A macro resolver resolves text stored like:
 *   $resolvable_id{resolution_text}
 *
 * Macros may be nested within the text of other macros. The innermost macros
 * are resolved first, and their results are passed to the enclosing macro.
 * A doubled "$$" stands for a single literal "$".
 *
 * This is an abstract superclass inherited by all macro resolvers. The resolvers
 * are registered from framework/macroresolvers.xml in the metadata directory.
 * </pre>
 */
public abstract class MacroResolver extends NIFPlugin {

	/* ************************************************************************ */
	/* PUBLIC STATIC METHOD SECTION */
	/* ************************************************************************ */
	/**
	 * Clean out registered macro resolvers, so that new instances of the macro resolvers are created on the next resolution request.
	 */
	public static void cleanCachedMacros() {
		// The next resolveMacro call re-reads framework/macroresolvers.xml and creates fresh
		// resolver instances.
		m_amacrrslvResolvers = null;
	}

	/**
	 * Resolve into a single value, an entire String containing 0-> many macros.
	 * @param sMacro A string containing macros embedded macros, in zero or more possible levels.
	 * @param itb The installation toolkit principal point of contact with the live Install Toolkit instance.
	 * @return a string containing the values, if any, resolved for all of the embedded macros in the String, or the original string on failure.
	 */
	public static String resolveMacro(String sMacro, InstallToolkitBridge itb, Document documentPluginDefinitions) {
		try {
			// Registration runs only on the first call after a clear. If it throws, the cache
			// stays null and the next call tries again.
			registerMacroResolvers(itb);
			return resolveAllMacros(sMacro, documentPluginDefinitions);
		} catch (Exception e) {
			// Any failure, during registration or resolution, discards partial results and returns
			// the input unchanged.
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
			return sMacro;
		}
	}

	/**
	 * Resolve all of assigned string values in the array into complete resolutions of all the host of embedded macros that they may contain.
	 * @param asMacro A string array containing the zero, one or more strings that contain embedded macros.
	 * @param itb The installation toolkit principal point of contact with the live Install Toolkit instance.
	 * @return String array containing the resolved complete string values of the string array that this method receives.
	 */
	public static String[] resolveMacros(String[] asMacro, InstallToolkitBridge itb, Document documentPluginDefinitions) {
		// Each element is resolved on its own. A failure in one element leaves only that element
		// unchanged.
		String[] asReturn = new String[asMacro.length];
		for (int i = 0; i < asReturn.length; i++) {
			asReturn[i] = resolveMacro(asMacro[i], itb, documentPluginDefinitions);
		}
		return asReturn;
	}

	/* ************************************************************************ */
	/* PROTECTED INSTANCE METHOD SECTION */
	/* ************************************************************************ */
	/**
	 * Return whether the macro ID is acceptable to the current instance's plugin macro resolver.
	 * @param sMacroID A string containing the macro ID to verify acceptance for.
	 * @return A boolean of true if the macro is acceptable, false if it is not.
	 */
	protected abstract boolean isMacroIDAcceptable(String sMacroID);

	/**
	 * Resolve a macro that has a macro ID and text.
	 * @param sMacroID A string containing the macro ID that will determine what the plug-in will do to resolve the macro.
	 * @param sMacroText A string containing the text to be processed by the macro.
	 * @param documentPluginDefinitions A Document containing the plugin definitions of the package.xml (use null to indicate otherwise)
	 * @return String containing the string that is this macro resolved.
	 */
	protected abstract String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions);

	/**
	 * Implementation of the abstract NIFPlugin method that specifies there are no required parameters.
	 * @return A String[] of no required parameter String array elements.
	 */
	@Override
	protected String[] getRequiredParams() {
		return AS_EMPTY;
	}

	/**
	 * Implementation of the abstract NIFPlugin method that specifies there are no optional parameters.
	 * @return A String[] of no optional parameter String array elements.
	 */
	@Override
	protected String[] getOptionalParams() {
		return AS_EMPTY;
	}

	/**
	 * Get a macro back in its unresolved, macro-indicating form.
	 * @param sMacroID a string containing the macro ID
	 * @param sMacroText a string containing the macro text
	 * @return the macro in the form $sMacroID{sMacroText}
	 */
	protected static String getUnresolvedMacro(String sMacroID, String sMacroText) {
		// For example, ("EQ", "a;b") gives "$EQ{a;b}".
		return new StringBuilder(String.valueOf('$')).append(sMacroID).append('{').append(sMacroText)
				.append('}').toString();
	}

	/* ************************************************************************ */
	/* PRIVATE STATIC METHOD SECTION */
	/* ************************************************************************ */
	/**
	 * Receives a string value that could itself contain numerous embedded macros. Breaks it down into all of its sub string components and then
	 * returns a final resolved string value that has resolved the entire string value.
	 * @param sMacro A string containing macro(s), at least on the level of one macro delimited from its macro value by {...}.
	 * @return A String with the original string value but with all of the macros resolved within it.
	 */
	private static String resolveAllMacros(String sMacro, Document documentPluginDefinitions) {
		// Text with no complete $id{...} and no "$$" is returned as is, e.g. "cost $5". Text with
		// "$$" goes through the loop so the escape is reduced.
		if (!isValidMacro(sMacro) && sMacro.indexOf("$$") == -1) {
			Logr.methodReturn(className, "resolveAllMacros", sMacro);
			return sMacro;
		}
		int nCounter = 0;
		String sReturn = sMacro;
		// Search again from the same index after each resolution, so that macros produced by a resolution are resolved as well;
		// the index only moves on past macros that do not change or after too many resolutions.
		int nSearchIndex = 0;
		int nMacroStartIndex = sReturn.indexOf('$', nSearchIndex);
		while (nMacroStartIndex != -1) {

			// "$$" is an escaped '$': drop one of them and search on after it
			if (nMacroStartIndex + 1 < sReturn.length() && sReturn.charAt(nMacroStartIndex + 1) == '$') {
				// The search resumes just after the kept '$', so it is never read as a macro
				// start. "a$$b" becomes "a$b", and "$${X}" becomes the literal "${X}".
				nSearchIndex = nMacroStartIndex + 1;
				sReturn = sReturn.substring(0, nMacroStartIndex) + sReturn.substring(nMacroStartIndex + 1);
			} else {
				// The ID is all the text between the '$' and the next '{' after it. In "$EQ{a;b}"
				// that ID is "EQ".
				int nStartBrace = sReturn.indexOf('{', nMacroStartIndex);
				int nStopBrace = getStopBracePosition(sReturn, nStartBrace + 1);
				// An unmatched brace ends the scan, and the rest of the string, including any
				// later "$$", is kept as it is.
				if (nStartBrace < 0 || nStopBrace < 0) {
					break;
				}
				String sMacroID = sReturn.substring(nMacroStartIndex + 1, nStartBrace);
				String sMacroText = sReturn.substring(nStartBrace + 1, nStopBrace);
				// The inner text is fully resolved before this ID's resolver sees it.
				// "$AND{$EQ{a;a};true}" passes "true;true" to AND and yields "true".
				String sResolvedMacro = resolveMacroUsingItsMacroResolver(sMacroID, resolveAllMacros(sMacroText, documentPluginDefinitions),
						documentPluginDefinitions);
				String sReturnNew = sReturn.substring(0, nMacroStartIndex) + sResolvedMacro + sReturn.substring(nStopBrace + 1);

				// An unchanged result comes from an unknown ID or a resolver that returns its own
				// form. Such a result, or any result after 10000 resolutions, moves the search
				// index on. Otherwise the same position is searched again. The counter is never
				// reset within a call, so past the cap every resolution moves the index on.
				if (sReturn.equals(sReturnNew) || nCounter >= N_INFINTE) {
					nSearchIndex += sResolvedMacro.length();
				}
				sReturn = sReturnNew;
				// Each recursive call for inner text keeps its own counter.
				nCounter++;
			}

			nMacroStartIndex = sReturn.indexOf('$', nSearchIndex);
		}

		Logr.methodReturn(className, "resolveAllMacros", sReturn);
		return sReturn;
	}

	/**
	 * A valid macro is defined to be having a macro text delimiter bracket. This brace must come some String position after the macro delimiter, a
	 * dollar sign.
	 * @param sMacro A string containing a macro that is being evaluated to determine whether that it is valid or not.
	 * @return A boolean of true if the macro string is of a verifiable format that indicates that it is indeed a macro, false otherwise.
	 */
	private static boolean isValidMacro(String sMacro) {
		int nMacroStartIndex = 0;
		nMacroStartIndex = sMacro.indexOf('$', nMacroStartIndex);

		if (nMacroStartIndex == -1) {
			return false;
		}

		// if the macro delimiter is the last char in the string, then it's not valid.
		if (nMacroStartIndex == sMacro.length() - 1) {
			return false;
		}

		// Only the first '$' is examined, and the '{' may lie anywhere after it.
		int nStartBrace = sMacro.indexOf('{', nMacroStartIndex);
		int nStopBrace = getStopBracePosition(sMacro, nStartBrace + 1);

		if (nStartBrace == -1 || nStopBrace == -1) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the position of the '}' that closes an already opened '{', taking nested braces into account.
	 * @param sMacro A string containing a macro which needs to have a discreet end of macro text position indicated.
	 * @param nPositionToSearchFrom The position just after the opening brace, to start the search from.
	 * @return The position of the closing brace, or -1 if there is none.
	 */
	private static int getStopBracePosition(String sMacro, int nPositionToSearchFrom) {
		// Nested braces are counted; they cannot be escaped. In "$A{x{y}z}", searching from 3
		// finds the inner pair at 4 and 6 and returns 8.
		int nOpenCount = 0;
		for (int i = nPositionToSearchFrom; i < sMacro.length(); i++) {
			if (sMacro.charAt(i) == '{') {
				nOpenCount++;
			}

			if (sMacro.charAt(i) == '}' && nOpenCount == 0) {
				return i;
			} else if (sMacro.charAt(i) == '}') {
				nOpenCount--;
			}
		}
		return -1;
	}

	private static String resolveMacroUsingItsMacroResolver(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		MacroResolver macrrslvThis = getMacroResolverForID(sMacroID);

		if (macrrslvThis != null) {
			return macrrslvThis.resolveMacro(sMacroID, sMacroText, documentPluginDefinitions);
		} else {
			// An unknown ID is rebuilt around the already resolved inner text, so nested macros
			// inside it still take effect.
			return '$' + sMacroID + '{' + sMacroText + '}';
		}
	}

	/**
	 * Find which one of the instantiated plug-in macro resolvers handles the given macro ID. If one is found that is acceptable, it will return
	 * that resolver. A return of null means that this method did not find a single macro resolver to handle this macro ID.
	 */
	private static MacroResolver getMacroResolverForID(String sMacroResolverID) {
		// The first resolver that accepts the ID wins, in array order. Requires
		// registerMacroResolvers to have run, otherwise the array is null.
		for (MacroResolver resolver : m_amacrrslvResolvers) {
			if (resolver.isMacroIDAcceptable(sMacroResolverID)) {
				return resolver;
			}
		}
		return null;
	}

	/* ************************************************************************ */
	/* PRIVATE STATIC METHOD SECTION */
	/* ************************************************************************ */
	/**
	 * Register the macro resolvers listed in framework/macroresolvers.xml in the metadata directory, unless they are already registered.
	 * @param itb The install toolkit principal point of contact with the live Install Toolkit instance.
	 */
	private static void registerMacroResolvers(InstallToolkitBridge itb)
			throws IOException, ParserConfigurationException, SAXException, InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		// Later calls reuse the cached resolvers, even with a different itb. They stay as created
		// with the bridge passed to the first registration.
		if (m_amacrrslvResolvers != null) {
			return;
		}
		FileSystemEntry fseMacroResolvers = new FileSystemEntry(new File(NIFConstants.getMetadataDirectory()).toURI(), "framework/macroresolvers.xml",
				itb);
		SimpleXMLParser sxpMacroResolvers = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseMacroResolvers);
		NIFPlugin[] anifpPlugins = NIFPlugin.createPlugins(sxpMacroResolvers.getDocument(), "macroresolvers/macroresolver", itb);
		// Every configured plugin must be a MacroResolver before any is cached, so the cast below
		// cannot fail.
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(MacroResolver.class, anifpPlugins);
		m_amacrrslvResolvers = new MacroResolver[anifpPlugins.length];
		for (int i = 0; i < anifpPlugins.length; i++) {
			m_amacrrslvResolvers[i] = (MacroResolver) anifpPlugins[i];
		}
	}

	/* ************************************************************************ */
	/* MEMBER VARIABLES SECTION */
	/* ************************************************************************ */
	/**
	 * All of the registered macro resolvers. They are cached once registered, until cleanCachedMacros() is called.
	 */
	private static MacroResolver[] m_amacrrslvResolvers = null;

	private static final String[] AS_EMPTY = new String[0];

	/**
	 * Caps the resolutions per call that may be searched again in place, so a macro that keeps
	 * producing macros cannot loop forever.
	 */
	private static final int N_INFINTE = 10000;

	private static final String className = "MacroResolver";
}
