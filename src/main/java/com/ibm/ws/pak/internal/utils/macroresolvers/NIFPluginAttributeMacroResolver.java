/*
 * Resolves a NIFP macro, whose text names a plugin and one of its attributes separated by a dot,
 * into that attribute's value. The text is split by a pattern. The plugin is then fetched from
 * NIFPlugin's cache using the plugin definitions document and the install toolkit bridge, and its
 * attribute value is returned. Text that does not split, or a plugin the cache cannot supply,
 * yields getUnresolvedMacro's result instead.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class NIFPluginAttributeMacroResolver
extends MacroResolver
{
  public NIFPluginAttributeMacroResolver()
  {
    super();
  }

  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_NIFP_ATTRIBUTE_MACRO_ID.equals(sMacroID);
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    Matcher matcherNIFPAttribute = PATTERN_NIFP_ATTRIBUTE.matcher(sMacroText);
    if (!matcherNIFPAttribute.matches())
    {
      String sResolved = getUnresolvedMacro(S_NIFP_ATTRIBUTE_MACRO_ID, sMacroText);
      Logr.methodReturn(className, "resolveMacro", sResolved);
      return sResolved;
    }

    String sPluginID = matcherNIFPAttribute.group(N_PLUGIN_ID_GROUP);
    String sAttributeName = matcherNIFPAttribute.group(N_PLUGIN_ATTRIBUTE_GROUP);
    NIFPlugin nifpThis = NIFPlugin.getCachedPlugin(sPluginID, documentPluginDefinitions, getInstallToolkitBridge());
    if (nifpThis == null)
    {
      String sResolved = getUnresolvedMacro(S_NIFP_ATTRIBUTE_MACRO_ID, sMacroText);
      Logr.methodReturn(className, "resolveMacro", sResolved);
      return sResolved;
    }

    String sResolved = nifpThis.getAttributeValue(sAttributeName);
    Logr.methodReturn(className, "resolveMacro", sResolved);
    return sResolved;
  }

  private final static String S_NIFP_ATTRIBUTE_MACRO_ID = "NIFP";
  /**
   * Both groups are reluctant and need at least one character, so the split is at the first dot:
   * "a.b.c" gives plugin "a" and attribute "b.c", while ".x", "a." and "." do not match.
   */
  private final static Pattern PATTERN_NIFP_ATTRIBUTE = Pattern.compile("^(.+?)\\.(.+?)$");
  private final static int N_PLUGIN_ID_GROUP = 1;
  private final static int N_PLUGIN_ATTRIBUTE_GROUP = 2;

  private static final String className = "NIFPluginAttributeMacroResolver";
}
