/*
 * Resolves an L macro, a comma-separated list of resource bundle name, key and optional message
 * arguments, into the bundle's string for that key, formatted with the arguments when any are
 * given. Any failure returns the macro text unchanged, such as too few tokens, a missing bundle or
 * key, or a bad pattern.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;

public class NIFResourceBundleMacroResolver extends MacroResolver
{
  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return (S_RESOURCEBUNDLE_ATTRIBUTE_MACRO_ID.equals(sMacroID));
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");
    try
    {
      // StringTokenizer skips empty fields, so "Bundle,,key" reads as bundle and key; fewer than
      // two tokens throws NoSuchElementException, which the catch below handles.
      StringTokenizer st = new StringTokenizer(sMacroText, S_COMMA);
      String sResourceBundleName = st.nextToken().trim();
      String sKey = st.nextToken().trim();
      Vector vsParams = new Vector();
      while (st.hasMoreTokens())
        vsParams.add(st.nextToken().trim());
      // Arguments stay strings, so a pattern like "{0,number}" given "5" throws and falls back to
      // the raw text; with no arguments the bundle string is returned without MessageFormat
      // processing.
      Object[] asParams = vsParams.toArray(new String[vsParams.size()]);
      ResourceBundle resourcebundleWS = ResourceBundle.getBundle(sResourceBundleName);
      String sString = resourcebundleWS.getString(sKey);
      if (asParams.length > 0)
        sString = MessageFormat.format(sString, asParams);
      Logr.methodReturn(className, "resolveMacro", sString);
      return sString;
    }
    // If any exceptions are found we are just going to return the original macro text.
    catch (Throwable t)
    {      
      Logr.methodReturn(className, "resolveMacro", sMacroText);
      return sMacroText;
    }
  }

  private final static String S_RESOURCEBUNDLE_ATTRIBUTE_MACRO_ID = "L";
  private final static String S_COMMA = ",";

  private static final String className = "NIFResourceBundleMacroResolver";
}
