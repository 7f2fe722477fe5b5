/*
 * Stand-in for Installation Manager's win32 desktop icon data (com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData):
 * a shortcut of that name on the desktop.
 */
package com.ibm.cic.common.nativeAdapterData.win32;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

public class DesktopIconWin32NativeData extends CommonAdapterData {

    private final String m_sName;
    private final String m_sTargetPath;
    private final String m_sArguments;
    private final String m_sIconPath;
    private final String m_sDescription;

    public DesktopIconWin32NativeData(String sName, String sTargetPath, String sArguments, String sIconPath, String sDescription) {
        m_sName = sName;
        m_sTargetPath = sTargetPath;
        m_sArguments = sArguments;
        m_sIconPath = sIconPath;
        m_sDescription = sDescription;
    }

    public String getName() {
        return m_sName;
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

    public String getDescription() {
        return m_sDescription;
    }
}
