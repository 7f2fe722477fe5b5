/*
 * Stand-in for Installation Manager's user activity listener type (com.ibm.cic.licensing.common.util.ILicUserActivityEventListener).
 */
package com.ibm.cic.licensing.common.util;

public interface ILicUserActivityEventListener {

    void handleLicUserActivityEvent(LicUserActivityEvent event);
}
