package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * NIFRegistryMergerRemoveDuplicates will remove any duplicate entry, from the offering level down,
 * from correct registry.
 */
public class NIFRegistryMergerRemoveDuplicates extends NIFRegistryMergerDelta {

	/** Constructor **/
	public NIFRegistryMergerRemoveDuplicates(LinkedHashMap lhmCorrectRegEntries, LinkedHashMap lhmRegToMergeEntries, InstallToolkitBridge itb) throws IOException, URISyntaxException, ParseException {
		// The superclass constructor calls the merge() override below, so the date-based merge and
		// the installed-product checks never run here.
		super(lhmCorrectRegEntries, lhmRegToMergeEntries, itb);
	}
	
	@Override
	protected void merge() throws URISyntaxException {
		String sMsg = null;
		Vector vnifroeFromCorrectReg = new Vector(m_lhmCorrectRegEntries.keySet());
		Vector vnifroeFromRegToMerge = new Vector(m_lhmRegToMergeEntries.keySet());
		
		//loop through the offering entries from correct registry and compare with any that from registry-to-merge
		for (int i = 0; i < vnifroeFromCorrectReg.size(); i++) {
			NIFRegistryOfferingEntry nifroeFromCorrectReg = (NIFRegistryOfferingEntry)vnifroeFromCorrectReg.get(i);
			String sOffering = nifroeFromCorrectReg.getOffering();
			String sInstallLocationPath = nifroeFromCorrectReg.getOfferingLocationPath();
			NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(sOffering, sInstallLocationPath, null, null);

			boolean bFoundMatchOffering = false;
			for (int j = 0; j < vnifroeFromRegToMerge.size() && !bFoundMatchOffering; j++) {
				NIFRegistryOfferingEntry nifroeFromRegToMerge = (NIFRegistryOfferingEntry)vnifroeFromRegToMerge.get(j);
				// Every correct offering whose name and location also appear in registry-to-merge
				// is removed, regardless of dates. Nothing is ever queued for adding. The input
				// maps are not changed, and the merged registry becomes the correct registry minus
				// these duplicates.
				if (nifroeFromRegToMerge.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
					bFoundMatchOffering = true;

					Vector vnifrpeCorrectReg = (Vector)m_lhmCorrectRegEntries.get(nifroeFromCorrectReg);

					//remove paks from correct registry
					m_vnifroeRemoveFromCorrectReg.addAll(vnifrpeCorrectReg);

					//remove offering from correct registry
					m_vnifroeRemoveFromCorrectReg.add(nifroeFromCorrectReg);

					//remove offering and its paks from the merge
					m_lhmMergedEntries.remove(nifroeFromCorrectReg);

					sMsg = "\nThis offering entry is removed from correct registry as it is a duplicate in registry-to-merge.\nOffering: "+nifroeFromCorrectReg.getOffering()+"\nInstall Location: "+nifroeFromCorrectReg.getOfferingLocationPath();
					Logr.debug(sMsg);
				}
			}
		}
	}
}
