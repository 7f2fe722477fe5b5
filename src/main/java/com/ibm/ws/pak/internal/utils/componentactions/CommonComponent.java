package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.utils.VersionUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.TreeMap;
import java.util.Vector;

/**
 * Class to capture multiple versions of common component packs along with their respective order numbers.
 *   
 */

public class CommonComponent
{
	/**
	 * Class name passed to Logr on method entry and exit.
	 */
	private static final String className = "CommonComponent";

	private String CCID = null;
	private String minRequiredVersion = "0.0.0.0";				//represents the minimum version number of this common component and also the default value.
	private String highestVersion = "0.0.0.0"; 					//represents the highest version among all the installed products in the stack.
	private final TreeMap ccVersionNIFPackageEntryListMap = new TreeMap();	//represents all the versions with ordered list of corresponding pack entries among products in the stack.
	/**
	 * Null means stale. Both uninstallable maps are rebuilt together by doProcess and reset
	 * together by addCommonComponentPackEntry.
	 */
	private TreeMap uninstallableBackupPackagesURIsMap = null;	
	private TreeMap uninstallableNIFPackageEntryMap = null;

	//--------------------------------------------------------
	public CommonComponent(String ccID){
		super();
		setCCID(ccID);

	}
	//--------------------------------------------------------

	public String getCCID(){

		return CCID;
	}
	//--------------------------------------------------------

	private void setCCID(String ccid){

		CCID = ccid;
	}

	//---------------------------------------------------------
	public String getHighestVersion(){
		return highestVersion;
	}
	//---------------------------------------------------------
	private void setHighestVersion(String highestVersion){
		this.highestVersion = highestVersion;
	}

	//---------------------------------------------------------
	public String getMinRequiredVersion(){
		return minRequiredVersion;

	}
	//---------------------------------------------------------
	//upgrades the minimum version if the argument is greater.
	public void setMinRequiredVersion(String minimumRequiredVersion){

		// compareVersions returns 1 only when the first argument is higher. Equal or lower
		// versions leave the minimum unchanged.
		if (VersionUtils.compareVersions(minimumRequiredVersion, minRequiredVersion) == 1)
			minRequiredVersion = minimumRequiredVersion;
		
	}
	
	//---------------------------------------------------------

	public TreeMap getUninstallableNIFPackageEntryMap(){
		// Built lazily, so every pack entry added before the first get is included.
		if (uninstallableNIFPackageEntryMap == null)
			doProcess();
		return uninstallableNIFPackageEntryMap;

	}
	//---------------------------------------------------------

	public TreeMap getUninstallableBackupPackagesURIsMap(){
		if (uninstallableBackupPackagesURIsMap == null)
			doProcess();
		return uninstallableBackupPackagesURIsMap;

	}
	
	//---------------------------------------------------------

	private void doProcess(){
		Logr.methodEntry(className, "doProcess");
		// Both maps start empty and stay empty unless highestVersion is above minRequiredVersion.
		uninstallableBackupPackagesURIsMap = new TreeMap();
		uninstallableNIFPackageEntryMap = new TreeMap();

		int result;
		
		result = VersionUtils.compareVersions(highestVersion,minRequiredVersion);
		if (result == 1){
			//integer 1 is returned means version number of the first argument is greater than second argument.

			String sMsg = new StringBuilder("Common component packages with CCID: ").append(CCID).append(" may need to be uninstalled.....").toString();
			Logr.debug(sMsg);

			//Starting from the highest version, collect the paks of every version that is greater
			//than the minimum required version.
			Vector ccVersionList = new Vector(ccVersionNIFPackageEntryListMap.keySet());
			// Walks the keys from last to first in string order. Both maps are keyed by pak order,
			// so when two versions share an order number, the version processed later (earlier in
			// string order) wins.
			for (int i = ccVersionList.size()-1; i >= 0 ; i--){
				if (VersionUtils.compareVersions((String)ccVersionList.elementAt(i), minRequiredVersion) == 1) //Version of this common component is greater than minimum required version
				{
					generateUninstallableBackupPakURIStringAndNIFPackageEntryMap((Vector) ccVersionNIFPackageEntryListMap.get(ccVersionList.elementAt(i)));
					continue; //Keep going until minimum required version packages are collected
				} else { // Version of this common component is either equal or less than to minimum required version. Nothing need to do.
					continue; //Keys are not in numeric version order, so keep checking the remaining versions.
				}
			}

		} else if (result == -1) {

			String sMsg = new StringBuilder("The highest version of common component with CCID: ").append(CCID).append(
			" in the stack can not satisfy the minimum required version by existing products: ").append(
					minRequiredVersion).append(". Please check the stack for integrity.").toString();
			Logr.debug(sMsg);

		} else {
			//integer 0 is returned means the highest version equals the minimum required version, so
			//nothing needs to be uninstalled.

		}
		Logr.methodExit(className, "doProcess");
	}

