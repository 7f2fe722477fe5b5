/*
 * Localized message strings, filled once at class load by the static block from the named resource
 * bundle.
 */
package com.ibm.cic.licensing.flexlm;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.flexlm.messages"; //$NON-NLS-1$

	public static String Flex_Checkout_Failed;

	static Class<?> messagesClass;
	static {
		if (messagesClass == null)
			try {
				messagesClass = Class.forName("com.ibm.cic.licensing.flexlm.Messages"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		// NLS sets each public static String field whose name matches a bundle key, so field names
		// must match the keys exactly.
		NLS.initializeMessages(BUNDLE_NAME, messagesClass);
	}

	public static String LicenseServerAvailable;

	private Messages() {
		// block instantiation
	}
}
