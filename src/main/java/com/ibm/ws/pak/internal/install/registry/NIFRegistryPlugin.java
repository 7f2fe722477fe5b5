package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The NIFRegistryPlugin class represents a NIF plugin for accessing the
 * information stored in the nifregistry.xml file of this product. It extends
 * the NIFPlugin class and thus is in charge of reading the nifregistry.xml of
 * this product.
 */
public class NIFRegistryPlugin extends NIFPlugin {

	/**
	 * normalizeTrialNonTrialOfferingID compares against these IDs; S_OFERING_ID_BASETRIAL is
	 * referenced under this spelling.
	 */
	@Deprecated
	public static final String S_OFFERING_ID_ND = "ND";
	@Deprecated
	public static final String S_OFFERING_ID_BASE = "BASE";
	@Deprecated
	public static final String S_OFERING_ID_BASETRIAL = "BASETRIAL";
	@Deprecated
	public static final String S_OFFERING_ID_EXPRESS = "EXPRESS";
	@Deprecated
	public static final String S_OFFERING_ID_EXPRESSTRIAL = "EXPRESSTRIAL";
	@Deprecated
	public static final String S_OFFERING_ID_EMBEDDED_EXPRESS = "embeddedEXPRESS";
	@Deprecated
	public static final String S_OFFERING_ID_CLIENT = "CLIENT";
	@Deprecated
	public static final String S_OFFERING_ID_PLUGIN = "PLG";
	@Deprecated
	public static final String S_OFFERING_ID_IHS = "IHS";
	@Deprecated
	public static final String S_OFFERING_ID_XD = "XD";
	@Deprecated
	public static final String S_OFFERING_ID_PME = "PME";
	@Deprecated
	public static final String S_OFFERING_ID_WBI = "WBI";
	@Deprecated
	public static final String S_OFFERING_ID_JDK = "JDK";

