/*
 * Stand-in for Installation Manager's platform operations type
 * (com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider).
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

public interface IPlatformOperationsProvider {

    boolean regWrite(String path, String value, String type, int accessMask);

    boolean regWrite(String keyPath, String valueName, String value, String type, int accessMask);

    boolean regDelete(String path, int accessMask);

    boolean regDelete(String keyPath, String valueName, int accessMask);

    boolean createShortcut(String path, String target, String arguments, String iconLocation, int iconIndex, String description, String workingDir);

    boolean installFile(String file, String type);

    boolean uninstallFile(String file, String type);
}
