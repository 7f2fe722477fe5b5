/*
 * Stand-in for Installation Manager's install phases (com.ibm.cic.common.core.model.Phases).
 */
package com.ibm.cic.common.core.model;

public class Phases {

    public static String phaseToName(int nPhase) {
        switch (nPhase) {
        case 10: return "preInstallConfigure"; //$NON-NLS-1$
        case 21: return "install"; //$NON-NLS-1$
        case 30: return "postInstallConfigure"; //$NON-NLS-1$
        case 40: return "preUninstallConfigure"; //$NON-NLS-1$
        case 51: return "uninstall"; //$NON-NLS-1$
        case 60: return "postUninstallConfigure"; //$NON-NLS-1$
        default: return String.valueOf(nPhase);
        }
    }
}
