/*
 * Thrown by ProductPlugin when no found product plug-in matches the acceptable product IDs and the
 * required GA version; each constructor passes a cause or messages to NIFException.
 */
package com.ibm.ws.pak.internal.utils.product;

import com.ibm.ws.pak.internal.NIFException;

public class NoProductPluginFoundException extends NIFException {
	
	public NoProductPluginFoundException(Exception eOther) {
		super(eOther);
	}
	
	public NoProductPluginFoundException(String sMessage) {
		super(sMessage);
	}
	
	public NoProductPluginFoundException(String sMessage, String sLocalizedMessage) {
		super(sMessage, sLocalizedMessage);
	}
	
	/**
   * Serial version UID
   */
  private static final long serialVersionUID = -3004890130941101487L;
}
