package com.ibm.ws.pak.internal.utils.product;

import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Root of the product plug-in stack. The instance whose class is exactly ProductPlugin becomes the
 * static singleton and holds every defined plug-in; the static methods delegate to its selected
 * plug-in.
 */
public class ProductPlugin extends NIFPlugin {
	
	//methods //////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/*
	 * Resets the currently selected product plug-in to the first appropriate one found.
	 * 
	 * @param java.lang.String Semicolon separated list of acceptable product IDs, such as "BASE;EXPRESSTRIAL".
	 * @return com.ibm.ws.pak.internal.utils.product.ProductPlugin, the stack's newly selected product plug-in or the same selected one, if it meets the requirement.
	 * @throws com.ibm.ws.pak.internal.utils.product.NoProductPluginFoundException if unable to reset.
	 */
	public static ProductPlugin resetProductPluginIfNeeded(String sAcceptableTargetProductIDs) throws NoProductPluginFoundException {
		
		// Requires init to have run, since the singleton is dereferenced without a null check.
		if (needToResetProductPlugin(sAcceptableTargetProductIDs)) {
			//do it
			return resetProductPlugin(sAcceptableTargetProductIDs, null);
		} else {
			//no need to do anything
			return m_prodpSingleton.m_prodpAggregated;
		}
	}
	
	/*
	 * Resets the currently selected product plug-in to the first appropriate one found.
	 * 
	 * @param java.lang.String Semicolon separated list of acceptable product IDs, such as "BASE;EXPRESSTRIAL".
	 * @param java.lang.String Product GA version that must match exactly; if null, version checking will not be done.
	 * @return com.ibm.ws.pak.internal.utils.product.ProductPlugin, the stack's newly selected product plug-in or the same selected one, if it meets the requirement.
	 * @throws com.ibm.ws.pak.internal.utils.product.NoProductPluginFoundException if unable to reset.
	 */
	public static ProductPlugin resetProductPluginIfNeeded(String sAcceptableTargetProductIDs, String sProductGAVersion) throws NoProductPluginFoundException {
		
		// The version check only applies when the ID list is usable, so null, "" or "NA" never
		// force a reset even if the version differs. For example, IDs "BASE" and version "7.0"
		// with the selected BASE at "6.1" resets to the first found BASE whose GA version is
		// "7.0".
		if (needToResetProductPlugin(sAcceptableTargetProductIDs)
				|| (sProductGAVersion != null && sAcceptableTargetProductIDs != null && !sAcceptableTargetProductIDs.equals("")
						&& !sAcceptableTargetProductIDs.equals("NA") && !sProductGAVersion.equals(getProductGAVersion()))) {
			//do it
			return resetProductPlugin(sAcceptableTargetProductIDs, sProductGAVersion);
		} else {
			//no need to do anything
			return m_prodpSingleton.m_prodpAggregated;
		}
	}
	
	/**
	 * Returns the backup path of the currently selected product plug-in in the stack.
	 * @return java.lang.String the backup path.
	 */
	public static String getCurrentBackupPath() {
		return m_prodpSingleton.m_prodpAggregated.getBackuppath();
	}
	
	/**
	 * Returns the install root of the currently selected product plug-in in the stack.
	 * @return java.lang.String the install root.
	 */
	public static String getCurrentProductInstallRoot() {
		return m_prodpSingleton.m_prodpAggregated.getParamValue(ProductPlugin.S_INSTALLROOT_PARAM);
	}
	
	/**
	 * Returns the offering of the currently selected product plug-in in the stack.
	 * @return java.lang.String the offering ID.
	 */
	public static String getCurrentProductOffering() {
		return m_prodpSingleton.m_prodpAggregated.getOffering();
	}
	
	/**
	 * Returns the current version of the currently selected product plug-in in the stack.
	 * @return java.lang.String the current version.
	 */
	public static String getCurrentProductVersion() {
		return m_prodpSingleton.m_prodpAggregated.getProductcurrentversion();
	}
	
	/**
	 * @return java.lang.String the product gaversion
	 */
	public static String getProductGAVersion() {
		return m_prodpSingleton.m_prodpAggregated.getProductgaversion();
	}
	
	/**
	 * Retrieves all the installed product offering IDs.
	 * @return java.lang.String[] array with all the Product Offering IDs.
	 */
	public static String[] getAllInstalledProductIDs() {
		
		// Unlike the other static accessors, this one returns an empty array before init instead
		// of failing.
		if ( (m_prodpSingleton == null) || (m_prodpSingleton.m_aprodpFound == null)) {
			return new String[0];
		} else {
			String[] asReturn = new String[m_prodpSingleton.m_aprodpFound.length];
			for (int i = 0; i < m_prodpSingleton.m_aprodpFound.length; i++) {
				asReturn[i] = m_prodpSingleton.m_aprodpFound[i].getOffering();
			}
			return asReturn;
		}
	}
	
