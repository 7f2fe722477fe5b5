/*
 * Builds plugin objects from elements of a DOM plugin-definition document and serves their
 * parameters. Each create method finds the plugin elements by path, reads their id, impl and cache
 * attributes and param children, and passes them to createPlugin. createPlugin maps the class name
 * through NIFPluginImplOverridePlugin, instantiates it reflectively, applies
 * NIFPluginParamOverridePlugin overrides, checks required params, fills the instance fields, calls
 * init and may register the plugin with NIFCacheManager. Each instance keeps its document, its own
 * element and a name-to-values table; getters resolve macros on every read, and setPluginParam
 * writes changes to both the element and the table.
 */
package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class NIFPlugin
{
  /**
   * Hook run by createPlugin after every field is set and required params are checked, so
   * subclasses should read params here rather than in a constructor, where none are set yet.
   */
  public void init() {}

  /**
   * Builds one plugin per element found at sPluginPath, in document order, so the array has
   * exactly as many entries as matched elements; any exception while creating one ends the whole
   * call.
   */
  public static NIFPlugin[] createPlugins(Document documentPluginDefinitions, String sPluginPath, InstallToolkitBridge itb) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException, IOException
  {
    Vector vnodePlugins = new SimpleXMLParser(documentPluginDefinitions).getNodes(sPluginPath);
    NIFPlugin[] anifpRet = new NIFPlugin[vnodePlugins.size()];
    for (int i = 0; i < vnodePlugins.size(); i++)
    {
      Node nodePluginThis = (Node)vnodePlugins.elementAt(i);
      String sPluginID = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "id");
      String sPluginImpl = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "impl");
      String sCacheFlag = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "cache");
      // Boolean.valueOf is true only for "true" in any letter case; a missing attribute or a value
      // such as "yes" means the plugin is not cached.
      boolean fCache = Boolean.valueOf(sCacheFlag).booleanValue();
      Hashtable hashtableParams = getDefinedParamsForThisPlugin(nodePluginThis);
      NIFPlugin nifpThis = createPlugin(sPluginImpl, fCache, 
        documentPluginDefinitions, nodePluginThis, sPluginID, sPluginPath, hashtableParams, itb);

      anifpRet[i] = nifpThis;
    }
    return anifpRet;
  }

  /**
   * Same as the three-argument form but keeps only elements whose impl class can be loaded and is
   * assignable to classTarget; the check uses the impl name as written, before createPlugin
   * applies any override mapping.
   */
  public static NIFPlugin[] createPlugins(Document documentPluginDefinitions, String sPluginPath, InstallToolkitBridge itb, Class classTarget)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException, IOException
  {
    Vector vnodePlugins = new SimpleXMLParser(documentPluginDefinitions).getNodes(sPluginPath);
    Vector vanifpReturn = new Vector();
    for (int i = 0; i < vnodePlugins.size(); i++)
    {
      Node nodePluginThis = (Node)vnodePlugins.elementAt(i);
      String sPluginID = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "id");
      String sPluginImpl = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "impl");
      if (isClassAAssignableFromClassB(classTarget, sPluginImpl))
      {
        String sCacheFlag = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "cache");
        boolean fCache = Boolean.valueOf(sCacheFlag).booleanValue();
        Hashtable hashtableParams = getDefinedParamsForThisPlugin(nodePluginThis);
        NIFPlugin nifpThis = createPlugin(sPluginImpl, fCache, 
          documentPluginDefinitions, nodePluginThis, sPluginID, sPluginPath, hashtableParams, itb);

        vanifpReturn.add(nifpThis);
      }
    }
    return (NIFPlugin[])vanifpReturn.toArray(new NIFPlugin[vanifpReturn.size()]);
  }

  /**
   * Returns false instead of throwing when the class cannot be found, fails its static
   * initialisation or fails to link, so the filtering createPlugins skips such elements rather
   * than failing; Class.forName also initialises the class when it loads it.
   */
  private static boolean isClassAAssignableFromClassB(Class classClassA, String sClassB)
  {
    try
    {
      Class classClassB = Class.forName(sClassB);
      return classClassA.isAssignableFrom(classClassB);
    }
    catch (ClassNotFoundException x)
    {
    }
    catch (ExceptionInInitializerError x)
    {
    }
    catch (LinkageError x)
    {
    }
    return false;
  }

  /**
   * Creates plugins from elements found relative to the parent's own element, sharing the parent's
   * document; each child's plugin path is the parent's path plus "/" plus the relative path, so
   * "a/b" and "c" give "a/b/c".
   */
  public static NIFPlugin[] createChildPlugins(NIFPlugin nifpParent, String sRelativePluginPathToChildren, InstallToolkitBridge itb)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException, IOException
  {
    Vector vnodePlugins = SimpleXMLParser.getRelativeNodes(nifpParent.getPluginNode(), sRelativePluginPathToChildren);
    NIFPlugin[] anifpRet = new NIFPlugin[vnodePlugins.size()];
    for (int i = 0; i < vnodePlugins.size(); i++)
    {
      Node nodePluginThis = (Node)vnodePlugins.elementAt(i);
      String sPluginID = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "id");
      String sPluginImpl = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "impl");
      String sCacheFlag = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "cache");
      boolean fCache = Boolean.valueOf(sCacheFlag).booleanValue();
      Hashtable hashtableParams = getDefinedParamsForThisPlugin(nodePluginThis);
      NIFPlugin nifpThis = 
        createPlugin(sPluginImpl, fCache, 
        nifpParent.getPluginDefinitionDocument(), nodePluginThis, sPluginID, 
        nifpParent.getPluginPath() + "/" + sRelativePluginPathToChildren, hashtableParams, itb);

      anifpRet[i] = nifpThis;
    }
    return anifpRet;
  }

  /**
   * Lookup and flushing are delegated to NIFCacheManager, which receives the plugins created with
   * cache="true".
   */
  public static NIFPlugin getCachedPlugin(String sID, Document documentPluginDefinitions, InstallToolkitBridge itb)
  {
    return NIFCacheManager.getCachedPlugin(sID, documentPluginDefinitions, itb);
  }

  public static void flushCache()
  {
    NIFCacheManager.flushCache();
  }

  public static boolean isNIPlugin(Class classThis)
  {
    return NIFPlugin.class.isAssignableFrom(classThis);
  }

  /**
   * Hashing and equality go by plugin ID, so two instances with the same ID count as equal; an
   * instance with no ID falls back to identity hashing.
   */
  public int hashCode()
  {
    if (this.m_sID != null) return this.m_sID.hashCode();
    return super.hashCode();
  }

  public boolean equals(Object o)
  {
    if ((o instanceof NIFPlugin))
    {
      return this.m_sID.equals(((NIFPlugin)o).m_sID);
    }
    return false;
  }

  public final InstallToolkitBridge getInstallToolkitBridge() {
    return this.m_itb;
  }

  public final String getID() {
    return this.m_sID;
  }

  public String getPluginPath()
  {
    return this.m_sPluginPath;
  }

  protected abstract String[] getRequiredParams();

  protected abstract String[] getOptionalParams();

  /**
   * Reads an attribute through a public getter named from it: "newimpl" becomes getNewimpl.
   * Because getMethod finds only public methods, the getter must be public. A missing getter, a
   * failing getter or an access failure is logged and yields null.
   */
  public String getAttributeValue(String sAttributeName)
  {
    try
    {
      String sMethodName = "get" + sAttributeName.substring(0, 1).toUpperCase(Locale.ENGLISH) + 
        sAttributeName.substring(1);
      Method methodGetThisAttribute = getClass().getMethod(sMethodName);
      String sReturn = (String)methodGetThisAttribute.invoke(this);
      return sReturn;
    }
    catch (NoSuchMethodException x)
    {
      Logr.error("NIFPlugin", "getAttributeValue", x.getMessage(), x);
      return null;
    }
    catch (InvocationTargetException x)
    {
      Logr.error("NIFPlugin", "getAttributeValue", x.getMessage(), x);
      return null;
    }
    catch (IllegalAccessException x)
    {
      Logr.error("NIFPlugin", "getAttributeValue", x.getMessage(), x);
      return null;
    }
  }

  /**
   * Replaces every value of the param both in the plugin's element and in the in-memory table, so
   * later reads see the new values. Values are stored unresolved; macros are resolved when they
   * are read.
   */
  protected void setPluginParam(String sParamName, String[] asParamValues)
  {
    setPluginParamInThisDocument(this.m_documentPluginDefinitions, getPluginNode(), sParamName, asParamValues);
    Vector vValues = new Vector(Arrays.asList(asParamValues));
    this.m_hashtableParams.put(sParamName, vValues);
  }

  /**
   * Detaches this plugin's element from its parent in the document; the instance keeps its node
   * reference and its param table.
   */
  protected void removeCurrentPluginEntryFromCurrentDocument()
  {
    SimpleXMLParser.deleteChildNodes(getPluginNode().getParentNode(), 
      new Vector(Arrays.asList(new Node[] { getPluginNode() })));
  }

  protected final Document getPluginDefinitionDocument()
  {
    return this.m_documentPluginDefinitions;
  }

  /**
   * Returns the first resolved value, which for repeated param elements is the one earliest in the
   * document.
   */
  protected final String getParamValue(String sParamName)
  {
    String[] asValues = getParamValues(sParamName);
    if (asValues != null)
    {
      return asValues[0];
    }
    return null;
  }

  protected final String getUnresolvedParamValue(String sParamName) {
    String[] asValues = getUnResolvedParamValues(sParamName);
    if (asValues != null)
    {
      return asValues[0];
    }
    return null;
  }

  /**
   * Resolves macros in each stored value through MacroResolver on every call, against the bridge
   * and this plugin's document, so results follow values set since creation; returns null when the
   * param was never defined.
   */
  protected final String[] getParamValues(String sParamName)
  {
    Object oValues = this.m_hashtableParams.get(sParamName);
    if (oValues == null) {
      return null;
    }
    Vector vsUnparsedValues = (Vector)oValues;
    String[] asResolvedValues = new String[vsUnparsedValues.size()];
    for (int i = 0; i < vsUnparsedValues.size(); i++)
    {
      asResolvedValues[i] = 
        MacroResolver.resolveMacro(vsUnparsedValues.elementAt(i).toString(), this.m_itb, 
        getPluginDefinitionDocument());
    }
    return asResolvedValues;
  }

  /**
   * Same as getParamValues but returns the stored strings as they are, without macro resolution.
   */
  protected final String[] getUnResolvedParamValues(String sParamName)
  {
    Object oValues = this.m_hashtableParams.get(sParamName);
    if (oValues == null) {
      return null;
    }
    Vector vsUnparsedValues = (Vector)oValues;
    String[] asValues = new String[vsUnparsedValues.size()];
    for (int i = 0; i < vsUnparsedValues.size(); i++)
    {
      asValues[i] = vsUnparsedValues.elementAt(i).toString();
    }
    return asValues;
  }

  protected Enumeration getIncomingParamNames()
  {
    return this.m_hashtableParams.keys();
  }

  protected Node getPluginNode() {
    return this.m_nodePlugin;
  }

  /**
   * Finds the plugin element by path and ID, then rewrites its param elements; throws SAXException
   * when no element matches.
   */
  protected static void setPluginParamInThisDocument(Document documentPluginDefinition, String sPathToPlugin, String sPluginID, String sParamName, String[] asParamValues)
    throws SAXException
  {
    Node nodePluginThis = getPluginDefinitionNodeFromThisDocument(documentPluginDefinition, sPathToPlugin, sPluginID);

    setPluginParamInThisDocument(documentPluginDefinition, nodePluginThis, sParamName, asParamValues);
  }

  /**
   * Reads the value attribute of each param child with the given name, straight from the document,
   * bypassing the in-memory table and macro resolution; unlike creation, element text is not
   * consulted here.
   */
  protected String[] getParamValuesForThisNode(Document documentPluginDefinition, String sPathToPlugin, String sPluginID, String sParamName)
    throws SAXException
  {
    Node nodeThis = getPluginDefinitionNodeFromThisDocument(documentPluginDefinition, sPathToPlugin, sPluginID);

    Vector vnodesParams = SimpleXMLParser.getAllNamedChildNodes(nodeThis, "param");
    Vector vReturn = new Vector();
    for (int i = 0; i < vnodesParams.size(); i++)
    {
      Node nodeParamThis = (Node)vnodesParams.elementAt(i);
      String sParamNameThis = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "name");
      if ((sParamNameThis != null) && (sParamNameThis.equals(sParamName)))
      {
        String sParamValueThis = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "value");
        vReturn.add(sParamValueThis);
      }
    }
    String[] asReturn = (String[])vReturn.toArray(new String[vReturn.size()]);
    return asReturn;
  }

  /**
   * Splits on semicolons and trims each piece; StringTokenizer drops empty pieces, so "a; b ;;c"
   * gives [a, b, c]. Returns null for null input.
   */
  protected Vector getExpandedParams(String sTokens)
  {
    if (sTokens == null) return null;
    Vector vReturn = new Vector();
    StringTokenizer st = new StringTokenizer(sTokens, ";");
    while (st.hasMoreTokens())
    {
      String sTokenThis = st.nextToken().trim();
      vReturn.add(sTokenThis);
    }
    return vReturn;
  }

  /**
   * Resolves macros first, then splits each value on semicolons and joins the pieces in order:
   * values "a;b" and "c" give [a, b, c].
   */
  protected String[] getListOfParamValues(String sParam)
  {
    String[] asValues = getParamValues(sParam);
    if (asValues == null) return null;
    Vector vReturn = new Vector();
    for (String asValue : asValues)
    {
      vReturn.addAll(getExpandedParams(asValue));
    }
    return (String[])vReturn.toArray(new String[vReturn.size()]);
  }

  /**
   * Joins tokens with semicolons and no trailing separator, the reverse of getExpandedParams: [a,
   * b] gives "a;b", and an empty vector gives an empty string.
   */
  protected String getStringRepresentation(Vector vsTokens)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < vsTokens.size(); i++)
    {
      sb = sb.append(vsTokens.elementAt(i));
      if (i < vsTokens.size() - 1) sb = sb.append(";");
    }
    return sb.toString();
  }

  /**
   * Removes all param children with this name, then appends one new param element per value at the
   * end of the plugin element, so the rewritten params move after any others.
   */
  private static void setPluginParamInThisDocument(Document documentPluginDefinition, Node nodePlugin, String sParamName, String[] asParamValues)
  {
    Vector velementsParamRequired = getNamedPluginParamNode(nodePlugin, sParamName);
    SimpleXMLParser.deleteChildNodes(nodePlugin, velementsParamRequired);
    for (String asParamValue : asParamValues)
    {
      Element elementParamRequired = documentPluginDefinition.createElement("param");
      elementParamRequired.setAttribute("name", sParamName);
      elementParamRequired.setAttribute("value", asParamValue);
      nodePlugin.appendChild(elementParamRequired);
    }
  }

  private static Vector getNamedPluginParamNode(Node nodePlugin, String sParamName) {
    Vector vnodeParamsThisPlugin = SimpleXMLParser.getAllNamedChildNodes(nodePlugin, "param");
    Vector velementsReturn = new Vector();
    for (int i = 0; i < vnodeParamsThisPlugin.size(); i++)
    {
      Element elementParamThis = (Element)vnodeParamsThisPlugin.elementAt(i);
      String sParamNameThis = SimpleXMLParser.getNodeAttributeValue(elementParamThis, "name");
      if (sParamNameThis.equals(sParamName))
      {
        velementsReturn.add(elementParamThis);
      }
    }
    return velementsReturn;
  }

  /**
   * Returns the first element at the path whose id attribute equals sPluginID.
   */
  private static Node getPluginDefinitionNodeFromThisDocument(Document document, String sPathToPlugin, String sPluginID)
    throws SAXException
  {
    Vector vnodesPlugin = new SimpleXMLParser(document).getNodes(sPathToPlugin);
    for (int i = 0; i < vnodesPlugin.size(); i++)
    {
      Node nodePluginThis = (Node)vnodesPlugin.elementAt(i);
      String sIDThis = SimpleXMLParser.getNodeAttributeValue(nodePluginThis, "id");
      if (sPluginID.equals(sIDThis))
      {
        return nodePluginThis;
      }
    }
    throw new SAXException("Plugin at path: " + sPathToPlugin + " with ID: " + sPluginID + " not found.");
  }

  /**
   * Fields are assigned only after the required-param check passes, and init runs last so it sees
   * the finished object; the overridden table, not the one read from the element, is both what the
   * check inspects and what becomes the plugin's params.
   */
  private static NIFPlugin createPlugin(String sPluginImpl, boolean fCache, Document documentPluginDefinitions, Node nodePlugin, String sID, String sPluginPath, Hashtable hashtableParams, InstallToolkitBridge itb)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException, IOException
  {
    // Maps the impl name through any registered override before loading; before the overrides are
    // bootstrapped, the name is used unchanged.
    Class classPlugin = Class.forName(NIFPluginImplOverridePlugin.getPluginImplToUseFor(sPluginImpl));
    NIFPlugin nifpThis = (NIFPlugin)classPlugin.newInstance();

    // Param overrides are keyed by the plugin ID and by the cacheid param of the document's
    // nif-cache element.
    hashtableParams = 
      NIFPluginParamOverridePlugin.overrideParamsIfInstructed(sID, hashtableParams, 
      getDocumentCacheId(documentPluginDefinitions, itb));

    enforceAllRequiredParamsArePresent(nifpThis, hashtableParams);
    nifpThis.m_documentPluginDefinitions = documentPluginDefinitions;
    nifpThis.m_nodePlugin = nodePlugin;
    nifpThis.m_sID = sID;
    nifpThis.m_sPluginPath = sPluginPath;
    nifpThis.m_hashtableParams = hashtableParams;
    nifpThis.m_itb = itb;
    nifpThis.init();
    if (fCache)
    {
      NIFCacheManager.cachePlugin(nifpThis, documentPluginDefinitions, itb);
    }
    return nifpThis;
  }

  /**
   * Collects param children into a table from name to a Vector of values in document order; two
   * param elements named dir with values x and y give dir -> [x, y].
   */
  private static Hashtable getDefinedParamsForThisPlugin(Node nodePluginThis)
  {
    Hashtable hashtableParams = new Hashtable();
    Vector vnodesParams = SimpleXMLParser.getAllNamedChildNodes(nodePluginThis, "param");
    for (int i = 0; i < vnodesParams.size(); i++)
    {
      Node nodeParamThis = (Node)vnodesParams.elementAt(i);
      String sParamName = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "name");
      String sParamValue = getParamNodeValue(nodeParamThis);
      addThisParamValueToExistingValues(hashtableParams, sParamName, sParamValue);
    }
    return hashtableParams;
  }

  /**
   * Appends to the existing Vector for the name, or starts a new one-element Vector when the name
   * is new.
   */
  private static void addThisParamValueToExistingValues(Hashtable hashtableParams, String sParamName, String sParamValue)
  {
    Vector vsValues = new Vector();
    Object oExistingValues = hashtableParams.get(sParamName);
    if (oExistingValues != null)
    {
      vsValues = (Vector)oExistingValues;
      vsValues.add(sParamValue);
    }
    else
    {
      vsValues.add(sParamValue);
    }
    hashtableParams.put(sParamName, vsValues);
  }

  /**
   * The value attribute takes precedence; the element's text is used only when the attribute
   * yields null.
   */
  private static String getParamNodeValue(Node nodeParamThis)
  {
    String sParamValue = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "value");
    if (sParamValue == null)
    {
      sParamValue = SimpleXMLParser.getNodeText(nodeParamThis);
    }
    return sParamValue;
  }

  /**
   * Throws InstantiationException naming the first required param, in the subclass's listed order,
   * that has no key in the table.
   */
  private static void enforceAllRequiredParamsArePresent(NIFPlugin nifpThis, Hashtable hashtableParams)
    throws InstantiationException
  {
    String[] asRequiredParams = nifpThis.getRequiredParams();
    for (String asRequiredParam : asRequiredParams)
    {
      if (!hashtableParams.containsKey(asRequiredParam))
      {
        throw new InstantiationException("Required param: " + asRequiredParam + " is missing for plugin: " + 
          nifpThis.getClass().toString());
      }
    }
  }

  /**
   * Looks only at the first install-package/nif-cache element and returns the value of its first
   * param named cacheid, or null when there is no such element or param.
   */
  private static String getDocumentCacheId(Document documentPluginDefinitions, InstallToolkitBridge itb)
  {
    Vector vnodePlugins = new SimpleXMLParser(documentPluginDefinitions).getNodes("install-package/nif-cache");
    if ((vnodePlugins != null) && (vnodePlugins.size() > 0))
    {
      Node nodePluginThis = (Node)vnodePlugins.elementAt(0);
      Vector vnodesParams = SimpleXMLParser.getAllNamedChildNodes(nodePluginThis, "param");
      for (int i = 0; i < vnodesParams.size(); i++)
      {
        Node nodeParamThis = (Node)vnodesParams.elementAt(i);
        String sParamName = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "name");
        String sParamValue = getParamNodeValue(nodeParamThis);
        if (sParamName.equals("cacheid"))
        {
          return sParamValue;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Maps param name to a Vector of unresolved value strings; setPluginParam replaces entries in
   * it.
   */
  private Hashtable m_hashtableParams = null;
  private String m_sID = null;
  private String m_sPluginPath = null;
  private InstallToolkitBridge m_itb = null;
  private Document m_documentPluginDefinitions = null;
  private Node m_nodePlugin = null;
  private static final String S_MISSING_PARAM_1 = "Required param: ";
  private static final String S_MISSING_PARAM_2 = " is missing for plugin: ";
  private static final String S_GET = "get";
  private static final String S_PLUGIN_NOT_FOUND_1 = "Plugin at path: ";
  private static final String S_PLUGIN_NOT_FOUND_2 = " with ID: ";
  private static final String S_PLUGIN_NOT_FOUND_3 = " not found.";
  private static final String className = "NIFPlugin";
}
