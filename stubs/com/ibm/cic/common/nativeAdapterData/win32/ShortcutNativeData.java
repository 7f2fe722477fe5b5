/*
 * Stand-in for Installation Manager's win32 shortcut data (com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData).
 */
package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

public class ShortcutNativeData extends CommonAdapterData {

    private final String m_sPath;
    private final String m_sTargetPath;
    private final String m_sArguments;
    private final String m_sIconPath;
    private final int m_nIconIndex;
    private final String m_sDescription;
    private final String m_sWorkingDirectory;

    public ShortcutNativeData(String sPath, String sTargetPath, String sArguments, String sIconPath, int nIconIndex, String sDescription,
                              String sWorkingDirectory) {
        m_sPath = sPath;
        m_sTargetPath = sTargetPath;
        m_sArguments = sArguments;
        m_sIconPath = sIconPath;
        m_nIconIndex = nIconIndex;
        m_sDescription = sDescription;
        m_sWorkingDirectory = sWorkingDirectory;
    }

    public String getPath() {
        return m_sPath;
    }

    public String getTargetPath() {
        return m_sTargetPath;
    }

    public String getArguments() {
        return m_sArguments;
    }

    public String getIconPath() {
        return m_sIconPath;
    }

    public int getIconIndex() {
        return m_nIconIndex;
    }

    public String getDescription() {
        return m_sDescription;
    }

    public String getWorkingDirectory() {
        return m_sWorkingDirectory;
    }
}
