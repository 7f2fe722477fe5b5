package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * NIFRegistryMergerDelta will make the correct registry in merged registry match the newest or down-level registry 
 * in registry to merge.
 */
public class NIFRegistryMergerDelta {

	/** Constructor takes the 2 LinkedHashMaps, merged is also a LinkedHashMap, that represent the registry entries**/
	public NIFRegistryMergerDelta(LinkedHashMap lhmCorrectRegEntries, LinkedHashMap lhmRegToMergeEntries, InstallToolkitBridge itb) throws IOException, URISyntaxException, ParseException {
		m_lhmCorrectRegEntries = lhmCorrectRegEntries;
		m_lhmRegToMergeEntries = lhmRegToMergeEntries;
		// The merged map copies each offering's pak Vector, so removing a pak from the merged
		// result leaves the correct registry's Vector untouched. The copy is taken before merge(),
		// which removes matched entries from both input maps.
		m_lhmMergedEntries = cloneLinkedHashMapEntries(m_lhmCorrectRegEntries);
		m_itb = itb;
		
		// Runs from the constructor, so the getters return results already computed. A subclass
		// override replaces this merge entirely. The caller's two maps are changed by it.
		merge();
	}
	
	/** Returns a Vector of offering and pak entries to add to the correct registry**/
	public Vector getRegistryObjectVectorAddToCorrectRegistry() {
		return m_vnifroeAddToCorrectReg;
	}

	/** Returns a Vector of offering and pak entries to remove from the correct registry**/
	public Vector getRegistryObjectVectorRemoveFromCorrectRegistry() {
		return m_vnifroeRemoveFromCorrectReg;
	}

	/** Return a LinkedHashMap that is contained the outcome of merged registry **/
	public LinkedHashMap getMergedRegistry() {
		return m_lhmMergedEntries;
	}

