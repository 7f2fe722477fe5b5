/*
 * Plugin activator that keeps a static instance for getDefault. On stop, when the policy enables
 * FLEX, it checks in each registered product's license and rewrites the usage data file. Products
 * with a last-usage time get a fresh entry that replaces any old entry with the same id and
 * version, and the remaining old entries are kept. Missing parent directories are created before
 * the write.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class FlexlmPlugin extends Plugin {

	//The shared instance.
	private static FlexlmPlugin plugin;

	public final static String NAME = "com.ibm.cic.licensing.flexlm.FlexlmPlugin"; //$NON-NLS-1$

	/**
	 * The constructor.
	 */
	public FlexlmPlugin() {
		super();
		// getDefault returns this instance from construction until stop.
		plugin = this;
	}

	/** 
	 * Get the instance of FlexlmPlugin
	 */
	public static FlexlmPlugin getDefault() {
		return plugin;		
	}
	
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		if (PolicyManager.isFlexEnabled()) {			
			List pis = RegScanner.getPiList();
			// The file as last written, parsed fresh.
			FlexUsageData oldusagedata = FlexCheck.getFlexUsageData();
			FlexUsageData newusagedata = new FlexUsageData();

			for (Iterator iter = pis.iterator(); iter.hasNext();) {
				ProductInformation pi = (ProductInformation) iter.next();
				// The true or false result of checkin is ignored here.
				new FlexCheck().checkin(pi);
				// Only products carrying a last-usage time get a new entry.
				if (needUpdateTS(pi)) {
					String id = pi.getProductId();
					Version version = pi.getProductVersion();
					FlexUsageData.OfferingTagData newofferingdata = new FlexUsageData.OfferingTagData(
							id, version);
					FlexUsageData.LastUseTagData lastuse = new FlexUsageData.LastUseTagData(
							pi.getFlexLastUsageTime());
					newofferingdata.addChild(lastuse);
					FlexUsageData.AbstractData[] dataarray = oldusagedata
							.getRoot().getChildren();
					boolean matchfound = false;
					for (int i = 0; i < dataarray.length; i++) {
						FlexUsageData.OfferingTagData oldofferingdata = (FlexUsageData.OfferingTagData) dataarray[i];
						if (oldofferingdata.getId().equals(
								newofferingdata.getId())
								&& oldofferingdata.getVersion().equals(
										newofferingdata.getVersion())) {
							matchfound = true;
							newusagedata.getRoot().addChild(newofferingdata);
							//remove old offering data
							oldusagedata.getRoot().removeChild(oldofferingdata);
						}
					}
					if (!matchfound) {
						newusagedata.getRoot().addChild(newofferingdata);
					}
				}
			}

			// Entries not updated in this run are copied unchanged, so their last use still counts
			// for later disconnected checks.
			FlexUsageData.AbstractData[] dataarray = oldusagedata.getRoot()
					.getChildren();
			if (dataarray.length > 0) {
				for (int i = 0; i < dataarray.length; i++) {
					newusagedata.getRoot().addChild(dataarray[i]);
				}
			}

			File file = new File(FlexCheck.getFlexUsageDataPath());
			if (file.getParentFile() != null
					&& !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FlexUsageDataWriter.write(file, newusagedata);
		}
		
		super.stop(context);
		// Cleared after super.stop; getDefault returns null from here on.
		plugin = null;		
	}

	private boolean needUpdateTS(ProductInformation pi) {
		if (pi.getFlexLastUsageTime() != null) {			
			return true;
		} else {			
			return false;
		}
	}
	
}
