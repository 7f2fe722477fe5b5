/*
 * Stand-in for Installation Manager's license check provider type (com.ibm.cic.licensing.common.core.ILicenseCheckProvider).
 */
package com.ibm.cic.licensing.common.core;

import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.ProductInformation;

import org.eclipse.core.runtime.IStatus;

public interface ILicenseCheckProvider {

    boolean canHandle(String licenseType);

    LicenseStatus checkout(ProductInformation pi);

    LicenseStatus checkStatus(ProductInformation pi);

    boolean checkin(ProductInformation pi);

    IStatus testConnection(ProductInformation pi, String serverName, String portNum);
}
