/*
 * Resolves a NIFBASENAMENOEXTENSION macro by taking the parent's base name and cutting it at its
 * last dot. It calls the parent's resolveMacroRaw directly, and on I/O or URI syntax failure it
 * returns getUnresolvedMacro's result.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;

import org.w3c.dom.Document;

public class PathToBaseNameNoExtensionMacroResolver extends PathToBaseNameMacroResolver 
{

  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_MACRO_ID.equals(sMacroID);
  }

  /**
   * Like the parent, no parameters are required; this override returns its own empty array.
   */
  protected String[] getRequiredParams()
  {
    return AS_REQUIRED_PARAMS;
  }

  protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    try
    {
      String sBaseName = super.resolveMacroRaw(sMacroID, sMacroText, documentPluginDefinitions);
      // Only the last dot counts, so "app.tar.gz" becomes "app.tar", and ".profile" becomes an
      // empty string.
      int nDotPosition = sBaseName.lastIndexOf(S_DOT);
      // A base name without an extension is returned unchanged
      String sResolved = (nDotPosition == -1) ? sBaseName : sBaseName.substring(0, nDotPosition);

      Logr.methodReturn(className, "resolveMacro", sResolved);
      return sResolved;
    }
    catch (IOException ioe) 
    { 
      String sResolved = getUnresolvedMacro(sMacroID, sMacroText);
      Logr.methodReturn(className, "resolveMacro", sResolved);
      return sResolved;
    }
    catch (URISyntaxException use)
    {
      String sResolved = getUnresolvedMacro(sMacroID, sMacroText);
      Logr.methodReturn(className, "resolveMacro", sResolved);
      return sResolved;
    }
  }

  private final static String S_MACRO_ID = "NIFBASENAMENOEXTENSION";
  private static final String[] AS_REQUIRED_PARAMS = {};
  private static final String S_DOT = ".";
  
  private static final String className = "PathToBaseNameNoExtensionMacroResolver";

}
