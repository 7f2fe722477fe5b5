/*
 * Holds localized texts for failures to generate NTLM messages. When the class loads, NLS fills
 * each public static field from the bundle key of the same name.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.common.transports.httpclient.internal.win32.messages"; //$NON-NLS-1$

	public static String WinNTLMAuthGenerator_ntlmNegotiateMessageGenFailed;
	public static String WinNTLMAuthGenerator_ntlmAuthenticateMessageGenFailed;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
