package com.ibm.ws.pak.internal.utils.fileactions;

import java.io.IOException;

/**
 * Custom exception thrown by file action plugins when encountered an IO
 * exception to let the user know what file (or file system entry) was
 * being operated upon when the exception occurred.
 */
public class NIFFileActionIOException extends IOException
  {
    /**
     * Wraps an existing IOException, keeping its message and localized message.
     * 
     * @param ioException
     *            - The IOException whose messages are taken over.
     * @param sTargetFile
     *            - The path of the file system entry that was being operated
     *            upon when the exception occurred.
     */
    public NIFFileActionIOException(IOException ioException, String sTargetFile)
      {
        // Only the two messages are copied. The wrapped exception is not kept as the cause, so its
        // stack trace is lost here.
        this(ioException.getMessage(), ioException.getLocalizedMessage(), sTargetFile);
      }

    /**
     * Creates the exception with explicitly given message and localized message.
     * 
     * @param sMessage
     *            - The generic message for the message header. (i.e.
     *            getMessage()).
     * @param sLocalizedMessage
     *            - The localized message for the message header (i.e.
     *            getLocalizedMessage()).
     * @param sTargetFile
     *            - The path to the file or directory system object that was
     *            being acted upon when the exception occurred.
     */
    public NIFFileActionIOException(String sMessage, String sLocalizedMessage, String sTargetFile)
      {
        // The superclass is constructed without a message, so these fields are the only source for
        // getMessage() and getLocalizedMessage().
        m_sMessage = sMessage;
        m_sLocalizedMessage = sLocalizedMessage;
        m_sTargetFile = sTargetFile;
      }

    public String getMessage()
      {
        return m_sMessage;
      }

    public String getLocalizedMessage()
      {
        return m_sLocalizedMessage;
      }

    /**
     * The entry being acted on when the failure occurred, as passed by the thrower.
     */
    public String getPath()
      {
        return m_sTargetFile;
      }

    /**
     * The empty-string initializers are always overwritten by the constructor, so null arguments
     * come back as null.
     */
    private String m_sMessage = new String();
    private String m_sLocalizedMessage = new String();
    private String m_sTargetFile = new String();


	private static final long serialVersionUID = 710456132454318691L;
  }
