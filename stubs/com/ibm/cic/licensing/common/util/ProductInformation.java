/*
 * Stand-in for Installation Manager's licensed product information (com.ibm.cic.licensing.common.util.ProductInformation):
 * an offering, its FLEXlm feature, the license it holds and its status.
 */
package com.ibm.cic.licensing.common.util;

import org.osgi.framework.Version;

public class ProductInformation {

    private final String m_sProductId;
    private final Version m_version;
    private final String m_sProductName;
    private final String m_sFlexFeatureId;
    private final String m_sFlexVersionId;
    private Object m_oLicense;
    private LicenseStatus m_licenseStatus;
    private String m_sFlexLastUsageTime;

    public ProductInformation(String sProductId, Version version, String sProductName, String sFlexFeatureId, String sFlexVersionId) {
        m_sProductId = sProductId;
        m_version = version;
        m_sProductName = sProductName;
        m_sFlexFeatureId = sFlexFeatureId;
        m_sFlexVersionId = sFlexVersionId;
    }

    public String getProductId() {
        return m_sProductId;
    }

    public Version getProductVersion() {
        return m_version;
    }

    public String getProductVersionStr() {
        return m_version.toString();
    }

    public String getProductName() {
        return m_sProductName;
    }

    public String getFlexFeatureId() {
        return m_sFlexFeatureId;
    }

    public String getFlexVersionId() {
        return m_sFlexVersionId;
    }

    public Object getLicense() {
        return m_oLicense;
    }

    public void setLicense(Object oLicense) {
        m_oLicense = oLicense;
    }

    public LicenseStatus getLicenseStatus() {
        return m_licenseStatus;
    }

    public void setLicenseStatus(LicenseStatus licenseStatus) {
        m_licenseStatus = licenseStatus;
    }

    public String getFlexLastUsageTime() {
        return m_sFlexLastUsageTime;
    }

    public void setFlexLastUsageTime(String sTime) {
        m_sFlexLastUsageTime = sTime;
    }
}
