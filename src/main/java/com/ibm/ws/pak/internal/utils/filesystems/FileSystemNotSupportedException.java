/*
 * Signals that no loaded provider claims a URI's scheme. Its message is a fixed prefix followed by
 * the URI's string form.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import java.net.URI;

public class FileSystemNotSupportedException extends Exception
{
  public FileSystemNotSupportedException(URI uriFS)
  {
    this.m_uriFS = uriFS;
  }

  public String getMessage()
  {
    return FileSystemNotSupportedException.S_MESSAGE + this.m_uriFS.toString();
  }

  private URI m_uriFS = null;
  private static final String S_MESSAGE = "Filesystem is not supported: ";
  private static final long serialVersionUID = -2413077649193342578L;
}
