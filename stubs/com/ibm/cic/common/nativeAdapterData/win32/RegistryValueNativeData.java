/*
 * Stand-in for Installation Manager's win32 registry value data (com.ibm.cic.common.nativeAdapterData.win32.RegistryValueNativeData).
 */
package com.ibm.cic.common.nativeAdapterData.win32;

public class RegistryValueNativeData {

    private final String m_sName;
    private final String m_sValue;
    private final String m_sType;

    public RegistryValueNativeData(String sName, String sValue, String sType) {
        m_sName = sName;
        m_sValue = sValue;
        m_sType = sType;
    }

    public String getName() {
        return m_sName;
    }

    public String getValue() {
        return m_sValue;
    }

    public String getType() {
        return m_sType;
    }
}
