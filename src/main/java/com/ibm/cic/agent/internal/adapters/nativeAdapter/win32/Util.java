/*
 * Builds CoreExceptions whose one error status carries this plug-in's id, the message and an
 * optional cause.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Util {

	private static final String PLUGIN_ID = "com.ibm.cic.agent.core.nativeInstallAdapter.win32"; //$NON-NLS-1$

	public static CoreException coreException(String message) {
		// A null cause gives a status with no exception attached.
		return coreException(null, message);
	}

	public static CoreException coreException(Throwable e, String message) {
		return new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