	/**
	 * Returns true only when the selected offering is absent from a non-empty, non-"NA" list.
	 */
	private static boolean needToResetProductPlugin(String sAcceptableTargetProductIDs) {
		
		//not enough information.
		if ( (sAcceptableTargetProductIDs == null) || (sAcceptableTargetProductIDs.equals(""))) {
			return false;
		}
		
		//doesn't matter what we do.
		if (sAcceptableTargetProductIDs.equals("NA")) {
			return false;
		}
		
		// Delegates to the selected plug-in, so a selection must exist here.
		String sCurrentOffering = m_prodpSingleton.getOffering();
		
		//see if the current product is included in the acceptable targets.
		StringTokenizer st = new StringTokenizer(sAcceptableTargetProductIDs, ";");
		Vector vAcceptableTargetProductIDs = new Vector();
		while (st.hasMoreElements()) {
			String sToken = st.nextToken();
			// Tokens are stored untrimmed but compared trimmed. For "BASE; EXPRESS" the vector
			// holds " EXPRESS", so the trial special cases below will not see EXPRESS.
			vAcceptableTargetProductIDs.add(sToken);
			if (sToken.trim().equals(sCurrentOffering)) {
				//it is there, don't reset.
				return false;
			}
		}
		
		//special cases
		if (ProductPlugin.S_TRIAL_ID_EXPRESS.equals(sCurrentOffering) && vAcceptableTargetProductIDs.contains(ProductPlugin.S_ID_EXPRESS)) {
			return false;
		}
		if (ProductPlugin.S_TRIAL_ID_BASE.equals(sCurrentOffering) && vAcceptableTargetProductIDs.contains(ProductPlugin.S_ID_BASE)) {
			return false;
		}
		
		//current product is not among the acceptable ones.
		return true;
	}
	
	/**
	 * Picks the first match in the found order, which is the definition order. Unlike
	 * needToResetProductPlugin, a trial offering is not matched by its full product ID here.
	 */
	private static ProductPlugin resetProductPlugin(String sAcceptableTargetProductIDs, String sProductGAVersion) throws NoProductPluginFoundException {
		
		//set up our list of acceptable product IDs
		StringTokenizer st = new StringTokenizer(sAcceptableTargetProductIDs, ";");
		Vector vsTokens = new Vector();
		while (st.hasMoreElements()) {
			vsTokens.add(((String) st.nextToken()).trim());
		}
		
		//select the first product we find in our list if the GA version matches
		for (ProductPlugin element : m_prodpSingleton.m_aprodpFound) {
			String sOfferingThis = element.getOffering();
			String sGAVersion = element.getProductgaversion();
			
			if (vsTokens.contains(sOfferingThis)) {
				if (sProductGAVersion == null) {
					m_prodpSingleton.m_prodpAggregated = element;
					return m_prodpSingleton.m_prodpAggregated;
				} else if (sGAVersion.equals(sProductGAVersion)) {
					m_prodpSingleton.m_prodpAggregated = element;
					return m_prodpSingleton.m_prodpAggregated;
				}	
			}
		}
		
		// The current selection is left unchanged when nothing matches.
		throw new NoProductPluginFoundException(PakCoreMessages.PAK_CORE_S_NO_SELECTED_PRODUCT_PLUGIN);
	}
	
	/**
	 * Remembers the currently selected product plug-in so that it can be restored later.
	 */
	public static void cacheAggregatedProductPlugin() {
		// Only one level is kept; a second call overwrites the earlier cached plug-in.
		m_prodpCachedAggregated = m_prodpSingleton.m_prodpAggregated;
	}
	
	/**
	 * See cacheAggregatedProductPlugin.
	 */
	public static void setProductPluginBackToTheCachedOne() {
		// Clearing after restoring makes a second restore a no-op until the next cache.
		if (m_prodpCachedAggregated != null) {
			m_prodpSingleton.m_prodpAggregated = m_prodpCachedAggregated;
			m_prodpCachedAggregated = null;
		}
	}
	
	//Passthrough methods. ///////////////////////////////////////////////////////////////////////////////////////////
	//These delegate to the currently selected product plug-in.
	
	public String getProductcurrentversion() {
		// On a plug-in instance m_prodpAggregated stays null, so subclasses must override these
		// passthroughs.
		return m_prodpAggregated.getProductcurrentversion();
	}
	