	/**
	 * Static accessor of the NIFRegistryPlugin object for this instance of the
	 * JVM. This method assumes that we have a nifregistry-plugins/nifregistry
	 * plugin defined in the nifregistry.xml file in the framework directory.
	 * 
	 * @param itbThis
	 *            InstallToolkitBridge implementation class instance
	 * @return NIFRegistryPlugin
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	public static NIFRegistryPlugin getNIFRegistryPlugin(InstallToolkitBridge itbThis) throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, ParserConfigurationException,
			SAXException, URISyntaxException {

		// Passes false, so on first resolution the registry path is chosen by install type.
		return getNIFRegistryPluginRefByCurrentInstallRoot(itbThis, false);
	}

	/**
	 * Method getNIFRegistryPluginRefByCurrentInstallRoot. Similar signature as
	 * the getNIFRegistryPlugin() but also take a boolean parameter about
	 * whether to load the registry path from the property file or not.
	 * 
	 * @param itbThis
	 * @param bRefByCurrentProduct
	 * @return NIFRegistryPlugin
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	public static NIFRegistryPlugin getNIFRegistryPluginRefByCurrentInstallRoot(InstallToolkitBridge itbThis, boolean bRefByCurrentProduct) throws ClassNotFoundException, IOException, IllegalAccessException,
			InstantiationException, ParserConfigurationException, SAXException, URISyntaxException {
		// Built once per JVM. Later calls reuse this instance and ignore a different itbThis, but
		// the enable check and the reads below still run on every call.
		if (m_nifrpSingleton == null) {
			// Read in the nifregistry.xml file
			FileSystemEntry fseNIFRP = URIUtils.convertPathToDefaultSourceMachineFSE(NIFConstants.getMetadataDirectory() + "/" + "framework/nifregistry.xml", itbThis);

			SimpleXMLParser sxp = new SimpleXMLParser(fseNIFRP.getInputStream());
			// Find the nifregistry-plugins/nifregistry element
			NIFPlugin[] anifp = NIFPlugin.createPlugins(sxp.getDocument(), "nifregistry-plugins/nifregistry", itbThis);

			// Make sure it is of type NIFRegistryPlugin.
			NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(NIFRegistryPlugin.class, anifp);

			// Only the first nifregistry plugin element is used.
			m_nifrpSingleton = (NIFRegistryPlugin) anifp[0];
		}

		// Any case of "false" disables the registry. Nothing in this class sets the flag back to
		// true, so once disabled, every later call skips the reads.
		if (S_DISABLE_NIFREGISTRY.equalsIgnoreCase(m_nifrpSingleton.getParamValue(S_ENABLENIFREGISTRY_PARAM))) {
			m_fIsNIFRegistryEnabled = false;
		} else {
			// Must precede the merge and the cleanup, which work on m_nifregistrySingleton and
			// m_uriNIFRegistryURICache as this read leaves them. The flag only takes effect while
			// the URI cache is still empty, that is, on the first resolution.
			m_nifrpSingleton.readNIFRegistry(bRefByCurrentProduct);

			// Merge nifregistry.xml files when necessary. For instance, when a
			// non-admin user does installation, maintenance, addfeature or
			// upgrade on Windows Vista.
			m_nifrpSingleton.mergeNIFRegistryForVista();

			// Clean up the registry if a product install location listed in
			// the registry xml file
			// does not exist anymore.
			m_nifrpSingleton.cleanupInvalidInstallLocation();
		}

		return m_nifrpSingleton;

	}

	/**
	 * Returns a String array of PAK names associated with the entered offering
	 * ID.
	 * 
	 * @param sOffering
	 *            String
	 * @return String[]
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public String[] getPAKNameArrayByOffering(String sOffering) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		// Every query re-reads the registry file before delegating. When disabled, the array
		// getters return empty arrays and the single-value getters return null.
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getPAKNameArrayByOffering(sOffering);
		} else {
			String[] asPAKNameReturned = new String[0];
			// If the registry is disabled, an empty array of size 0 will be
			// returned
			return asPAKNameReturned;
		}

	}

	/**
	 * Return a string array of PAK names which are applied to the entered
	 * offering location.
	 * 
	 * @param sOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public String[] getPAKNameArrayByOfferingLocation(String sOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getPAKNameArrayByOfferingLocation(sOfferingLocation);
		} else {
			String[] asPAKNameReturned = new String[0];
			// If the registry is disabled, an empty array of size 0 will be
			// returned
			return asPAKNameReturned;
		}

	}

	/**
	 * Return a string array of PAK names which are applied to the entered
	 * offering location and associate with the entered offering.
	 * 
	 * @param sOffering
	 * @param sOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public String[] getPAKNameArrayByOfferingLocationAndOffering(String sOffering, String sOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getPAKNameArrayByOfferingLocationAndOffering(sOffering, sOfferingLocation);
		} else {
			String[] asPAKNameReturned = new String[0];
			// If the registry is disabled, an empty array of size 0 will be
			// returned
			return asPAKNameReturned;
		}

	}

	/**
	 * Use getInstallLocatonStringArrayByOffering() instead. The input
	 * uriInstallLocation should be pointed to an install_root directory.
	 * 
	 * @param uriInstallLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public String[] getOfferingArrayByOfferingLocationURI(URI uriInstallLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		// Returns null, not an empty array, when the registry is disabled or the registry file is
		// absent.
		if (m_fIsNIFRegistryEnabled && doesNIFRegistryFileExist()) {
			readNIFRegistry();
			return m_nifregistrySingleton.getOfferingArrayByOfferingLocationURI((uriInstallLocation));
		} else {
			return null;
		}
	}

	/**
	 * Return the offering locations of the entered offering.
	 * 
	 * @param sCurrentOffering
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public String[] getOfferingLocatonStringArrayByOffering(String sCurrentOffering) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getOfferingLocationStringArrayByOffering(sCurrentOffering);
		} else {
			String[] asOfferingLocationReturned = new String[0];
			// If the registry is disabled, an empty array of size 0 will be
			// returned
			return asOfferingLocationReturned;
		}
	}

	/**
	 * Return an array of offering location string. Each offering location
	 * string resembles the location of a WebSphere product installation over
	 * the system and each string is the absolute path of the WebSphere product
	 * installation location.
	 * 
	 * In the current implementation, the offering location is represented by
	 * the install_root directory of a WebSphere product.
	 * 
	 * @param sCurrentOffering
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	public String[] getInstallLocatonStringArrayByOffering(String sCurrentOffering) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (isNIFRegistryEnabled() && doesNIFRegistryFileExist()) {
			readNIFRegistry();
			return m_nifregistrySingleton.getOfferingLocationStringArrayByOffering(sCurrentOffering);
		} else {
			return null; // Return null here. If it returns empty array of
			// size 0, it means there is no install location
			// accessible to the current user.
		}
	}

	/**
	 * Return an array of offering location string. Each offering location
	 * string resembles the location of a WebSphere product installation over
	 * the system and each string is the absolute path of the WebSphere product
	 * installation location.
	 * 
	 * If two install locations in the nifregistry.xml file point to one same
	 * location, these two install locations will be reported as one same
	 * instance.
	 * 
	 * In the current implementation, the offering location is represented by
	 * the install_root directory of a WebSphere product.
	 * 
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	public String[] getAllInstallLocationStringArrayAccessible() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (isNIFRegistryEnabled() && doesNIFRegistryFileExist()) {
			URI[] uniqueInstallLocationURIList = getAllInstallLocationURIArrayAccessible();
			if (uniqueInstallLocationURIList != null) {
				String uniqueOfferingLocationList[] = new String[uniqueInstallLocationURIList.length];
				for (int i = 0; i < uniqueInstallLocationURIList.length; i++) {
					// Each URI is turned into a normalized path string, one per unique location.
					uniqueOfferingLocationList[i] = NIFRegistryHelper.normalizePathFromURI(uniqueInstallLocationURIList[i]);
				}
				return uniqueOfferingLocationList;
			} else {
				return null;
			}
		} else {
			return null; // Return null here. If it returns empty array of
			// size 0, it means there is no install location
			// accessible to the current user.
		}
	}

	private URI[] getAllInstallLocationURIArrayAccessible() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (isNIFRegistryEnabled() && doesNIFRegistryFileExist()) {
			// Get all offering location URI from all accessible offering
			// entries.
			Vector uniqueInstallLocationList = new Vector();
			NIFRegistryOfferingEntry allInstalledProduct[] = getInstalledProducts();
			// Remove duplicate entries.
			for (int i = 0; allInstalledProduct != null && i < allInstalledProduct.length; i++) {
				URI currentOfferingLocationURI = allInstalledProduct[i].getOfferingLocationURI();
				boolean fFound = false;
				for (int j = 0; j < uniqueInstallLocationList.size() && (!fFound); j++) {
					if (NIFRegistryHelper.AreTheseURIsPointToSameLocation(currentOfferingLocationURI, (URI) uniqueInstallLocationList.elementAt(j)))
						fFound = true;
				}
				if (!fFound) // do not add duplicates
				{
					uniqueInstallLocationList.add(currentOfferingLocationURI);
				}
			}

			URI[] uniqueInstallLocationURIList = (URI[]) uniqueInstallLocationList.toArray(new URI[uniqueInstallLocationList.size()]);
			return uniqueInstallLocationURIList;
		} else {
			return null; // Return null here. If it returns empty array of
			// size 0, it means there is no install location
			// accessible to the current user.
		}
	}

	/**
	 * Return the WAS specific offering at the given offering location.
	 * 
	 * @param uriOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public String getWASSpecificOfferingByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getWASSpecificOfferingByOfferingLocationURI(uriOfferingLocation);
		} else {
			return null;
		}
	}

	/**
	 * Return the "last visited" values of the offerings at the given offering
	 * location.
	 * 
	 * @param uriOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public String[] getLastVisitedArrayByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getLastVisitedArrayByOfferingLocationURI(uriOfferingLocation);
		} else {
			String[] asLastVisitedReturned = new String[0];
			// If the registry is disabled, an empty array of size 0 will be
			// returned
			return asLastVisitedReturned;
		}
	}

	/**
	 * Return the "last visited" value of the given offering at the given
	 * offering location.
	 * 
	 * @param sOffering
	 * @param uriOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public String getLastVisitedByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException,
			NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getLastVisitedByOfferingLocationURIAndOffering(sOffering, uriOfferingLocation);
		} else {

			return null;
		}
	}

	/**
	 * Return the versions of the offerings at the given offering location.
	 * 
	 * @param uriOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public String[] getVersionArrayByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getVersionArrayByOfferingLocationURI(uriOfferingLocation);
		} else {
			String[] asVersionReturned = new String[0];
			// If the registry is disabled, an empty array of size 0 will be
			// returned
			return asVersionReturned;
		}
	}

	/**
	 * Return the version of the given offering at the given offering location.
	 * 
	 * @param sOffering
	 * @param uriOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public String getVersionByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getVersionByOfferingLocationURIAndOffering(sOffering, uriOfferingLocation);
		} else {
			return null;
		}
	}

	/**
	 * Return the version of the WAS specific offering at the given offering
	 * location.
	 * 
	 * @param uriOfferingLocation
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public String getWASSpecificVersionByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getWASSpecificVersionByOfferingLocationURI(uriOfferingLocation);
		} else {
			return null;
		}
	}

	@Deprecated
	public NIFRegistryPAKEntry[] getInstalledPAKs() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getAllInstalledPAKs();
		} else {
			NIFRegistryPAKEntry[] anifrpe = new NIFRegistryPAKEntry[0];
			return anifrpe;
		}
	}

	/**
	 * Return all offering entries in the registry. To get the list of install
	 * locations accessible by the current user, try
	 * getAllInstallLocationStringArrayAccessible().
	 * 
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public NIFRegistryOfferingEntry[] getInstalledProducts() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getAllInstalledProducts();
		} else {
			NIFRegistryOfferingEntry[] anifroe = new NIFRegistryOfferingEntry[0];
			return anifroe;
		}

	}

	@Deprecated
	public NIFRegistryPAKEntry getInstalledPAKByPAKLocationURI(URI uriPAKLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getInstalledPAKByPAKLocationURI(uriPAKLocation);
		} else {
			return null;
		}
	}

	/**
	 * Return an array of NIFRegistryPAKEntries by specifying pakID and offering
	 * location.
	 * 
	 * @param sPAKName
	 * @param uriOfferingLocation
	 * @return NIFRegistryPAKEntry[]
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKNameAndOfferingLocationURI(String sPAKName, URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException,
			URISyntaxException, NIFException {

		// Returns null when disabled, whereas getInstalledPAKArrayByPAKName returns an empty
		// array.
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getInstalledPAKArrayByPAKNameAndOfferingLocationURI(sPAKName, uriOfferingLocation);
		} else {
			return null;
		}
	}

	/**
	 * Return an array of NIFRegistryPAKEntry with the given PAK name.
	 * 
	 * @param sPAKName
	 * @return NIFRegistryPAKEntry[]
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKName(String sPAKName) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {

		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getInstalledPAKArrayByPAKName(sPAKName);
		} else {
			NIFRegistryPAKEntry[] anifrpe = new NIFRegistryPAKEntry[0];
			return anifrpe;
		}

	}

	/**
	 * Return the offering entries installed at the given install location.
	 * The input uriInstallLocation should be pointed to an install_root
	 * directory.
	 * 
	 * @param uriInstallLocation
	 * @return NIFRegistryOfferingEntry[] It is the list of products installed
	 *         at this location.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public NIFRegistryOfferingEntry[] getInstalledProductArrayByOfferingLocationURI(URI uriInstallLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getInstalledProductArrayByOfferingLocationURI(uriInstallLocation);
		} else {
			NIFRegistryOfferingEntry[] anifroe = new NIFRegistryOfferingEntry[0];
			return anifroe;
		}
	}

	/**
	 * Return the offering entry based on the specified installation location
	 * URI and offering ID. The input uriInstallLocation should be pointed to
	 * an install_root directory.
	 * 
	 * @param sOffering
	 * @param uriInstallLocation
	 * @return NIFRegistryOfferingEntry object
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public NIFRegistryOfferingEntry getInstalledProductByOfferingLocationURIAndOffering(String sOffering, URI uriInstallLocation) throws IOException, ParserConfigurationException, SAXException,
			URISyntaxException, NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getInstalledProductByOfferingLocationURIAndOffering(sOffering, uriInstallLocation);
		} else {
			return null;
		}
	}

	/**
	 * Return the WAS specific offering entry at the given install location.
	 * 
	 * @param uriInstallLocation
	 * @return NIFRegistryOfferingEntry object which contains a mutually
	 *         exclusive product ID such as BASE and EXPRESS. If no product ID
	 *         of these two specified, null will be returned.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public NIFRegistryOfferingEntry getInstalledWASSpecificProductByOfferingLocationURI(URI uriInstallLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException,
			NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getInstalledWASSpecificProductByOfferingLocationURI(uriInstallLocation);
		} else {
			return null;
		}
	}

	/**
	 * Return the PAKs associated with the given product.
	 * 
	 * @param nifroeProduct
	 * @return NIFRegistryPAKEntry[]. The list of iFixes that have been applied
	 *         to this product.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public NIFRegistryPAKEntry[] getPAKsForThisProduct(NIFRegistryOfferingEntry nifroeProduct) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getPAKArrayForThisProduct(nifroeProduct);
		} else {
			NIFRegistryPAKEntry anifrpeToBeReturned[] = new NIFRegistryPAKEntry[0];
			return anifrpeToBeReturned;
		}
	}

	/**
	 * Return the products associated with the given PAK.
	 * 
	 * @param nifrpePAK
	 * @return
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	@Deprecated
	public NIFRegistryOfferingEntry[] getProductsThatHaveThisPAK(NIFRegistryPAKEntry nifrpePAK) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getProductArrayThatHaveThisPAK(nifrpePAK);
		} else {
			NIFRegistryOfferingEntry anifroeToBeReturned[] = new NIFRegistryOfferingEntry[0];
			return anifroeToBeReturned;
		}
	}

	/**
	 * Return the URI of the nifregistry file.
	 * 
	 * @return URI of the nifregistry file
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public URI getNIFRegistryURI() throws IOException, URISyntaxException {
		return getNIFRegistryURI(false);
	}

	/**
	 * Return the URI of the nifregistry file. This method also takes a boolean
	 * parameter to decide whether to load the nifregistry location path from
	 * the nifregistry property file.
	 * 
	 * @param bLoadRegistryPathFromPropertyFile
	 * @return URI
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public URI getNIFRegistryURI(boolean bLoadRegistryPathFromPropertyFile) throws IOException, URISyntaxException {
		// The URI is resolved only while the cache is null. Once it is set, the flag and the
		// install type are ignored until resetNIFRegistryPlugin or reloadNIFRegistry replaces it.
		// A null path leaves the cache null, so resolution is tried again on the next call.
		String sMsg = null;

		// The URI is resolved even if the registry is disabled.
		if (m_uriNIFRegistryURICache == null) {
			// Tell if the caller requires to load nifregistry location path
			// from property file.
			if (!bLoadRegistryPathFromPropertyFile) {
				// If caller does not specify the flag, then decide by the
				// install type.
				String sInstallType = NIFConstants.getProperty("com.ibm.was.process.type");
				// Requires com.ibm.was.process.type to be set, because equals is called on it
				// directly. During uninstall, the path that commitNIFRegistry saved to
				// NIFRegistry.properties at install time is preferred over the path derived from
				// the current user.
				if (sInstallType.equals("uninstall")) {
					// Load the path of the nifregistry.xml file from property
					// file
					// first when uninstall.
					m_sNIFRegistryPath = loadNIFRegistryLocationPath();
					sMsg = "Load nifregistry location path when uninstall.";
					Logr.debug(sMsg);
				} else {
					// Use old algorithm to get the path of the nifregistry.xml
					// file
					m_sNIFRegistryPath = NIFRegistry.getNIFRegistryPath(null, getParamValue(S_REGISTRYNAME_PARAM));
					sMsg = "Use normal algorithm to get nifregistry path.";
					Logr.debug(sMsg);
				}
			} else {
				// Load the path of the nifregistry.xml file from property file
				// first
				m_sNIFRegistryPath = loadNIFRegistryLocationPath();
				sMsg = "Load nifregistry location path from property file.";
				Logr.debug(sMsg);
			}
			sMsg = "NIFRegistryPath: " + m_sNIFRegistryPath;
			Logr.debug(sMsg);
			// Convert the path to a URI instance
			if (m_sNIFRegistryPath == null) {
				m_uriNIFRegistryURICache = null;
			} else {
				m_uriNIFRegistryURICache = URIUtils.convertPathToDefaultTargetMachineFSURI(m_sNIFRegistryPath, getInstallToolkitBridge());
			}
			sMsg = "NIFRegistryURI: " + m_uriNIFRegistryURICache;
			Logr.debug(sMsg);
		}

		return m_uriNIFRegistryURICache;
	}

	/**
	 * Detect if the current user owns the current product. The plugin reads
	 * the nifregistry path (from the NIFRegistry.properties file) and compares
	 * with the nifregistry path (by following the current effective user id)
	 * to see if they are pointed to one same location. If they are, this
	 * method returns true, otherwise, return false. Return true also if there
	 * is no nifregistry path in the property file.
	 * 
	 * @return boolean true if the current user owns this product
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	@Deprecated
	public boolean doesCurrentUserOwnCurrentProduct() throws URISyntaxException, IOException {
		String sNIFRegistryPathFromPropertiesFile;
		String sMsg;
		String sNIFRegistryPathCurrentUser;

		// Get the nifregistry path from the property file instead of the normal
		// path.
		sNIFRegistryPathFromPropertiesFile = loadNIFRegistryLocationPath();
		if (sNIFRegistryPathFromPropertiesFile == null) {
			// Counts as owned by the current user.
			sMsg = "Registry path in the property file is null";
			Logr.debug(sMsg);
			return true;
		}
		sMsg = "Registry path from property file is: " + sNIFRegistryPathFromPropertiesFile;
		Logr.debug(sMsg);

		// Get the current user's effective home and then construct the
		// nifregistry file path
		sNIFRegistryPathCurrentUser = NIFRegistry.getNIFRegistryPath(null, getParamValue(S_REGISTRYNAME_PARAM));
		sMsg = "Registry path accessible by the current user is: " + sNIFRegistryPathCurrentUser;
		Logr.debug(sMsg);

		return NIFRegistryHelper.areThesePathsPointToTheSameLocation(sNIFRegistryPathFromPropertiesFile, sNIFRegistryPathCurrentUser, getInstallToolkitBridge());

	}

	/**
	 * Returns true if and only if the param enablenifregistry is NOT set to
	 * false in the nifregistry.xml file.
	 * 
	 * @return boolean true if the registry is enabled
	 */
	public boolean isNIFRegistryEnabled() {
		return m_fIsNIFRegistryEnabled;
	}

