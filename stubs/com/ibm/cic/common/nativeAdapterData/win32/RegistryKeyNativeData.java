/*
 * Stand-in for Installation Manager's win32 registry key data (com.ibm.cic.common.nativeAdapterData.win32.RegistryKeyNativeData):
 * a key with its default value, named values and subkeys.
 */
package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

public class RegistryKeyNativeData extends CommonAdapterData {

    private final String m_sName;
    private final String m_sValue;
    private final String m_sType;
    private final RegistryValueNativeData[] m_aValues;
    private final RegistryKeyNativeData[] m_aKeys;

    public RegistryKeyNativeData(String sName, String sValue, String sType, RegistryValueNativeData[] aValues, RegistryKeyNativeData[] aKeys) {
        m_sName = sName;
        m_sValue = sValue;
        m_sType = sType;
        m_aValues = aValues;
        m_aKeys = aKeys;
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

    public RegistryValueNativeData[] getValues() {
        return m_aValues;
    }

    public RegistryKeyNativeData[] getKeys() {
        return m_aKeys;
    }
}
