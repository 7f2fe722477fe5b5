/*
 * Stand-in for Installation Manager's win32 environment variable data (com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData).
 */
package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

public class EnvironmentNativeData extends CommonAdapterData {

    private final String m_sName;
    private final String m_sValue;
    private final boolean m_fAppend;
    private final boolean m_fPrepend;
    private final boolean m_fAllUsers;

    public EnvironmentNativeData(String sName, String sValue, boolean fAppend, boolean fPrepend, boolean fAllUsers) {
        m_sName = sName;
        m_sValue = sValue;
        m_fAppend = fAppend;
        m_fPrepend = fPrepend;
        m_fAllUsers = fAllUsers;
    }

    public String getName() {
        return m_sName;
    }

    public String getValue() {
        return m_sValue;
    }

    public boolean isAppend() {
        return m_fAppend;
    }

    public boolean isPrepend() {
        return m_fPrepend;
    }

    public boolean installForAllUsers() {
        return m_fAllUsers;
    }
}
