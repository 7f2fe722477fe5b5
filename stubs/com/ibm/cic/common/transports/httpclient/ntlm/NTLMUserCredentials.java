/*
 * Stand-in for the NTLM credentials of Installation Manager's HTTP transport
 * (com.ibm.cic.common.transports.httpclient.ntlm.NTLMUserCredentials).
 */
package com.ibm.cic.common.transports.httpclient.ntlm;

public class NTLMUserCredentials {

    private final String m_sUsername;
    private final String m_sPassword;
    private final String m_sDomain;

    public NTLMUserCredentials(String sUsername, String sPassword, String sDomain) {
        m_sUsername = sUsername;
        m_sPassword = sPassword;
        m_sDomain = sDomain;
    }

    public String getUsername() {
        return m_sUsername;
    }

    public String getPassword() {
        return m_sPassword;
    }

    public String getDomain() {
        return m_sDomain;
    }

    public String toString() {
        return m_sDomain + "\\" + m_sUsername; //$NON-NLS-1$
    }
}
