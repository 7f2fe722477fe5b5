/*
 * Pairs a URI with the file system provider chosen for its scheme, so callers can work on one file
 * or directory without passing the URI to each provider call. Both constructors find the provider
 * through FileSystem.getFileSystem and turn its checked lookup and configuration exceptions into
 * logged IOExceptions. Nearly every method forwards to the provider with the stored URI. Methods
 * that return other entries build new ones, and each of those resolves its own provider again from
 * its URI's scheme.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Instances hold no open streams; each stream getter opens a new one that the caller must close.
 */
public class FileSystemEntry
{
  public long getSize() throws IOException
  {
    return this.m_fsParent.getSize(this.m_uriPath);
  }

  public void touch() throws IOException
  {
    this.m_fsParent.touch(this.m_uriPath);
  }

  public void setLastModifiedTime(long lTime) throws IOException
  {
    this.m_fsParent.setLastModifiedTime(this.m_uriPath, lTime);
  }

  /**
   * The fields are set only after the provider lookup succeeds. Each lookup failure is logged and
   * rethrown as an IOException with the original message, so the original exception type is lost.
   */
  public FileSystemEntry(URI uriPath, InstallToolkitBridge itb) throws IOException
  {
    try
    {
      this.m_fsParent = FileSystem.getFileSystem(uriPath, itb);
      this.m_uriPath = uriPath;
    }
    catch (ParserConfigurationException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (SAXException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (InstantiationException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (ClassNotFoundException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (FileSystemNotSupportedException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
  }

  /**
   * The parent's provider builds the child URI from sEntryPath, and then the provider is looked up
   * again from that child URI, since the returned URI may carry another scheme. URI syntax errors
   * are wrapped the same way as lookup failures.
   */
  public FileSystemEntry(URI uriPathParent, String sEntryPath, InstallToolkitBridge itb) throws IOException
  {
    try
    {
      URI uriPath = FileSystem.getFileSystem(uriPathParent, itb).getFSURI(uriPathParent, sEntryPath);

      this.m_fsParent = FileSystem.getFileSystem(uriPath, itb);
      this.m_uriPath = uriPath;
    }
    catch (ParserConfigurationException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (SAXException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (InstantiationException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (IllegalAccessException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (ClassNotFoundException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (FileSystemNotSupportedException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
    catch (URISyntaxException e)
    {
      Logr.warn(this.className, "FileSystemEntry", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
  }

  public void setPermissions(int nPermissions) throws IOException
  {
    this.m_fsParent.setPermissions(this.m_uriPath, nPermissions);
  }

  /**
   * The string is parsed as a base-10 int, so "755" becomes 755 and not its octal value. Text that
   * is not a number is logged and rethrown as an IOException.
   */
  public void setPermissions(String sPermissions) throws IOException
  {
    try
    {
      this.setPermissions(Integer.parseInt(sPermissions));
    }
    catch (NumberFormatException e)
    {
      Logr.warn(this.className, "setPermissions", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
  }

  public int getPermissions() throws IOException
  {
    return this.m_fsParent.getPermissions(this.m_uriPath);
  }

  public void writeUTF8(String sMessage, boolean fAppend) throws IOException
  {
    this.m_fsParent.writeUTF8Entry(this.m_uriPath, sMessage, fAppend);
  }

  public InputStream getInputStream() throws IOException
  {
    return this.m_fsParent.readEntry(this.m_uriPath);
  }

  public OutputStream getOutputStream() throws IOException
  {
    return this.m_fsParent.writeEntry(this.m_uriPath);
  }

  public OutputStream getOutputStream(boolean fAppend) throws IOException
  {
    return this.m_fsParent.writeEntry(this.m_uriPath, fAppend);
  }

  public String getContents() throws IOException
  {
    return this.m_fsParent.getContents(this.m_uriPath);
  }

  public String getUTF8Contents() throws IOException
  {
    return this.m_fsParent.getUTF8Contents(this.m_uriPath);
  }

  public void delete() throws IOException
  {
    this.m_fsParent.deleteEntry(this.m_uriPath);
  }

  public void deleteThisDirectoryRecursively() throws IOException
  {
    this.m_fsParent.deleteThisDirectoryRecursively(this.m_uriPath);
  }

  public void deleteOnExit() throws IOException
  {
    this.m_fsParent.deleteEntryOnExit(this.m_uriPath);
  }

  /**
   * Passes the target's stored URI, and the source provider finds the destination provider on its
   * own, so the two entries may use different schemes.
   */
  public void copyTo(FileSystemEntry fseTo) throws IOException
  {
    this.m_fsParent.copyTo(this.m_uriPath, fseTo.m_uriPath);
  }

  /**
   * A rename is tried first, with copy-then-delete as the fallback when the rename throws.
   */
  public void moveTo(FileSystemEntry fsePathTo) throws IOException
  {
    this.m_fsParent.moveTo(this.m_uriPath, fsePathTo.getURI());
  }

  public void linkTo(String sPathToLinkTo) throws IOException
  {
    this.m_fsParent.createSymbolicLink(this.m_uriPath, sPathToLinkTo);
  }

  public URI getURI()
  {
    return this.m_uriPath;
  }

  public boolean exists()
  {
    return this.m_fsParent.exists(this.m_uriPath);
  }

  public boolean isDirectory()
  {
    return this.m_fsParent.isDirectory(this.m_uriPath);
  }

  public void mkdirs() throws IOException
  {
    this.m_fsParent.mkdirs(this.m_uriPath);
  }

  public FileSystemEntry getParent() throws IOException
  {
    // The parent URI is wrapped in a new entry built with this provider's bridge, so it goes
    // through provider lookup again.
    return new FileSystemEntry(this.m_fsParent.getParent(this.m_uriPath), this.m_fsParent.getInstallToolkitBridge());
  }

  public FileSystemEntry getParentDirOrFSRoot() throws IOException
  {
    return new FileSystemEntry(this.m_fsParent.getParentDirOrFSRoot(this.m_uriPath), this.m_fsParent.getInstallToolkitBridge());
  }

  public String getEntryName() throws IOException
  {
    return this.m_fsParent.getEntryName(this.m_uriPath);
  }

  /**
   * Returns -1 instead of throwing when the provider cannot read the time.
   */
  public long getLastModified()
  {
    try
    {
      return this.m_fsParent.getLastModified(this.m_uriPath);
    }
    catch (IOException e)
    {
      return -1;
    }
  }

  public String getCanonicalPath() throws IOException
  {
    return this.m_fsParent.getCanonicalPath(this.m_uriPath);
  }

  public String getAbsolutePath() throws IOException
  {
    return this.m_fsParent.getAbsolutePath(this.m_uriPath);
  }
  
  public String getAbsolutePathWithFlagment() throws IOException
  {
    return this.m_fsParent.getAbsolutePathWithFlagment(this.m_uriPath);
  }

  public void renameTo(FileSystemEntry fsePathTo) throws IOException
  {
    this.m_fsParent.renameTo(this.m_uriPath, fsePathTo.getURI());
  }

  /**
   * Each child URI gets its own entry. If building any of them throws, the whole result becomes an
   * empty array rather than a partial one.
   */
  public FileSystemEntry[] getDirectoryEntries()
  {
    try
    {
      URI[] auriEntries = this.m_fsParent.getDirectoryEntries(this.m_uriPath);

      FileSystemEntry[] afseReturn = new FileSystemEntry[auriEntries.length];

      for (int i = 0; i < auriEntries.length; i++)
      {
        afseReturn[i] = new FileSystemEntry(auriEntries[i], this.m_fsParent.getInstallToolkitBridge());
      }

      return afseReturn;
    }
    catch (IOException e)
    {
      return new FileSystemEntry[0];
    }
  }

  /**
   * Same wrapping and empty-on-failure rule as getDirectoryEntries, but the listing comes from the
   * provider's getEntriesDirectlyUnderThisDir.
   */
  public FileSystemEntry[] getEntriesDirectlyUnderThisDir()
  {
    try
    {
      URI[] auriEntries = this.m_fsParent.getEntriesDirectlyUnderThisDir(this.m_uriPath);

      FileSystemEntry[] afseReturn = new FileSystemEntry[auriEntries.length];

      for (int i = 0; i < auriEntries.length; i++)
      {
        afseReturn[i] = new FileSystemEntry(auriEntries[i], this.m_fsParent.getInstallToolkitBridge());
      }

      return afseReturn;
    }
    catch (IOException e)
    {
      return new FileSystemEntry[0];
    }
  }

  /**
   * Opens a fresh input stream and passes it to the provider's checksum helper.
   */
  public String getChecksum() throws FileNotFoundException, IOException, NoSuchAlgorithmException
  {
    return this.m_fsParent.getChecksum(this.getInputStream());
  }

  /**
   * Only the URIs are compared, not the providers, and hashCode uses the same URI so the two stay
   * consistent.
   */
  public boolean equals(Object o)
  {
    boolean equals = false;
    
    if (o instanceof FileSystemEntry)
    {
      FileSystemEntry fseIn = (FileSystemEntry) o;

      if (fseIn.getURI().equals(this.getURI()))
      {
        equals = true;
      }
    }
    
    return equals;
  }

  public int hashCode()
  {
    return this.getURI().hashCode();
  }

  public String toString()
  {
    return this.getURI().toString();
  }

  /**
   * Asks the provider to flush whatever it holds for this entry's URI.
   */
  public void flush() throws IOException
  {
    this.m_fsParent.flushFileSystemFor(this.m_uriPath);
  }

  public void setHidden()
  {
    this.m_fsParent.setHidden(this.m_uriPath);
  }

  public boolean readable()
  {
    return this.m_fsParent.isReadable(this.m_uriPath);
  }

  public boolean writeable()
  {
    return this.m_fsParent.isWriteable(this.m_uriPath);
  }

  /**
   * Both fields are set together by the constructors once lookup succeeds; a failed lookup throws,
   * so no instance is created.
   */
  private FileSystem m_fsParent = null;
  private URI m_uriPath = null;
  private final String className = "FileSystemEntry";
}
