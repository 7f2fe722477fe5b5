/*
 * Localized message fields for this package. The static block passes the bundle name and this
 * class to Statuses.ST.initializeMessages, which fills the public String fields. DotNetHandler and
 * RegistryInstallOperation use them as NLS.bind patterns.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.messages"; //$NON-NLS-1$
	
	static {
		Statuses.ST.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String DotNetHandler_errBadArg;
	public static String DotNetHandler_errBadAssembly;
	public static String DotNetHandler_errGacInstallFail;
	public static String DotNetHandler_errGacUninstallFail;
	public static String DotNetHandler_errPluginRootNotFound;
	public static String DotNetHandler_errRegAsmFailed;
	public static String DotNetHandler_errUnkownResponse;
	public static String DotNetHandler_errUnRegAsmFailed;

	public static String shortcut_warning;
	public static String shortcut_warning$uid;
	
	public static String registry_write_error;
	
	public static String registry_delete_error;
	
	public static String special_file_error;
}
