/*
 * Resolves an OR macro whose text is a semicolon-separated list of boolean strings. It returns
 * "true" as soon as one trimmed token parses as true, and "false" otherwise.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class OrConditionMacroResolver extends MacroResolver
{
  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_MACRO_ID.equals(sMacroID);
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    StringTokenizer st = new StringTokenizer(sMacroText, S_SEMI_COLON);
    String sTokenThis;
    while (st.hasMoreTokens())
    {
      sTokenThis = st.nextToken().trim();
      // Parsing ignores case and reads any other word as false, so "false; TRUE" gives "true",
      // while "1;yes" or an empty text gives "false".
      if (new Boolean(sTokenThis).booleanValue())
      {
        Logr.methodReturn(className, "resolveMacro", Boolean.TRUE.toString());
        return Boolean.TRUE.toString();
      }
    }

    Logr.methodReturn(className, "resolveMacro", Boolean.FALSE.toString());
    return Boolean.FALSE.toString();
  }

  private final static String S_MACRO_ID = "OR";
  private final static String S_SEMI_COLON = ";";

  private static final String className = "OrConditionMacroResolver";
}
