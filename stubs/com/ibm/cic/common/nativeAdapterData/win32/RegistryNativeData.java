/*
 * Stand-in for Installation Manager's win32 registry data (com.ibm.cic.common.nativeAdapterData.win32.RegistryNativeData):
 * a top key, whether it replaces what the key holds, and its access mask.
 */
package com.ibm.cic.common.nativeAdapterData.win32;

public class RegistryNativeData extends RegistryKeyNativeData {

    private final boolean m_fReplace;
    private final int m_nAccessMask;

    public RegistryNativeData(String sName, String sValue, String sType, RegistryValueNativeData[] aValues, RegistryKeyNativeData[] aKeys,
                              boolean fReplace, int nAccessMask) {
        super(sName, sValue, sType, aValues, aKeys);
        m_fReplace = fReplace;
        m_nAccessMask = nAccessMask;
    }

    public boolean replace() {
        return m_fReplace;
    }

    public int getAccessMaskIntValue() {
        return m_nAccessMask;
    }
}