	public String getAllinstalledproductfeatures() throws IOException {
		return m_prodpAggregated.getAllinstalledproductfeatures();
	}
	
	public String getProductgaversion() {
		return m_prodpAggregated.getProductgaversion();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Retrieves the Product Offering Name for a Product Offering ID.
	 * @param java.lang.String Product Offering ID.
	 * @return java.lang.String Product Offering Name.
	 * @throws java.lang.RuntimeException if this is called and no current ProductPlugin has been chosen.
	 */
	public static String getProductOfferingName(String sOffering) {
		// Unlike the other static accessors, this one throws a RuntimeException instead of failing
		// with a null dereference.
		if (m_prodpSingleton == null) {
			throw new RuntimeException(PakCoreMessages.PAK_CORE_S_NO_SELECTED_PRODUCT_PLUGIN);
		}
		
		return m_prodpSingleton.getProductOfferingNameFromOfferingID(sOffering);
	}
	
	/**
	 * Retrieves the Product Offering Version for the currently selected ProductPlugin.
	 * @return java.lang.String Product Offering Version.
	 * @throws java.lang.RuntimeException if this is called and no current ProductPlugin has been chosen.
	 */
	public static String getCurrentProductOfferingVersion() {
		if (m_prodpSingleton == null) {
			throw new RuntimeException(PakCoreMessages.PAK_CORE_S_NO_SELECTED_PRODUCT_PLUGIN);
		}
		
		return m_prodpSingleton.getProductcurrentversion();
	}
	
	/**
	 * Returns the backup path of the selected product plug-in.
	 * @return java.lang.String the backup path
	 */
	public String getBackuppath() {
		return m_prodpAggregated.getBackuppath();
	}
	
	/**
	 * Returns the offering ID of the selected product plug-in.
	 * @return java.lang.String the offering ID
	 */
	public String getOffering() {
		return m_prodpAggregated.getOffering();
	}
	
	/**
	 * Returns the offering name of the selected product plug-in.
	 * @return java.lang.String the offering name
	 */
	public String getProductOfferingName() {
		return m_prodpAggregated.getParamValue(S_OFFERINGNAME_PARAM);
	}
	
	/**
	 * @see com.ibm.ws.pak.internal.NIFPlugin#getAttributeValue(java.lang.String)
	 */
	public String getAttributeValue(String sParamName) {
		String sValue = null;
		Method methodGetThisAttribute = null;
		// Builds the getter name from the parameter name, for example "installroot" gives
		// "getInstallroot". An empty name fails in substring.
		String sMethodName = S_GET + sParamName.substring(0,1).toUpperCase() + sParamName.substring(1);
		try {
			methodGetThisAttribute = m_prodpAggregated.getClass().getMethod(sMethodName);
			// Runs on the selected plug-in, not on this one. A getter that returns a non-String
			// value is not caught here.
			sValue = (String) methodGetThisAttribute.invoke(m_prodpAggregated);
		} catch (NoSuchMethodException nsme) {
			//not a pertinent exception, it's just not here. move along.
		} catch (InvocationTargetException ite) {
			//not a pertinent exception, it's just not here. move along.
		} catch (IllegalAccessException iae) {
			//not a pertinent exception, it's just not here. move along.
		}
		return sValue;
	}

	/**
	 * Subclasses override this to decide which defined plug-ins count as found.
	 */
	protected boolean isTheGivenProductInstalledAtTheGivenLocation() {
   //by default every product is considered installed
   return true;
  }

	/**
	 * @see com.ibm.ws.pak.internal.NIFPlugin#getRequiredParams()
	 */
	protected String[] getRequiredParams() {
		return S_EMPTY_ARRAY;
	}

	/**
	 * @see com.ibm.ws.pak.internal.NIFPlugin#getOptionalParams()
	 */
	protected String[] getOptionalParams()
	{
		return AS_OPTIONAL_PARAMS;
	}

	/**
	 * Searches every defined plug-in, including those not found installed. It falls back to
	 * returning the ID itself.
	 */
	private String getProductOfferingNameFromOfferingID(String sOfferingID) {
		//ask all the plugins.
		for (ProductPlugin element : m_aprodpAvailable) {
			if (element.getOffering().equals(sOfferingID)) {
				return element.getParamValue(S_OFFERINGNAME_PARAM);
			}
		}
		
		return sOfferingID;
		
	}
	
	/**
	 * Determines if a product plug-in is currently selected.
	 * @return boolean true if one is selected.
	 */
	public final boolean isSelectedProductSupported() {
		if (m_prodpAggregated == null) {
			return false;
		}
		else {
			return true;
		}
	}
	
	private void initAggregatedAndAvailableProductPlugins() throws IllegalAccessException, IOException, ClassNotFoundException, InstantiationException, SAXException, ParserConfigurationException {
		// Set first, so the singleton stays this instance even if plug-in creation below fails.
		m_prodpSingleton = this;
		
		//use the NIF factory to create the independent product plugins,
		//storing an instance of each plugin found and selecting the installed ones
		ProductPlugin prodpThis;
		NIFPlugin[] anifp = createPlugins(getPluginDefinitionDocument(), getPathToAggregatedPlugins(), getInstallToolkitBridge());
		// Checked before the cast below, so every created plug-in must be a ProductPlugin.
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(this.getClass(), anifp);
		m_aprodpAvailable = new ProductPlugin[anifp.length];
		Vector vprodpFound = new Vector();
		for (int i = 0; i < anifp.length; i++) {
			prodpThis = (ProductPlugin) anifp[i];
			m_aprodpAvailable[i] = prodpThis;
			// The last installed plug-in wins the initial selection, while m_aprodpFound keeps
			// definition order for resets.
			if (prodpThis.isTheGivenProductInstalledAtTheGivenLocation()) {
				//add the object to the ones installed.
				vprodpFound.addElement(prodpThis);
				//the last installed one found becomes the selected one
				m_prodpAggregated = prodpThis;
			}
		}
		m_aprodpFound = new ProductPlugin[vprodpFound.size()];
		for (int i = 0; i < vprodpFound.size(); i++) {
			m_aprodpFound[i] = (ProductPlugin) vprodpFound.elementAt(i);
		}

	}
	
	private String getPathToAggregatedPlugins() {
		String sPath = getParamValue(S_AGGREGATED_PLUGIN_PATH_PARAM);
		if (sPath == null) {
			sPath = S_DEFAULT_AGGREGATED_PLUGIN_PATH;
		}
		return sPath;
	}
	
	
	//members /////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private ProductPlugin m_prodpAggregated = null;
	private ProductPlugin[] m_aprodpAvailable = null;
	private ProductPlugin[] m_aprodpFound = null;
	
	/**
	 * Each exact-class init replaces it, so the most recently initialized root is the one used.
	 */
	private static ProductPlugin m_prodpSingleton = null;
	private static ProductPlugin m_prodpCachedAggregated = null;
  
	private static final String S_TRIAL_ID_EXPRESS = "EXPRESSTRIAL";
	private static final String S_ID_EXPRESS = "EXPRESS";
	private static final String S_TRIAL_ID_BASE = "BASETRIAL";
	private static final String S_ID_BASE = "BASE";
	
	//constants ///////////////////////////////////////////////////////////////////////////////////////////////////////

	private static final String S_EMPTY = "";
	private static final String[] S_EMPTY_ARRAY = new String[] {};

	protected static final String S_VERSION_PARAM = "version";
	protected static final String S_OFFERINGNAME_PARAM = "offeringname";
	protected static final String S_OFFERING_PARAM = "offering";
	public static final String S_INSTALLROOT_PARAM	= "installroot";
	public static final String S_COMPONENTMAPREPOSITORY_PARAM = "componentmaprepository";
	protected static final String S_PRODUCTGAVERSION_PARAM = "productgaversion";
	/**
	 * Refers to a constant declared further down. Because it is a compile-time constant it is
	 * inlined, so the array holds the path name, not null.
	 */
	private static final String[] AS_OPTIONAL_PARAMS = new String[] { ProductPlugin.S_AGGREGATED_PLUGIN_PATH_PARAM };
	private static final String S_GET = "get";
	private static final String S_AGGREGATED_PLUGIN_PATH_PARAM = "aggregatedpluginpath";
	private static final String S_DEFAULT_AGGREGATED_PLUGIN_PATH = "install-package/applicable-products/product";
	private static final String S_PRODUCT_PLUGIN_CLASS = "com.ibm.ws.pak.internal.utils.product.ProductPlugin";
	
	private static final String className = "ProductPlugin";

	//utilities ////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** 
	 * Initializes the ProductPlugin 
	 */
	public void init() {
		super.init();
		
		// Plug-ins created by the factory are subclasses. Returning here keeps them from
		// rebuilding the stack and taking over m_prodpSingleton.
		if (!this.getClass().getName().equals(S_PRODUCT_PLUGIN_CLASS)) {
			//if it subclasses this class it will do what it must
			return;
		}
		
		try {
			initAggregatedAndAvailableProductPlugins();
		} catch (Exception e) {
			Logr.warn(className, "init", e.getMessage(), e);
			// With no selection, isSelectedProductSupported reports false.
			m_prodpAggregated = null;
		}
	}
	
	
}
