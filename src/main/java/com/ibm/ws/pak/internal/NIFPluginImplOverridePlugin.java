/*
 * Remaps plugin implementation class names before NIFPlugin loads them.
 * bootstrapPluginImplOverrides reads framework/pluginimploverrides.xml under the metadata
 * directory and creates one override plugin per pluginimploverride element, each requiring
 * originalimpl and newimpl params. It stores them in a static array, and getPluginImplToUseFor
 * returns the newimpl of the first entry whose originalimpl equals the requested name. Until
 * bootstrapping finishes, names pass through unchanged, so it must run before creating the plugins
 * whose implementations are to be replaced.
 */
package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NIFPluginImplOverridePlugin extends NIFPlugin
{
  public static void bootstrapPluginImplOverrides(InstallToolkitBridge itb)
    throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException, URISyntaxException
  {
    Logr.methodEntry("NIFPluginImplOverridePlugin", "bootstrapPluginImplOverrides");

    registerPluginImplOverrides(itb);

    Logr.methodExit("NIFPluginImplOverridePlugin", "bootstrapPluginImplOverrides");
  }

  /**
   * Mapping is a single step: with entries A to B and B to C, A yields B. Values are compared
   * unresolved, so macros in these params are not expanded.
   */
  public static String getPluginImplToUseFor(String sIncomingImpl)
  {
    if (!havePluginImplOverridesBeenBootstrapped())
    {
      return sIncomingImpl;
    }
    for (NIFPluginImplOverridePlugin nifpiop : m_anifpiop)
    {
      if (nifpiop.getOriginalimpl().equals(sIncomingImpl))
      {
        return nifpiop.getNewimpl();
      }
    }
    return sIncomingImpl;
  }

  public String getOriginalimpl()
  {
    return getUnresolvedParamValue("originalimpl");
  }

  public String getNewimpl() {
    return getUnresolvedParamValue("newimpl");
  }

  protected String[] getRequiredParams()
  {
    return AS_REQUIRED_PARAMS;
  }

  protected String[] getOptionalParams()
  {
    return AS_EMPTY;
  }

  private static boolean havePluginImplOverridesBeenBootstrapped()
  {
    if (m_anifpiop == null) {
      return false;
    }
    return true;
  }

  /**
   * The override plugins are themselves created while the static array is still null, so their own
   * impl names are not remapped. The array is assigned only after every plugin has been created
   * and type-checked, so an exception leaves the earlier state in place.
   */
  private static void registerPluginImplOverrides(InstallToolkitBridge itb)
    throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException, URISyntaxException
  {
    Logr.methodEntry("NIFPluginImplOverridePlugin", "registerPluginImplOverrides");

    FileSystemEntry fsePluginImplOverridesDB = 
      new FileSystemEntry(NIFConstants.getMetadataDirectoryURI(itb), 
      "framework/pluginimploverrides.xml", itb);
    SimpleXMLParser sxp = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fsePluginImplOverridesDB);

    NIFPlugin[] anifp = createPlugins(sxp.getDocument(), "pluginimploverrides/pluginimploverride", itb);
    NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(NIFPluginImplOverridePlugin.class, anifp);

    m_anifpiop = new NIFPluginImplOverridePlugin[anifp.length];
    for (int i = 0; i < anifp.length; i++)
    {
      m_anifpiop[i] = ((NIFPluginImplOverridePlugin)anifp[i]);
    }

    Logr.methodExit("NIFPluginImplOverridePlugin", "registerPluginImplOverrides");
  }

  /**
   * Null until bootstrapping completes; getPluginImplToUseFor relies on this to decide whether to
   * pass names through.
   */
  private static NIFPluginImplOverridePlugin[] m_anifpiop = null;
  private static final String S_ORIGINALIMPL_PARAM = "originalimpl";
  private static final String S_NEWIMPL_PARAM = "newimpl";
  private static final String[] AS_EMPTY = new String[0];
  private static final String[] AS_REQUIRED_PARAMS = { "originalimpl", "newimpl" };

  private static final String className = "NIFPluginImplOverridePlugin";
}
