/*
 * Holds the localized OAC message strings. NLS loads them into the static fields from the
 * com.ibm.cic.agent.oac.Messages bundle when the class is initialized.
 */
package com.ibm.cic.agent.oac;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.oac.Messages"; //$NON-NLS-1$

	public static String IMOAC_explanation;
	public static String IMOAC_userAction;
	public static String IMOAC_endOfLifeError;
	public static String IMOAC_endOfLifeError$uid;
	public static String IMOAC_endOfLifeError$explanation;
	public static String IMOAC_endOfLifeError$useraction;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
