/*
 * Defines the contract that each URI-scheme file system provider implements, plus shared helpers
 * built only on that contract. Providers are loaded once from the framework filesystems.xml
 * metadata into a static array. They are then looked up by a case-insensitive match on the URI
 * scheme. flushAllFileSystems flushes each provider and discards the array, so the next lookup
 * reloads it. Helpers such as copyTo, moveTo, touch and recursive delete are built from the
 * abstract primitives, and copyTo finds the destination provider from the target URI so copies can
 * cross schemes. Stream copies in copyTo and writeUTF8Entry go through one static 256 KiB buffer
 * shared by every provider instance.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.Checksum;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.UnifiedFileIO;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Subclasses claim a scheme through getSupportedScheme and supply flush, which flushAllFileSystems
 * calls on each loaded provider.
 */
public abstract class FileSystem extends NIFPlugin
{
  public abstract long getSize(URI uriPath) throws IOException;
  public abstract void setLastModifiedTime(URI uriPath, long lTime) throws IOException;
  public abstract InputStream readEntry(URI uriPath) throws IOException;
  public abstract OutputStream writeEntry(URI uriPath) throws IOException;
  public abstract OutputStream writeEntry(URI uriPath, boolean fAppend) throws IOException;
  public abstract void deleteEntry(URI uriPath) throws IOException;
  public abstract void deleteEntryOnExit(URI uriPath) throws IOException;
  public abstract void setPermissions(URI uriPath, int nPermissions) throws IOException;
  public abstract int getPermissions(URI uriPath) throws IOException;
  public abstract long getLastModified(URI uriPath) throws IOException;
  public abstract void createSymbolicLink(URI uriPath, String sPathToLinkTo) throws IOException;
  public abstract URI getFSURI(URI uriPath, String sEntryPath) throws URISyntaxException;
  public abstract boolean exists(URI uriPath);
  public abstract boolean isDirectory(URI uriPath);
  public abstract void mkdirs(URI uriPath) throws IOException;
  public abstract URI getParent(URI uriPath) throws IOException;
  public abstract String getCanonicalPath(URI uriPath) throws IOException;
  public abstract String getAbsolutePath(URI uriPath) throws IOException;
  /**
   * Defaults to the plain absolute path; a provider may override it to return something else.
   */
  public String getAbsolutePathWithFlagment(URI uriPath) throws IOException
  {
    return this.getAbsolutePath(uriPath);
  }
  public abstract void renameTo(URI uriPath, URI uriPathTo) throws IOException;
  public abstract String getEntryName(URI uriPath) throws IOException;
  public abstract URI[] getDirectoryEntries(URI uriPath);
  public abstract void flushFileSystemFor(URI uriPath) throws IOException;
  protected abstract void flush() throws IOException;
  protected abstract String getSupportedScheme();
  public abstract String getSymbolicLinkTarget(URI uriPath) throws IOException;
  public abstract void setHidden(URI uriPath);
  public abstract boolean isReadable(URI uriPath);
  public abstract boolean isWriteable(URI uriPath);
  public abstract void copyThisEntryInThisSourceToThisZipFileWithThisName(URI uriPath, String sEntryName, ZipOutputStream zosThis, String sZipEntryName) throws IOException;

