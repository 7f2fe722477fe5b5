/*
 * Stand-in for WebSphere's product information class (com.ibm.websphere.product.WASProductInfo):
 * the value that ProductUtils and WASProductPlugin build from a properties/version/*.product file.
 */
package com.ibm.websphere.product;

public class WASProductInfo {

    private final String m_sName;
    private final String m_sId;
    private final String m_sVersion;

    /** The date and level are read from the product file but not asked for by the engine. */
    public WASProductInfo(String sName, String sId, String sVersion, String sDate, String sLevel) {
        m_sName = sName;
        m_sId = sId;
        m_sVersion = sVersion;
    }

    public String getName() {
        return m_sName;
    }

    public String getId() {
        return m_sId;
    }

    public String getVersion() {
        return m_sVersion;
    }
}
