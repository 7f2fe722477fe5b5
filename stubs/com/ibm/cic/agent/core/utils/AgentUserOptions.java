/*
 * Stand-in for Installation Manager's user options (com.ibm.cic.agent.core.utils.AgentUserOptions):
 * an option is set by the environment variable or system property of its name.
 */
package com.ibm.cic.agent.core.utils;

public class AgentUserOptions {

    public static final AgentUserOptions CIC_REGISTER_DLLS_IN_PROC = new AgentUserOptions("CIC_REGISTER_DLLS_IN_PROC"); //$NON-NLS-1$

    private final String m_sName;

    private AgentUserOptions(String sName) {
        m_sName = sName;
    }

    public boolean isSet() {
        return System.getenv(m_sName) != null || System.getProperty(m_sName) != null;
    }
}
