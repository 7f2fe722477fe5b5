/*
 * Produces NTLM negotiate (type 1) and authenticate (type 3) tokens through a Windows security
 * provider wrapper built once from the supplied credentials. Both generators delegate to that
 * shared WinNTLMSSP instance, and the type 3 token is built from the server's challenge bytes.
 * Windows call failures are rethrown as NTLMAuthGeneratorException with a localized message that
 * embeds the cause's text.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.transports.httpclient.ntlm.INTLMAuthGenerator;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMAuthGeneratorException;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMUserCredentials;

/**
 * Implementation of the NTLM auth generator for Windows 
 */
public class WinNTLMAuthGenerator implements INTLMAuthGenerator {

	private final NTLMUserCredentials userCredentials;

	private final WinNTLMSSP winssp;

	/**
	 * Creates a new WinNTLMAuthGenerator
	 * @param ntlmUserCredentials the user credentials to use for authentication
	 * @throws WindowsCallFailedException in case the call to initialize the SSP failed
	 */
	public WinNTLMAuthGenerator(NTLMUserCredentials ntlmUserCredentials) throws WindowsCallFailedException {
		this.userCredentials = ntlmUserCredentials;
		// The provider is created eagerly, so an initialization failure surfaces from this
		// constructor instead of on the first token request.
		this.winssp = new WinNTLMSSP(userCredentials.getUsername(), userCredentials.getPassword(), userCredentials.getDomain());
	}

	public byte[] genType1Message() throws NTLMAuthGeneratorException {
		try {
			return winssp.generateNegotiateMessage();
		}
		catch (WindowsCallFailedException e) {
			String msg = NLS.bind(Messages.WinNTLMAuthGenerator_ntlmNegotiateMessageGenFailed, e.getMessage());
			throw new NTLMAuthGeneratorException(msg, e);
		}
	}

	public byte[] genType3Message(final byte[] challengeMessage) throws NTLMAuthGeneratorException {
		try {
			return winssp.generateAuthenticateMessage(challengeMessage);
		}
		catch (WindowsCallFailedWithSecurityStatusCodeException e) {
			String msg = NLS.bind(Messages.WinNTLMAuthGenerator_ntlmAuthenticateMessageGenFailed, e.getMessage());
			throw new NTLMAuthGeneratorException(msg, e);
		}
	}

	public boolean isLoggingDetails() {
		// This generator never requests detailed logging.
		return false;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("NTLM auth generator for "); //$NON-NLS-1$
		// The output depends on how NTLMUserCredentials renders itself.
		builder.append(userCredentials);
		return builder.toString();
	}

}
