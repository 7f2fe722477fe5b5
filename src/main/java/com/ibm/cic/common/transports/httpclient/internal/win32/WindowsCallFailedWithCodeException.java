/*
 * A WindowsCallFailedException that also carries the numeric code of the failing Windows call,
 * stored as a long.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

public class WindowsCallFailedWithCodeException extends WindowsCallFailedException {

	private final long errorCode;

	public WindowsCallFailedWithCodeException(long errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public long getErrorCode() {
		return errorCode;
	}

}