	//---------------------------------------------------------

	public void addCommonComponentPackEntry(NIFPackageEntry ccPackEntry) {
		//		Store the common component community pak in this object along with its other order paks and versions.

		//Reset these two objects everytime when new pack enters in the list which require re-processing. 
		uninstallableNIFPackageEntryMap = null;
		// Clearing both maps forces the next getter to recompute with this new entry included.
		uninstallableBackupPackagesURIsMap = null;

		String ccVersion = ccPackEntry.getParamValue("pakversion");
		Vector ccPackageList = null;

		if (!ccVersionNIFPackageEntryListMap.keySet().contains(ccVersion))
			ccPackageList = new Vector();
		else
			ccPackageList = (Vector) ccVersionNIFPackageEntryListMap.get(ccVersion);

		ccPackageList.add(ccPackEntry);
		ccVersionNIFPackageEntryListMap.put(ccVersion, ccPackageList);

		// highestVersion only ever rises, so removing entries is not reflected here.
		if (VersionUtils.compareVersions(ccVersion,highestVersion) == 1)
			setHighestVersion(ccVersion);

	}
	//------------------------------------------------------------------

	private void generateUninstallableBackupPakURIStringAndNIFPackageEntryMap(Vector listOfCCPaksUninstall) {

		Logr.methodEntry(className, "generateUninstallableBackupPakURIStringAndNIFPackageEntryMap");
		String sBackupDir = "$NIFP{selectedproduct.backuppath}"; //this string is used in NIFDEFF.
		for (int i = 0;i<listOfCCPaksUninstall.size();i++){
			NIFPackageEntry currentPackEntry = (NIFPackageEntry)listOfCCPaksUninstall.elementAt(i);
			// Entries are keyed by their order number. A later entry with the same order replaces
			// an earlier one in both maps.
			Integer order = new Integer(currentPackEntry.getOrder());
			uninstallableNIFPackageEntryMap.put(order, currentPackEntry);
			// For filename "a.pak" the stored string is
			// "$NIFDEFFSSOURCEURI{$NIFP{selectedproduct.backuppath}/a.pak}". The placeholders are
			// kept as literal text here.
			uninstallableBackupPackagesURIsMap.put(order,
					new StringBuffer().
					append("$NIFDEFFSSOURCEURI{").
					append(sBackupDir).
					append("/").
					append(((NIFPackageEntry)listOfCCPaksUninstall.elementAt(i)).getParamValue("filename")).
					append("}").
					toString()
					);
			String sMsg = new StringBuilder("This common component pak with name: ").append(currentPackEntry.getNIFPackageName()).append(
			" with this order: ").append(order).append(
			" and this version: ").append(currentPackEntry.getParamValue("pakversion")).append(
			" will be uninstalled.").toString();
			Logr.debug(sMsg);
		}

		Logr.methodExit(className, "generateUninstallableBackupPakURIStringAndNIFPackageEntryMap");
	}
}
