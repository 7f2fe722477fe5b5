/*
 * Stand-in for Installation Manager's licensing user utilities (com.ibm.cic.licensing.common.util.LicUserUtils):
 * where the FLEXlm usage data is kept, in Installation Manager's folder of the user's home, and whether
 * Installation Manager runs without its user interface (the system property cic.headless) or its user
 * interface is active.
 */
package com.ibm.cic.licensing.common.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class LicUserUtils {

    public static IPath getRuntimeFlexlmTSFile() {
        return new Path(System.getProperty("user.home")).append("IBM/InstallationManager/licensing/flexlmTS.xml"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static boolean isRunningHeadless() {
        return Boolean.getBoolean("cic.headless"); //$NON-NLS-1$
    }

    public static boolean isUiActive() {
        return LicUserActivityEventManager.getInstance().isUiActive();
    }
}
