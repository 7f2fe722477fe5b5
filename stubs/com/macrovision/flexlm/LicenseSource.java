/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: a license source such as port@host. The license server stand-in
 * has no license for any feature.
 */
package com.macrovision.flexlm;

public class LicenseSource {

    private LicenseSource() {
    }

    public static LicenseSource createLicenseSource(String sSource, VendorInfo vendorInfo, ConnectionData connectionData) throws FlexlmException {
        // Unlike FLEXlm, refuses license files and port@host lists.
        if (sSource == null || !sSource.matches("\\d+@[^@]+")) { //$NON-NLS-1$
            throw new FlexlmException(-1, "Invalid license source " + sSource); //$NON-NLS-1$
        }
        return new LicenseSource();
    }

    /** The use of the feature on the server; null, as the server has no license for it. */
    public FeatureUsage getFeatureUsage(FeatureSpecifier fs) throws FlexlmException {
        return null;
    }
}
