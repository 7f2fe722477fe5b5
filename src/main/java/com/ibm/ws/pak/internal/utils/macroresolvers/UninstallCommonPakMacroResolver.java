package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.VersionUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Resolves the UNINSTALLCOMMONPAK macro to "true" or "false": whether the common pak payload may
 * be uninstalled, judged against the primary paks recorded on the NIF stack.
 */
public class UninstallCommonPakMacroResolver extends MacroResolver  {

	/**
	 * Checks whether this resolver handles the given macro ID.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		return (S_BOOLEAN_ATTRIBUTE_MACRO_ID.equals(sMacroID));
	}
	
	/**
	 * This method resolves this macro.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");
		
		// The text is "payloadid[,productid][,version<params>]". For example,
		// "cc1,prodA,version1.0" splits into "cc1,prodA" and "1.0". The ",version" match is
		// case-sensitive.
		String[] macroArgs = sMacroText.split(COMMA_VERSION);
		String sPayloadid = null;
		String sProductID = null;
		String sVersionParam = null;
		
		// Get the payloadid and productid
        if(macroArgs.length > 0){
            String[] payloadAndProduct = macroArgs[0].split(COMMA);
            sPayloadid = payloadAndProduct[0];
            
            if (payloadAndProduct.length > 1) {
            	sProductID = payloadAndProduct[1];
            }
        }
        
        // Get the version
        if(macroArgs.length > 1){
            sVersionParam = macroArgs[1];
        }
        
        // If any checked exception is thrown, the result stays "false", so a failed lookup blocks
        // the uninstall.
        Boolean ret = Boolean.FALSE;
        try {
			ret = uninstallThisCommonPak(sPayloadid, sProductID, sVersionParam);
		} catch (IOException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
		} catch (URISyntaxException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
		} catch (SAXException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
		}
		

		Logr.methodReturn(className, "resolveMacro", ret.toString());
		return ret.toString();
	}

	
	private Boolean uninstallThisCommonPak(String sPayloadid, String sProductID, String sVersionParam) throws IOException, URISyntaxException, ParserConfigurationException, SAXException {
		
		// The NIF stack is static state shared with other resolvers. It is opened from the current
		// backup path only if it is not already open.
		if (!NIFStack.isOpen()) {
			FileSystemEntry fseBackupPath = new FileSystemEntry(URIUtils.convertPathToURI(ProductPlugin.getCurrentBackupPath(), getInstallToolkitBridge()),
					getInstallToolkitBridge());
			NIFStack.open(fseBackupPath, getInstallToolkitBridge());
		}

		String sCurrentOffering = ProductPlugin.getCurrentProductOffering();
		String sCurrentOfferingVersion = ProductPlugin.getCurrentProductVersion();
		
		// Get all the NIF package entries from NIFPackage stack.
		Vector vNIFStackElements = NIFStack.getAllNIFStackElements();

		NIFPackageEntry nifpeThis;
		
		// Go through the NIF package entries in reverse order.
		for (int i = vNIFStackElements.size() - 1; i >= 0; i--) {
			nifpeThis = (NIFPackageEntry) vNIFStackElements.elementAt(i);
			
			String autouninstallable = nifpeThis.getParamValue("autouninstallable");
			String wasinstalledasprimary = nifpeThis.getParamValue("wasinstalledasprimary");
			String pakversion = nifpeThis.getParamValue("pakversion");
			
			// Check if the package was deployed as a primary package
			if (wasinstalledasprimary != null && wasinstalledasprimary.equalsIgnoreCase(Boolean.TRUE.toString())  && pakversion != null && !new Boolean(autouninstallable)) {	
				// Does it belong to the current product or the uninstalling product. 
				boolean isEntryCurrentProduct = StringUtils.isThisStringContainingThisToken(nifpeThis.getParamValue("targetproductids"), sCurrentOffering, ";");
				boolean isEntryUninstallingProduct = (sProductID != null && StringUtils.isThisStringContainingThisToken(nifpeThis.getParamValue("targetproductids"), sProductID, ";"));
		
				// Primary paks of the current product or of the product being uninstalled do not
				// count. This applies when no version was given, or when their version equals the
				// current offering version.
				if((isEntryCurrentProduct || isEntryUninstallingProduct) && (sVersionParam == null || VersionUtils.compareVersions(pakversion, sCurrentOfferingVersion) == 0 ) ) {
				    continue;  
				}

				// Does this PAK add a common component? 
				if (StringUtils.isThisStringContainingThisToken(nifpeThis.getParamValue("targetsubproductids"), sPayloadid, ";")) {
					if(sVersionParam == null || VersionUtils.isVersionAcceptableToTheseVersionParams(pakversion, sVersionParam)) {
						return Boolean.FALSE;
					}
				}
			}
		} 

		// Check whether older primary paks that require the common component block the uninstall.
		if(sVersionParam != null){
			Comparator versionComparator = new Comparator() {
				public int compare(Object o1, Object o2) {
					return VersionUtils.compareVersions((String) o1, (String) o2);
				}
			};
			// Both sets are ordered by VersionUtils.compareVersions. Versions that compare equal
			// are stored once, and last() returns the highest.
			TreeSet tsCCVersions = new TreeSet(versionComparator);
			TreeSet tsPPVersions = new TreeSet(versionComparator);
			
			// Go through the NIF package entries in reverse order.
			for (int i = vNIFStackElements.size() - 1; i >= 0; i--) {
				nifpeThis = (NIFPackageEntry) vNIFStackElements.elementAt(i);
				String targetProductId =nifpeThis.getParamValue("targetsubproductids");
				String thisPakVersion = nifpeThis.getParamValue("pakversion");
				String thisPayloadid = nifpeThis.getParamValue("payloadid");
				if (thisPakVersion !=null && thisPayloadid !=null ) {    
					
					// Was it deployed as a primary package requiring the common component, older than the current version
					if (Boolean.TRUE.toString().equalsIgnoreCase(nifpeThis.getParamValue("wasinstalledasprimary"))	&& fIsPrimaryPakRequireCC( targetProductId,  sPayloadid  )
							&& VersionUtils.compareVersions(thisPakVersion, sCurrentOfferingVersion) < 0 ){
						tsPPVersions.add(thisPakVersion);
					}
					
					// Is it this common component, older than the current version
					if (thisPayloadid.equals(sPayloadid) && VersionUtils.compareVersions(thisPakVersion, sCurrentOfferingVersion) < 0) {
						tsCCVersions.add(thisPakVersion);
					}
				}
			}
	
	
			// not uninstallable when older primary paks require the common pak
			// but no older version of the common pak exists.
			if( tsCCVersions.isEmpty() && !tsPPVersions.isEmpty() ){
				return Boolean.FALSE;
			}
			
			// not uninstallable when a primary pak requires a greater version
			// of the common pak than the older ones that exist.
			if (!tsCCVersions.isEmpty() && !tsPPVersions.isEmpty() && VersionUtils.compareVersions((String) tsCCVersions.last(), (String) tsPPVersions.last()) < 0) {
				return Boolean.FALSE;
			}	
		}	
		
		return Boolean.TRUE;
	}
	
	
	private boolean fIsPrimaryPakRequireCC(String targetproductid, String sPayloadid){
		return StringUtils.isThisStringContainingThisToken(targetproductid, sPayloadid, ";");
	}


	private static final String COMMA_VERSION = ",version";
	private static final String COMMA = ",";
	
	private static final String S_BOOLEAN_ATTRIBUTE_MACRO_ID = "UNINSTALLCOMMONPAK";
	
	private final static String className = UninstallCommonPakMacroResolver.class.getSimpleName();
}
