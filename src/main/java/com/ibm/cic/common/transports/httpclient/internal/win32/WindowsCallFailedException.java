/*
 * A checked exception for a failed Windows call that carries only a message.
 */
package com.ibm.cic.common.transports.httpclient.internal.win32;

public class WindowsCallFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public WindowsCallFailedException(String message) {
		super(message);
	}

}
