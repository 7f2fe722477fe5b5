/*
 * Stand-in for Installation Manager's win32 special file data (com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData):
 * a file and the types it is registered as.
 */
package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

public class SpecialFileNativeData extends CommonAdapterData {

    private final String m_sPath;
    private final String[] m_asTypes;

    public SpecialFileNativeData(String sPath, String... asTypes) {
        m_sPath = sPath;
        m_asTypes = asTypes;
    }

    public String getPath() {
        return m_sPath;
    }

    public String[] getTypes() {
        return m_asTypes;
    }
}
