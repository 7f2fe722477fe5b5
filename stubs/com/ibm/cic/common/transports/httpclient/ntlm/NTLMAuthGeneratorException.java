/*
 * Stand-in for the error of Installation Manager's NTLM message generator
 * (com.ibm.cic.common.transports.httpclient.ntlm.NTLMAuthGeneratorException).
 */
package com.ibm.cic.common.transports.httpclient.ntlm;

public class NTLMAuthGeneratorException extends Exception {

    private static final long serialVersionUID = 1L;

    public NTLMAuthGeneratorException(String sMessage, Throwable cause) {
        super(sMessage, cause);
    }
}
