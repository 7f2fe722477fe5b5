/*
 * Resolves a NIFSTACKPAKVERSION macro by treating its whole, untrimmed text as a payload id and
 * returning the pak version NIFStack reports for it. That value is passed through as is, with no
 * fallback to getUnresolvedMacro.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import org.w3c.dom.Document;

public class NIFStackPakversionMacroResolver
extends MacroResolver
{
  public NIFStackPakversionMacroResolver()
  {
    super();
  }

  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_PAKVERSION_ATTRIBUTE_MACRO_ID.equals(sMacroID);
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    String sPayloadid = sMacroText;

    String sPakversion = NIFStack.getPakversionOfPayload(sPayloadid);

    Logr.methodReturn(className, "resolveMacro", sPakversion);
    return sPakversion;
  }

  private final static String S_PAKVERSION_ATTRIBUTE_MACRO_ID = "NIFSTACKPAKVERSION";

  private static final String className = "NIFStackPakversionMacroResolver";
}
