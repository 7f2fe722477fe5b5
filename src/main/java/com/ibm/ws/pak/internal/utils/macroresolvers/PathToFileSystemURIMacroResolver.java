package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Document;

public class PathToFileSystemURIMacroResolver extends MacroResolver
{
  protected boolean isMacroIDAcceptable(String sMacroID)
  {
    if (!"NIFURI".equals(sMacroID) && !"NIFDEFFSTARGETURI".equals(sMacroID) && !"NIFDEFFSSOURCEURI".equals(sMacroID))
    {
      return false;
    } else
    {
      return true;
    }
  }

  protected String[] getRequiredParams()
  {
    return AS_REQUIRED_PARAMS;
  }

  protected String resolveMacro(String sMacroID, String sMacroText,
      Document documentPluginDefinitions)
  {
    Logr.methodEntry(className, "resolveMacro");

    String sScheme = null;
    if (sMacroID.equals("NIFURI"))
    {
      sScheme = getSchemeForLocalFile(sMacroText);
    }
    
    if (sMacroID.equals("NIFDEFFSTARGETURI"))
    {
      sScheme = getDefaultFSTypeForTargetMachine(sMacroText);
    }
    
    if (sMacroID.equals("NIFDEFFSSOURCEURI"))
    {
      sScheme = getDefaultFSSchemeForSourceMachine(sMacroText);
    }

    if (!sScheme.equals("i5osrf://"))
    {
      URI uriThis = new File(sMacroText).toURI();
      String sFSPath = uriThis.toString().substring(uriThis.getScheme().length() + 1);
      Logr.methodReturn(className, "resolveMacro", sScheme + sFSPath);
      return sScheme + sFSPath;
    }

    try
    {
      // With no host, the result has no "//": "/dir/a b" gives "i5osrf:/dir/a%20b". A relative
      // path like "lib/x" throws URISyntaxException.
      String sUri = new URI("i5osrf", null, sMacroText, null).toString();
      Logr.methodReturn(className, "resolveMacro", sUri);
      return sUri;
    } catch (URISyntaxException e)
    {
      String sUri =  MacroResolver.getUnresolvedMacro(sMacroID, sMacroText);
      Logr.methodReturn(className, "resolveMacro", sUri);
      return sUri;
    }
  }

  private boolean shouldWeResolveFileSystemTypeForThisPathFromExtension(String sPath)
  {
    File filePath = new File(sPath);

    if (!filePath.exists())
    {
      return true;
    }

    if (filePath.isFile())
    {
      return true;
    }

    return false;
  }

  private String getDefaultFSTypeForTargetMachine(String sMacroText)
  {
    if (NIFConstants.getProperty("targetdeffstype") != null)
    {
      return NIFConstants.getProperty("targetdeffstype");
    } else
    {
      return getSchemeForLocalFile(sMacroText);
    }
  }

  private String getDefaultFSSchemeForSourceMachine(String sMacroText)
  {
    if (NIFConstants.getProperty("sourcedeffstype") != null)
    {
      return NIFConstants.getProperty("sourcedeffstype");
    } else
    {
      return getSchemeForLocalFile(sMacroText);
    }
  }

  private String getSchemeForLocalFile(String sMacroText)
  {
    if (shouldWeResolveFileSystemTypeForThisPathFromExtension(sMacroText))
    {
      // With no dot, lastIndexOf gives -1 and the whole text is taken as the extension;
      // "/opt/v1.2/run" yields "2/run".
      int nExtensionPosition = sMacroText.lastIndexOf(S_DOT);
      String sExtension = sMacroText.substring(nExtensionPosition + 1);
      if ((getSchemeForThisExtension(sExtension) != null))
        return getSchemeForThisExtension(sExtension);
    }
    return "file://";
  }

  private String getSchemeForThisExtension(String sExtension)
  {
    String[] asExtensionToSchemeMappings = getParamValues(S_EXTENSION_TO_SCHEME_MAPPING);

    for (String asExtensionToSchemeMapping : asExtensionToSchemeMappings)
    {
      // Each mapping is "extension;scheme" split at its first semicolon. Entries without one are
      // skipped, and matching ignores case, so "JAR" matches "jar;...".
      int nSemiColonPosition = asExtensionToSchemeMapping.indexOf(S_SEMI_COLON);
      if (nSemiColonPosition != -1)
      {
        String sExtensionThis = asExtensionToSchemeMapping.substring(0, nSemiColonPosition);
        String sSchemeThis = asExtensionToSchemeMapping.substring(nSemiColonPosition + 1);

        if (sExtensionThis.equalsIgnoreCase(sExtension))
          return sSchemeThis;
      }
    }

    return null;
  }

  private static final String S_EXTENSION_TO_SCHEME_MAPPING = "extensiontoschememapping";
  private static final String[] AS_REQUIRED_PARAMS =
    { S_EXTENSION_TO_SCHEME_MAPPING };
  private static final String S_DOT = ".";
  private static final String S_SEMI_COLON = ";";

  private static final String className = "PathToFileSystemURIMacroResolver";
}
