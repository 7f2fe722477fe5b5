/*
 * Stand-in for Installation Manager's adapter data (com.ibm.cic.common.core.model.adapterdata.CommonAdapterData):
 * native data acts in the install phase of the unit that installs it and the uninstall phase of the
 * unit that uninstalls it.
 */
package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;

public abstract class CommonAdapterData implements ICommonNativeData {

    public int getInstallPhase() {
        return 21;
    }

    public int getUninstallPhase() {
        return 51;
    }
}
