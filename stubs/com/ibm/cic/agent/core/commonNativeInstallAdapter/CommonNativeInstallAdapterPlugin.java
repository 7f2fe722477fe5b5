/*
 * Stand-in for the plug-in class of Installation Manager's common native install adapter
 * (com.ibm.cic.agent.core.commonNativeInstallAdapter.CommonNativeInstallAdapterPlugin).
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import org.eclipse.core.runtime.Plugin;

public class CommonNativeInstallAdapterPlugin extends Plugin {

    private static CommonNativeInstallAdapterPlugin plugin;

    public CommonNativeInstallAdapterPlugin() {
        plugin = this;
    }

    public static CommonNativeInstallAdapterPlugin getDefault() {
        return plugin;
    }
}
