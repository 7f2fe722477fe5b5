/*
 * Abstract base for file actions and the static dispatcher that runs them. Each request is a
 * Hashtable of details keyed by the constants below. The static entry points lazily build a shared
 * registry of plugins from the framework/fileactions.xml metadata, pick the first plugin whose
 * isThisFileActionAcceptable accepts the details, and delegate execute, checksum or inverse
 * queries to it. Subclasses supply acceptance, execution and the inverse action ID, and use the
 * protected helpers to read flags, resolve the target entry and check write permission. Every kind
 * of checked registration failure is logged and rethrown as IOException.
 */
package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class FileActionPlugin extends NIFPlugin
  {
    /**
     * Keys of the details table; S_FILE_ACTION_ID_KEY holds the action ID that selects the plugin,
     * and the two boolean flags are parsed from their string form.
     */
    public static final String S_FILE_ACTION_ID_KEY = "installoperation";
    public static final String S_RELATIVE_PATH_KEY = "relativepath";
    public static final String S_PERMISSIONS_KEY = "permissions";
    public static final String S_CHECKSUMS_KEY = "checksum";
    public static final String S_SOURCE_REPOSITORY_PATH_KEY = "sourcerepository";
    public static final String S_INSTALL_LOCATION_PATH_KEY = "installlocation";
    public static final String S_BACKUP_REPOSITORY_PATH_KEY = "backuprepository";
    public static final String S_IS_BACKUP_OPERATION_KEY = "isbackupoperation";
    public static final String S_IS_CHECK_PERMISSIONS_NEEDED ="checkpermissions";
    public static final String S_NOP_FILE_ACTION_ID = "nop";
    
    /**
     * Registers plugins on first use, then runs the selected plugin's execute; IOExceptions from
     * selection or execution pass through unchanged.
     */
    public static void executeFileAction(Hashtable hashtableFileDetails, InstallToolkitBridge itb) throws IOException
      {
        try
          {
            registerAvailableFileActions(itb);
            FileActionPlugin flapThisFile = getFileActionPluginForThisFile(hashtableFileDetails);
            flapThisFile.execute(hashtableFileDetails);
          }
        catch (InstantiationException e)
          {
            Logr.warn("FileActionPlugin","executeFileAction",e.getMessage(), e);
            // Only the message is carried into the new IOException; the original exception and its
            // stack trace reach only the log. Each catch below follows the same pattern.
            throw new IOException(e.getMessage());
          }
        catch (ParserConfigurationException e)
          {
            Logr.warn("FileActionPlugin","executeFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (URISyntaxException e)
          {
            Logr.warn("FileActionPlugin","executeFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (SAXException e)
          {
            Logr.warn("FileActionPlugin","executeFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (ClassNotFoundException e)
          {
            Logr.warn("FileActionPlugin","executeFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (IllegalAccessException e)
          {
            Logr.warn("FileActionPlugin","executeFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
      }

    /**
     * Same dispatch as executeFileAction, but asks the selected plugin whether the checksum must
     * be updated; the base answer is false.
     */
    public static boolean isChecksumUpdateRequired(Hashtable hashtableFileDetails, InstallToolkitBridge itb) throws IOException
      {
        try
          {
            registerAvailableFileActions(itb);
            FileActionPlugin flapThisFile = getFileActionPluginForThisFile(hashtableFileDetails);
            return flapThisFile.isChecksumUpdateRequired(hashtableFileDetails);
          }
        catch (InstantiationException e)
          {
            Logr.warn("FileActionPlugin","isChecksumUpdateRequired",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (ParserConfigurationException e)
          {
            Logr.warn("FileActionPlugin","isChecksumUpdateRequired",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (URISyntaxException e)
          {
            Logr.warn("FileActionPlugin","isChecksumUpdateRequired",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (SAXException e)
          {
            Logr.warn("FileActionPlugin","isChecksumUpdateRequired",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (ClassNotFoundException e)
          {
            Logr.warn("FileActionPlugin","isChecksumUpdateRequired",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (IllegalAccessException e)
          {
            Logr.warn("FileActionPlugin","isChecksumUpdateRequired",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
      }

    /**
     * Returns a new details table describing the action that undoes this one, as computed by the
     * selected plugin.
     */
    public static Hashtable getInverseFileAction(Hashtable hashtableFileDetails, InstallToolkitBridge itb) throws IOException
      {
        try
          {
            registerAvailableFileActions(itb);
            FileActionPlugin flapThisFile = getFileActionPluginForThisFile(hashtableFileDetails);
            return flapThisFile.getInverseFileAction(hashtableFileDetails);
          }
        catch (InstantiationException e)
          {
            Logr.warn("FileActionPlugin","getInverseFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (ParserConfigurationException e)
          {
            Logr.warn("FileActionPlugin","getInverseFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (URISyntaxException e)
          {
            Logr.warn("FileActionPlugin","getInverseFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (SAXException e)
          {
            Logr.warn("FileActionPlugin","getInverseFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (ClassNotFoundException e)
          {
            Logr.warn("FileActionPlugin","getInverseFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
        catch (IllegalAccessException e)
          {
            Logr.warn("FileActionPlugin","getInverseFileAction",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
      }

    protected abstract boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails);
    public abstract void execute(Hashtable hashtableFileDetails) throws IOException;
    protected abstract String getInverseFileActionID(Hashtable hashtableFileDetails) throws IOException;
    
    /**
     * Copies every entry of the details and replaces only the action ID, so paths and flags carry
     * over. For example, a "remove" entry for a file that exists comes back as an "add" entry for
     * the same relative path. The copy shares its values with the original.
     */
    protected Hashtable getInverseFileAction(Hashtable hashtableFileDetails) throws IOException
      {
        String sInverseAction = getInverseFileActionID(hashtableFileDetails);
        Hashtable hashtableReturn = new Hashtable(hashtableFileDetails);
        hashtableReturn.put(S_FILE_ACTION_ID_KEY, sInverseAction);
        return hashtableReturn;
      }

    /**
     * Declares no required parameters; the same empty array instance is returned on each call, and
     * getOptionalParams returns it too.
     */
    protected String[] getRequiredParams()
      {
        return AS_EMPTY;
      }

    protected String[] getOptionalParams()
      {
        return AS_EMPTY;
      }
    
    /**
     * Returns null when the key is absent, which the dispatcher reports as a missing action ID.
     */
    protected static String getFileActionID(Hashtable hashtableFileDetails)
      {
        Object oFileActionID = hashtableFileDetails.get(S_FILE_ACTION_ID_KEY);
        if (oFileActionID == null)
          {
            return null;
          }
        else
          {
            return oFileActionID.toString();
          }
      }

    /**
     * new Boolean(String) yields true only for "true" in any letter case, so "yes" or "1" count as
     * false. The key must be present, since toString is called on the value directly.
     */
    protected static boolean isBackupFlagActive(Hashtable hashtableFileDetails)
      {
    	Object  sBackupOption = hashtableFileDetails.get(S_IS_BACKUP_OPERATION_KEY);
    	boolean backupOption = (new Boolean(sBackupOption.toString())).booleanValue();
        return backupOption;
      }
    
    /**
     * Parsed the same way as the backup flag, and the key must likewise be present.
     */
    protected static boolean isCheckPermissionsNeeded(Hashtable hashtableFileDetails)
      {
    	Object  sCheckPermissionsOption = hashtableFileDetails.get(S_IS_CHECK_PERMISSIONS_NEEDED);
    	boolean checkPermissionsOption = (new Boolean(sCheckPermissionsOption.toString())).booleanValue();
        return checkPermissionsOption;
      }
    
    protected static void checkWritePermissions(FileSystemEntry fse) throws NIFFileActionIOException
      {
        // The exception carries a fixed English message, a localized one and the entry's path, so
        // callers can report which entry was not writable.
        if(!fse.writeable())
          {
            throw(new NIFFileActionIOException(S_CAN_NOT_WRITE +  fse.getURI().getPath(),PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_CAN_NOT_WRITE, fse.getURI().getPath()),fse.getURI().getPath())); 
          }
      }

    /**
     * Resolves install location plus relative path. Any failure here, including a missing key or a
     * value of the wrong type, is logged and turned into an IOException. Here the relative path
     * must be a String, because it is cast rather than converted with toString as the other
     * helpers do.
     */
    protected FileSystemEntry getCurrentFileSystemEntry(Hashtable hashtableFileDetails) throws IOException
      {
        try
          {
            FileSystemEntry fseInstallLocationPath = (FileSystemEntry)hashtableFileDetails.get(S_INSTALL_LOCATION_PATH_KEY);
            String sRelativePath = (String)hashtableFileDetails.get(S_RELATIVE_PATH_KEY);
            return new FileSystemEntry(fseInstallLocationPath.getURI(), sRelativePath, getInstallToolkitBridge());
          }
        catch (Exception e)
          {
            Logr.warn("FileActionPlugin","getCurrentFileSystemEntry",e.getMessage(), e);
            throw new IOException(e.getMessage());
          }
      }

    protected boolean isChecksumUpdateRequired(Hashtable hashtableFileDetails)
      {
        return false;
      }
    
    /**
     * The first registered plugin that accepts the details wins, so when two plugins accept the
     * same ID, the earlier one in the registry is chosen. A null ID is rejected before the search,
     * and an ID that no plugin accepts is reported with the ID appended.
     */
    private static FileActionPlugin getFileActionPluginForThisFile(Hashtable hashtableFileDetails) throws IOException
      {
        String sFileActionID = getFileActionID(hashtableFileDetails);
        if (sFileActionID == null)
          {
            throw new IOException(S_FILE_ACTION_ID_MISSING);
          }
        for (FileActionPlugin element:FileActionPlugin.m_afapAvailable)
          {
            if (element.isThisFileActionAcceptable(hashtableFileDetails))
              {
                return element;
              }
          }
        throw new IOException(S_UNKNOWN_FILE_ACTION + sFileActionID);
      }

    /**
     * Builds the registry once: the metadata file is parsed, a plugin is created for each
     * file-actions/file-action element, and each one must be assignable to FileActionPlugin. The
     * bridge passed on the first successful call is the one used; later calls return at once and
     * ignore theirs.
     */
    private static void registerAvailableFileActions(InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException, URISyntaxException
      {
        if (m_afapAvailable != null)
          {
            return;
          }
        
        URI uriFileActionDB = URIUtils.convertPathToDefaultSourceMachineFSURI(NIFConstants.getMetadataDirectory() + "/" + "framework/fileactions.xml", itb);
        FileSystemEntry  fseFileActionDB = new FileSystemEntry(uriFileActionDB, itb);
        SimpleXMLParser sxpFileActionDB = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseFileActionDB);
        NIFPlugin anifpFileActions[] = NIFPlugin.createPlugins(sxpFileActionDB.getDocument(), "file-actions/file-action", itb);
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(FileActionPlugin.class, anifpFileActions);
        FileActionPlugin[] afapFileActions = new FileActionPlugin[anifpFileActions.length];
        for (int i = 0; i < anifpFileActions.length; ++i)
          {
            afapFileActions[i] = (FileActionPlugin)anifpFileActions[i];
          }
        // The field is assigned only after every plugin is converted, so a failure above leaves it
        // null and the next call retries the whole load.
        m_afapAvailable = afapFileActions;
      }

    /**
     * Static, so the registry is shared by all plugin instances and all callers for the life of
     * the class.
     */
    private static FileActionPlugin[]  m_afapAvailable = null;
    
    private static final String[] AS_EMPTY = new String[0];
    private static final String S_FILE_ACTION_ID_MISSING = "File action ID missing.";
    private static final String S_UNKNOWN_FILE_ACTION = "Unknown file action: ";
    private static final String S_CAN_NOT_WRITE = "Can not write to file: ";
    private static final String className = "FileActionPlugin";

  }
