/*
 * Handles the "zip-remove" file action, which deletes one entry from inside an archive under the
 * install location. The relative path in the file details is split at the first configured archive
 * extension into the archive path and the entry path inside that archive. In backup mode the
 * current entry is copied out to the backup repository, so the inverse "zip-add" can restore it.
 * In normal mode the removal is only queued with ZIPFileOperationController and takes effect when
 * that controller runs its operations.
 */
package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ZIPRemoveFileActionPlugin extends FileActionPlugin {
    private static final String S_FILE_ACTION_ID = "zip-remove";
    private static final String S_INVERSE_FILE_ACTION_ID = "zip-add";
    /**
     * The required parameter is a semicolon-separated list of archive extensions without the
     * leading dot, for example "jar;war". Without a matching extension, no relative path can be
     * split.
     */
    private static final String S_EXTENSIONS_PARAM = "extensions";
    private static final String[] AS_REQUIRED_PARAMS = { S_EXTENSIONS_PARAM };
    private static final String S_SEMI_COLON = ";";
    private static final String S_INVALID_ENTRY_PATH = "Invalid entry path: ";
    private static final String className = "ZIPRemoveFileActionPlugin";

    public void execute(Hashtable hashtableFileDetails) throws IOException {

        final String sMethod = "execute";

        // A missing entry makes the whole action a no-op, in backup mode and normal mode alike.
        if ( ! getTargetFileSystemEntry(hashtableFileDetails).exists() ){
            // file doesn't exist.  nop.
            Logr.debug("File doesn't exist; nop.");
            return;
        }

        if ( FileActionPlugin.isBackupFlagActive(hashtableFileDetails) ){

            final FileSystemEntry fseBackupRepositoryPath = (FileSystemEntry)hashtableFileDetails.get("backuprepository");
            final String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString();
            final FileSystemEntry fseFrom = getTargetFileSystemEntry(hashtableFileDetails);
            // The backup copy keeps the full relative path, archive part included, under the
            // backup repository. For example, "lib/foo.jar/com/x.class" lands at that same path
            // below the repository root.
            final FileSystemEntry fseTo = new FileSystemEntry( fseBackupRepositoryPath.getURI(), sRelativeFilePath, getInstallToolkitBridge() );

            if ( FileActionPlugin.isCheckPermissionsNeeded(hashtableFileDetails) ) {
                // The write check is made on the entry about to be removed, before anything is
                // copied.
                FileActionPlugin.checkWritePermissions(fseFrom);
            }

            // copy the existing entry into the backup repository
            try {
                Logr.debug(new StringBuilder("ZIPRemoveFileAction - fseFrom :").append(fseFrom.getAbsolutePath()).append(" fseTo :").append(fseTo.getAbsolutePath() ).toString() );
                fseFrom.copyTo(fseTo);
            } catch (IOException e) {
                Logr.warn(className, sMethod, e.getMessage(), e);
                // The wrapped exception reports the backup destination path, not the source entry.
                throw new NIFFileActionIOException(e, fseTo.getURI().getPath());
            }
        } else {
            // Register zip operation with ZIP file operation controller
            registerThisZIPFileOperation(hashtableFileDetails);
        }
    }

    protected boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails) {
        final String sFileActionID = FileActionPlugin.getFileActionID(hashtableFileDetails);
        if (S_FILE_ACTION_ID.equals(sFileActionID)) {
            return true;
        }
        return false;
    }

    protected boolean isChecksumUpdateRequired(Hashtable hashtableFileDetails) {
        // Removal always alters the archive, so a checksum update is requested in every case.
        return true;
    }

    /**
     * Returns the array of String objects that represent the names of the
     * REQUIRED parameters for this FileActionPlugin.
     */
    protected String[] getRequiredParams() {
        return AS_REQUIRED_PARAMS;
    }

    protected String getInverseFileActionID(Hashtable hashtableFileDetails) {
        final String sMethod = "getInverseFileActionID";
        String sInverseFileActionID = null;

        try {
            // If the entry exists, its removal is undone by "zip-add". If it is absent, or its
            // existence cannot be determined, nothing was removed, so the inverse is "nop".
            if ( ! getTargetFileSystemEntry(hashtableFileDetails).exists() ){
                // file doesn't exist.  nop.
                sInverseFileActionID = "nop";
            } else {
                sInverseFileActionID = S_INVERSE_FILE_ACTION_ID;
            }
        } catch (IOException e) {
            Logr.warn(className, sMethod, e.getMessage(), e);
            sInverseFileActionID = "nop";
        }

        return sInverseFileActionID;
    }

    //============= Private methods =====================

    private FileSystemEntry getTargetFileSystemEntry(Hashtable hashtableFileDetails) throws IOException {

        final String sMethod = "getTargetFileSystemEntry";

        // no matter if it is source, backup or installLocation, it is always stored in relative path
        final String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString();

        // In the install case, installLocation is stored as a fileSystemEntry
        final FileSystemEntry fseInstallLocation = (FileSystemEntry) hashtableFileDetails.get("installlocation");
        final String sInstallLocationPath = fseInstallLocation.getURI().getPath();

        // derive the zip file system path and filesystem relative path
        final int nFSRelativePathStopPosition = getFSRelativePathStopPosition(sRelativeFilePath);
        final String sZIPFSPath = sRelativeFilePath.substring(0, nFSRelativePathStopPosition);
        final String sZIPFSRelativePath = sRelativeFilePath.substring(nFSRelativePathStopPosition + 1);

        FileSystemEntry fse = null;

        // create a filesystem URI based on the install location and the ZIP file system path
        try {
            // The archive is located by joining the install location path, a slash and the archive
            // path, for example "/opt/app/lib/foo.jar". The entry inside it is then addressed
            // relative to that archive URI.
            URI uriTarget = URIUtils.convertPathToDefaultTargetMachineFSURI( new StringBuilder(String.valueOf(sInstallLocationPath)).append("/").append(sZIPFSPath).toString(), getInstallToolkitBridge());
            fse = new FileSystemEntry(uriTarget, sZIPFSRelativePath, getInstallToolkitBridge());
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
     * Extensions are tried in the order they are listed, and the first one found anywhere in the
     * path wins. The returned index is just past that extension's first occurrence. If no
     * extension matches, an IOException is thrown, which reaches the caller through execute or
     * getInverseFileActionID.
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

    private void registerThisZIPFileOperation(Hashtable hashtableFileDetails) throws IOException {
        // Register zip operation with ZIP file operation controller
        final URI uriTargetFile = getTargetRootFileSystemEntry(hashtableFileDetails).getURI();
        final String sRelativePath = hashtableFileDetails.get("relativepath").toString();
        // The entry name is everything after the archive path and its one-character separator.
        final String sEntryName = getEntryNameFromFSRelativePath(sRelativePath);
        final String sOperation = S_FILE_ACTION_ID;

        // A removal needs no source content, so the source archive URI and source entry name are
        // passed as null.
        ZIPFileOperationController.add(uriTargetFile, sEntryName, sOperation, null, null);
    }

    private FileSystemEntry getTargetRootFileSystemEntry(Hashtable hashtableFileDetails) throws IOException {

        // no matter if it is source, backup or installLocation, it is always stored in relative path
        final String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString();

        // In the install case, installLocation is stored as a fileSystemEntry
        final FileSystemEntry fseInstallLocation = (FileSystemEntry) hashtableFileDetails.get("installlocation");
        final String sInstallLocationPath = fseInstallLocation.getURI().getPath();

        // derive the zip file system path
        final int nFSRelativePathStopPosition = getFSRelativePathStopPosition(sRelativeFilePath);
        // Only the archive part of the path is used, because the controller groups queued
        // operations by archive URI rather than by entry.
        final String sZIPFSPath = sRelativeFilePath.substring(0, nFSRelativePathStopPosition);

        FileSystemEntry fse = null;

        // create a filesystem URI based on the install location and the ZIP file system path
        try {
            URI uriTarget = URIUtils.convertPathToDefaultTargetMachineFSURI( new StringBuilder(String.valueOf(sInstallLocationPath)).append("/").append(sZIPFSPath).toString(), getInstallToolkitBridge());
            // This entry refers to the archive file itself, with no relative entry path.
            fse = new FileSystemEntry(uriTarget, getInstallToolkitBridge());
        } catch (URISyntaxException e) {
            Logr.methodExit(className, "execute");
            throw new IOException(e.getMessage());
        }

        return fse;
    }
}
