/*
 * Resolves a NIFBASENAME macro by turning the path in its text into a file system entry through
 * URIUtils and the install toolkit bridge, then returning that entry's name. resolveMacro wraps
 * resolveMacroRaw and turns I/O or URI syntax failures into getUnresolvedMacro's result. The raw
 * method still throws, which lets PathToBaseNameNoExtensionMacroResolver reuse it and handle
 * failures itself.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;

import org.w3c.dom.Document;

public class PathToBaseNameMacroResolver extends MacroResolver
{
  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    return S_TO_BASENAME_MACRO_ID.equals(sMacroID);
  }

  /**
   * No macro parameters are needed, so the returned array is empty.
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
      String sResolved = resolveMacroRaw(sMacroID, sMacroText, documentPluginDefinitions);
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

  /**
   * Unlike resolveMacro, this propagates IOException and URISyntaxException from the path
   * conversion to its caller.
   */
  protected String resolveMacroRaw(String sMacroID, String sMacroText, Document documentPluginDefinitions)
  throws IOException, URISyntaxException
  {
    FileSystemEntry fseFullPath = URIUtils.convertPathToFSE(sMacroText, getInstallToolkitBridge());

    return fseFullPath.getEntryName();
  }

  private final static String S_TO_BASENAME_MACRO_ID = "NIFBASENAME";
  private static final String[] AS_REQUIRED_PARAMS = {};

  private static final String className = "PathToBaseNameMacroResolver";
}
