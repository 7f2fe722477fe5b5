package com.ibm.ws.pak.internal;

/**
 * This class implements an exception that is specifically
 * thrown to represent an error when working with the NIF.
 */
public class NIFException extends Exception {

	/**
	 * Create a NIFException with the messages of the given exception.
	 * @param exceptionThis The exception whose messages are used.
	 */
	public NIFException(Exception exceptionThis) {
		// Only the two messages are copied. Use the two-argument constructor to chain the cause.
		this(exceptionThis.getMessage(), exceptionThis.getLocalizedMessage());
	}

	
	/**
	 * Create a NIFException with a chained exception.
	 * @param exceptionThis The exception whose messages are used.
	 * @param exceptionCause The exception to chain inside.
	 */
	public NIFException(Exception exceptionThis, Throwable exceptionCause) {
		this(exceptionThis);
		initCause(exceptionCause);
	}

	public NIFException(String sMessage) {
		// With no localized message, getLocalizedMessage falls back to the plain message.
		this(sMessage, null);
	}
	
	public NIFException(String sMessage, String sLocalizedMessage) {
		super();
		m_sMessage = sMessage;
		m_sLocalizedMessage = sLocalizedMessage;
	}
	
	public String getMessage() {
		return m_sMessage;
	}
	
	public String getLocalizedMessage() {
		return m_sLocalizedMessage != null ? m_sLocalizedMessage : m_sMessage;
	}
	
	/**
	 * These initial empty strings are always overwritten by the constructor, even with null.
	 */
	private String m_sMessage = new String();
	private String m_sLocalizedMessage = new String();
	
	private static final long serialVersionUID = 7032214695298731885L;
}
