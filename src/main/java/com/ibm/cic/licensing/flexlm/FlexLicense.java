/*
 * Wraps one FlexLM feature and version for callers that want integer result codes instead of
 * exceptions. checkout gets a License through FlexCheck.getLicense from the license source, which
 * is the policy's unless setLicSource changes it, and checks out licenseCount seats, returning 0
 * or the FlexLM major error code. checkin returns 0, the major code, or -1000 when no License is
 * held.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.PolicyManager;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

public class FlexLicense {
	/**
	 * Read from the policy when the object is created; call setLicSource before checkout to use
	 * another source.
	 */
	private String licSource = PolicyManager.getLicSource();

	private final String featureName;

	private final String featureVersion;

	private int licenseCount;

	private boolean licenseExist;

	private int flexErrorCode;

	private License license;

	public FlexLicense(String featureName, String featureVersion) {
		this.featureName = featureName;
		this.featureVersion = featureVersion;
		// one license per checkout operation by default
		licenseCount = 1;
	}

	public synchronized int checkout() {
		
		try {
			License lic = FlexCheck.getLicense(getLicSource(), getFeatureName(), getFeatureVersion());			
			
			// On failure, license and licenseExist keep whatever an earlier successful checkout
			// set; only flexErrorCode changes.
			lic.checkout(getLicenseCount());
						
			setLicense(lic);
			setLicenseExist(true);
			setFlexErrorCode(0);
			return 0;

		} catch (FlexlmException e) {
			int errcode = e.getMajor();
			setFlexErrorCode(errcode);
			return errcode;
		}
	}

	public synchronized int checkin() {
		try {
			License lic = getLicense(); 
			if (lic == null)
				return -1000;
			else {
				// The License is not cleared afterwards, so a second checkin goes to the same
				// License.
				lic.checkin();
				return 0;
			}
		} catch (FlexlmException e) {
			return e.getMajor();
		}
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getFeatureVersion() {
		return featureVersion;
	}

	/**
	 * @return Returns the flexErrorCode.
	 */
	public int getFlexErrorCode() {
		return flexErrorCode;
	}

	/**
	 * @param flexErrorCode
	 *            The flexErrorCode to set.
	 */
	private void setFlexErrorCode(int flexErrorCode) {
		this.flexErrorCode = flexErrorCode;
	}

	/**
	 * @return Returns the license.
	 */
	public License getLicense() {
		return license;
	}

	/**
	 * @param license
	 *            The license to set.
	 */
	private void setLicense(License license) {
		this.license = license;
	}

	public boolean isLicenseExist() {
		return licenseExist;
	}

	private void setLicenseExist(boolean licenseExist) {
		this.licenseExist = licenseExist;
	}

	public String getLicSource() {
		return licSource;
	}

	public void setLicSource(String licSource) {
		this.licSource = licSource;
	}

	public int getLicenseCount() {
		return licenseCount;
	}

	public void setLicenseCount(int numberOfLicense) {
		// Passed unchanged to License.checkout as the number of seats.
		this.licenseCount = numberOfLicense;
	}
}
