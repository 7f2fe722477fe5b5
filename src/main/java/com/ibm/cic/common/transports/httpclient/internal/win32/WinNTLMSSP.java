package com.ibm.cic.common.transports.httpclient.internal.win32;

import win32.Sspi;

/**
 * The NTLM security package of Windows' SSPI, used for the messages of NTLM authentication with the
 * credentials of a user.
 */
public class WinNTLMSSP {

	private final Sspi.CredHandle credentials;

	/**
	 * @throws WindowsCallFailedException in case the credentials could not be acquired
	 */
	public WinNTLMSSP(String user, String password, String domain) throws WindowsCallFailedException {
		this.credentials = Sspi.acquireCredentialsHandle(user, password, domain);
		// The call gives back no status code, so a null handle is reported as
		// SEC_E_NO_CREDENTIALS.
		if (credentials == null)
			throw new WindowsCallFailedWithSecurityStatusCodeException(Sspi.SEC_E_NO_CREDENTIALS, "AcquireCredentialsHandle"); //$NON-NLS-1$
	}

	/**
	 * @return the NTLM negotiate (type 1) message
	 */
	public byte[] generateNegotiateMessage() throws WindowsCallFailedException {
		return initializeSecurityContext(null);
	}

	/**
	 * @param challenge the server's NTLM challenge (type 2) message
	 * @return the NTLM authenticate (type 3) message
	 */
	public byte[] generateAuthenticateMessage(byte[] challenge) throws WindowsCallFailedWithSecurityStatusCodeException {
		return initializeSecurityContext(challenge);
	}

	private byte[] initializeSecurityContext(byte[] input) throws WindowsCallFailedWithSecurityStatusCodeException {
		byte[][] output = new byte[1][];
		// The one-slot array receives the output token of the call.
		int status = Sspi.initializeSecurityContext(credentials, input, output);
		// SEC_I_CONTINUE_NEEDED is accepted because the negotiate step leaves the handshake
		// waiting for the challenge. Every status other than these two throws.
		if (status != Sspi.SEC_E_OK && status != Sspi.SEC_I_CONTINUE_NEEDED)
			throw new WindowsCallFailedWithSecurityStatusCodeException(status, "InitializeSecurityContext"); //$NON-NLS-1$
		return output[0];
	}
}