	/**
	 * This method will update the NIFRegistry file below the current offering
	 * ID. If install type is uninstall, this method will call purge of the
	 * offering. If install type is install, maintenance, or addfeature, this
	 * method will call add or update on the offering.
	 * 
	 * @param sInstallType
	 *            One of the following values: install, uninstall, upgrade,
	 *            maintenance or addfeature
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	@Deprecated
	public void processCurrentOfferingRegistryEntry(String sInstallType) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException {
		processCurrentOfferingRegistryEntry(sInstallType, null);
	}

	/**
	 * This method will update the NIFRegistry file below the current offering
	 * ID. If install type is uninstall, this method will call purge of the
	 * offering. If install type is install, maintenance, or addfeature, this
	 * method will call add or update on the offering. If the install type is
	 * upgrade, development code needs to pass in a corresponding offering
	 * entry that represents the installed product to be upgraded.
	 * 
	 * @param sInstallType
	 *            One of the following values: install, uninstall, upgrade,
	 *            maintenance or addfeature
	 * @param nifroeInstalledProductToBeUpgraded
	 *            An object representing the installed WebSphere product
	 *            instance when upgrade the current WebSphere product.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	public void processCurrentOfferingRegistryEntry(String sInstallType, NIFRegistryOfferingEntry nifroeInstalledProductToBeUpgraded) throws IOException, ParserConfigurationException, SAXException,
			URISyntaxException, NIFException {

		// When the registry is disabled, or for OS/400 maintenance on a v6 location, the whole
		// method does nothing, not even a commit.
		if (shouldNIFRegistryBeUpdated()) {
			String sStdOutMsg = null;
			// Every branch below uses this entry, so a resolvable current product install root is
			// a precondition of this method.
			NIFRegistryOfferingEntry nifroeCurrentProduct = getNIFRegistryOfferingEntryOfCurrentProduct();
			// Determine what is the type of the transaction to be performed on
			// the NIFRegistry file
			if (sInstallType.equals("uninstall")) {
				// If the install type is UNINSTALL then purge the current
				// installation entry from the NIFRegistry file
				// First, we need to get the corresponding installation entry
				NIFRegistryOfferingEntry nifroeFromNIFRegistry = getInstalledProductByOfferingLocationURIAndOffering(nifroeCurrentProduct.getOffering(), nifroeCurrentProduct.getOfferingLocationURI());

				// A purge runs whether or not the registry has an entry for this product; only the
				// log message differs.
				if (nifroeFromNIFRegistry != null) {
					m_nifregistrySingleton.purgeNotExistingRegistryEntriesOfThisProduct(nifroeFromNIFRegistry);

					sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT;
					sStdOutMsg += "\nOfferingID: " + nifroeFromNIFRegistry.getOffering();
					sStdOutMsg += "\nInstallLocationURI: " + nifroeFromNIFRegistry.getOfferingLocationURI();
				} else {
					m_nifregistrySingleton.purgeNotExistingRegistryEntriesOfThisProduct(nifroeCurrentProduct);
					sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT_OFFERING_ENTRY_NOT_EXIST;
					sStdOutMsg += "\nOfferingID: " + nifroeCurrentProduct.getOffering();
					sStdOutMsg += "\nInstallLocationURI: " + nifroeCurrentProduct.getOfferingLocationURI();
				}

			} else if (sInstallType.equals(S_UPGRADE)) {
				// If the install type is UPGRADE then we have to remove the
				// entry corresponding to the product just uninstalled and add a
				// new entry for the product that is currently being installed
				m_nifregistrySingleton.performUpgrade(nifroeCurrentProduct, nifroeInstalledProductToBeUpgraded);
				// nifroeInstalledProductToBeUpgraded is null when the one-argument overload is
				// used. performUpgrade receives the null as it is; only the log message changes.
				if (nifroeInstalledProductToBeUpgraded != null) {
					sStdOutMsg = S_LOG_MESSAGE_UPGRADING_THIS_PRODUCT;
					sStdOutMsg += "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering();
					sStdOutMsg += "\nTo OfferingID: " + nifroeInstalledProductToBeUpgraded.getOffering();
				} else {
					sStdOutMsg = S_LOG_MESSAGE_UPGRADING_THIS_WAS_PRODUCT;
					sStdOutMsg += "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering();
				}

			} else if (sInstallType.equals("install") || sInstallType.equals("maintenance") || sInstallType.equals(S_ADDFEATURE)) {
				// If the
				// install type is INSTALL, MAINTENANCE or ADDFEATURE then we
				// have to add/update entry corresponding to the current
				// installed product
				if (!sInstallType.equals("install")) {
					// Maintenance and addfeature keep the trial or non-trial ID already registered
					// at this location. Example: the registry holds BASETRIAL and the current
					// product is BASE, so sNewOffering is BASETRIAL.
					String sNewOffering = normalizeTrialNonTrialOfferingID(nifroeCurrentProduct.getOfferingLocationURI());
					if ((sNewOffering != null) && (!sNewOffering.equals(nifroeCurrentProduct.getOffering()))) {
						// This and the setOffering below both run before
						// performInstallMaintenanceAddFeature, so the offering entry is updated
						// under sNewOffering and not under the current ID.
						m_nifregistrySingleton.modifyOfferingFromPaksJustInstalled(nifroeCurrentProduct, sNewOffering);
						sStdOutMsg = S_LOG_MESSAGE_SWITCH_PRODUCT_ID_APPLY_MAINTENANCE_ADD_FEATURE_ON_THIS_PRODUCT;
						sStdOutMsg += "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering();
						sStdOutMsg += "\nTo OfferingID: " + sNewOffering;
						sStdOutMsg += "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI();
						Logr.debug(sStdOutMsg);

						// Change the current offering object to the new
						// offering now!
						nifroeCurrentProduct.setOffering(sNewOffering);
					} else {
						// To normalize the product ID when only maintenance or
						// add feature is done.
						String sWASOfferingID = getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI());

						// If the nifregistry is invalid based on mutually
						// exclusive rules, must abort the transaction.

						if ((sWASOfferingID != null) && (m_nifregistrySingleton.isMutuallyExclusiveOfferingID(nifroeCurrentProduct.getOffering())) && (!nifroeCurrentProduct.getOffering().equals(
								sWASOfferingID))) {
							// The purge is committed before the exception, so the current
							// product's entries are already gone from the registry file when the
							// transaction aborts. With maintenance or addfeature as the install
							// type, commitNIFRegistry does not write NIFRegistry.properties.
							purgeRegistryEntriesOfCurrentProduct();
							commitNIFRegistry(sInstallType);

							sStdOutMsg = S_LOG_MESSAGE_APPLY_MAINTENACE_ADD_FEATURE_ON_THIS_PRODUCT;

							sStdOutMsg += "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering();
							sStdOutMsg += "\nTo OfferingID: " + sWASOfferingID;
							sStdOutMsg += "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI();

							Logr.debug(sStdOutMsg);
							String[] asParams = { nifroeCurrentProduct.getOffering(), NIFRegistryHelper.normalizePathFromURI(nifroeCurrentProduct.getOfferingLocationURI()), sWASOfferingID };
							String sExceptionMessage = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_ATTEMPT_INSTALL_WAS_INSTANCE_ON_LOCATION_WITH_WAS_INSTALLED_ERROR_MSG_KEY, asParams);
							throw new NIFException(sExceptionMessage);
						}
					}
				} else {
					// Installing, if installing on a location where a mutually
					// exclusive WAS offering is installed, and this
					// package install is installing a different mutually
					// exclusive WAS offering; then delete the registry for
					// this current product.

					if ((m_nifregistrySingleton.isMutuallyExclusiveOfferingID(nifroeCurrentProduct.getOffering())) && (getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI()) != null)
							&& (!nifroeCurrentProduct.getOffering().equals(getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI())))) {
						// Each getMutuallyExclusiveOfferingByOfferingLocationURI call re-reads the
						// registry file. The purge is committed before aborting. Because
						// sInstallType is "install", commitNIFRegistry also saves the registry
						// path to NIFRegistry.properties if the purge changed anything.
						purgeRegistryEntriesOfCurrentProduct();
						commitNIFRegistry(sInstallType);

						sStdOutMsg = S_LOG_MESSAGE_INSTALLING_THIS_PRODUCT;

						sStdOutMsg += "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering();
						sStdOutMsg += "\nTo OfferingID: " + getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI());
						sStdOutMsg += "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI();
						Logr.debug(sStdOutMsg);
						String[] asParams = { nifroeCurrentProduct.getOffering(), NIFRegistryHelper.normalizePathFromURI(nifroeCurrentProduct.getOfferingLocationURI()),
								getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI()) };
						String sExceptionMessage = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_ATTEMPT_INSTALL_WAS_INSTANCE_ON_LOCATION_WITH_WAS_INSTALLED_ERROR_MSG_KEY, asParams);
						throw new NIFException(sExceptionMessage);
					}
					// Only logged; the entry is still passed to
					// performInstallMaintenanceAddFeature below.
					if (getInstalledProductByOfferingLocationURIAndOffering(nifroeCurrentProduct.getOffering(), nifroeCurrentProduct.getOfferingLocationURI()) != null) {
						sStdOutMsg = S_LOG_WARNING_MESSAGE_PROCESSING_THIS_PRODUCT_EXISTS_IN_REGISTRY;
						sStdOutMsg += "\nOfferingID: " + nifroeCurrentProduct.getOffering();
						sStdOutMsg += "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI();
						sStdOutMsg += "\nIf this method call is by SettleNIFRegistryAction bean then this warning message can be ignored.";
						Logr.debug(sStdOutMsg);
					}
				}

				m_nifregistrySingleton.performInstallMaintenanceAddFeature(nifroeCurrentProduct);
				sStdOutMsg = S_LOG_MESSAGE_INSTALLING_APPLY_MAINTENANCE_ADD_FEATURE_THIS_PRODUCT;
				sStdOutMsg += "\nOfferingID: " + nifroeCurrentProduct.getOffering();
				sStdOutMsg += "\nInstallLocationURI: " + nifroeCurrentProduct.getOfferingLocationURI();

			} // install, maintenance or addfeature

			// sStdOutMsg stays null for an install type that matches no branch. The commit still
			// runs and writes only if something changed.
			if (sStdOutMsg != null) {
				Logr.debug(sStdOutMsg);
			}
			// commitNIFRegistry logs and swallows commit failures, so this method does not report
			// a failed write.
			commitNIFRegistry(sInstallType);

		} // shouldNIFRegistryBeUpdated()
	}

	/**
	 * Remove the registry entry of the given PAK and, unless uninstalling,
	 * add a new entry for it under the current product.
	 * 
	 * @param sPAKName
	 *            The PAK name
	 * @param sBackupPakLocationURI
	 * @param bIsUnInstall
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	public void processThisPAKRegistryEntry(String sPAKName, String sBackupPakLocationURI, boolean bIsUnInstall) throws IOException, ParserConfigurationException, SAXException, URISyntaxException,
			NIFException {
		if (shouldNIFRegistryBeUpdated()) {
			Logr.debug("Received current pak uri: " + sBackupPakLocationURI);
			// Throws URISyntaxException for a malformed string and NullPointerException for null,
			// before any registry change.
			URI uriCurrentBackupPakLocation = new URI(sBackupPakLocationURI);

			NIFRegistryPAKEntry nifrpeCurrentPAK = null;
			NIFRegistryPAKEntry nifrpeFromNIFRegistry;
			String sStdOutMsg = null;
			// An existing entry for the same backup PAK location is removed first, so reapplying a
			// PAK replaces its entry instead of adding a second one.
			nifrpeFromNIFRegistry = getInstalledPAKByPAKLocationURI(uriCurrentBackupPakLocation);
			if (nifrpeFromNIFRegistry != null) {
				// Remove the PAK from the NIFRegistry file
				m_nifregistrySingleton.removeRegistryEntryFromNIFRegistry(nifrpeFromNIFRegistry);
				sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PAK;
				sStdOutMsg += "\nPAK Name: " + nifrpeFromNIFRegistry.getNIFPackageName();
				sStdOutMsg += "\nBackupPakLocationURI: " + nifrpeFromNIFRegistry.getBackupPakLocationURI();
				sStdOutMsg += "\nOfferingID: " + nifrpeFromNIFRegistry.getOffering();
			} else {
				Logr.debug("The Pak is null.");
				sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PAK + "The PAK does not exist in the registry.";
			}

			Logr.debug(sStdOutMsg);

			// On uninstall, only the removal above is kept.
			if (!bIsUnInstall) {
				// Get the offering for the current installation
				String sOffering = getProductOfferingOverride();

				// Get the install location for the current installation
				String sCurrentOfferingLocation = ProductPlugin.getCurrentProductInstallRoot();
				Logr.debug("Received current install root: " + sCurrentOfferingLocation);
				URI uriCurrentOfferingLocation = URIUtils.convertPathToDefaultTargetMachineFSURI(sCurrentOfferingLocation, getInstallToolkitBridge());
				Logr.debug("Converted URI: " + uriCurrentOfferingLocation);
				// Construct a NIFRegistryPAKEntry for the
				// current PAK being installed
				nifrpeCurrentPAK = new NIFRegistryPAKEntry(sPAKName, uriCurrentBackupPakLocation, sOffering, uriCurrentOfferingLocation);
				Logr.debug("processThisPAKRegistryEntry: Add pak with Offering: " + nifrpeCurrentPAK.getOffering());
				Logr.debug("processThisPAKRegistryEntry: Add pak with install location: " + nifrpeCurrentPAK.getOfferingLocationPath());
				// Continue to add the new entry to NIFRegistry
				m_nifregistrySingleton.addRegistryEntryToNIFRegistry(nifrpeCurrentPAK);

				sStdOutMsg = S_LOG_MESSAGE_INSTALLING_THIS_PAK;
				sStdOutMsg += "\nPAK Name: " + nifrpeCurrentPAK.getNIFPackageName();
				sStdOutMsg += "\nBackupPakLocationURI: " + nifrpeCurrentPAK.getBackupPakLocationURI();
				sStdOutMsg += "\nOfferingID: " + nifrpeCurrentPAK.getOffering();
				Logr.debug(sStdOutMsg);
			}

			// Write back the PAK install registry file
			commitNIFRegistryChanges();
		}
	}

	/**
	 * Remove all entries whose install location URI equals to the URI of the
	 * current product being accessed.
	 * 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 * @throws NIFException
	 */
	public void purgeRegistryEntriesOfCurrentProduct() throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException {
		if (m_fIsNIFRegistryEnabled) {
			NIFRegistryOfferingEntry nifroeCurrentProduct = getNIFRegistryOfferingEntryOfCurrentProduct();
			purgeRegistryEntriesOfThisProduct(nifroeCurrentProduct);

		}
	}

