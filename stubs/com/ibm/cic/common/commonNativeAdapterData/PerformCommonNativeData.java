/*
 * Stand-in for Installation Manager's native data that runs a command
 * (com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData).
 */
package com.ibm.cic.common.commonNativeAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

public class PerformCommonNativeData extends CommonAdapterData {

    private final String[] m_asCommand;

    public PerformCommonNativeData(String... asCommand) {
        m_asCommand = asCommand;
    }

    public String[] getCommand() {
        return m_asCommand;
    }
}