  /**
   * Loads the provider list on first use, then returns the first provider in plugin order whose
   * scheme matches the URI's scheme ignoring case, so file:/tmp/x and FILE:/tmp/x reach the same
   * provider. A URI with no scheme matches nothing and ends in FileSystemNotSupportedException.
   * The same instance is returned on each call until flushAllFileSystems clears the cache.
   */
  public static FileSystem getFileSystem(URI uriFS, InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException, FileSystemNotSupportedException
  {
    FileSystem.registerFileSystemProviders(itb);
    for (FileSystem fsThis : FileSystem.m_afsProviders)
    {
      if (fsThis.getSupportedScheme().equalsIgnoreCase(uriFS.getScheme()))
      {
        return fsThis;
      }
    }

    throw new FileSystemNotSupportedException(uriFS);
  }

  /**
   * If a flush throws, the exception propagates before the array is cleared and the remaining
   * providers are not flushed.
   */
  public static void flushAllFileSystems() throws IOException
  {
    if (FileSystem.m_afsProviders != null)
    {
      for (FileSystem fsThis : FileSystem.m_afsProviders)
      {
        fsThis.flush();
      }
    }

    // destroy all fs providers
    FileSystem.m_afsProviders = null;
  }
  
  protected final UnifiedFileIO getUnifiedFileIOObject()
  {
    return this.getInstallToolkitBridge().getUnifiedFileIO();
  }

  /**
   * The returned entry resolves its own provider from the URI's scheme, which need not be this
   * provider.
   */
  public FileSystemEntry getEntry(URI uriPath) throws IOException
  {
    return new FileSystemEntry(uriPath, this.getInstallToolkitBridge());
  }

  /**
   * Hands the stream to Checksum with the algorithm name SHA; the stream belongs to the caller.
   */
  public String getChecksum(InputStream in) throws FileNotFoundException, IOException, NoSuchAlgorithmException
  {
    return Checksum.getChecksum(in, "SHA");
  }

  /**
   * Decodes explicitly as UTF-8, unlike getContents, which uses the platform default charset.
   */
  public String getUTF8Contents(URI uriPath) throws IOException
  {
    InputStream inputstreamThis = this.readEntry(uriPath);

    String sReturn = this.readInputStreamCompletelyWithGivenEncoding(inputstreamThis, FileSystem.S_UTF_8);

    inputstreamThis.close();

    return sReturn;
  }

  public String getContents(URI uriPath) throws IOException
  {
    InputStream inputstreamThis = this.readEntry(uriPath);

    String sReturn = this.readInputStreamCompletely(inputstreamThis);

    inputstreamThis.close();

    return sReturn;
  }

  /**
   * The destination provider is looked up from uriPathTo's scheme, so source and target may live
   * on different file systems. The target is opened in overwrite mode before the source is opened.
   * Any exception, including a failed provider lookup, is logged and rethrown as an IOException
   * that carries only the original message.
   */
  public void copyTo(URI uriPath, URI uriPathTo) throws IOException
  {
    try
    {
      FileSystem fsTo = FileSystem.getFileSystem(uriPathTo, this.getInstallToolkitBridge());

      OutputStream outThis = fsTo.writeEntry(uriPathTo, false);

      InputStream inThis = this.readEntry(uriPath);

      this.transferInputStreamToOutputStreamCompletely(inThis, outThis);

      inThis.close();
      outThis.close();
    }
    catch (Exception e)
    {
      Logr.warn(FileSystem.className, "copyTo", e.getMessage(), e);
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Tries a rename first. Only if that throws IOException does it fall back to copying the bytes
   * and then deleting the source, so the fallback moves a single entry's content.
   */
  public void moveTo(URI uriPath, URI uriPathTo) throws IOException
  {
    try
    {
      this.renameTo(uriPath, uriPathTo);
    }
    catch (IOException e)
    {
      this.copyTo(uriPath, uriPathTo);
      this.deleteEntry(uriPath);
    }
  }

  /**
   * The message is encoded to UTF-8 bytes up front and then copied through the shared buffer,
   * overwriting or appending as fAppend says.
   */
  public void writeUTF8Entry(URI uriPath, String sMessage, boolean fAppend) throws IOException
  {
    OutputStream out = this.writeEntry(uriPath, fAppend);
    InputStream in = new ByteArrayInputStream(sMessage.getBytes(FileSystem.S_UTF_8));

    this.transferInputStreamToOutputStreamCompletely(in, out);

    in.close();
    out.close();
  }

  /**
   * A missing entry is created empty by opening and immediately closing an output stream. An
   * existing one only has its modified time set to the current clock time.
   */
  public void touch(URI uriPath) throws IOException
  {
    if (!this.exists(uriPath))
    {
      this.writeEntry(uriPath).close();
    }
    else
    {
      this.setLastModifiedTime(uriPath, (new Date()).getTime());
    }
  }

  /**
   * Works depth-first: each subdirectory is emptied by recursion and each file deleted, and only
   * then is the directory itself deleted. A path that is not a directory is deleted directly.
   */
  public void deleteThisDirectoryRecursively(URI uriPath) throws IOException
  {
    if (this.isDirectory(uriPath))
    {
      URI[] auriEntries = this.getDirectoryEntries(uriPath);

      if (auriEntries.length == 0)
      {
        this.deleteEntry(uriPath);
      }
      else
      {
        for (URI auriEntrie : auriEntries)
        {
          if (this.isDirectory(auriEntrie))
          {
            this.deleteThisDirectoryRecursively(auriEntrie);
          }
          else
          {
            this.deleteEntry(auriEntrie);
          }
        }

        // the directory is empty now
        this.deleteEntry(uriPath);
      }
    }
    else
    {
      this.deleteEntry(uriPath);
    }
  }

  /**
   * An entry counts as a link exactly when the provider reports a non-null link target.
   */
  public boolean isSymbolicLink(URI uriPath) throws IOException
  {
    if (this.getSymbolicLinkTarget(uriPath) != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Defaults to the plain parent; providers can override it to return their root when there is no
   * parent.
   */
  public URI getParentDirOrFSRoot(URI uriPath) throws IOException
  {
    return this.getParent(uriPath);
  }

  /**
   * Defaults to the full directory listing the provider gives.
   */
  public URI[] getEntriesDirectlyUnderThisDir(URI uriPath)
  {
    return this.getDirectoryEntries(uriPath);
  }

  /**
   * Builds a URI from only the scheme and path of uriLocation, dropping any authority, query and
   * fragment, and makes sure a slash comes before the optional child. For example, file:/opt/app
   * with child lib yields file:/opt/app/lib, and with a null child it yields file:/opt/app/.
   */
  protected URI normalizeLocationURI(URI uriLocation, String child) throws URISyntaxException
  {
    String sPathLocation = uriLocation.getPath();
    
    if (!sPathLocation.endsWith("/"))
    {
      sPathLocation += "/";
    }
    
    if (child != null)
    {
      sPathLocation += child;
    }

    URI uriPathLocation = new URI(uriLocation.getScheme(), null, sPathLocation, null);

    return uriPathLocation;
    
  }

  /**
   * Does anything only while the static array is null. Reads framework/filesystems.xml under the
   * metadata directory and creates a plugin for each filesystems/fsprovider-plugin element. It
   * checks that each plugin is a FileSystem, then copies them into the array in that order, which
   * sets lookup priority in getFileSystem.
   */
  private static void registerFileSystemProviders(InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException
  {
    if (FileSystem.m_afsProviders != null)
    {
      return;
    }

    File fileFSDB = new File(NIFConstants.getMetadataDirectory(), "framework/filesystems.xml");

    SimpleXMLParser sxp = new SimpleXMLParser(fileFSDB);

    NIFPlugin[] anifp = NIFPlugin.createPlugins(sxp.getDocument(), "filesystems/fsprovider-plugin", itb);

    NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(FileSystem.class, anifp);

    FileSystem.m_afsProviders = new FileSystem[anifp.length];

    for (int i = 0; i < anifp.length; i++)
    {
      FileSystem.m_afsProviders[i] = (FileSystem) anifp[i];
    }
  }

  /**
   * Providers take no required or optional plugin parameters, and both methods are final so
   * subclasses cannot add any.
   */
  protected final String[] getRequiredParams()
  {
    return FileSystem.AS_EMPTY;
  }

  protected final String[] getOptionalParams()
  {
    return FileSystem.AS_EMPTY;
  }

  private String readInputStreamCompletely(InputStream inputstreamThis) throws IOException
  {
    return this.readInputStreamCompletelyWithGivenEncoding(inputstreamThis, null);
  }

  /**
   * Fills the shared buffer as full as it can before each write, looping over partial reads, and
   * stops after the chunk in which read returns -1. For 600 KiB of input it writes 256 KiB, 256
   * KiB, then 88 KiB. For exactly 256 KiB it writes one full chunk and then a zero-length write.
   * Neither stream is closed here.
   */
  protected void transferInputStreamToOutputStreamCompletely(InputStream inputstreamThis, OutputStream outputstreamThis) throws IOException
  {
    int nBytesRead = 0;
    int totBytesRead = 0;

    while (nBytesRead != -1)
    {
      nBytesRead = 0;
      totBytesRead = 0;

      while (totBytesRead < FileSystem.AB_SIZE && nBytesRead != -1)
      {
        nBytesRead = inputstreamThis.read(FileSystem.AB_IO_BUFFER, totBytesRead, FileSystem.AB_SIZE - totBytesRead);

        if (nBytesRead > 0)
        {
          totBytesRead += nBytesRead;
        }
      }

      outputstreamThis.write(FileSystem.AB_IO_BUFFER, 0, totBytesRead);
    }
  }
  
  /**
   * The array is sized from available() when the call starts, and the loop reads until exactly
   * that many bytes are in it. A null encoding decodes with the platform default charset.
   */
  private String readInputStreamCompletelyWithGivenEncoding(InputStream inputstreamThis, String sEncoding) throws IOException
  {
    byte[] abTotal = new byte[inputstreamThis.available()];

    int nRead = 0;

    while (nRead != abTotal.length)
    {
      nRead += inputstreamThis.read(abTotal, nRead, abTotal.length - nRead);
    }

    String sFileContents = null;

    if (sEncoding == null)
    {
      sFileContents = new String(abTotal);
    }
    else
    {
      sFileContents = new String(abTotal, sEncoding);
    }

    return sFileContents;
  }

  /**
   * Cached providers: null until the first lookup and null again after flushAllFileSystems.
   */
  private static FileSystem[] m_afsProviders = null;
  private static int AB_SIZE = (256 * 1024);
  /**
   * One buffer shared by every instance and thread that copies through
   * transferInputStreamToOutputStreamCompletely.
   */
  private static final byte[] AB_IO_BUFFER = new byte[FileSystem.AB_SIZE];
  private static final String[] AS_EMPTY = new String[0];
  private static final String S_UTF_8 = "UTF-8";
  private static final String className = "FileSystem";
}
