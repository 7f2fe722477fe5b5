/*
 * Describes one WebSphere product offering through its own plug-in parameters and answers product
 * queries from that data, instead of delegating to the selected plug-in as the ProductPlugin
 * passthrough methods do. The current version comes from the .product files under the install
 * root's properties/version directory. Those files are parsed with regular expressions into
 * WASProductInfo objects and matched by offering ID. Installed features come from the component
 * map repository. ProductPlugin.getAttributeValue calls "get" plus the capitalized attribute name
 * on the selected plug-in, so these getters also serve as attributes: "componentmaprepository"
 * reaches getComponentmaprepository.
 */
package com.ibm.ws.pak.internal.utils.product;

import com.ibm.websphere.product.WASProductInfo;
import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.componentactions.ComponentMapRepositoryParser;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WASProductPlugin extends ProductPlugin {
	
	//passthrough methods /////////////////////////////////////////////////////////////////////////////////////////////
	
	public String getProductcurrentversion() {

		String sProductVersion = "";
		
		try {
			// Reads every product record under the install root; with no version directory or no
			// .product files the array is empty and the lookup below returns null.
			WASProductInfo[] wasproductinfoarrayThis = getWASProductInfoInstances(getParamValue(ProductPlugin.S_INSTALLROOT_PARAM));
			sProductVersion = getProductVersionByProductID(wasproductinfoarrayThis, getParamValue(ProductPlugin.S_OFFERING_PARAM));
			
			// A null version means no record matched the offering, so the GA version parameter is
			// reported instead.
			if (sProductVersion != null) {
				return sProductVersion;
			} else {
				return getProductgaversion();
			}
		} catch (Exception e) {
			// Any failure while reading or matching records yields an empty string rather than an
			// exception.
			return "";
		}
	}
	
	public String getAllinstalledproductfeatures() throws IOException {
		
		try {
			// The repository path is converted to a URI on the default target machine before
			// parsing; a malformed path raises URISyntaxException, which is rethrown below as an
			// IOException carrying only its message.
			FileSystemEntry fseComponentMapRepository = new FileSystemEntry(URIUtils.convertPathToDefaultTargetMachineFSURI(getComponentmaprepository(), this.getInstallToolkitBridge()), this.getInstallToolkitBridge());
			ComponentMapRepositoryParser cmrpComponentMapsAlreadyInstalled = new ComponentMapRepositoryParser(fseComponentMapRepository, this.getInstallToolkitBridge());
			Vector allInstalledFeatures = cmrpComponentMapsAlreadyInstalled.getTheListOfFeaturesAlreadyInstalled();
			
			// Null and empty feature lists are both reported as an empty string.
			if ((allInstalledFeatures == null) || (allInstalledFeatures.size() == 0)) {
				return "";
			}
			return getStringRepresentation(allInstalledFeatures);
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	public String getProductgaversion() {
		// Read straight from this plug-in's parameters; productgaversion is not in the required
		// parameter list.
		return getParamValue(S_PRODUCTGAVERSION_PARAM);
	}

	/**
	 * Returning true makes ProductPlugin's initialisation put every WASProductPlugin it creates
	 * into the found list, and the last one created becomes the selected plug-in.
	 */
	@Override
	public boolean isTheGivenProductInstalledAtTheGivenLocation() {
		return true;
	}

	public String getBackuppath() {
		return NIFConstants.getBackuppath();
	}
	
	//method extensions ///////////////////////////////////////////////////////////////////////////////////////////////
	
	public String getComponentmaprepository() {
		return getParamValue(WASProductPlugin.S_COMPONENTMAPREPOSITORY_PARAM);
	}
	
	/**
	 * Same value as getBackuppath; through getAttributeValue it also answers the attribute
	 * "productbackuprepository".
	 */
	public String getProductbackuprepository() {
		return NIFConstants.getBackuppath();
	}

	public String getOffering() {
		// Unlike ProductPlugin.getOffering, which delegates to the selected plug-in, this returns
		// this instance's own offering parameter; ProductPlugin compares acceptable product IDs
		// against this value.
		return getParamValue(ProductPlugin.S_OFFERING_PARAM);
	}
	
	//protected methods ///////////////////////////////////////////////////////////////////////////////////////////////
	
	protected String getKeyfilePath() {
		// Built on first use from the current application directory plus the fixed relative
		// key-file path, then cached; setKeyfilePath replaces the cached value, and setting null
		// makes the next call rebuild it.
		if (m_sKeyfilePath == null) {
			m_sKeyfilePath = new StringBuilder(String.valueOf(NIFConstants.getCurrentAppDirectory())).append(S_KEYFILE_RELATIVE_PATH).toString();
		}
		return m_sKeyfilePath;
	}
	
	protected void setKeyfilePath(String sFilePath) {
		m_sKeyfilePath = sFilePath;
	}
	
	protected String[] getOfferingKeyMapping() {
		// Each entry is an offering ID and a value joined by a semicolon; setOfferingKeyMapping
		// stores the given array itself.
		return m_asOfferingKeyMapping;
	}
	
	protected void setOfferingKeyMapping(String[] asOfferingKeyMapping) {
		m_asOfferingKeyMapping = asOfferingKeyMapping;
	}
	
	/**
	 * These five parameters are required for every WASProductPlugin; the optional list is empty,
	 * which drops ProductPlugin's optional aggregated plug-in path parameter.
	 */
	protected String[] getRequiredParams() {
		return AS_WASPRODUCT_PLUGIN_PARAMS;
	}
	
	protected String[] getOptionalParams() {
		return AS_OPTIONAL_PARAMS;
	}
	
	protected String getProductVersionByProductID(WASProductInfo[] wasproductinfoarrayThis, String sProductID) {
		
		//trial offerings share the version of their full product
		if (S_ID_BASETRIAL.equalsIgnoreCase(sProductID)) {
			sProductID = "BASE";
		} else if (S_ID_EXPRESSTRIAL.equalsIgnoreCase(sProductID)) {
			sProductID = "EXPRESS";
		}
		
		// IDs are compared ignoring case and the first matching record wins; null is returned when
		// none matches, which getProductcurrentversion treats as the cue to use the GA version.
		for (WASProductInfo wasproductinfoarrayThi : wasproductinfoarrayThis) {
			if ( ((WASProductInfo)wasproductinfoarrayThi).getId().equalsIgnoreCase(sProductID) ) {
				return ((WASProductInfo)wasproductinfoarrayThi).getVersion();
			}
		}
		return null;
	}
	
	/**
	 * For install root /opt/was the scanned directory is /opt/was/properties/version.
	 */
	protected WASProductInfo[] getWASProductInfoInstances(String sInstallLocation) {
		
		//all the WASProductInfo objects we find
		Vector vWASProductInfo = new Vector();
		
		//directory holding the product files of the installation
		String sProductFileLocation = sInstallLocation + "/" + S_RELATIVE_VERSION_PATH;
		
		try {
			FileSystemEntry fseVersionDirectory = URIUtils.convertPathToDefaultTargetMachineFSE(sProductFileLocation, this.getInstallToolkitBridge());
			
			if (fseVersionDirectory.isDirectory()) {
				
				//get all the files in the version directory.
				FileSystemEntry[] fseFilesUnderVersionDir = fseVersionDirectory.getDirectoryEntries();
				
				//parse every product file found
				for (FileSystemEntry element : fseFilesUnderVersionDir) {
					// Only entries whose URI path ends in .product are parsed; other files are
					// ignored.
					if (((element.getURI().getPath()).endsWith(S_PRODUCT_FILE_EXTENSION))) {
						
						try {
							InputStream fis = element.getInputStream();
							Vector vWASProductInfoPerProductFile = parseProductFileFromInputStream(fis);
							vWASProductInfo.addAll(vWASProductInfoPerProductFile);
						} catch (IOException ioe) {
							// A file that fails to read is logged and skipped, so the remaining
							// product files are still parsed.
							Logr.warn(className, "getWASProductInfoInstances", ioe.getMessage(), ioe);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any other failure stops the scan but keeps the records gathered so far.
			Logr.warn(className, "getWASProductInfoInstances", e.getMessage(), e);
		}
		
		//copy the results into an array
		WASProductInfo[] wasproductinfoarrayReturned = new WASProductInfo[vWASProductInfo.size()];
		for (int i = 0; i < vWASProductInfo.size(); i++) {
			wasproductinfoarrayReturned[i] = (WASProductInfo) vWASProductInfo.elementAt(i);
		}
		
		return wasproductinfoarrayReturned;
	}
	
	private String parseInputStreamToString (InputStream inputStream) {
		String sFileContents = null;
		try {
			// Reads the whole stream and decodes it with the platform default charset; on an
			// IOException the result stays null.
			sFileContents = new String(inputStream.readAllBytes());
			inputStream.close();
		}
		catch (IOException ex) {
			ex.getMessage();
		}
		return sFileContents;
	}
	
	private Vector parseProductFileFromInputStream(InputStream inputstream) {
		
		//return vector
		Vector vWASProductInfoReturn = new Vector();
		
		String sProductFileContent = parseInputStreamToString(inputstream);
		
		// Null content from a failed read gives an empty vector, the same as a file without
		// product nodes.
		if (sProductFileContent != null) {
			// DOTALL lets a product node span lines, and the reluctant match ends at the nearest
			// </product>, so a file with two product blocks yields two WASProductInfo objects.
			Pattern patternProduct = Pattern.compile(PATTERN_PRODUCT_NODE, Pattern.DOTALL); 
			Matcher matcherProduct = patternProduct.matcher(sProductFileContent);

			while (matcherProduct.find()) {
				String sProductString = matcherProduct.group();
				WASProductInfo wasproductinfoThis = parseProductString(sProductString);
				vWASProductInfoReturn.add(wasproductinfoThis);
			};
			
			return vWASProductInfoReturn;
		} else {
			return vWASProductInfoReturn;
		}
	}
	
	private WASProductInfo parseProductString(String sProductString) {
		
//		Variable declaration
		String name = "";
		String id = "";
		String version = "";
		String date = "";
		String level = "";
		
//		Using java.util.regex, we pull the name, id, version, date and level
//		out of the <product></product> node.

//		Matching the name
    Pattern pattern = Pattern.compile(PATTERN_NAME, Pattern.DOTALL);
    Matcher matcher = pattern.matcher(sProductString);
    // Each field takes only its first match in the block and stays an empty string when absent.
    if(matcher.find()) {
    	String nameString = matcher.group();
    	// The value is taken between the first and last quote of the match, so name="Base" gives
    	// Base; date and level are extracted the same way.
    	name = nameString.substring(nameString.indexOf('\"')+1, nameString.lastIndexOf('\"'));
    }
    
//		Matching the id
    pattern = Pattern.compile(PATTERN_ID, Pattern.DOTALL);
    matcher = pattern.matcher(sProductString);
    if(matcher.find()) {
    	String idString = matcher.group();
    	// 4 is the length of <id>, so the substring is the text between the opening and closing
    	// tags.
    	id = idString.substring(idString.indexOf("<id>")+4, idString.indexOf("</id>"));
    }

//		Matching the version
    pattern = Pattern.compile(PATTERN_VERSION, Pattern.DOTALL);
    matcher = pattern.matcher(sProductString);
    if(matcher.find()) {
    	String versionString = matcher.group();
    	// 9 is the length of <version>.
    	version = versionString.substring(versionString.indexOf("<version>") + 9, versionString.indexOf("</version>"));
    }

//		Matching the date
    pattern = Pattern.compile(PATTERN_DATE, Pattern.DOTALL);
    matcher = pattern.matcher(sProductString);
    if(matcher.find()) {
    	String dateString = matcher.group();
    	date = dateString.substring(dateString.indexOf('\"')+1, dateString.lastIndexOf('\"'));
    }

//		Matching the level
    pattern = Pattern.compile(PATTERN_LEVEL, Pattern.DOTALL);
    matcher = pattern.matcher(sProductString);
    if(matcher.find()) {
    	String levelString = matcher.group();
    	level = levelString.substring(levelString.indexOf('\"')+1, levelString.lastIndexOf('\"'));
    }
    
    //Creating the WASProductInfo object.
		return new WASProductInfo(name, id, version, date, level);
	}
	
	//members /////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private String m_sKeyfilePath = null;
	
	/**
	 * Starts as the shared constant array; subclasses can replace it through
	 * setOfferingKeyMapping.
	 */
	private String[] m_asOfferingKeyMapping = AS_OFFERING_KEY_MAPPING;
	
	//constants ///////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final String[] AS_OFFERING_KEY_MAPPING = new String[] {"ND" + ";" + "7168777A72756E", "BASE" + ";" + "65647668647373", "BASETRIAL" + ";" + "77756C646F65647668", "EXPRESS" + ";" + "687B7375687676", "EXPRESSTRIAL" + ";" + "77756C646F687B7375687676"};
	private static final String[] AS_OPTIONAL_PARAMS = new String[] {};
	private static final String[] AS_WASPRODUCT_PLUGIN_PARAMS = new String[] {
		S_OFFERING_PARAM,
		S_OFFERINGNAME_PARAM,
		S_VERSION_PARAM,
		S_INSTALLROOT_PARAM,
		S_COMPONENTMAPREPOSITORY_PARAM,
	};
	
	//product file parsing ////////////////////////////////////////////////////////////////////////////////////////////
	
	private static String S_PRODUCT_FILE_EXTENSION = ".product";
	/**
	 * These patterns are compiled with DOTALL on every call of the parsing methods.
	 */
	private static final String PATTERN_PRODUCT_NODE = "<product\\s*(.*?)\\s*</product>";
	private static final String PATTERN_NAME = "name=\"(.*?)\"";
	private static final String PATTERN_ID = "<id>\\s*(.*?)\\s*</id>";
	private static final String PATTERN_VERSION = "<version>\\s*(.*?)\\s*</version>";
	private static final String PATTERN_DATE = "date=\"(.*?)\"";
	private static final String PATTERN_LEVEL = "level=\"(.*?)\"";
	/**
	 * Trial offering IDs that getProductVersionByProductID maps to their full product IDs.
	 */
	private static final String S_ID_BASETRIAL = "BASETRIAL";
	private static final String S_ID_EXPRESSTRIAL = "EXPRESSTRIAL";
	
	/**
	 * Appended to the current application directory by getKeyfilePath.
	 */
	private static final String S_KEYFILE_RELATIVE_PATH = "/was.primary.pak/repository/nif.componentmap.primary/properties/version/was.kf";
	
	private static final String S_EMPTY = "";
	/**
	 * getWASProductInfoInstances joins this path to the install root with a slash.
	 */
	private static final String S_RELATIVE_VERSION_PATH = "properties/version";
	
	private static final String className = "WASProductPlugin";

}
