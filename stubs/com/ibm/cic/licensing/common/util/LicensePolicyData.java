/*
 * Stand-in for Installation Manager's license policy data (com.ibm.cic.licensing.common.util.LicensePolicyData):
 * a license server of the policy.
 */
package com.ibm.cic.licensing.common.util;

public class LicensePolicyData {

    public static class ServerData {

        private final String m_sServerName;
        private final String m_sPortNum;

        public ServerData(String sServerName, String sPortNum) {
            m_sServerName = sServerName;
            m_sPortNum = sPortNum;
        }

        public String getServerName() {
            return m_sServerName;
        }

        public String getPortNum() {
            return m_sPortNum;
        }
    }
}
