/*
 * Handles the "zip-replace" file action, which writes an entry from a source archive into an
 * archive under the install location. The relative path is split as for removal: the first
 * configured extension found in it ends the archive path, and the rest is the entry name. In
 * backup mode the installed entry is copied to the backup repository. When that installed entry
 * does not exist yet, the replace is really an add, so no copy is made and the inverse becomes
 * "zip-remove". Outside backup mode the replacement is queued with ZIPFileOperationController,
 * together with the source archive URI and the source entry name.
 */
package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ZIPReplaceFileActionPlugin extends FileActionPlugin {
    private static final String S_FILE_ACTION_ID = "zip-replace";
    /**
     * A replace is undone by another replace, which writes the backed-up entry back.
     */
    private static final String S_INVERSE_FILE_ACTION_ID = S_FILE_ACTION_ID;
    private static final String S_ZIP_REMOVE_FILE_ACTION_ID = "zip-remove";
    private static final String S_EXTENSIONS_PARAM = "extensions";
    private static final String[] AS_REQUIRED_PARAMS = { S_EXTENSIONS_PARAM };
    private static final String S_SEMI_COLON = ";";
    private static final String S_INVALID_ENTRY_PATH = "Invalid entry path: ";
    private static final String className = "ZIPReplaceFileActionPlugin";

    public void execute(Hashtable hashtableFileDetails) throws IOException {
        final String sMethod = "execute";

        // This check comes first: in backup mode with no installed entry there is nothing to copy.
        // Letting the branch below run would fail on a missing source.
        if (isThisReallyABackupForAnAddOperation(hashtableFileDetails) ) {
            // this is a backup for an add operation so NOP
            return;
        } else if ( FileActionPlugin.isBackupFlagActive(hashtableFileDetails) ) {

            // In backup mode these resolve to the installed entry inside its archive (from) and
            // its slot under the backup repository (to).
            final FileSystemEntry fseFrom = resolveSourceFileSystemEntry(hashtableFileDetails);
            final FileSystemEntry fseTo = resolveTargetFileSystemEntry(hashtableFileDetails);

            if ( FileActionPlugin.isCheckPermissionsNeeded(hashtableFileDetails) ) {
                // The write check applies to the installed entry that the replace will overwrite.
                FileActionPlugin.checkWritePermissions(fseFrom);
            }

            // copy the existing entry into the backup repository
            try {
                Logr.debug(new StringBuilder("ZIPReplaceFileAction - fseFrom :").append(fseFrom.getAbsolutePath()).append(" fseTo :").append(fseTo.getAbsolutePath() ).toString() );
                fseFrom.copyTo(fseTo);
            } catch (IOException e) {
                Logr.warn(className, sMethod, e.getMessage(), e);
                throw new NIFFileActionIOException(e, fseTo.getURI().getPath());
            }
        } else {
            // Register zip operation with ZIP file operation controller
            registerThisZIPFileOperation(hashtableFileDetails);
        }
    }

    protected boolean isChecksumUpdateRequired(Hashtable hashtableFileDetails) {
        return true;
    }

    /**
     * Returns flag indicating whether the File Action specified by the file details
     * information is acceptable for this FileActionPlugin implementation.
     */
    protected boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails) {
        final String sFileActionID = FileActionPlugin.getFileActionID(hashtableFileDetails);
        if (S_FILE_ACTION_ID.equals(sFileActionID)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the array of String objects that represent the names of the
     * REQUIRED parameters for this FileActionPlugin.
     */
    protected String[] getRequiredParams() {
        return AS_REQUIRED_PARAMS;
    }

    protected String getInverseFileActionID(Hashtable hashtableFileDetails) {
        String sInverseFileActionID = null;
        // When the replace adds a new entry, undoing it means removing that entry, not restoring
        // an old one.
        if (isThisReallyABackupForAnAddOperation(hashtableFileDetails) ) {
            // this is a backup for an add operation so inverse is zip-remove
            sInverseFileActionID = S_ZIP_REMOVE_FILE_ACTION_ID;
        } else {
            sInverseFileActionID = S_INVERSE_FILE_ACTION_ID;
        }
        return sInverseFileActionID;
    }

    //============= Private methods =====================

    private FileSystemEntry getInstallFileSystemEntry(Hashtable hashtableFileDetails) throws IOException {

        final String sMethod = "getInstallFileSystemEntry";

        // no matter if it is source, backup or installLocation, it is always stored in relative path
        final String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString();

        // In the install case, installLocation is stored as a fileSystemEntry
        final FileSystemEntry fseInstallLocation = (FileSystemEntry) hashtableFileDetails.get("installlocation");
        final String sInstallLocationPath = fseInstallLocation.getURI().getPath();

        // derive the zip file system path and filesystem relative path
        final int nFSRelativePathStopPosition = getFSRelativePathStopPosition(sRelativeFilePath);
        final String sZIPFSPath = sRelativeFilePath.substring(0, nFSRelativePathStopPosition);
        final String sZIPFSRelativePath = sRelativeFilePath.substring(nFSRelativePathStopPosition + 1);

        final FileSystemEntry fse;

        // create a filesystem URI based on the install location and the ZIP file system path
        try {
            // The install location path, a slash and the archive path name the archive file. The
            // entry path is then applied relative to that archive URI.
            URI uriTarget = URIUtils.convertPathToDefaultTargetMachineFSURI( new StringBuilder(String.valueOf(sInstallLocationPath)).append("/").append(sZIPFSPath).toString(), getInstallToolkitBridge());
            fse = new FileSystemEntry(uriTarget, sZIPFSRelativePath, getInstallToolkitBridge());
        } catch (URISyntaxException e) {
            Logr.warn(className, sMethod, e.getMessage(), e);
            throw new IOException(e.getMessage());
        }

        return fse;
    }

    private FileSystemEntry getTargetRootFileSystemEntry(Hashtable hashtableFileDetails) throws IOException {

        final String sMethod = "getTargetRootFileSystemEntry";

        // no matter if it is source, backup or installLocation, it is always stored in relative path
        final String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString();

        // In the install case, installLocation is stored as a fileSystemEntry
        final FileSystemEntry fseInstallLocation = (FileSystemEntry) hashtableFileDetails.get("installlocation");
        final String sInstallLocationPath = fseInstallLocation.getURI().getPath();

        // derive the zip file system path
        final int nFSRelativePathStopPosition = getFSRelativePathStopPosition(sRelativeFilePath);
        // Only the archive part is kept, because the controller keys its queued operations by
        // archive URI.
        final String sZIPFSPath = sRelativeFilePath.substring(0, nFSRelativePathStopPosition);

        final FileSystemEntry fse;

        // create a filesystem URI based on the install location and the ZIP file system path
        try {
            URI uriTarget = URIUtils.convertPathToDefaultTargetMachineFSURI( new StringBuilder(String.valueOf(sInstallLocationPath)).append("/").append(sZIPFSPath).toString(), getInstallToolkitBridge());
            // This entry refers to the archive itself, with no entry path inside it.
            fse = new FileSystemEntry(uriTarget, getInstallToolkitBridge());
        } catch (URISyntaxException e) {
            Logr.warn(className, sMethod, e.getMessage(), e);
            throw new IOException(e.getMessage());
        }

        return fse;
    }

    private String getEntryNameFromFSRelativePath(String sRelativePath) throws IOException {
        int nFSRelativePathStopPosition = getFSRelativePathStopPosition(sRelativePath);
        String entryNameFromFSRelativePath = sRelativePath.substring(nFSRelativePathStopPosition+1);
        return entryNameFromFSRelativePath;
    }

    /**
     * Returns the index just past the first occurrence of the first listed extension present in
     * the path. If no configured extension appears, an IOException names the path.
     */
    private int getFSRelativePathStopPosition(String sRelativePath) throws IOException {
        int fsRelativePathStopPosition = 0;
        String sExtensions = getParamValue(S_EXTENSIONS_PARAM);
        StringTokenizer st = new StringTokenizer(sExtensions, S_SEMI_COLON);
        String sExtensionThis;
        while (st.hasMoreTokens()) {
            sExtensionThis = new StringBuilder(".").append(st.nextToken()).toString();
            if (sRelativePath.indexOf(sExtensionThis) != -1) {
                fsRelativePathStopPosition = sRelativePath.indexOf(sExtensionThis) + sExtensionThis.length();
                return fsRelativePathStopPosition;
            }
        }
        throw new IOException(new StringBuilder(S_INVALID_ENTRY_PATH).append(sRelativePath).toString());
    }

    private FileSystemEntry resolveSourceFileSystemEntry(Hashtable hashtableFileDetails) throws IOException {
        final FileSystemEntry fse;

        // The copy direction depends on the backup flag. In backup mode the installed entry is the
        // source. Otherwise the source is the same relative path under the source repository.
        if ( FileActionPlugin.isBackupFlagActive(hashtableFileDetails) ){
            fse = getInstallFileSystemEntry(hashtableFileDetails);
        }
        else{
            final FileSystemEntry fseSourceRepository = (FileSystemEntry) hashtableFileDetails.get("sourcerepository");
            final String sRelativePath = hashtableFileDetails.get("relativepath").toString();

            fse = new FileSystemEntry(fseSourceRepository.getURI(), sRelativePath, getInstallToolkitBridge());
        }

        return fse;
    }

    private FileSystemEntry resolveTargetFileSystemEntry(Hashtable hashtableFileDetails) throws IOException {
        final FileSystemEntry fse;

        // This mirrors resolveSourceFileSystemEntry: in backup mode the destination is the backup
        // repository, otherwise it is the installed entry inside its archive.
        if ( FileActionPlugin.isBackupFlagActive(hashtableFileDetails) ){
            final FileSystemEntry fseBackupRepository = (FileSystemEntry) hashtableFileDetails.get("backuprepository");
            final String sRelativePath = hashtableFileDetails.get("relativepath").toString();

            fse = new FileSystemEntry( fseBackupRepository.getURI(), sRelativePath, getInstallToolkitBridge() );
        }
        else{
            fse = getInstallFileSystemEntry(hashtableFileDetails);
        }

        return fse;
    }

    private boolean isThisReallyABackupForAnAddOperation(Hashtable hashtableFileDetails) {
        boolean bReallyABackup = false;

        try {

            // In backup mode the source is the installed entry, so its absence means the replace
            // will create a new entry. Outside backup mode the result is always false: an existing
            // source gives false, and otherwise the flag itself is false.
            if (resolveSourceFileSystemEntry(hashtableFileDetails).exists()){
                bReallyABackup = false;
            }
            else{
                bReallyABackup = FileActionPlugin.isBackupFlagActive(hashtableFileDetails);
            }
        } catch (IOException e) {
            // When the entry cannot be resolved, for example because no configured extension
            // appears in the path, the result falls back to the backup flag. In backup mode the
            // action is then treated as an add and execute skips the copy.
            if ( FileActionPlugin.isBackupFlagActive(hashtableFileDetails) ){
                bReallyABackup = true;
            }
            else{
                bReallyABackup = false;
            }
        }

        return bReallyABackup;
    }

    private void registerThisZIPFileOperation(Hashtable hashtableFileDetails) throws IOException {
        // Register zip operation with ZIP file operation controller
        final URI uriTargetFile = getTargetRootFileSystemEntry(hashtableFileDetails).getURI();
        final String sRelativePath = hashtableFileDetails.get("relativepath").toString();
        final String sEntryName = getEntryNameFromFSRelativePath(sRelativePath);
        final String sOperation = S_FILE_ACTION_ID;
        // The source repository URI is taken from the file details; the source archive root is
        // derived from it two directory levels up.
        final URI uriSourceRepository = ((FileSystemEntry) hashtableFileDetails.get("sourcerepository")).getURI();
        final URI uriSourceFile = getSourceRootURIFromSourceRepository(uriSourceRepository);
        // derive the source entry name from the decoded URI of the source entry
        final com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry fseSourceEntry =
            new FileSystemEntry( uriSourceRepository, sRelativePath, getInstallToolkitBridge() );
        // The full source entry URI is percent-decoded (URLDecoder also turns '+' into a space),
        // so the extension search runs on plain text. The entry name is whatever follows the first
        // configured extension found in that decoded URI string.
        final String sSourceEntryName = getEntryNameFromFSRelativePath( URLDecoder.decode(
                                                                           fseSourceEntry.getURI().toString(),
                                                                           "UTF-8"));

        // Both target and source archive URIs are queued, so the controller can read the entry
        // from one archive and write it into the other.
        ZIPFileOperationController.add(uriTargetFile, sEntryName, sOperation, uriSourceFile, sSourceEntryName);
    }

    private URI getSourceRootURIFromSourceRepository(URI uriSourceRepository) throws IOException {
        FileSystemEntry fse = new FileSystemEntry( uriSourceRepository, getInstallToolkitBridge() );
        // move up two levels to reach the source root

        fse = fse.getParentDirOrFSRoot().getParentDirOrFSRoot();
        URI uri = fse.getURI();
        return uri;
    }
}
