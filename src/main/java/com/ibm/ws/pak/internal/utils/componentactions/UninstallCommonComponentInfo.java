/*
 * Works out, for one primary pak being uninstalled or rolled back, which common-component packages
 * can be removed with it. The CCIDs parsed from its commoncomponentrequires string seed a map of
 * CommonComponent objects. init then walks the other stack entries, passing each CommonComponent
 * the versions other primary paks still require and the satellite paks that belong to it. Finally
 * each CommonComponent's uninstallable backup URIs and package entries are merged into one
 * ';'-joined URI string and one Vector. The static factory builds one instance per primary pak
 * name and caches it, so all results are fixed at construction.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.DependsOnUtils;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class contains information on all the common components related to the provided commoncomponentrequires param string and primary pak name. 
 * It accepts three inputs: a Vector of all the NIF packages in the current NIF maintenance stack, a commoncomponentrequires param string and
 *  the name of the primary pak being uninstalled or rolled back.
 * The constructor of this class goes through the NIF package entries in the stack (except the given primary pak), records the CC versions 
 * required by the other primary paks and collects the satellite paks that are common component packages. In its init method, 
 * it also gets all the uninstallable CC backup package URIs and NIF package entries and puts them into two private fields of this class.
 **/
public class UninstallCommonComponentInfo {
	private static final String className = "UninstallCommonComponentInfo";

	/**
	 * The caller's vector is stored by reference; init works on a copy when removing the primary
	 * pak, so the caller's vector is left unchanged.
	 */
	private Vector allNIFStackElements = new Vector();
	private String commonComponentRequiresFromPrimaryPak = null;
	private String primaryPakName = null;
	/**
	 * Starts empty and stays empty when the primary pak is not found in the stack, because init
	 * fills it only on the path where the entry is found.
	 */
	private String allUninstallableCommonComponentBackupPaksURIs = "";
	private final Vector allUninstallableNIFPackageList = new Vector();
	/**
	 * Keyed by CCID in the order the CCIDs first appear in the commoncomponentrequires string;
	 * only those CCIDs ever become keys, and the later lookups by CCID for satellite paks rely on
	 * this.
	 */
	private final LinkedHashMap commonComponentInfoMap = new LinkedHashMap();
	/**
	 * Cache shared by all callers, keyed by primary pak name; nothing in this class removes
	 * entries.
	 */
	private static HashMap uninstallCCInfoMap = new HashMap();

	/**
	 * A later call with a name already cached returns the first instance and ignores the new
	 * entries and requires string, so a changed stack is not re-read for that name.
	 */
	public static UninstallCommonComponentInfo getUninstallCommonComponentInfoInstance(Vector allNIFPackageEntries, String commonComponentRequires, String currentPrimaryPakName) {
		UninstallCommonComponentInfo retInstance = (UninstallCommonComponentInfo)uninstallCCInfoMap.get(currentPrimaryPakName);
		if (retInstance == null) {
			retInstance = new UninstallCommonComponentInfo(allNIFPackageEntries, commonComponentRequires, currentPrimaryPakName);
			uninstallCCInfoMap.put(currentPrimaryPakName, retInstance);
		}
		return retInstance;
	}

	private UninstallCommonComponentInfo(Vector allNIFPackageEntries, String commonComponentRequires, String currentPrimaryPakName) {
		setAllNIFStackElements(allNIFPackageEntries);
		setCommonComponentRequiresFromPrimaryPak(commonComponentRequires);
		setPrimaryPakName(currentPrimaryPakName);
		// init runs only here; the public setters change fields afterwards without re-running it,
		// so the derived URI string and package list keep their construction-time values.
		init();
	}

	public Vector getAllNIFStackElements() {
		return allNIFStackElements;
	}

	public void setAllNIFStackElements(Vector allNIFStackElements) {
		this.allNIFStackElements = allNIFStackElements;
	}

	public String getCommonComponentRequiresFromPrimaryPak() {
		return commonComponentRequiresFromPrimaryPak;
	}

	public void setCommonComponentRequiresFromPrimaryPak(String commonComponentRequiresFromPrimaryPak) {
		this.commonComponentRequiresFromPrimaryPak = commonComponentRequiresFromPrimaryPak;
	}

	public String getPrimaryPakName() {
		return primaryPakName;
	}

	public void setPrimaryPakName(String primaryPakName) {
		this.primaryPakName = primaryPakName;
	}

	public String getAllUninstallableCommonComponentBackupPaksURIs() {
		Logr.methodEntry(className, "getAllUninstallableCommonComponentBackupPaksURIs");
		String sMsg = "The uninstallable backup package URIs is: " + allUninstallableCommonComponentBackupPaksURIs;

		Logr.debug(sMsg);
		Logr.methodReturn(className, "getAllUninstallableCommonComponentBackupPaksURIs", allUninstallableCommonComponentBackupPaksURIs);
		return allUninstallableCommonComponentBackupPaksURIs;
	}

