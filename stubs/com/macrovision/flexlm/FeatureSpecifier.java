/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: a feature asked for by name and version.
 */
package com.macrovision.flexlm;

public class FeatureSpecifier {

    private final String m_sName;
    private final String m_sVersion;

    public FeatureSpecifier(String sName, String sVersion) {
        m_sName = sName;
        m_sVersion = sVersion;
    }

    public String getName() {
        return m_sName;
    }

    public String getVersion() {
        return m_sVersion;
    }
}
