/*
 * Reports a failed Windows security call by name and status. The mask keeps the low 32 bits, so
 * status -1 prints as 0xffffffff.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

public class WindowsCallFailedWithSecurityStatusCodeException extends WindowsCallFailedWithCodeException {

	private static final long serialVersionUID = 1L;

	public WindowsCallFailedWithSecurityStatusCodeException(long securityStatus, String call) {
		super(securityStatus, call + " failed with security status 0x" + Long.toHexString(securityStatus & 0xFFFFFFFFL)); //$NON-NLS-1$
	}

}
