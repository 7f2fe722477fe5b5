/*
 * Stand-in for Installation Manager's platform operations lookup
 * (com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider): the provider of the
 * platform the agent installs for, found by its class name as the host finds it; here Windows'.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

public class PlatformOperationsProvider {

    private static final String S_WIN32_PROVIDER = "com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinPlatformOperationsProvider"; //$NON-NLS-1$

    private static IPlatformOperationsProvider m_provider;

    public static synchronized IPlatformOperationsProvider getProvider() {
        if (m_provider == null) {
            try {
                m_provider = (IPlatformOperationsProvider) Class.forName(S_WIN32_PROVIDER).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return m_provider;
    }
}
