/*
 * Builds the floating-license check provider around the FlexLM library. checkout makes a License
 * from the policy's license source and the product's Flex feature id and version, checks out one
 * seat, and fills a LicenseStatus with expiry, seat count and a status code. If checkout fails
 * with an error whose message holds -15, and the usage data file shows a successful use less than
 * three days ago, the license is granted in disconnected mode instead. checkStatus runs a test
 * checkout and checks the seat straight back in, so the status it returns is not marked granted.
 * Successful checkouts stamp the product with a last-usage time, which FlexlmPlugin.stop writes to
 * the usage file that the disconnected check reads back.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.core.ILicenseCheckProvider;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.Logger;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.macrovision.flexlm.ConnectionData;
import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FeatureUsage;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.VendorInfo;

import java.text.ParseException;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FlexCheck implements ILicenseCheckProvider {
	/**
	 * Milliseconds in one day, 24 * 60 * 60 * 1000.
	 */
	public static final long ONE_DAY_IN_MILISEC = 86400000;

	/**
	 * Window after the last recorded successful checkout in which a failed checkout can still be
	 * granted as disconnected use.
	 */
	public static final long THREE_DAYS_IN_MILLISEC = 3 * ONE_DAY_IN_MILISEC;

	/**
	 * @see ILicenseCheckProvider#checkout(ProductInformation)
	 */
	public synchronized LicenseStatus checkout(ProductInformation pi) {
		License lic = null;
		// The status is attached to pi before anything can fail, so every return path leaves pi
		// holding a status for this attempt.
		LicenseStatus licstatus = new LicenseStatus(pi);
		pi.setLicenseStatus(licstatus);
		licstatus.setLocalizedLicenseType(com.ibm.cic.licensing.common.core.Messages.LicenseType_Floating);
		try {
			lic = getPiLicense(pi);
			// Asks the server for one seat; a FlexlmException here skips to the disconnected-use
			// check below.
			lic.checkout(1);
			// Gives -1 when the license has no feature.
			int daysleft = getDaysToExpire(lic);
			licstatus.setDaysToExpire(daysleft);
			String expidate = getExpirationDateStr(lic);
			licstatus.setExpireDateString(expidate);
			// checkout succeeded so the license is granted (maybe or not
			// expiring soon)
			licstatus.setLicenseGranted(true);
			// Status codes set in this method: 0 available, 1 available but expiring soon, 2 not
			// available, 4 running disconnected.
			licstatus.setStatusCode(0);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Available);
			Feature feat = lic.getFeature();
			if (feat != null) {
				String sCount = feat.getCount();
				int count = 0;
				try {
					// A count that is not a plain integer, null included, makes parseInt throw,
					// and the count is recorded as -1.
					count = Integer.parseInt(sCount);
				} catch (NumberFormatException e) {
					count = -1;
				}
				licstatus.setLicensesCount(count);
			}

			// When LicenseStatus.isExpiringSoon accepts daysleft, code 0 and its message are
			// replaced by code 1 and a message carrying the number of days left.
			if (LicenseStatus.isExpiringSoon(daysleft)) {
				licstatus.setStatusCode(1);
				licstatus.setLicenseWillExpire(true);
				licstatus.setLocalizedStatusString(NLS.bind(com.ibm.cic.licensing.common.core.Messages.Key_Expires_In_Days, String.valueOf(daysleft)));
			}
			// pi keeps the checked-out License so checkin and checkStatusFromTestCheckOut can find
			// it later.
			pi.setLicense(lic);
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {				
				Logger.logNtrace(new StringBuffer("Flexlm check out success for ") //$NON-NLS-1$
						.append(pi.getProductName()).append(" ") //$NON-NLS-1$
						.append(pi.getProductVersionStr()).toString());
			}
			// Only this success path refreshes the last-usage time; stop persists it, and later
			// disconnected checks measure their three days from it.
			recordLastUsage(pi);
			return licstatus;
		} catch (FlexlmException e) {
			// Disconnected use needs both the -15 text after the first character of the message
			// and a recent last use; isEligibleForDisconnectedUse has already written the expiry
			// date and days left into this status.
			if (e.getMessage().indexOf(String.valueOf(-15)) > 0 &&
				isEligibleForDisconnectedUse(pi)) {
				// running disconnected for up to THREE_DAYS_IN_MILLISEC
				// isEligibleForDisconnectedUse() has set correct the expireDate in licstatus				
				licstatus.setLicenseGranted(true);
				licstatus.setLicenseWillExpire(true);
				licstatus.setStatusCode(4);				
				licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Running_Disconnected_Mode);
				pi.setLicenseStatus(licstatus);
				if (Logger.isTracing(Logger.DEBUG_METHODS)) {				
					Logger.logNtrace(new StringBuffer(String.valueOf(pi.getProductName()))
														.append("is running in disconnected mode")
														.toString()); //$NON-NLS-1$
				}
				return licstatus;				
			}
			// Every other FlexLM failure ends as code 2, with the exception and a message kept on
			// the status.
			licstatus.setStatusCode(2);
			licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);
			licstatus.setErrException(e);
			try {
				// If building the localized message throws, the FlexLM major error code is used in
				// the message instead.
				licstatus.setErrMsg(e.getLocalizedMessage());
			} catch (RuntimeException e1) {
				licstatus.setErrMsg(new StringBuffer(
						"Flexlm internel error: ").append(e.getMajor()).toString()); //$NON-NLS-1$
			}
			pi.setLicenseStatus(licstatus);
			Logger.logNtrace(NLS.bind(Messages.Flex_Checkout_Failed,
					pi.getProductName()), e);
			return licstatus;
		}
		catch(RuntimeException re){
				// Unchecked failures anywhere in the checkout path are reported as code 2, without
				// the disconnected-use check.
				licstatus.setStatusCode(2);
				licstatus.setLocalizedStatusString(com.ibm.cic.licensing.common.core.Messages.Key_Not_Available);			
				licstatus.setErrException(re);
				licstatus.setErrMsg(re.getLocalizedMessage());
				pi.setLicenseStatus(licstatus);
				Logger.logNtrace(NLS.bind(Messages.Flex_Checkout_Failed,
						pi.getProductName()), re);
			return licstatus;
		}
	}

	public LicenseStatus checkStatus(ProductInformation pi) {
		return checkStatusFromTestCheckOut(pi);
	}

	private void recordLastUsage(ProductInformation pi) {
		// Stored as the decimal string of epoch milliseconds, the form
		// isEligibleForDisconnectedUse parses back with Long.valueOf.
		pi.setFlexLastUsageTime(String.valueOf(new Date().getTime()));
	}

	/**
	 * Finds pi's offering in freshly parsed usage data by id, ignoring case, and exact version. A
	 * last-use time under three days old writes expiry and days left into pi's current status and
	 * returns true. An unparsable time is logged and the search goes on; any other exception gives
	 * false.
	 */
	private boolean isEligibleForDisconnectedUse(ProductInformation pi) {
		try {
			LicenseStatus licstatus = pi.getLicenseStatus();
			FlexUsageData data = getFlexUsageData();
			FlexUsageData.AbstractData [] offeringdatas = data.getRoot().getChildren();
			for (int i = 0; i < offeringdatas.length; i++) {
				FlexUsageData.OfferingTagData offeringdata =
					(FlexUsageData.OfferingTagData)offeringdatas[i];
				if ( pi.getProductId().equalsIgnoreCase(offeringdata.getId()) &&
						pi.getProductVersion().equals(offeringdata.getVersion())){
					String lasttime = offeringdata.getLastUseData().getTime();

					try {
						long lasttime_l = Long.valueOf(lasttime).longValue();
						long nowtime_l = new Date().getTime();

						if(nowtime_l - lasttime_l < THREE_DAYS_IN_MILLISEC) {
							// set the expire date and days left from the last usage time
							if (licstatus != null) {							
								Date expireDate = new Date (lasttime_l + THREE_DAYS_IN_MILLISEC);
								DateFormat dateFormat = DateFormat.getDateInstance();
								licstatus.setExpireDateString(dateFormat.format(expireDate));								
								float timeleft = expireDate.getTime() - nowtime_l;
								// Rounds up partial days: last use 1.5 days ago leaves 1.5 days,
								// and ceil makes it 2.
								int daysToExpire = (int) Math.ceil(timeleft / (24 * 60 * 60 * 1000f));
								licstatus.setDaysToExpire(daysToExpire);
							}							
							return true;
						}
					} catch (NumberFormatException e) {
						Logger.logNtrace("FlexCheck.isEligibleForDisconnectedUse() number format error", e); //$NON-NLS-1$
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static FlexUsageData parseFlexUsageDataFile() {
		// The file is parsed again on every call, so each caller gets its own FlexUsageData.
		FlexUsageDataParser parser = new FlexUsageDataParser();
		String fullPath = getFlexUsageDataPath();
		parser.parse(fullPath);
		return parser.getFlexUsageData();
	}

	public static FlexUsageData getFlexUsageData() {
		return parseFlexUsageDataFile();
	}

	public static String getFlexUsageDataPath() {
	    return LicUserUtils.getRuntimeFlexlmTSFile().toOSString();
	}
	

	public boolean canHandle(String lictype) {
		// Case-insensitive match on FLEX; null gives false.
		if (lictype != null && lictype.equalsIgnoreCase("FLEX")) //$NON-NLS-1$
			return true;
		else
			return false;
	}

	private synchronized LicenseStatus checkStatusFromTestCheckOut(
			ProductInformation pi) {
		// A License already on pi means a real checkout is held, so its stored status is returned
		// without contacting the server.
		if (pi.getLicense() != null)
			return (pi.getLicenseStatus());
		else {
			// Otherwise a full checkout runs and the seat is released at once; a failed checkin is
			// only traced.
			LicenseStatus licstatus = checkout(pi);
			License lic = (License) pi.getLicense();
			if (lic != null)
				try {
					lic.checkin();
				} catch (FlexlmException e) {
					if (Logger.isTracing(Logger.DEBUG_EXCEPTIONS)) {
						Logger.logNtrace(new StringBuffer(String.valueOf(pi.getProductName()))
						.append(" check in failed in status check").toString(), e); //$NON-NLS-1$
					}
				}
			// when status is checked, license is not granted (since it's
			// checked in right away)
			licstatus.setLicenseGranted(false);
			// Clearing the license makes the next status check repeat the test checkout.
			pi.setLicense(null);
			pi.setLicenseStatus(licstatus);
			return licstatus;
		}
	}

	private static int getDaysToExpire(Feature f) {
		// -1 when there is no feature.
		int daysToExpire = (f == null ? -1 : f.daysUntilExpiration());
		return daysToExpire;
	}

	private static int getDaysToExpire(License lic) {
		Feature lf = lic.getFeature();
		return (getDaysToExpire(lf));

	}

	private static String getExpirationDateStr(Feature f) {
		// The FlexLM string is parsed with the dd-MMM-yyyy pattern and reformatted in the default
		// date style; a string that does not parse is returned as is.
		String expidate = f.getExpirationDate();
		DateFormat aDateFormat = new SimpleDateFormat("dd-MMM-yyyy"); //$NON-NLS-1$
		Date parsedDate = null;
		try {
			parsedDate = aDateFormat.parse(expidate);
		} catch (ParseException e) {
			return expidate;
		}
		aDateFormat = DateFormat.getDateInstance();
		return aDateFormat.format(parsedDate);
	}

	private static String getExpirationDateStr(License lic) {
		Feature lf = lic.getFeature();
		return (getExpirationDateStr(lf));
	}

	/**
	 * @see ILicenseCheckProvider#checkin(ProductInformation)
	 */
	public synchronized boolean checkin(ProductInformation pi) {
		try {
			// Returns true also when pi holds no License, and false only when the FlexLM checkin
			// throws; pi keeps its License reference either way.
			if (pi.getLicense() != null
					&& pi.getLicense() instanceof License) {
				License lic = (License) pi.getLicense();
				lic.checkin();
				if (Logger.isTracing(Logger.DEBUG_METHODS)) {				
					Logger.trace(new StringBuffer(
							"Released Flexlm license key for : ") //$NON-NLS-1$
							.append(lic.getFeatureSpecifier().getName())
							.append(" ") //$NON-NLS-1$
							.append(lic.getFeatureSpecifier().getVersion())
							.toString());
				}
			}
			return true;
		} catch (FlexlmException e) {
			return false;
		}

	}

	public static License getLicense(String licsource, String feature,
			String version) throws FlexlmException {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {		
			Logger.trace(new StringBuffer("FlexCheck getLicense for feature: ")
					.append(feature).append(" version: ").append(version)
					.toString());
		}
		// Each License gets a new vendor info object and its own HeartbeatWorker as connection
		// data; FlexLicense.checkout uses this method too.
		VendorInfo vInfo = getVendorInfo();
		FeatureSpecifier fs = new FeatureSpecifier(feature, version);
		ConnectionData connData = new HeartbeatWorker();
		License lic = new License(fs, licsource, vInfo, connData);
		return lic;
	}

	private static License getPiLicense(ProductInformation pi)
			throws FlexlmException {
		String licsource = PolicyManager.getLicSource();
		String feature = pi.getFlexFeatureId();
		String version = pi.getFlexVersionId();
		return getLicense(licsource, feature, version);
	}

	/*
	 * Get the vendor info associated with IBMRATL
	 */
	private static VendorInfo getVendorInfo() throws FlexlmException {				
		VendorInfo vInfo = new IbmratlInfo();
		return vInfo;
	}

	/* test license server connection */
	/* return :"Available," "Not Available" or "No Floating License Key found" */
	public IStatus testConnection (ProductInformation pi, String serverName, String portNum) {

		// Queries the server given by name and port, not the configured source: INFO when it
		// reports usage for the feature, WARNING when it returns null, and WARNING plus a log
		// entry on any exception.
		IStatus status = null;
		// Needs a live plugin instance, which FlexlmPlugin sets in its constructor and clears in
		// stop; this line sits outside the try.
		String pluginID = FlexlmPlugin.getDefault().getBundle().getSymbolicName();
		try {
			VendorInfo vInfo = getVendorInfo();
			LicensePolicyData.ServerData serverdata = new LicensePolicyData.ServerData(serverName, portNum);
			String flexServer = PolicyManager.getFlexSvrStr(serverdata);
			LicenseSource ls = LicenseSource.createLicenseSource(
					flexServer, vInfo, null);
			FeatureUsage fu= ls.getFeatureUsage(new FeatureSpecifier(
					pi.getFlexFeatureId(), pi.getFlexVersionId()));
			if (fu != null) {
				status = new Status(
							IStatus.INFO, pluginID, IStatus.OK,
							NLS.bind(Messages.LicenseServerAvailable, 
											pi.getProductName()),
						null);
			} else {
				status = new Status(
							IStatus.WARNING, pluginID, IStatus.WARNING,
							NLS.bind(com.ibm.cic.licensing.common.core.Messages.LicenseServerNoKey, 
											pi.getProductName()),
						null);
			}
		} catch (Exception e) {
			status = new Status(
							IStatus.WARNING, pluginID, IStatus.WARNING,
							NLS.bind(com.ibm.cic.licensing.common.core.Messages.LicenseServerNotAvailable, 
											pi.getProductName()),
									null);	
			Logger.log(Logger.WARNING, 
						NLS.bind(com.ibm.cic.licensing.common.core.Messages.LicenseServerNotAvailable, 
						pi.getProductName()), e);				
		}
		
		return status;
	}

	public LicenseStatus checkStatus(ProductInformation pi,	String licenseLocation) {	
		// The license location is ignored.
		return checkStatus(pi);
	}

	public boolean configureRCLLogging(String configFileLocation, String logFileLocation, String product, String version, int size, int logLevel, int traceLevel, int maxFiles, boolean enableLogging, boolean enableTracing) {	
		// Does nothing with its arguments and returns false.
		return false;
	}
 
}