	/**
	 * Remove all entries whose install location URI equals to the URI of the
	 * given product entry.
	 * 
	 * @param nifroeThis
	 *            NIFRegistryOfferingEntry
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	public void purgeRegistryEntriesOfThisProduct(NIFRegistryOfferingEntry nifroeThis) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		if (m_fIsNIFRegistryEnabled) {
			m_nifregistrySingleton.purgeRegistryEntriesOfThisProduct(nifroeThis);

		}
	}

	/**
	 * If the registry has changed then commit the changes to the NIFRegistry
	 * file. Otherwise do nothing.
	 */
	public void commitNIFRegistry(String sInstallType) {
		// The whole commit is skipped when the registry is disabled or unchanged.
		if (m_fIsNIFRegistryEnabled) {
			if (m_nifregistrySingleton.hasRegistryChangedSinceLastCommit()) {

				try {
					// On failure the method returns before saving the path, so
					// NIFRegistry.properties is written only after a successful commit.
					commitNIFRegistryChanges();
				} catch (Exception e) {
					Logr.warn(className, "commitNIFRegistry", e.getMessage(), e);
					return;
				}

				// Save the path to the nifregistry location at a proper
				// location
				// under the currently installed product.
				// Handles only full install case
				if (sInstallType.equals("install")) {
					// Only a full install that changed the registry records the path. Maintenance,
					// addfeature, upgrade and uninstall leave NIFRegistry.properties as it is.
					// Failures here, including the OS/400 NIFException, are only logged.
					try {
						saveNIFRegistryLocationPath(m_sNIFRegistryPath);
						String sStdOutMsg = "Save registry location because of full install.";
						Logr.debug(sStdOutMsg);
					} catch (Exception e) {
						Logr.warn(className, "commitNIFRegistry", e.getMessage(), e);
					}
				}
			}
		}
	}

	private void commitNIFRegistryChanges() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {

		if (m_fIsNIFRegistryEnabled) {
			// With no changes since the last commit, there is no re-read and no write.
			if (m_nifregistrySingleton.hasRegistryChangedSinceLastCommit()) {
				String sStdOutMsg = "Commit registry changes.";

				// Before commit, read the current NIFRegistry instance again
				// from the
				// registry file.
				readNIFRegistry();

				// Commit and write act on the instance the re-read above left in
				// m_nifregistrySingleton. The document goes to the URI returned by
				// getNIFRegistryURI(), which is the cached one.
				m_nifregistrySingleton.commitNIFRegistry();

				writeNIFRegistryDocument(m_nifregistrySingleton.getNIFRegistryDocument());

				Logr.debug(sStdOutMsg);
			}
		}

	}

	/*
	 * Use the product offering override of this plugin if set; otherwise get
	 * the offering from the current product plugin.
	 */
	private String getProductOfferingOverride() {
		String sProductOfferingOverride;
		sProductOfferingOverride = getParamValue(S_PRODUCTIDOVERRIDE_PARAM);
		// Unset, "", "null" and "NULL" all fall back to the current product offering; any other
		// value is used as it is.
		if ((sProductOfferingOverride == null) || (sProductOfferingOverride.equalsIgnoreCase(S_NULL_STRING)) || (sProductOfferingOverride.equals("")))
			return ProductPlugin.getCurrentProductOffering();
		return sProductOfferingOverride;
	}