	/** 
	 * 
	 * This method do the merging in the following order :
	 * 
	 * 1) offerings found in both registries are resolved by their last visited date
	 * 2) the remaining offerings are kept or dropped based on whether their product is installed
	 * 
	 * */
	protected void merge() throws IOException, URISyntaxException, ParseException {
		String sMsg = null;
		// Key snapshots are taken because the loops below remove entries from these maps.
		// Iterating the live key sets while removing would throw ConcurrentModificationException.
		Vector vnifroeFromCorrectReg = new Vector(m_lhmCorrectRegEntries.keySet());
		Vector vnifroeFromRegToMerge = new Vector(m_lhmRegToMergeEntries.keySet());
		
		//loop through the offering entries from correct registry and compare with any that from registry-to-merge
		for (int i = 0; i < vnifroeFromCorrectReg.size(); i++) {
			NIFRegistryOfferingEntry nifroeFromCorrectReg = (NIFRegistryOfferingEntry)vnifroeFromCorrectReg.get(i);
			String sOffering = nifroeFromCorrectReg.getOffering();
			String sInstallLocationPath = nifroeFromCorrectReg.getOfferingLocationPath();
			// The probe carries only the offering name and install location, so a match never
			// depends on the last visited date.
			NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(sOffering, sInstallLocationPath, null, null);

			boolean bFoundMatchOffering = false;
			// Stops at the first match. Any further reg-to-merge entries with the same offering
			// and location stay in the map for the installed-product pass below.
			for (int j = 0; j < vnifroeFromRegToMerge.size() && !bFoundMatchOffering; j++) {
				NIFRegistryOfferingEntry nifroeFromRegToMerge = (NIFRegistryOfferingEntry)vnifroeFromRegToMerge.get(j);
				if (nifroeFromRegToMerge.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
					bFoundMatchOffering = true;

					//check offering's date now
					Date dateCorrectReg = nifroeFromCorrectReg.getOfferingLastVisitedDate();
					Date dateRegToMerge = nifroeFromRegToMerge.getOfferingLastVisitedDate();
					
					//if correct reg's entry is older, then use the newest
					//if correct reg's entry later or equal, then leave it as is
					if (dateCorrectReg.compareTo(dateRegToMerge)<0) {
						Vector vnifrpeCorrectReg = (Vector)m_lhmCorrectRegEntries.get(nifroeFromCorrectReg);
	
						//remove paks from correct registry
						m_vnifroeRemoveFromCorrectReg.addAll(vnifrpeCorrectReg);
	
						//remove offering from correct registry
						m_vnifroeRemoveFromCorrectReg.add(nifroeFromCorrectReg);
	
						//remove offering and its paks from the merge
						m_lhmMergedEntries.remove(nifroeFromCorrectReg);
	
						sMsg = "\nThis offering and pak entries are removed from correct registry as they are out-dated.\nOffering: "+nifroeFromCorrectReg.getOffering()+"\nInstall Location: "+nifroeFromCorrectReg.getOfferingLocationPath();
						Logr.debug(sMsg);
						
						
						//add from registry-to-merge
						Vector vnifrpeRegToMerge = (Vector)m_lhmRegToMergeEntries.get(nifroeFromRegToMerge);
	
						//add paks to correct registry
						m_vnifroeAddToCorrectReg.addAll(vnifrpeRegToMerge);
	
						//add offering to correct registry
						m_vnifroeAddToCorrectReg.add(nifroeFromRegToMerge);
	
						//add offering and its paks to the merge
						m_lhmMergedEntries.put(nifroeFromRegToMerge, vnifrpeRegToMerge);
	
						sMsg = "\nThis offering and pak entries are added to correct registry as they are up-to-date.\nOffering: "+nifroeFromRegToMerge.getOffering()+"\nInstall Location: "+nifroeFromRegToMerge.getOfferingLocationPath();
						Logr.debug(sMsg);

					}
					

					//remove from both list
					m_lhmCorrectRegEntries.remove(nifroeFromCorrectReg);
					m_lhmRegToMergeEntries.remove(nifroeFromRegToMerge);
				}
			}
		}

		//Remove the remaining correct registry entries whose product is no longer installed
		Iterator itCorrectRegOffering = m_lhmCorrectRegEntries.keySet().iterator();
		// Only m_lhmMergedEntries changes inside this loop, so the iterator over the correct map's
		// key set stays valid.
		while(itCorrectRegOffering.hasNext()) {
			NIFRegistryOfferingEntry nifroeThis = (NIFRegistryOfferingEntry)itCorrectRegOffering.next();			
			URI uriInstallLocation = URIUtils.convertPathToDefaultTargetMachineFSURI(nifroeThis.getOfferingLocationPath(), m_itb);
			NIFRegistryDirectory nifrdThisLocation = NIFRegistryDirectory.getNIFRegistryDirectoryInstance(uriInstallLocation, m_itb);		
			// An entry is dropped only when a registry directory exists at its location and
			// reports the product as not installed. A null directory keeps the entry.
			if (nifrdThisLocation != null && !nifrdThisLocation.isThisProductInstalled(nifroeThis.getOffering())) {
				Vector vnifrpeThisOffering = (Vector)m_lhmCorrectRegEntries.get(nifroeThis);
				for (int i=0; i<vnifrpeThisOffering.size(); i++) {
					NIFRegistryPAKEntry nifrpeThis = (NIFRegistryPAKEntry)vnifrpeThisOffering.get(i);
					
					//remove the correct's pak from correct
					m_vnifroeRemoveFromCorrectReg.add(nifrpeThis);
					((Vector)m_lhmMergedEntries.get(nifroeThis)).remove(nifrpeThis);
					sMsg = "This pak entry is removed from correct registry as it does not exist.\nBackup pak location: "+nifrpeThis.getBackupPakLocationPath();
					Logr.debug(sMsg);
				}
					
				//remove the correct's offering from correct
				m_vnifroeRemoveFromCorrectReg.add(nifroeThis);
				m_lhmMergedEntries.remove(nifroeThis);
				sMsg = "This offering entry is removed from correct registry as all its paks do not exist.\n\nOffering: "+nifroeThis.getOffering()+"\nInstall Location: "+nifroeThis.getOfferingLocationPath();
				Logr.debug(sMsg);
			}
		}

		Iterator itRegToMergeOffering = m_lhmRegToMergeEntries.keySet().iterator();
		while(itRegToMergeOffering.hasNext()) {
			// A fresh Vector is created per offering. It holds only the paks whose backup file
			// exists.
			Vector vPakEntryAddToMergedRegistry = new Vector();
			NIFRegistryOfferingEntry nifroeThis = (NIFRegistryOfferingEntry)itRegToMergeOffering.next();			
			
			URI uriInstallLocation = URIUtils.convertPathToDefaultTargetMachineFSURI(nifroeThis.getOfferingLocationPath(), m_itb);
			NIFRegistryDirectory nifrdThisLocation = NIFRegistryDirectory.getNIFRegistryDirectoryInstance(uriInstallLocation, m_itb);		
			
			if (nifrdThisLocation != null && nifrdThisLocation.isThisProductInstalled(nifroeThis.getOffering())) {
				Vector vnifrpeThisOffering = (Vector)m_lhmRegToMergeEntries.get(nifroeThis);
				for (int i=0; i<vnifrpeThisOffering.size(); i++) {
					NIFRegistryPAKEntry nifrpeThis = (NIFRegistryPAKEntry)vnifrpeThisOffering.get(i);
					FileSystemEntry fseThisPak = URIUtils.convertPathToDefaultTargetMachineFSE(nifrpeThis.getBackupPakLocationPath(), m_itb);
					if (fseThisPak.exists()) {
						//put the registry-to-merge's pak to correct
						m_vnifroeAddToCorrectReg.add(nifrpeThis);
						vPakEntryAddToMergedRegistry.add(nifrpeThis);
						sMsg = "This pak entry is added to correct registry from registry-to-merge as it exists.\nBackup pak location: "+nifrpeThis.getBackupPakLocationPath();
						Logr.debug(sMsg);
					}
				}
					
				//put the registry-to-merge's offering to correct
				m_vnifroeAddToCorrectReg.add(nifroeThis);
				m_lhmMergedEntries.put(nifroeThis, vPakEntryAddToMergedRegistry);
				sMsg = "This offering entry is added to correct registry as its paks exist.\n\nOffering: "+nifroeThis.getOffering()+"\nInstall Location: "+nifroeThis.getOfferingLocationPath();
				Logr.debug(sMsg);
			}
		}		
	}	
	
	protected Vector m_vnifroeAddToCorrectReg = new Vector();
	protected Vector m_vnifroeRemoveFromCorrectReg = new Vector();
	protected LinkedHashMap m_lhmCorrectRegEntries = null;
	protected LinkedHashMap m_lhmRegToMergeEntries = null;	
	protected LinkedHashMap m_lhmMergedEntries = null;
	protected InstallToolkitBridge m_itb = null;
	
	/**
	 * Copies the map and gives each key its own pak Vector, but the keys and pak entries
	 * themselves are shared. For example, from {A:[p1,p2]} this returns {A:[p1,p2]}; removing p1
	 * from the returned Vector leaves the source Vector as [p1,p2].
	 */
	private LinkedHashMap cloneLinkedHashMapEntries(LinkedHashMap lhmSource) {
		LinkedHashMap lhmReturn = new LinkedHashMap(lhmSource);
		Vector vOffering = new Vector(lhmSource.keySet());
		for (int i=0; i<vOffering.size(); i++) {
			Vector vPaks = new Vector((Vector)lhmSource.get(vOffering.get(i)));
			lhmReturn.put(vOffering.get(i), vPaks);
		}
		
		return lhmReturn;
	}
}