	public Vector getAllUninstallableNIFPackageList() {
		return allUninstallableNIFPackageList;
	}

	private void init() {
		Logr.methodEntry(className, "init");
		String sMsg = null;
		// Each ';'-separated token is a CCID-version pair; at this stage only the CCID (payload
		// id) is kept.
		String[] commonComponentDependsOnString = StringUtils.convertStringToTokenArray(commonComponentRequiresFromPrimaryPak, ";");
		Set ccIDSetFromPrimaryPakUninstall = new HashSet();
		String[] ss = commonComponentDependsOnString;
		int length = commonComponentDependsOnString.length;
		for (int i = 0; i < length; ++i) {
			String element = ss[i];
			String currentCCID = DependsOnUtils.getPayloadid(element);
			sMsg = "Current CCID from commoncomponentrequires param: " + currentCCID;
			Logr.debug(sMsg);
			// The first pair for a CCID wins, so two pairs with the same CCID give one map entry
			// and the second is only logged as ignored.
			if (!ccIDSetFromPrimaryPakUninstall.contains(currentCCID)) {
				CommonComponent currentCommonComponentObj = new CommonComponent(currentCCID);
				commonComponentInfoMap.put(currentCCID, currentCommonComponentObj);
			} else {
				sMsg = "There are more than one CCID-version pairs for CCID: " + currentCCID + " in commoncomponentrequires parameter. This pair: " + element + "  is ignored.";
				Logr.debug(sMsg);
			}
			// This set is reused below to match satellite paks' target sub-product IDs against the
			// CCIDs being uninstalled.
			ccIDSetFromPrimaryPakUninstall.add(currentCCID);
		}
		Vector stackElementsWithoutCurrentPrimaryPak = new Vector();
		// Working on a copy keeps the stored stack vector intact when the primary pak is removed.
		stackElementsWithoutCurrentPrimaryPak.addAll(allNIFStackElements);
		// The entry is looked up through NIFStack by name, not in the given vector; removing it
		// from the copy then depends on it being equal to an element held there.
		NIFPackageEntry currentPrimaryPakEntry = (NIFPackageEntry)NIFStack.getElementWithThisNIFPackageName(primaryPakName);
		sMsg = "The primary pak file name to be uninstalled or rollback is: " + primaryPakName;
		Logr.debug(sMsg);
		if (currentPrimaryPakEntry != null) {
			sMsg = "Remove the current primary pak with name: " + primaryPakName + " from the cloned stack.";
			Logr.debug(sMsg);
			stackElementsWithoutCurrentPrimaryPak.remove(currentPrimaryPakEntry);

			Iterator stackElementIterator = stackElementsWithoutCurrentPrimaryPak.iterator();
			// The outer loop runs its body once: after the inner walk over the stack it gathers
			// the results and returns.
			while (true) {
				while (stackElementIterator.hasNext()) {
					NIFPackageEntry currentPackageEntry = (NIFPackageEntry)stackElementIterator.next();

					// Entries flagged as installed as primary contribute version requirements; all
					// other entries are treated as possible satellite paks.
					if (currentPackageEntry.getParamValue("wasinstalledasprimary").equals(Boolean.TRUE.toString())) {
						String currentCCRequiresThisPrimaryPak = currentPackageEntry.getParamValue("commonComponentRequires");
						sMsg = "commoncomponentrequires param value of current primary pak: " + currentPackageEntry.getNIFPackageName() + ", is: " + currentCCRequiresThisPrimaryPak;
						Logr.debug(sMsg);
						String[] currentPrimaryPakCCDependsOnString = StringUtils.convertStringToTokenArray(currentCCRequiresThisPrimaryPak, ";");
						Set ccIDSetFromCurrentCCRequiresThisPrimaryPak = new HashSet();
						String[] ss1 = currentPrimaryPakCCDependsOnString;
						int length1 = currentPrimaryPakCCDependsOnString.length;
						for (int i = 0; i < length1; ++i) {
							String element = ss1[i];
							String currentCCID = DependsOnUtils.getPayloadid(element);
							// Only the first pair per CCID in this pak counts, and only CCIDs
							// already in the map are updated, so requirements on components this
							// uninstall does not touch are skipped.
							if (!ccIDSetFromCurrentCCRequiresThisPrimaryPak.contains(currentCCID)) {
								if (commonComponentInfoMap.keySet().contains(currentCCID)) {
									// The base version taken from the pair's comparing string is
									// passed on as the minimum version this remaining primary pak
									// needs of the component.
									String currentCCVersion = DependsOnUtils.getBaseVersion(DependsOnUtils.getComparingString(element));
									CommonComponent commonComponentObjThisCCID = (CommonComponent)commonComponentInfoMap.get(currentCCID);
									commonComponentObjThisCCID.setMinRequiredVersion(currentCCVersion);
									commonComponentInfoMap.put(currentCCID, commonComponentObjThisCCID);
									sMsg = "This CCID: " + currentCCID + " at this version: " + currentCCVersion + " is required by the current primary pak.";
									Logr.debug(sMsg);
								}
							} else {
								sMsg = "There are more than one CCID-version pairs for CCID: " + currentCCID + " in commoncomponentrequires parameter in this primary pak: " + currentPackageEntry.getNIFPackageName() + ". This pair: " + element + "  is ignored.";

								Logr.debug(sMsg);
							}
							ccIDSetFromCurrentCCRequiresThisPrimaryPak.add(currentCCID);
						}
					} else {
						String targetSubProductIDString = currentPackageEntry.getParamValue("targetsubproductids");
						Vector targetSubProductIDList = StringUtils.convertStringToTokenVector(targetSubProductIDString, ";");
						// retainAll returns true when it removes something, so this holds only
						// when every target sub-product ID is one of the uninstall's CCIDs and at
						// least one is listed. E.g. with CCIDs {a, b}, targets 'a' or 'a;b' match
						// and use CCID a, while 'a;x' does not match.
						if ((!targetSubProductIDList.retainAll(ccIDSetFromPrimaryPakUninstall)) && (!targetSubProductIDList.isEmpty())) {
							// Nothing was removed, so this is the first listed ID; a satellite pak
							// naming two CCIDs is attached to the first one only.
							String currentCCID = (String)targetSubProductIDList.elementAt(0);
							CommonComponent commonComponentObjThisCCID = (CommonComponent)commonComponentInfoMap.get(currentCCID);
							commonComponentObjThisCCID.addCommonComponentPackEntry(currentPackageEntry);
							commonComponentInfoMap.put(currentCCID, commonComponentObjThisCCID);
							sMsg = "The current satellite pak with name: " + currentPackageEntry.getNIFPackageName() + " is a common component with CCID:  " + currentCCID;
							Logr.debug(sMsg);
						}
					}
				}
				// TreeMaps sort the merged entries by key; a key present under several CCIDs keeps
				// the value from the CCID iterated last.
				TreeMap allUninstallableCCBackupPackagesURIsMap = new TreeMap();
				TreeMap allUninstallableNIFPackageEntryMap = new TreeMap();
				Iterator commonComponentIDIterator = commonComponentInfoMap.keySet().iterator();
				String currentCCID;
				while (commonComponentIDIterator.hasNext()) {
					currentCCID = (String)commonComponentIDIterator.next();
					TreeMap uninstallableCCBackupPakURIMapPerCCID = ((CommonComponent)commonComponentInfoMap.get(currentCCID)).getUninstallableBackupPackagesURIsMap();

					allUninstallableCCBackupPackagesURIsMap.putAll(uninstallableCCBackupPakURIMapPerCCID);
					allUninstallableNIFPackageEntryMap.putAll(((CommonComponent)commonComponentInfoMap.get(currentCCID)).getUninstallableNIFPackageEntryMap());
				}
				Vector allUninstallableCCBackupPackagesURIs = new Vector();
				allUninstallableCCBackupPackagesURIs.addAll(allUninstallableCCBackupPackagesURIsMap.values());

				//Sort it in descending order:
				String[] URIsInDecendingOrder = new String[allUninstallableCCBackupPackagesURIs.size()];
				// Copies the ascending TreeMap values back to front; e.g. values u1, u2, u3 for
				// keys in ascending order become u3, u2, u1.
				for (int i = 0; i < allUninstallableCCBackupPackagesURIs.size(); ++i) {
					URIsInDecendingOrder[i] = ((String)allUninstallableCCBackupPackagesURIs.elementAt(allUninstallableCCBackupPackagesURIs.size() - i - 1));
				}
				// With no uninstallable backups the array is empty and the joined result comes
				// from an empty array.
				allUninstallableCommonComponentBackupPaksURIs = StringUtils.convertStringArrayToTokenString(URIsInDecendingOrder, ";");
				// The package entries keep the TreeMap's ascending key order, unlike the reversed
				// URIs.
				allUninstallableNIFPackageList.addAll(allUninstallableNIFPackageEntryMap.values());
				Logr.methodExit(className, "init");
				return;
			}

		} else {
			// On this path nothing is gathered: the URI string and the package list both stay
			// empty.
			sMsg = "Current primary pak with name: " + primaryPakName + " does not exist in the stack.";
			Logr.debug(sMsg);
		}
	}
}