	/*
	 * Because some of the WebSphere products have both trial and non-trial
	 * plan, the product id string for these products can be either one. If
	 * the registry already holds the trial or non-trial counterpart of the
	 * current BASE or EXPRESS product id at the given location, that existing
	 * id is returned; otherwise the current product id is returned.
	 */
	private String normalizeTrialNonTrialOfferingID(URI uriInstallRoot) throws NIFException {

		// Uses the product plugin's offering, not productidoverride. The caller compares the
		// result with the possibly overridden ID.
		String sCurrentOfferingID = ProductPlugin.getCurrentProductOffering();
		Logr.debug("Current offering ID: " + sCurrentOfferingID);
		// Now search the install registry file find out if there is another
		// product string
		// associated to the current installation location. This algorithm works
		// only
		// when the current offering is WAS related
		String sExistingWASOfferingID = null;
		String sStdOutMsg = null;
		try {
			// Returns null when the registry is disabled, so the current ID is kept.
			sExistingWASOfferingID = getWASSpecificOfferingByOfferingLocationURI(uriInstallRoot);
			Logr.debug("Existing WAS offering ID: " + sExistingWASOfferingID);
		} catch (NIFException nife) {
			// NIFException is logged and rethrown. Any other failure is ignored and leaves
			// sExistingWASOfferingID null, so the current ID is returned.
			Logr.warn(className, "normalizeTrialNonTrialOfferingID", nife.getMessage(), nife);
			throw nife;
		} catch (Exception e) {
			// Ignore the exception. Use old sCurrentOfferingID.
		}

		if (sExistingWASOfferingID != null) {
			if (NIFRegistryHelper.isWASOfferingID(sCurrentOfferingID)) {
				// Swaps only within one family. Existing BASETRIAL with current BASE gives
				// BASETRIAL. Existing EXPRESS with current EXPRESSTRIAL gives EXPRESS. Existing
				// BASE with current EXPRESS gives EXPRESS, unchanged.
				if (((sExistingWASOfferingID.equals(S_OFFERING_ID_BASE)) || (sExistingWASOfferingID.equals(S_OFERING_ID_BASETRIAL)))
						&& ((sCurrentOfferingID.equals(S_OFFERING_ID_BASE)) || (sCurrentOfferingID.equals(S_OFERING_ID_BASETRIAL)))) {
					sStdOutMsg = S_LOG_MESSAGE_NORMALIZE_PRODUCT_ID + "from: " + sCurrentOfferingID + " to: " + sExistingWASOfferingID;
					Logr.debug(sStdOutMsg);
					return sExistingWASOfferingID;
				} else if (((sExistingWASOfferingID.equals(S_OFFERING_ID_EXPRESS)) || (sExistingWASOfferingID.equals(S_OFFERING_ID_EXPRESSTRIAL)))
						&& ((sCurrentOfferingID.equals(S_OFFERING_ID_EXPRESS)) || (sCurrentOfferingID.equals(S_OFFERING_ID_EXPRESSTRIAL)))) {
					sStdOutMsg = S_LOG_MESSAGE_NORMALIZE_PRODUCT_ID + "from: " + sCurrentOfferingID + " to: " + sExistingWASOfferingID;
					Logr.debug(sStdOutMsg);
					return sExistingWASOfferingID;
				}
			}
		}

		return sCurrentOfferingID;
	}

	/*
	 * Test whether the nifregistry file exists before actually reading it. If
	 * the check fails with an exception, return false which represents a
	 * non-existent nifregistry file.
	 */
	private boolean doesNIFRegistryFileExist() {
		String sStdOutMsg = null;
		// Reads only the cache and never resolves it, so this returns false until
		// getNIFRegistryURI has run on this instance.
		if (m_uriNIFRegistryURICache == null) {
			sStdOutMsg = S_LOG_MESSAGE_NULL_REGISTRY_URI;
			Logr.debug(sStdOutMsg);
			return false;
		}
		FileSystemEntry fseNIFRegistry;

		try {
			fseNIFRegistry = new FileSystemEntry(m_uriNIFRegistryURICache, getInstallToolkitBridge());
			// A directory at the registry path counts as missing, and any exception while checking
			// also yields false.
			if (fseNIFRegistry.exists() && (!fseNIFRegistry.isDirectory())) {
				sStdOutMsg = S_LOG_MESSAGE_REGISTRY_FILE_EXISTS_UNDER_LOCATION_URI + m_uriNIFRegistryURICache;
				Logr.debug(sStdOutMsg);
				return true;
			} else {
				sStdOutMsg = S_LOG_MESSAGE_REGISTRY_FILE_DOES_NOT_EXISTS_UNDER_LOCATION_URI + m_uriNIFRegistryURICache;
				Logr.debug(sStdOutMsg);
				return false;
			}
		} catch (Exception e) {
			sStdOutMsg = S_LOG_MESSAGE_CHECK_REGISTRY_FILE_EXISTENCE_ERROR_UNDER_LOCATION_URI + m_uriNIFRegistryURICache;
			sStdOutMsg += "\nDue to: " + e.getMessage();
			Logr.debug(sStdOutMsg);
			return false;
		}
	}

	// Check if this offering is a valid one.
	private boolean isThisOfferingEntryValid(NIFRegistryOfferingEntry thisOfferingEntry) {
		URI thisInstallLocationURI;
		try {
			// An offering location that cannot be turned into a URI makes the entry invalid, so
			// cleanup purges it.
			thisInstallLocationURI = URIUtils.convertPathToDefaultTargetMachineFSURI(thisOfferingEntry.getOfferingLocationPath(), getInstallToolkitBridge());
		} catch (URISyntaxException e) {
			String sStdOutMsg = "Invalid offering location: " + thisOfferingEntry.getOfferingLocationPath() + " with offering ID: " + thisOfferingEntry.getOffering()
					+ " that causes URISyntaxException.";
			Logr.debug(sStdOutMsg);
			return false;
		}
		NIFRegistryDirectory thisNIFRegistryDirInstance = NIFRegistryDirectory.getNIFRegistryDirectoryInstance(thisInstallLocationURI, getInstallToolkitBridge());
		// Trial IDs are mapped to their non-trial form before the lookup. The entry is invalid
		// when the install location has no product info for that ID.
		if (thisNIFRegistryDirInstance.getProductInfo(NIFRegistryHelper.normalizedTrialToNonTrialProductID(thisOfferingEntry.getOffering())) == null) {
			String sStdOutMsg = "Invalid offering entry to be cleanup: offering ID: " + thisOfferingEntry.getOffering() + " install location: " + thisOfferingEntry.getOfferingLocationPath();
			Logr.debug(sStdOutMsg);
			return false;
		}
		return true;
	}

	/*
	 * Clean up the nifregistry.xml file that contains install location paths
	 * which are no longer valid.
	 */
	private void cleanupInvalidInstallLocation() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		// Runs at most once per JVM. The flag is set only at the end, so if anything above throws,
		// the next call tries again.
		if (m_fCleanupInvalidLocationCalledBefore) {
			return;
		}
		// List of offering entries that have invalid install entries
		Vector listOfInvalidOffering = new Vector();

		// Check the install location for all entries.
		NIFRegistryOfferingEntry allOfferingEntries[] = getInstalledProducts();
		// Every entry is checked before any is purged.
		for (int i = 0; allOfferingEntries != null && i < allOfferingEntries.length; i++) {
			if (!isThisOfferingEntryValid(allOfferingEntries[i])) {
				listOfInvalidOffering.add(allOfferingEntries[i]);
			}
		}

		// Clean up those invalid entries.
		for (int i = 0; i < listOfInvalidOffering.size(); i++) {
			// Goes through the singleton, which is the instance this runs on when called from
			// getNIFRegistryPluginRefByCurrentInstallRoot.
			m_nifrpSingleton.purgeRegistryEntriesOfThisProduct((NIFRegistryOfferingEntry) listOfInvalidOffering.elementAt(i));
		}

