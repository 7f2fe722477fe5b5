/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: a license of a feature from a license source. The license server
 * stand-in always refuses: every checkout fails as a server with no license for the feature answers,
 * or, without a license source, as a client that finds none. It never answers that the server cannot
 * be reached (-15), which with a recent last use would start a disconnected grace period.
 */
package com.macrovision.flexlm;

public class License {

    private final FeatureSpecifier m_fs;
    private final String m_sLicenseSource;

    public License(FeatureSpecifier fs, String sLicenseSource, VendorInfo vendorInfo, ConnectionData connectionData) throws FlexlmException {
        m_fs = fs;
        m_sLicenseSource = sLicenseSource;
    }

    public void checkout(int nCount) throws FlexlmException {
        if (m_sLicenseSource == null || m_sLicenseSource.trim().length() == 0) {
            throw new FlexlmException(-1, "Cannot find license file"); //$NON-NLS-1$
        }
        throw new FlexlmException(-5, "No such feature exists"); //$NON-NLS-1$
    }

    /** Gives back a checked out license; none is ever checked out. */
    public void checkin() throws FlexlmException {
    }

    /** The feature granted; none is ever granted. */
    public Feature getFeature() {
        return null;
    }

    public FeatureSpecifier getFeatureSpecifier() {
        return m_fs;
    }
}
