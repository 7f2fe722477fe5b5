/*
 * Stand-in for Installation Manager's NTLM message generator type
 * (com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGenerator) of its HTTP transport.
 */
package com.ibm.cic.common.transports.httpclient.ntlm;

public interface INTLMAuthGenerator {

    byte[] genType1Message() throws NTLMAuthGeneratorException;

    byte[] genType3Message(byte[] challengeMessage) throws NTLMAuthGeneratorException;

    boolean isLoggingDetails();
}
