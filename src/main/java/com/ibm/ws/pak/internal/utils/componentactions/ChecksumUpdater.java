package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
/**
 * Class used to update the checksums for a set of entries in the V6 full uninstall file list.
 */
public class ChecksumUpdater
{
    //----------------------------------------------------------------------------------------------
    /**
     * Class constructor.
     */
    public ChecksumUpdater(FileSystemEntry         fseInstallRoot,
                           Vector vhashtablesV6FullUninstallFilesListForThisComponent,
                           InstallToolkitBridge itb
                          )
    {
        // The Vector is kept by reference, not copied. Checksums are written into its Hashtables
        // in place, so the caller's own list changes.
        m_fseInstallRoot =                                fseInstallRoot;
        m_vhashtablesV6FullUninstallFilesListForThisComponent =    vhashtablesV6FullUninstallFilesListForThisComponent;
        m_itb =                                         itb;
        // Keys are relative paths waiting for a checksum. Adding the same path twice leaves a
        // single key.
        m_hashtableRelativePathAndChecksumPairs =       new Hashtable();
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Add the provided relative path to the hashtable comprising relative paths and checksum pairs,
     * for which checksum update is needed.
     *
     * @param sRelativePath Relative path of entry for which checksum update is needed.  Example:
     *                      "bin/clinst.bat"
     */
    public void add(String sRelativePath)
    {
        //Add an entry to the hashtable consisting of the provided relative path and with empty
        //checksum value
        m_hashtableRelativePathAndChecksumPairs.put(sRelativePath, S_EMPTY);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the checksum-updated V6 full uninstall list for the component.
     *
     * @return Vector of hashtables representing the checksum-updated V6 full uninstall files list
     *         for this component.
     *
     * @throws IOException Thrown in case of error while updating the checksum for a particular
     *                            location.
     */
    public Vector getChecksumUpdatedV6FullUninstallFilesList() throws IOException
    {
        //Iterate all entries to be updated
        Enumeration enumKeys = m_hashtableRelativePathAndChecksumPairs.keys();
        // Each pending path is checksummed once. The put below only replaces the value of a key
        // that already exists, so the set of keys being enumerated does not change. An IOException
        // on one path ends the loop, and paths handled before it keep their new checksums in the
        // list.
        while (enumKeys.hasMoreElements())
        {
            //Get the relative path of the current entry
            String sRelativePath = (String)enumKeys.nextElement();

            //Get the checksum for the current entry
            String sChecksum = getChecksum(sRelativePath);

            //Upsert the hashtable with the generated checksum corresponding to this entry
            m_hashtableRelativePathAndChecksumPairs.put(sRelativePath, sChecksum);

            //Update the V6 full uninstall files list for this component with the generated checksum
            //corresponding to this entry
            updateChecksumForThisEntry(sRelativePath, sChecksum);
        }

        // This is the same Vector passed to the constructor, now holding updated checksums. If add
        // was never called, it comes back untouched.
        return m_vhashtablesV6FullUninstallFilesListForThisComponent;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Update the checksum for the entry identified by the provided relative path with the specified
     * checksum value in the V6 full uninstall file list for this component.
     *
     * @param sRelativePath Relative path of entry for which checksum update is needed.  Example:
     *                      "bin/clinst.bat"
     * @param sChecksum     Checksum for the entry specified by sRelativePath
     */
    private void updateChecksumForThisEntry(String sRelativePath, String sChecksum)
    {
        //Iterate all the entries in the V6 full uninstall files list corresponding to this component
        for (int i = 0 ; i < m_vhashtablesV6FullUninstallFilesListForThisComponent.size() ; i++)
        {
            //Get the current entry (Hashtable) from the V6 full uninstall files list corresponding to this component
            Hashtable hashtableEntryThis = (Hashtable)m_vhashtablesV6FullUninstallFilesListForThisComponent.elementAt(i);
            
            //Get the relative path of this entry from the hashtable
            String sRelativePathThis = (String)hashtableEntryThis.get("relativepath");
            
            //If the provided relative path matches the relative path of this entry in the iteration
            if (sRelativePath.equalsIgnoreCase(sRelativePathThis))
            {
                //Update the hashtable corresponding to this entry with the specified checksum value
                hashtableEntryThis.put("checksum", sChecksum);
                // Only the first entry whose "relativepath" matches, ignoring case, gets the
                // checksum. An entry with no "relativepath" gives null, which never matches. A
                // path with no matching entry leaves the list unchanged.
                return;
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the checksum for the entry identified by the provided relative path.
     *
     * @param sRelativePath Relative path of entry for which checksum is needed.  Example:
     *                      "bin/clinst.bat"
     *
     * @return Checksum value for the entry represented by sRelativePath
     *
     * @throws FileNotFoundException Thrown if the file represented by sRelativePath does not exist
     *                               within the installation
     * @throws IOException Thrown to indicate any file I/O error while getting the checksum
     */
    private String getChecksum(String sRelativePath)
                      throws FileNotFoundException,
                             IOException
    {
        //Get the file system entry for this entry
        FileSystemEntry fseThis = new FileSystemEntry(m_fseInstallRoot.getURI(),
                                                      sRelativePath,
                                                      m_itb
                                                     );

        // The flush below must run before fseThis.getChecksum(), or the checksum could come from
        // state cached before the backup finished.
        try
        {
            //Get an FSE to the appropriate .zip file in the backups location, if this entry is a
            //.zip or .jar file
            FileSystemEntry fseZipThis = URIUtils.convertPathToDefaultTargetMachineFSE(
                                             fseThis.getURI().getPath(), m_itb
                                         );

            //Flush the above .zip file FSE because it now represents a .zip file in the backups
            //location, and may have a different timestamp after backup operation completion, which
            //may result in incorrect checksum value for a .zip entry in the backups location.
            fseZipThis.flush();

            //Return the checksum of the file for this entry
            return fseThis.getChecksum();
        }
        catch (URISyntaxException e)
        {
            // Both checked exceptions are rethrown as IOException so callers handle one type. Only
            // the message is kept; the original exception is not attached as the cause.
            throw new IOException(e.getMessage());
        }
        catch (NoSuchAlgorithmException e)
        {
            // An unavailable checksum algorithm is reported the same way as an I/O failure.
            throw new IOException(e.getMessage());
        }
    }

    //----------------------------------------------------------------------------------------------
    // Class instance variables
    //----------------------------------------------------------------------------------------------
    private FileSystemEntry                        m_fseInstallRoot =                                null;
    /**
     * A Vector of Hashtables. Each is read by its "relativepath" key and gets its "checksum" key
     * written.
     */
    private Vector m_vhashtablesV6FullUninstallFilesListForThisComponent =    null;
    /**
     * Maps relative path to checksum. The value is the empty string from add until
     * getChecksumUpdatedV6FullUninstallFilesList computes it.
     */
    private Hashtable                              m_hashtableRelativePathAndChecksumPairs =       null;
    /**
     * Passed to every FileSystemEntry and path conversion this class creates.
     */
    private InstallToolkitBridge                   m_itb =                                         null;

    //----------------------------------------------------------------------------------------------
    // Class constants
    //----------------------------------------------------------------------------------------------
    private static final String S_EMPTY = "";
}

//--------------------------------------------------------------------------------------------------
