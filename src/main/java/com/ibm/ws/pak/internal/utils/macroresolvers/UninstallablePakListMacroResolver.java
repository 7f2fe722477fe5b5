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
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class is used to resolve the UNINSTALLABLEPAKLIST macro.
 *   
 *   The macro resolver returns a ';'-separated list of the backup PAKs of the given common paks
 *   and of the PAKs installed for the current product.
 *  
 *   Primary PAKs are placed after the other PAKs.
 */


public class UninstallablePakListMacroResolver extends MacroResolver {
	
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
		
		// The text is "ids[,version<params>]". For example, "cc1;cc2,version1.0" gives ids
		// "cc1;cc2" and params "1.0". For "cc1,version", split drops the trailing empty string, so
		// no version param is set.
		String[] macroArgs = sMacroText.split(COMMA_VERSION);
	
		// Get the common pak ids
		String sIDs = null;
		String sVersionParam = null;
		
        if(macroArgs.length > 0){
        	sIDs = macroArgs[0].trim();
        }
        
        // Get the version
        if(macroArgs.length > 1){
            sVersionParam = macroArgs[1].trim();
        }

		// On an I/O, URI or XML failure, the macro text is returned unchanged.
		String ret = null;
		try {
			ret = getUninstallableBackupPaksList(sIDs, sVersionParam);
		} catch (IOException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
			ret =  sMacroText;
		} catch (URISyntaxException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
			ret =  sMacroText;
		} catch (ParserConfigurationException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
			ret =  sMacroText;
		} catch (SAXException e) {
			Logr.warn(className, "resolveMacro", e.getMessage(), e);
			ret =  sMacroText;
		}

		Logr.methodReturn(className, "resolveMacro", ret);
		return ret;
	}

	/**
	 * This method is used to get the uninstallable pak list.
	 * 
	 * @param commonPakIds
	 * @param sVersionParam
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException 
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 */
	private String getUninstallableBackupPaksList(String commonPakIds, String sVersionParam) throws IOException, URISyntaxException, ParserConfigurationException, SAXException {
		if (!NIFStack.isOpen()) {
			FileSystemEntry fseBackupPath = new FileSystemEntry(URIUtils.convertPathToURI(ProductPlugin.getCurrentBackupPath(), getInstallToolkitBridge()),
					getInstallToolkitBridge());
			NIFStack.open(fseBackupPath, getInstallToolkitBridge());
		}

		String sCurrentOffering = ProductPlugin.getCurrentProductOffering();
		String sBackupDir = ProductPlugin.getCurrentBackupPath();
		
		// Get all the NIF package entries from NIFPackage stack.
		Vector vNIFStackElements = NIFStack.getAllNIFStackElements();

		NIFPackageEntry nifpeThis;
		
		LinkedList paksQueue = new LinkedList();

		// Go through the NIF package entries from the bottom of the stack to the top.
		for (int i = 0; i < vNIFStackElements.size(); i++) {
			nifpeThis = (NIFPackageEntry) vNIFStackElements.elementAt(i);

			// Does this PAK add common pak? 
			String sCurrentPakPayloadid = nifpeThis.getParamValue("payloadid");
			// Entries whose payload is one of the given common pak ids are taken whatever their
			// product, version or autouninstallable value.
			if (sCurrentPakPayloadid != null && StringUtils.isThisStringContainingThisToken(commonPakIds, sCurrentPakPayloadid, ";")) {
				// The  paks in Common Pakid  queue order doesn't matter.
				paksQueue.addFirst("$NIFDEFFSSOURCEURI{" + sBackupDir + "/" + nifpeThis.getParamValue("filename") + "}");
			} else {

				// Does it belong to the current product
				String targetproductid = nifpeThis.getParamValue("targetproductids");
				String autouninstallable = nifpeThis.getParamValue("autouninstallable");

				// new Boolean(autouninstallable) is true only for "true", ignoring case. A missing
				// value leaves the pak in the list.
				if (targetproductid != null && StringUtils.isThisStringContainingThisToken(targetproductid, sCurrentOffering, ";") && !new Boolean(autouninstallable)) {

					// Is version acceptable					
					String pakversion = nifpeThis.getParamValue("pakversion");
					// A pak with no recorded version, or a call with no version params, is always
					// accepted.
					if (sVersionParam == null || pakversion == null || VersionUtils.isVersionAcceptableToTheseVersionParams(pakversion, sVersionParam)) {
						// For primary, paks with in deployment queue order doesn't matter.
						String wasinstallasprimary = nifpeThis.getParamValue("wasinstalledasprimary");
						if (wasinstallasprimary != null && wasinstallasprimary.equalsIgnoreCase(Boolean.TRUE.toString())) {
							paksQueue.addLast("$NIFDEFFSSOURCEURI{" + sBackupDir + "/" + nifpeThis.getParamValue("filename") + "}");
						} else {
							paksQueue.addFirst("$NIFDEFFSSOURCEURI{" + sBackupDir + "/" + nifpeThis.getParamValue("filename") + "}");
						}
					}
				}
			}
		}

		return (convertCollectionToString(paksQueue, ";"));
	}

	/**
	 * This method converts a collection to a string, each element followed by the delimiter.
	 * 
	 * @param collection
	 * @param sDelim
	 * @return
	 */
	private String convertCollectionToString(Collection collection, String sDelim) {
		// Every element is followed by the delimiter, including the last. A non-empty list
		// therefore ends in ';', and an empty collection gives "".
		Iterator iterator = collection.iterator();
		StringBuffer sb = new StringBuffer();

		while (iterator.hasNext()) {
			sb.append(iterator.next().toString());
			sb.append(sDelim);
		}

		return sb.toString();
	}
	
	private static final String COMMA_VERSION = ",version";
	private static final String S_BOOLEAN_ATTRIBUTE_MACRO_ID = "UNINSTALLABLEPAKLIST";

	private final static String className = UninstallablePakListMacroResolver.class.getSimpleName();

}