		// Write back the PAK install registry file
		commitNIFRegistryChanges();
		// Set only after the commit returned without an exception.
		m_fCleanupInvalidLocationCalledBefore = true;
	}

	/**
	 * Resets the cached registry URI and the registry of the singleton so that
	 * they are loaded again. This is mostly called from tests that need to
	 * reset the plugin
	 */
	public static void resetNIFRegistryPlugin() {
		// Clears only the URI cache and the registry contents. The singleton, m_sNIFRegistryPath,
		// the enabled flag and the merge and cleanup flags are kept, so merge and cleanup do not
		// run again after a reset.
		if (m_nifrpSingleton != null) {
			m_nifrpSingleton.m_uriNIFRegistryURICache = null;
			m_nifregistrySingleton.resetNIFRegistry();
		}
	}

	/**
	 * Given a registry entry object, the String returned is written out with
	 * all of the attributes contained in the entry.
	 * 
	 * @param nifre
	 *            NIFRegistryOfferingEntry or NIFRegistryPAKEntry
	 * @return String that represents the information stored in nifre
	 */
	protected String createExceptionMessage(Object nifre) {
		String sReturned = "";
		// Matches the exact class by name. Any other object, including a subclass, is cast to
		// NIFRegistryPAKEntry.
		if (nifre.getClass().toString().equals(NIFRegistryOfferingEntry.class.toString())) {
			NIFRegistryOfferingEntry nifroe = (NIFRegistryOfferingEntry) nifre;
			// Example output: "productid=ND; installrooturi=file:/opt/was; version=" followed by
			// the offering version.
			sReturned = "productid" + S_EQUALS + nifroe.getOffering() + S_ATTRIBUTE_SEPARATOR + "installrooturi" + S_EQUALS + nifroe.getOfferingLocationURI().toString() + S_ATTRIBUTE_SEPARATOR
					+ "version" + S_EQUALS + nifroe.getOfferingVersion();
		} else {
			NIFRegistryPAKEntry nifrpe = (NIFRegistryPAKEntry) nifre;

			// Example output: "name=p1; paklocationuri=file:/opt/was/backup/p1.pak;
			// installrooturi=file:/opt/was".
			sReturned = "name" + S_EQUALS + nifrpe.getNIFPackageName() + S_ATTRIBUTE_SEPARATOR + "paklocationuri" + S_EQUALS + nifrpe.getBackupPakLocationURI().toString()
					+ S_ATTRIBUTE_SEPARATOR + "installrooturi" + S_EQUALS + nifrpe.getOfferingLocationURI().toString();
		}
		return sReturned;
	}

	/**
	 * Return the NIFRegistryOfferingEntry object of the current product based
	 * on the current product plugin, or null if the current product plugin is
	 * not valid.
	 * 
	 * @return NIFRegistryOfferingEntry
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	protected NIFRegistryOfferingEntry getNIFRegistryOfferingEntryOfCurrentProduct() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		// Callers must check for this null before using the entry.
		if (!isCurrentProductPluginValid()) {
			String sStdOutMsg = "Product plugin is not valid.";
			Logr.debug(sStdOutMsg);
			return null;
		}

		// Get the current product's install root directory.
		String sCurrentOfferingLocation = ProductPlugin.getCurrentProductInstallRoot();
		URI uriCurrentOfferingLocation = URIUtils.convertPathToDefaultTargetMachineFSURI(sCurrentOfferingLocation, getInstallToolkitBridge());

		// Get the product ID of the current offering
		String sCurrentOffering = getProductOfferingOverride();
		// Get the last visited date of the current offering
		String sCurrentOfferingLastVisited = NIFConstants.getCurrentTimestamp();

		// Get the version Id the current offering
		String sCurrentOfferingVersion = ProductPlugin.getCurrentProductVersion();
		// Construct a NIFRegistryOfferingEntry for the
		// current offering being installed
		NIFRegistryOfferingEntry nifroeCurrentProduct = new NIFRegistryOfferingEntry(sCurrentOffering, uriCurrentOfferingLocation, sCurrentOfferingLastVisited, sCurrentOfferingVersion);
		return nifroeCurrentProduct;
	}

	private String getMutuallyExclusiveOfferingByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException {
		if (m_fIsNIFRegistryEnabled) {
			readNIFRegistry();
			return m_nifregistrySingleton.getMutuallyExclusiveOfferingByOfferingLocationURI(uriOfferingLocation);
		} else {
			return null;
		}
	}

	/**
	 * Read the nifregistry.xml file for further processing, using the registry
	 * path resolved by getNIFRegistryURI().
	 * 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws URISyntaxException
	 */
	protected void readNIFRegistry() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		readNIFRegistry(false);
	}

	/**
	 * Read the nifregistry.xml file for further processing. The flag tells
	 * whether the registry path is loaded from the property file. A corrupted
	 * registry file is renamed with the .corrupted extension and an empty
	 * registry is used instead.
	 * 
	 * @param bLoadRegistryPathFromPropertyFile
	 * @throws java.io.IOException
	 * @throws javax.xml.parsers.ParserConfigurationException
	 * @throws org.xml.sax.SAXException
	 * @throws URISyntaxException
	 */
	protected void readNIFRegistry(boolean bLoadRegistryPathFromPropertyFile) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {

		Logr.debug("readNIFRegistry: entry");
		// The URI is cached after the first resolution, so the flag matters only while the cache
		// is empty.
		URI uriCurrentNIFRegistryURI = getNIFRegistryURI(bLoadRegistryPathFromPropertyFile);
		Logr.debug("Current NIFRegistry URI: " + uriCurrentNIFRegistryURI);
		if (uriCurrentNIFRegistryURI != null) {
			FileSystemEntry fseNIFRegistry = new FileSystemEntry(uriCurrentNIFRegistryURI, getInstallToolkitBridge());

			// A directory at the path is treated like a missing file, and an empty registry is
			// used.
			if (fseNIFRegistry.exists() && (!fseNIFRegistry.isDirectory())) {
				Logr.debug("ReadNIFRegistryURI: NIFRegistry URI is: " + uriCurrentNIFRegistryURI);
				InputStream fileinputstreamNIFRegistryFile = fseNIFRegistry.getInputStream();
				// Only SAXException is treated as corruption. IOException and
				// ParserConfigurationException propagate to the caller.
				try {
					m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(fileinputstreamNIFRegistryFile);
					fileinputstreamNIFRegistryFile.close();
				} catch (SAXException e) {
					fileinputstreamNIFRegistryFile.close();
					// A corrupted NIFRegistry file exists.
					URI uriCorruptNIFRegistry = new URI(uriCurrentNIFRegistryURI + S_CORRUPT_NIFREGISTRY_EXTENSION);
					Logr.debug("ReadNIFRegistryURI: Corrupted NIFRegistry URI is: " + uriCorruptNIFRegistry);
					// Store the corrupted file for problem determination
					// purpose.
					FileSystemEntry fileCorruptedNIFRegistry = new FileSystemEntry(uriCorruptNIFRegistry, getInstallToolkitBridge());
					try {
						if (fileCorruptedNIFRegistry.exists()) {
							// Remove any previously saved corruption files.
							fileCorruptedNIFRegistry.delete();
						}

						// Rename to a corrupt file.
						fseNIFRegistry.moveTo(fileCorruptedNIFRegistry);
						Logr.debug("Rename by FSE is successful");
					} catch (Exception e1) {
						// A failed rename is only logged. The corrupt file stays at the registry
						// path, and a later commit writes over it.
						Logr.warn(className, "readNIFRegistry", e1.getMessage(), e1);
					}
					// Start with an empty registry; all the entries in
					// the corrupted file are forgotten.
					m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(null);
				}
			} else {
				// Start with an empty registry
				Logr.debug("ReadNIFRegistryURI: NIFRegistry does not exists but URI is not null.");
				m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(null);
			}
		} else {
			// Start with an empty registry
			Logr.debug("ReadNIFRegistryURI: NIFRegistryURI is null.");
			m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(null);
		}
	}

	/**
	 * Write the current XML Document to the nifregistry.xml file. This function
	 * will return without doing anything if the nifregistry file's location
	 * URI can not be found by the getNIFRegistryURI() method.
	 * 
	 * @param documentRegistry
	 */
	protected void writeNIFRegistryDocument(Document documentRegistry) {
		// Get the URI of the NIFRegistry
		// Only write the file if the URI was successfully
		// returned
		URI uriNIFRegistryLocationURI = null;
		try {
			// Goes through the cache, so the document is written to whichever registry URI is
			// current, including one set by reloadNIFRegistry.
			uriNIFRegistryLocationURI = getNIFRegistryURI();
		} catch (Exception e) {
			// If the URI cannot be resolved, nothing is written and no exception is raised.
			String sStdOutMsg = "Can not get NIFRegistry URI location when trying to update/write install registry file due to the following reason:\n";
			Logr.debug(sStdOutMsg);
		}

		if (uriNIFRegistryLocationURI != null) {
			try {
				FileSystemEntry fseNIFRegistry = new FileSystemEntry(uriNIFRegistryLocationURI, getInstallToolkitBridge());
				XMLUtils.saveDocument(documentRegistry, fseNIFRegistry);
			} catch (IOException e) {
				String sStdOutMsg = "Can not update install registry file under: " + uriNIFRegistryLocationURI.getPath() + "due to the following reason:\n";
				Logr.debug(sStdOutMsg);
				// Wrapped as unchecked. commitNIFRegistry catches Exception and only logs it,
				// while callers of commitNIFRegistryChanges see the RuntimeException.
				throw new RuntimeException(sStdOutMsg + e.getMessage(), e);
			}
		}
	}

	/*
	 * Load the full path of the nifregistry.xml file from the
	 * install_root/properties/NIFRegistry.properties property file. Returns
	 * null if that file does not exist or is not readable.
	 */
	protected String loadNIFRegistryLocationPath() throws IOException, URISyntaxException {
		String sInstallRoot = ProductPlugin.getCurrentProductInstallRoot();
		// Example: install root /opt/was gives /opt/was/properties/NIFRegistry.properties.
		String sNIFRegistryLocationPath = sInstallRoot + "/properties/" + S_NIFREGISTRY_PROPERTY_FILE_NAME;
		FileSystemEntry fseFilePath = URIUtils.convertPathToDefaultTargetMachineFSE(sNIFRegistryLocationPath, getInstallToolkitBridge());
		// A missing or unreadable file gives null.
		if (fseFilePath.exists() && fseFilePath.readable()) {
			InputStream propFileInputStream = fseFilePath.getInputStream();

			// Now read in our property
			Properties nifregistryProps = new Properties();
			nifregistryProps.load(propFileInputStream);
			propFileInputStream.close();
			Logr.debug("Loaded nifregistry path from: " + sNIFRegistryLocationPath);

			// Null when the file has no nifregistry_location entry.
			return nifregistryProps.getProperty(S_NIFREGISTRY_LOCATION_PROPERTY_NAME);
		}
		return null;
	}

	/**
	 * Save the full path of the nifregistry.xml file to the
	 * install_root/properties/NIFRegistry.properties property file. The
	 * properties directory is created if missing and the file is overwritten.
	 * 
	 * On OS/400 a NIFException is thrown after the file is written.
	 */
	protected void saveNIFRegistryLocationPath(String sInstallRoot, String sNIFRegistryPath) throws IOException, URISyntaxException, NIFException {
		String sNIFRegistryPropertyFilePath = sInstallRoot + "/properties/" + S_NIFREGISTRY_PROPERTY_FILE_NAME;
		FileSystemEntry fseFilePath = URIUtils.convertPathToDefaultTargetMachineFSE(sNIFRegistryPropertyFilePath, getInstallToolkitBridge());
		FileSystemEntry fseFileParent = fseFilePath.getParent();
		// A missing properties directory is created before writing.
		if (!fseFileParent.exists()) {
			fseFileParent.mkdirs();
		}

		// Overwrites the file with a single nifregistry_location entry, with the description as
		// its header comment.
		OutputStream propFileOutputStream = fseFilePath.getOutputStream();
		Properties nifregistryProps = new Properties();
		nifregistryProps.setProperty(S_NIFREGISTRY_LOCATION_PROPERTY_NAME, sNIFRegistryPath);
		nifregistryProps.store(propFileOutputStream, S_NIFREGISTRY_PROPERTY_FILE_DESC);
		propFileOutputStream.close();
		// On OS/400 the file is already written when the exception is thrown, and its permissions
		// are not set.
		if (PlatformConstants.isOS400Install()) {
			// OS/400 is not supported.
			throw new NIFException(new Exception(PakCoreMessages.PAK_CORE_S_OS400_IS_NOT_SUPPORTED));
		}
		fseFilePath.setPermissions(N_FILE_AUTHORITIES);
		String sMsg = "Saved nifregistry path at location: " + sInstallRoot + " to: " + sNIFRegistryPropertyFilePath;
		Logr.debug(sMsg);
	}

	protected void saveNIFRegistryLocationPath(String sNIFRegistryPath) throws IOException, URISyntaxException, NIFException {
		// Get install root from the product plugin
		String sInstallRoot = ProductPlugin.getCurrentProductInstallRoot();
		saveNIFRegistryLocationPath(sInstallRoot, sNIFRegistryPath);
	}

	/**
	 * Test whether the current product plugin is valid or else the nifregistry
	 * method can not run.
	 * 
	 * @return true if the current product install root can be resolved
	 */
	protected boolean isCurrentProductPluginValid() {
		// The product plugin throws a NullPointerException if the current
		// product can not be identified. Report that as an invalid plugin
		// instead of passing the exception on.
		try {
			// Only the absence of a NullPointerException is checked; whatever value is returned
			// counts as valid.
			ProductPlugin.getCurrentProductInstallRoot();
			return true;
		} catch (NullPointerException npe) {
			Logr.warn(className, "isCurrentProductPluginValid", npe.getMessage(), npe);
			return false;
		}
	}

	/**
	 * Controls whether it is possible to update the registry from a given call.
	 * 
	 * @return false if this method is skipped and the registry is not updated.
	 */
	protected boolean shouldNIFRegistryBeUpdated() {

		if (!m_fIsNIFRegistryEnabled) {
			return false;
		}
		// A null install type is tolerated here, and skips the OS/400 check.
		String sInstallType = NIFConstants.getProperty("com.ibm.was.process.type");

		// Continue to check if installation registry update is needed.
		if (PlatformConstants.isOS400Install() && (sInstallType != null) && (sInstallType.equals("maintenance"))) {
			// In this OS/400 maintenance case, an invalid product plugin also skips the update.
			if (!isCurrentProductPluginValid()) {
				return false;
			}
			// Compared in lower case. "/QIBM/ProdData/WebSphere/AppServer/V6/Base" lowercases to a
			// path starting with the prefix, so the update is skipped.
			String sCurrentOfferingLocation = ProductPlugin.getCurrentProductInstallRoot();
			// OS/400 special handling for WAS v6.0 install locations.
			if ((sCurrentOfferingLocation != null) && (sCurrentOfferingLocation.toLowerCase().startsWith(S_OS400_V6_PRODUCTLOCATION_ROOT))) {
				// Then skip the update registry step.
				Logr.debug("Current offering location: " + sCurrentOfferingLocation);
				Logr.debug(S_LOG_MESSAGE_SKIP_UPDATE_REGISTRY_V6_OS400_MAINTENANCE);
				return false;
			}
		}
		return true;
	}

	/*
	 * Merge nifregistry.xml files on Windows Vista when a user that can not
	 * access the root registry runs anything other than uninstall. The
	 * registry in the Vista VFS store is merged, after removing duplicates of
	 * the root registry, into the registry in the user's home, and the
	 * NIFRegistry.properties files of the merged install locations are
	 * updated.
	 */
	@Deprecated
	protected void mergeNIFRegistryForVista() {
		String sInstallType = NIFConstants.getProperty("com.ibm.was.process.type");
		String sNIFRegistryFileName = getParamValue(S_REGISTRYNAME_PARAM);
		String sStdOutMsg = null;

		// Skip on uninstall, on OS/400 remote installs, on other platforms
		// than Vista, when the root registry is accessible, and when already
		// merged.
		if ((!sInstallType.equals("uninstall")) && (!PlatformConstants.isOS400RemoteInstall()) && (PlatformConstants.isCurrentPlatformWindowsVista())
				&& (!NIFRegistry.canCurrentUserAccessRootNIFRegistry(sNIFRegistryFileName)) && (!m_fMergeRegistryCalledBefore)) {
			// Modify the flag so that this has been called before
			m_fMergeRegistryCalledBefore = true;
			sStdOutMsg = S_LOG_MESSAGE_NON_ADMIN_INSTALL_APPLY_MAINTENANCE_UPGRADE_VISTA;
			Logr.debug(sStdOutMsg);
			String sVistaVFSNIFRegistryPath = NIFRegistry.getVistaVFSWindowsPath() + "/" + sNIFRegistryFileName;
			String sRootNIFRegistryPath = NIFRegistry.getNIFRegistryPathForRootUser(sNIFRegistryFileName);
			try {
				FileSystemEntry fseVistaNIFRegistry = URIUtils.convertPathToDefaultTargetMachineFSE(sVistaVFSNIFRegistryPath, getInstallToolkitBridge());
				FileSystemEntry fseRootNIFRegistry = URIUtils.convertPathToDefaultTargetMachineFSE(sRootNIFRegistryPath, getInstallToolkitBridge());
				if (fseVistaNIFRegistry.exists()) {
					// (1) Get the non-root user's HOME nifregistry file URI
					URI uriNIFRegistryNonRoot = m_uriNIFRegistryURICache;
					// (2) Load up the non-root full registry file contents
					NIFRegistryOfferingEntry anifroeFromUserHomeRegistry[] = m_nifregistrySingleton.getAllInstalledProducts();
					LinkedHashMap lhmEntriesFromUserHomeReg = createNIFRegistryEntriesHashMap(anifroeFromUserHomeRegistry);
					// (3) Load up the Vista full registry file in the VFS
					// location
					reloadNIFRegistry(fseVistaNIFRegistry.getURI());
					sStdOutMsg = S_LOG_MESSAGE_REFRESH_REGISTRY_VFS + sVistaVFSNIFRegistryPath;
					Logr.debug(sStdOutMsg);
					NIFRegistryOfferingEntry[] anifroeFromVFS = m_nifregistrySingleton.getAllInstalledProducts();
					LinkedHashMap lhmEntriesFromVFSReg = createNIFRegistryEntriesHashMap(anifroeFromVFS);
					// (4) Rename this VFS registry file to a temporary
					// name (append .temp to the current name)
					String sVistaVFSNIFRegistryTempPath = sVistaVFSNIFRegistryPath + ".temp";
					FileSystemEntry fseVistaNIFRegistryTemp = URIUtils.convertPathToDefaultTargetMachineFSE(sVistaVFSNIFRegistryTempPath, getInstallToolkitBridge());
					if (fseVistaNIFRegistryTemp.exists()) {
						fseVistaNIFRegistryTemp.delete();
					}
					// Renamed only after its entries are held in lhmEntriesFromVFSReg. The .temp
					// copy is deleted only at the end of a successful merge. If an exception
					// occurs first, the copy stays behind and the VFS file is no longer found
					// under its original name on a later run.
					fseVistaNIFRegistry.renameTo(fseVistaNIFRegistryTemp);
					// (5) Load up the root NIFRegistry file and remove its
					// duplicates from the VFS registry table without updating
					// the root registry file.
					if (fseRootNIFRegistry.exists()) {
						reloadNIFRegistry(fseRootNIFRegistry.getURI());
						sStdOutMsg = S_LOG_MESSAGE_REFRESH_REGISTRY_ROOT + sRootNIFRegistryPath;
						Logr.debug(sStdOutMsg);
						NIFRegistryOfferingEntry[] anifroeFromRoot = m_nifregistrySingleton.getAllInstalledProducts();
						LinkedHashMap lhmEntriesFromRootReg = createNIFRegistryEntriesHashMap(anifroeFromRoot);
						NIFRegistryMergerRemoveDuplicates nifrmrdThis = new NIFRegistryMergerRemoveDuplicates(lhmEntriesFromVFSReg, lhmEntriesFromRootReg, getInstallToolkitBridge());
						lhmEntriesFromVFSReg = nifrmrdThis.getMergedRegistry();
					}
					// (6) Merge the user-home registry entries with the
					// VFS registry entries.
					NIFRegistryMergerDelta nifrmThis = new NIFRegistryMergerDelta(lhmEntriesFromUserHomeReg, lhmEntriesFromVFSReg, getInstallToolkitBridge());
					// (7) reload the non-root nifregistry file again
					// in memory.
					reloadNIFRegistry(uriNIFRegistryNonRoot);
					sStdOutMsg = S_LOG_MESSAGE_REFRESH_REGISTRY_NONROOT + uriNIFRegistryNonRoot.getPath();
					Logr.debug(sStdOutMsg);

					// (8) apply the merge result to the current registry,
					// commit and write it, then update the property files.
					updateUserHomeRegistry(nifrmThis);
					// reloadNIFRegistry does not change m_sNIFRegistryPath, so it still holds the
					// user-home path resolved by getNIFRegistryURI. Every merged install location
					// gets that path in its NIFRegistry.properties.
					updateNIFRegistryPropertiesAfterMerge(nifrmThis, m_sNIFRegistryPath);
					fseVistaNIFRegistryTemp.delete();
				}
			} catch (Exception e) {
				Logr.warn(className, "mergeNIFRegistryForVista", e.getMessage(), e);
			}
		}
	}

	/*
	 * Point the registry at the given location and read it again.
	 */
	protected void reloadNIFRegistry(URI uriRegistryLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
		// Only the cached URI changes; m_sNIFRegistryPath keeps the path resolved earlier. Because
		// the cache is now non-null, readNIFRegistry reads from this URI.
		m_uriNIFRegistryURICache = uriRegistryLocation;
		m_nifregistrySingleton.resetNIFRegistry();
		readNIFRegistry();
	}

	/*
	 * Build a LinkedHashMap whose key is the offering entry and whose value is
	 * a Vector of the associated NIFRegistryPAKEntry objects. This is used by
	 * the Vista registry merge code.
	 */
	@Deprecated
	protected LinkedHashMap createNIFRegistryEntriesHashMap(NIFRegistryOfferingEntry[] anifroe) {
		LinkedHashMap lhmReturn = new LinkedHashMap();

		try {
			// A null or failing input is logged, and the map built so far is returned, so the map
			// can be partial.
			for (NIFRegistryOfferingEntry element : anifroe) {
				NIFRegistryPAKEntry[] anirpeFromUserHomeReg = m_nifregistrySingleton.getPAKArrayForThisProduct(element);
				// Convert to vector. A vector holds all associated paks of this
				// offering.
				Vector vnifrpeFromUserReg = new Vector();
				for (NIFRegistryPAKEntry element2 : anirpeFromUserHomeReg) {
					vnifrpeFromUserReg.add(element2);
				}
				// LinkedHashMap keeps the offering entries in registry order.
				lhmReturn.put(element, vnifrpeFromUserReg);
			}

			return lhmReturn;
		} catch (Exception e) {
			Logr.warn(className, "createNIFRegistryEntriesHashMap", e.getMessage(), e);
		}

		return lhmReturn;
	}

	/**
	 * Writes to the URI in the cache, so the cache must point at the user-home registry when this
	 * is called; mergeNIFRegistryForVista reloads it just before.
	 */
	protected void updateUserHomeRegistry(NIFRegistryMergerDelta nifrmThis) throws ParserConfigurationException, SAXException, URISyntaxException {
		// Apply all additions and removals of the merge to the registry.

		// New install entries
		Vector vnifroeAddToUserHomeReg = nifrmThis.getRegistryObjectVectorAddToCorrectRegistry();
		for (int i = 0; i < vnifroeAddToUserHomeReg.size(); i++) {
			m_nifregistrySingleton.addRegistryEntryToNIFRegistry(vnifroeAddToUserHomeReg.get(i));
		}

		// Remove the uninstalled one
		Vector vnifroeRemoveFromUserHomeReg = nifrmThis.getRegistryObjectVectorRemoveFromCorrectRegistry();
		for (int i = 0; i < vnifroeRemoveFromUserHomeReg.size(); i++) {
			m_nifregistrySingleton.removeRegistryEntryFromNIFRegistry(vnifroeRemoveFromUserHomeReg.get(i));
		}

		// Commit and write the registry
		String sStdOutMsg = "Commit registry changes in updateUserHomeRegistry().";
		// Unlike commitNIFRegistryChanges, this neither re-reads the file nor checks
		// hasRegistryChangedSinceLastCommit. The document is written even when the merge added and
		// removed nothing.
		m_nifregistrySingleton.commitNIFRegistry();
		writeNIFRegistryDocument(m_nifregistrySingleton.getNIFRegistryDocument());
		Logr.debug(sStdOutMsg);
	}

	/*
	 * Update the properties after the merge.
	 */

	protected void updateNIFRegistryPropertiesAfterMerge(NIFRegistryMergerDelta nifrmThis, String sNIFRegistryPath) throws NIFException {
		String sMsg = null;
		// Determine how many properties needs to be changed
		Set setInstallLocations = new HashSet();
		LinkedHashMap lhmMergedRegistry = nifrmThis.getMergedRegistry();
		Vector vOfferingList = new Vector(lhmMergedRegistry.keySet());

		for (int i = 0; i < vOfferingList.size(); i++) {
			NIFRegistryOfferingEntry nifroeThis = (NIFRegistryOfferingEntry) vOfferingList.get(i);
			// Locations are deduplicated by exact path string, so two spellings of one directory
			// are both written.
			if (!setInstallLocations.contains(nifroeThis.getOfferingLocationPath())) {
				sMsg = "The nifregistry property file under this location will be modified: " + nifroeThis.getOfferingLocationPath() + " and the new registry property is: " + m_sNIFRegistryPath;
				Logr.debug(sMsg);
				setInstallLocations.add(nifroeThis.getOfferingLocationPath());
			}
		}

		// Update the nifregistry properties in these locations with the most
		// updated value.
		Iterator itInstallLocations = setInstallLocations.iterator();
		while (itInstallLocations.hasNext()) {
			String sInstallRoot = (String) itInstallLocations.next();
			try {
				// A URISyntaxException or IOException for one location is logged and the loop
				// moves on. A NIFException, thrown on OS/400, ends the loop and leaves the method.
				saveNIFRegistryLocationPath(sInstallRoot, m_sNIFRegistryPath);
			} catch (URISyntaxException e) {
				sMsg = "Cannot save registry location: " + sInstallRoot;
				Logr.debug(sMsg);
			} catch (IOException e) {
				sMsg = "Cannot modify the property file in this location:" + sInstallRoot;
				Logr.debug(sMsg);
			}
		}
	}

	/**
	 * @see NIFPlugin#getRequiredParams()
	 */
	@Override
	protected String[] getRequiredParams() {
		return AS_REQUIRED_PARAMS;
	}

	/**
	 * @see NIFPlugin#getOptionalParams()
	 */
	@Override
	protected String[] getOptionalParams() {
		return AS_OPTIONAL_PARAMS;
	}

	/**
	 * Static: one plugin per JVM, shared by all callers.
	 */
	protected static NIFRegistryPlugin m_nifrpSingleton = null;

	/**
	 * Static and starts true. Only getNIFRegistryPluginRefByCurrentInstallRoot sets it, and only
	 * to false.
	 */
	protected static boolean m_fIsNIFRegistryEnabled = true;

	// The NIFRegistry class is a singleton as well.
	protected static NIFRegistry m_nifregistrySingleton = null;

	// Keep track of the NIFRegistryURI in case we have to reinitialize it.
	protected String m_sNIFRegistryPath = null;

	/**
	 * Read through the singleton. Null means not yet resolved, or resolved to no path.
	 */
	protected URI m_uriNIFRegistryURICache = null;

	// Flag to flag whether the above merge method has been called before.
	protected static boolean m_fMergeRegistryCalledBefore = false;

	// Flag to flag whether the above cleanup method has been called before.
	protected static boolean m_fCleanupInvalidLocationCalledBefore = false;

	/*
	 * Parameters that the NIFRegistryPlugin understands
	 */

	// The name of the NIFRegistry file
	protected static final String S_REGISTRYNAME_PARAM = "registryname";

	// Determines whether the nifregistry file should be read
	protected static final String S_ENABLENIFREGISTRY_PARAM = "enablenifregistry";

	// The product offering ID can be overridden by this param.
	protected static final String S_PRODUCTIDOVERRIDE_PARAM = "productidoverride";

	// The required params for the NIFRegistryPlugin element
	protected static final String[] AS_REQUIRED_PARAMS = { S_REGISTRYNAME_PARAM };

	// The optional params for the NIFRegistryPlugin element
	protected static final String[] AS_OPTIONAL_PARAMS = { S_ENABLENIFREGISTRY_PARAM, S_PRODUCTIDOVERRIDE_PARAM };

	/*
	 * Separators used by createExceptionMessage to write out the attribute
	 * fields of a registry entry.
	 */
	protected static final String S_EQUALS = "=";
	protected static final String S_ATTRIBUTE_SEPARATOR = "; ";

	/*
	 * Disable nifregistry.xml file from being read.
	 */
	protected static final String S_DISABLE_NIFREGISTRY = "false";

	/*
	 * Install type for upgrade
	 */
	protected static final String S_UPGRADE = "upgrade";

	/*
	 * Install type for addfeature
	 */
	protected static final String S_ADDFEATURE = "addfeature";

	/*
	 * The file extension given to a corrupted nifregistry file.
	 */
	protected static final String S_CORRUPT_NIFREGISTRY_EXTENSION = ".corrupted";

	/*
	 * String to represent Java null
	 */
	protected static final String S_NULL_STRING = "null";

	/*
	 * Property file name that stores the nifregistry.xml location
	 */
	protected static final String S_NIFREGISTRY_PROPERTY_FILE_NAME = "NIFRegistry.properties";

	/*
	 * Property name in the above property file
	 */
	protected static final String S_NIFREGISTRY_LOCATION_PROPERTY_NAME = "nifregistry_location";

	/*
	 * Description written into the above property file
	 */
	protected static final String S_NIFREGISTRY_PROPERTY_FILE_DESC = "NIFREGISTRY Location";

	/*
	 * File permissions to be set to the above property file
	 */
	protected static final int N_FILE_AUTHORITIES = 700;

	/*
	 * Log message when an offering being processed in processCurrentOfferingRegistryEntry exists in the registry file already
	 */
	private static final String S_LOG_WARNING_MESSAGE_PROCESSING_THIS_PRODUCT_EXISTS_IN_REGISTRY = "Warning: this offering being processed exists in the install registry file already: ";

	/*
	 * Log message when installing a PAK
	 */
	private static final String S_LOG_MESSAGE_INSTALLING_THIS_PAK = "Installing this PAK:";

	/*
	 * Log message when uninstalling a PAK
	 */
	private static final String S_LOG_MESSAGE_UNINSTALLING_THIS_PAK = "Uninstalling this PAK:";

	/*
	 * Log message when installing a product
	 */
	private static final String S_LOG_MESSAGE_INSTALLING_THIS_PRODUCT = "Installing this PRODUCT:";

	/*
	 * Log message when uninstalling a product
	 */
	private static final String S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT = "Uninstalling this PRODUCT:";

	/*
	 * Log message when trying to uninstall a product
	 * although the product offering entry does not exist in the registry file
	 */
	private static final String S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT_OFFERING_ENTRY_NOT_EXIST = "Uninstalling this PRODUCT although the offering entry does not exist in the registry file:";

	/*
	 * Log message when upgrade a product
	 */
	private static final String S_LOG_MESSAGE_UPGRADING_THIS_PRODUCT = "Upgrading this product:";

	/*
	 * Log message when upgrading a WebSphere product without an installed product entry
	 */
	private static final String S_LOG_MESSAGE_UPGRADING_THIS_WAS_PRODUCT = "Upgrading this WAS product:";

	/*
	 * Log message when applying maintenance to WebSphere 6.0 on OS/400 platform
	 */
	private static final String S_LOG_MESSAGE_SKIP_UPDATE_REGISTRY_V6_OS400_MAINTENANCE = "Skipped registry update because WAS v6.0 maintenance is being applied on os/400.";

	/*
	 * Log message when the merge method has been called during a install,
	 * upgrade and maintenance on Vista.
	 */
	private static final String S_LOG_MESSAGE_NON_ADMIN_INSTALL_APPLY_MAINTENANCE_UPGRADE_VISTA = "A non-admin user is doing install, apply maintenance or upgrade on Windows Vista.";

	/*
	 * Print message to remind that the nifregistry file location is refreshed
	 * to the Vista Virtual store location
	 */
	private static final String S_LOG_MESSAGE_REFRESH_REGISTRY_VFS = "Switch the registry location to Vista VFS with path: ";

	/*
	 * Print message to remind that the nifregistry file location is refreshed
	 * to the non-root HOME directory
	 */
	private static final String S_LOG_MESSAGE_REFRESH_REGISTRY_NONROOT = "Switch the registry location to non-root one with path: ";

	/*
	 * Print message to remind that the nifregistry file location is refreshed
	 * to the root registry location
	 */
	private static final String S_LOG_MESSAGE_REFRESH_REGISTRY_ROOT = "Switch the registry location to root one with path: ";

	/*
	 * Message to log during installing, adding feature, or applying
	 * maintenance.
	 */
	private static final String S_LOG_MESSAGE_INSTALLING_APPLY_MAINTENANCE_ADD_FEATURE_THIS_PRODUCT = "Installing, adding feature, or doing maintenance to this PRODUCT:";

	/*
	 * Message to print when maintenance or feature update is being processed in
	 * processCurrentOfferingRegistryEntry
	 */
	private static final String S_LOG_MESSAGE_APPLY_MAINTENACE_ADD_FEATURE_ON_THIS_PRODUCT = "Applying maintenance or adding feature or doing slip install to this PRODUCT: ";

	/*
	 * Log message prefix when a trial/non-trial product ID is normalized.
	 */
	private static final String S_LOG_MESSAGE_NORMALIZE_PRODUCT_ID = "Normalize product ID ";
	private static final String S_LOG_MESSAGE_SWITCH_PRODUCT_ID_APPLY_MAINTENANCE_ADD_FEATURE_ON_THIS_PRODUCT = "Switched the product ID of the pak and the offering entry of this PRODUCT when applying maintenance or adding feature: ";

	/*
	 * The message logged when the registry file exists.
	 */
	private static final String S_LOG_MESSAGE_REGISTRY_FILE_EXISTS_UNDER_LOCATION_URI = "NIFRegistry file exists under location: ";

	/*
	 * The message logged when the registry file does not exist.
	 */
	private static final String S_LOG_MESSAGE_REGISTRY_FILE_DOES_NOT_EXISTS_UNDER_LOCATION_URI = "NIFRegistry file does not exist under location: ";

	/*
	 * The message logged when the existence of the registry file can not be checked
	 */
	private static final String S_LOG_MESSAGE_CHECK_REGISTRY_FILE_EXISTENCE_ERROR_UNDER_LOCATION_URI = "Can not check existence of nifregistry file under location: ";

	/*
	 * The message logged when the nifregistry URI is null
	 */
	private static final String S_LOG_MESSAGE_NULL_REGISTRY_URI = "NIFRegistry location URI is null.";

	/*
	 * Prefix of the WAS v6.0 install locations on OS/400.
	 */
	private static final String S_OS400_V6_PRODUCTLOCATION_ROOT = "/qibm/proddata/websphere/appserver/v6/";

	/*
	 * Class name
	 */
	private final String className = "NIFRegistryPlugin";
}
