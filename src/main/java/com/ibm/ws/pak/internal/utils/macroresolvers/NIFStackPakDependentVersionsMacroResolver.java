/*
 * Resolves a NIFSTACKPAKDEPENTVERSIONS macro, whose text is a payload id, into the pak versions
 * that other paks depend on for that payload. NIFStack looks these up, and StringUtils joins them
 * with semicolons.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import org.w3c.dom.Document;

public class NIFStackPakDependentVersionsMacroResolver
extends MacroResolver
{
  public NIFStackPakDependentVersionsMacroResolver()
  {
    super();
  }

  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID.equals(sMacroID);
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    String sPayloadid = sMacroText;

    // The whole macro text is the payload id, untrimmed, so surrounding spaces become part of the
    // lookup key.
    String[] asPakversionsOtherPaksDependOn = NIFStack.findAllDependenciesOnThisPayloadid(sPayloadid);
    String sVersions = StringUtils.convertStringArrayToTokenString(asPakversionsOtherPaksDependOn, ";");

    Logr.methodReturn(className, "resolveMacro", sVersions);
    return sVersions;
  }

  private final static String S_PAKDEPENTVERSIONS_ATTRIBUTE_MACRO_ID = "NIFSTACKPAKDEPENTVERSIONS";

  private static final String className = "NIFStackPakDependentVersionsMacroResolver";
}
