/*
 * Stand-in for Installation Manager's license policy (com.ibm.cic.licensing.common.util.PolicyManager):
 * the FLEXlm license source the user set, as port@host[;port@host...], in the system property
 * com.ibm.cic.licensing.flexlm.licsource; FLEXlm checks are on when there is one.
 */
package com.ibm.cic.licensing.common.util;

public class PolicyManager {

    public static final String S_LICSOURCE_PROPERTY = "com.ibm.cic.licensing.flexlm.licsource"; //$NON-NLS-1$

    public static String getLicSource() {
        return System.getProperty(S_LICSOURCE_PROPERTY);
    }

    public static boolean isFlexEnabled() {
        return getLicSource() != null;
    }

    public static String getFlexSvrStr(LicensePolicyData.ServerData serverData) {
        return serverData.getPortNum() + "@" + serverData.getServerName(); //$NON-NLS-1$
    }
}
