/*
 * Resolves a NOT macro by negating the boolean in its trimmed text. Boolean parsing ignores case
 * and treats anything but "true" as false, so "TRUE" gives "false", while "yes" or an empty text
 * gives "true".
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import org.w3c.dom.Document;

public class NotConditionMacroResolver extends MacroResolver
{  
  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_MACRO_ID.equals(sMacroID); 
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    Boolean booleanNot = new Boolean(sMacroText.trim());
    booleanNot = !booleanNot;

    Logr.methodReturn(className, "resolveMacro", booleanNot.toString());
    return booleanNot.toString();
  }

  private final static String S_MACRO_ID = "NOT";

  private static final String className = "NotConditionMacroResolver";
}
