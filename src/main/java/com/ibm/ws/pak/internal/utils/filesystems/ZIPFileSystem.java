/*
 * Treats a ZIP archive on disk as a file system addressed by URIs: the URI path (with any
 * authority) names the archive, and the fragment names an entry inside it, while a URI with no
 * fragment acts on the archive file itself. Reads go through ZipFile objects cached per archive,
 * and additions go through one cached output stream per archive, which is rebuilt by extracting
 * the archive to a temp directory and re-zipping it before new entries follow. The two caches are
 * kept apart: each read first closes the pending output stream, and each write, move or delete
 * first closes the cached ZipFile. Changes to existing entries (delete, timestamp, permissions,
 * batch operations) write a complete new archive and then move it over the original.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.fileactions.ZIPFileOperation;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridgeException;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Both caches are instance fields, so the ordering between reads and writes described below holds
 * only for calls made through the same instance.
 */
public class ZIPFileSystem extends FileSystem {
    /**
     * performAllZIPOperationsForThisTargetFile
     * 
     * This method will take a set of ZIPFileOperation objects stored in a vector and operate on 
     * the given file until the full set of operations have been completed.
     * 
     * @param uriTargetFile - The URI of the ZIP file to operate on.
     * @param vZIPFileOperations - The ZIPFileOperations to execute on the given ZIP file one at a time.
     */
    public void performAllZIPOperationsForThisTargetFile (URI uriTargetFile, Vector vZIPFileOperations) throws IOException {
        // A null or empty list returns before anything is opened, so the target archive and any
        // pending writes to it stay as they are.
        if (vZIPFileOperations == null || vZIPFileOperations.size() == 0) {
            return;
        }
        
        //
        // Reinitialize this FS first so read operations don't fail, and then 
        // create a temp file next to the input/target file so the operations can
        // be applied to it.
        //
        reinitThisFSForReading (uriTargetFile);
        
        // The target comes from the URI path alone, and the temp file is that path plus ".tmp"
        // (for example /d/a.zip gives /d/a.zip.tmp), so the final move stays within one directory.
        File fTargetFile = new File (uriTargetFile.getPath());
        File fTargetFileTmp = createTempFileForThisFile (fTargetFile);
        
        // The temp archive is written from scratch: first the entries that no operation names,
        // then one entry for each operation that is not a remove.
        ZipOutputStream zipoutputstreamTargetTmp = new ZipOutputStream (new FileOutputStream (fTargetFileTmp));
        // Opening through getZipFileForReading caches this ZipFile under the container File, which
        // is why the file is explicitly closed again below before the move.
        ZipFile zipfileTarget = getZipFileForReading (uriTargetFile);
        
        //
        // Copy all original ZIP file entries to the new ZIP file we're creating that 
        // will be used to replace the original.
        //
        moveAllEntriesFromThisZipFileToAnotherOneUnlessItIsToBeUpdated (zipfileTarget, 
                                                                        zipoutputstreamTargetTmp,
                                                                        vZIPFileOperations);
        
        //
        // Ensure we close the original ZIP file so it can be read once the temp
        // version has completed.
        //
        ensureThisZipFileClosed (fTargetFile);
        
        //
        // Apply each ZIP file operation to the new ZIP file we're creating.
        //
        try {
            // Any failure while applying an operation, including class-loading or XML errors from
            // the source file system, is logged and rethrown as an IOException that carries only
            // the message; the original archive has not been replaced at that point.
            applyZIPFileOperationsToZIPFile (vZIPFileOperations, zipoutputstreamTargetTmp);
        }
        catch (Exception e) {
            Logr.warn (className, "performAllZIPOperationsForThisTargetFile", e.getMessage(), e);
            throw new IOException (e.getMessage());
        }
        
        // The temp stream must be closed so the ZIP central directory is written before the temp
        // file replaces the original.
        zipoutputstreamTargetTmp.flush();
        zipoutputstreamTargetTmp.close();
        // Drops any ZipFile cached under the temp path, so no open handle is left on the file that
        // moveFile is about to rename.
        ensureThisZipFileClosed (fTargetFileTmp);
        
        //
        // Move the new ZIP temp file we created with the ZIP operations over the original 
        // ZIP file.
        //
        moveFile (fTargetFileTmp, fTargetFile);
    }

    /**
     * @see FileSystem#getSize(URI)
     */    
    public long getSize (URI uriPath) throws IOException {
        // With no fragment the whole archive is meant, and its size is its length on disk.
        if (isEntireFSBeingTargetted (uriPath)) {
            return getFileContainerForThisFS (uriPath).length();
        }
        
        //
        // Read the size from the more than likely compressed entry in the ZIP file container.
        //
        Hashtable hashtableThisEntry = getZIPEntryForThisURI (uriPath);
        // getZIPEntryForThisURI just above throws IOException when no entry matches, so only
        // existing entries get this far. The size itself comes from the ZipFile entry, which
        // reports -1 when the archive does not record it.
        ZipInputStream inThis = (ZipInputStream)hashtableThisEntry.get (S_ZIPINPUTSTREAM_OBJECT);
        long nReturn = getZipFileForReading (uriPath).getEntry (getEntryPathForThisURI (uriPath)).getSize();
        
        inThis.close();
        
        return nReturn;
    }

    /**
     * @see FileSystem#setLastModifiedTime(URI, long)
     */    
    public void setLastModifiedTime (URI uriPath, long lTime) throws IOException {
        // For the whole archive only the file's own modification time changes; times of entries
        // inside it are not touched.
        if (isEntireFSBeingTargetted (uriPath)) {
            getFileContainerForThisFS (uriPath).setLastModified (lTime);
        }
        else {
            // A missing entry throws here, before anything is rewritten.
            Hashtable hashtableThisEntry = getZIPEntryForThisURI (uriPath);
            ZipInputStream inThis = (ZipInputStream)hashtableThisEntry.get (S_ZIPINPUTSTREAM_OBJECT);
            // A null extra keeps the entry's existing extra field, so permissions stored by
            // setPermissions survive a timestamp change. The whole archive is rewritten to change
            // this one value.
            rewriteThisEntryInContainer (uriPath, lTime, null);
            inThis.close();
        }
    }
    
    /**
     * @see FileSystem#readEntry(URI)
     */    
    public InputStream readEntry (URI uriPath) throws IOException {
        // The whole archive is returned as raw file bytes, not as decoded entries.
        if (isEntireFSBeingTargetted (uriPath)) {
            return new FileInputStream (getFileContainerForThisFS (uriPath));
        }
        
        ZipFile zipfileThis = getZipFileForReading (uriPath);
        ZipEntry zipEntry = zipfileThis.getEntry (getEntryPathForThisURI (uriPath));
        
        // A missing entry yields null rather than an exception, and writeEntry(URI, boolean)
        // relies on that to fall back to a plain write.
        if(zipEntry == null){
            return null;
        }
        
        // The stream reads from the cached ZipFile, so it stays usable only until a later write,
        // delete or flush on the same archive closes that ZipFile.
        return zipfileThis.getInputStream (zipEntry);
    }
    
    /**
     * @see FileSystem#writeEntry(URI)
     */    
    public OutputStream writeEntry (URI uriPath) throws IOException {
        // Writes to the whole archive truncate the file and bypass both caches.
        if (isEntireFSBeingTargetted (uriPath)) {
            return new FileOutputStream (getFileContainerForThisFS (uriPath));
        }
        
        //
        // Ensure ZIP file container is closed first so we can read/write to it.
        //
        File fileContainer = getFileContainerForThisFS (uriPath);
        // The cached ZipFile must be closed first, because getZIPOutputStreamForAddingNewEntries
        // may truncate and rewrite this same file.
        ensureThisZipFileClosed (fileContainer);
        
        //
        // Put zip entry on ZIP file container and return zip output stream for writing 
        // to that zip entry on the ZIP file container.
        //
        ZipOutputStream zipoutputstreamThis = getZIPOutputStreamForAddingNewEntries (uriPath);
        // The caller writes the entry data into the returned stream. The stream stays cached for
        // the archive, so the data is complete on disk only after a read, flushFileSystemFor or
        // flush closes it. A name already in the archive makes putNextEntry throw a
        // duplicate-entry ZipException, because existing entries were re-added to this stream; the
        // append path avoids this by deleting the entry first.
        zipoutputstreamThis.putNextEntry (new ZipEntry (getEntryPathForThisURI (uriPath)));
        return zipoutputstreamThis;
    }
    
    /**
     * @see FileSystem#writeEntry(URI, boolean)
     */    
    public OutputStream writeEntry (URI uriPath, boolean fAppend) throws IOException {
        // Missing parent directories are created first, so a new archive can be written at a path
        // that does not exist yet.
        if (isEntireFSBeingTargetted (uriPath)) {
            if (! getFileContainerForThisFS (uriPath).exists())
            {
                //need to create the parent directories if not already existing.
                getFileContainerForThisFS (uriPath).getParentFile().mkdirs();
            }
            // fAppend goes straight to FileOutputStream, so append here adds raw bytes to the end
            // of the archive file.
            return new FileOutputStream (getFileContainerForThisFS (uriPath), fAppend);
        }
    
        // Without append the old entry content is never read, and a new entry is started.
        if (! fAppend) {
            return writeEntry (uriPath);
        }
    
        //
        // Ensure ZIP file container is closed first so we can read/write to it.
        //
        File fileContainer = getFileContainerForThisFS (uriPath);
        // Closed before readEntry reopens the archive, so the read sees the file as it is on disk
        // now.
        ensureThisZipFileClosed (fileContainer);
        
        //
        // 1.  Transfer current input stream for given URI to a temporary file.
        // 2.  Delete existing ZIP entry.
        // 3.  Prepare an output stream for writing to the new ZIP entry with the same name.
        // 4.  Append temporary file contents to the output stream for writing to the new ZIP entry.
        //
        InputStream in = null;
        try {
            in = readEntry (uriPath);
        }
        catch (IOException e) {
            // If reading the current content fails, the entry is started empty instead of failing
            // the call.
            return writeEntry (uriPath);
        }
        
        // readEntry returns null for a missing entry, so appending to an entry that does not exist
        // behaves like a plain write.
        if (in == null) {
            return writeEntry (uriPath);
        }
        
        // The old content is copied out to a temp file before deleteEntry rewrites the archive
        // without it; doing these two steps in the other order would lose the data.
        File fileTemp = transferCurrentInputStreamToATempFile (in);
        deleteEntry (uriPath);        
        // The returned stream already holds the old bytes in the new entry, so whatever the caller
        // writes next lands after them. For example, old content "abc" followed by the caller
        // writing "de" gives "abcde".
        OutputStream outReturn = transferContentsOfGivenTemporaryFileToGivenZIPEntry (uriPath, fileTemp);
        
        return outReturn;
    }
    
    /**
     * @see FileSystem#deleteEntry(URI)
     */    
    public void deleteEntry (URI uriPath) throws IOException {
        // The cached ZipFile is closed first, so the delete or the move below can act on the file.
        ensureThisZipFileClosed (getFileContainerForThisFS (uriPath));
        
        if (isEntireFSBeingTargetted (uriPath)) {
            // A failed delete is ignored when the file no longer exists, so deleting an archive
            // that is not there succeeds quietly.
            if (! getFileContainerForThisFS (uriPath).delete()) {
                if (getFileContainerForThisFS (uriPath).exists()) {
                    throw new IOException (S_DELETE_FAILED + uriPath);
                }
            }
            
            return;
        }
        
        //
        // Ensure ZIP file container is no longer residing in cache.
        //
        reinitThisFSForReading (uriPath);
        
        // The archive is rebuilt through the disk: everything is extracted to a temp directory,
        // the one file is deleted, and the rest is zipped again.
        File fileTmpDir = getUnifiedFileIOObject().createTempDir();
        extractThisZIPFileToThisDir (getFileContainerForThisFS (uriPath), fileTmpDir);
        
        File fileDeleteFile = new File (fileTmpDir, getEntryPathForThisURI (uriPath));
        // File.delete fails for an entry that is not present and for a directory entry that still
        // has children, and both cases throw. The fragment "a/b.txt" maps to the file a/b.txt
        // under the temp directory.
        if (! fileDeleteFile.delete()) {
            throw new IOException (S_DELETE_FAILED + uriPath);
        }

        // The new archive is built in the system temp directory, so moveFile may have to fall back
        // to copying when a rename cannot cross file systems.
        File fileTmpZIP = File.createTempFile (S_TEMP_FILE_PREFIX, S_ZIP);
        boolean fZipFileCreated = zipThisDirectoryToThisZIPFile (fileTmpDir, fileTmpZIP);
        
        // The extraction directory is removed before the result is checked, on both branches.
        new FileSystemEntry (fileTmpDir.toURI(), getInstallToolkitBridge()).deleteThisDirectoryRecursively();
        
        // false means no files were left, for example after deleting the only entry. The archive
        // itself is then deleted rather than replaced with an empty one.
        if (fZipFileCreated) {
            ensureThisZipFileClosed (getFileContainerForThisFS (uriPath));
            moveFile (fileTmpZIP, getFileContainerForThisFS (uriPath));
        }
        else {
            // The unused temp archive is only scheduled for deletion when the JVM exits.
            fileTmpZIP.deleteOnExit();
            
            if (! getFileContainerForThisFS (uriPath).delete()) {
                throw new IOException (S_DELETE_FAILED + getFileContainerForThisFS (uriPath).toString());
            }
        }
    }
    
    /**
     * @see FileSystem#deleteEntryOnExit(URI)
     */    
    public void deleteEntryOnExit (URI uriPath) throws IOException {
        // The cached ZipFile is closed even when the call ends in the unsupported-operation
        // exception below.
        ensureThisZipFileClosed (getFileContainerForThisFS (uriPath));
        
        if (isEntireFSBeingTargetted (uriPath)) {
            // Only the archive file as a whole can be scheduled for deletion at exit.
            getFileContainerForThisFS (uriPath).deleteOnExit();
            return;
        }
                
        //
        // Operation cannot be performed for entries found in ZIP files.  Only
        // allowed for the entire ZIP file entity (encapsulation).
        //
        throw new IOException (S_DELETE_ENTRY_ON_EXIT_NOT_SUPPORTED);
    }

    /**
     * @see FileSystem#setPermissions(URI, int)
     */    
    public void setPermissions (URI uriPath, int nPermissions) throws IOException {
        //
        // Store the permissions as a string representation of the integer value in the
        // ZipEntry extra data field.
        //
        if (isEntireFSBeingTargetted (uriPath)) {
            // For the whole archive the permissions are those of the archive file on the host file
            // system.
            setParentFSPermissions (uriPath, nPermissions);
        }
        else {
            Hashtable hashtableThisEntry = getZIPEntryForThisURI (uriPath);
            ZipEntry zipentryThis = (ZipEntry)hashtableThisEntry.get (S_ZIPENTRY_OBJECT);
            ZipInputStream inThis = (ZipInputStream)hashtableThisEntry.get (S_ZIPINPUTSTREAM_OBJECT);
            // The permission is stored as its decimal text in UTF-8 in the entry's extra field, so
            // 755 becomes the three bytes of "755". Any extra data the entry had before is
            // replaced. The entry's time is passed back unchanged, so only the extra field
            // changes.
            rewriteThisEntryInContainer (uriPath, zipentryThis.getTime(), Integer.toString (nPermissions).getBytes (S_UTF_8));
            inThis.close();
        }
    }
    
    /**
     * @see FileSystem#getPermissions(URI)
     */    
    public int getPermissions (URI uriPath) throws IOException {
        //
        // Read the permissions as a string representation of the integer value from the
        // ZipEntry extra data field.
        //
        if (isEntireFSBeingTargetted (uriPath)) {
            return getParentFSPermissions (uriPath);
        }
        
        Hashtable hashtableThisEntry = getZIPEntryForThisURI (uriPath);
        ZipEntry zipentryThis = (ZipEntry)hashtableThisEntry.get (S_ZIPENTRY_OBJECT);
        ZipInputStream inThis = (ZipInputStream)hashtableThisEntry.get (S_ZIPINPUTSTREAM_OBJECT);
        // An entry that was never given permissions has no extra field, and this is reported as an
        // IOException rather than a default value.
        if (zipentryThis.getExtra() == null) {
            inThis.close();
            throw new IOException (S_NO_PERMISSIONS_STORED + uriPath.toString());
        }
        // The bytes are decoded as UTF-8 text. Extra data written by other ZIP tools will usually
        // not parse as a number and ends in the NumberFormatException branch below.
        String sPermissions = new String (zipentryThis.getExtra(), S_UTF_8);
        inThis.close();
        
        try {
            // The text is parsed as a decimal number, so "755" gives the int 755, not the octal
            // value.
            return Integer.parseInt (sPermissions);
        }
        catch (NumberFormatException e) {
            Logr.warn (className, "getPermissions", e.getMessage(), e);
            throw new IOException (e.getMessage());
        }
    }
    
    /**
     * @see FileSystem#createSymbolicLink(URI, String)
     */    
    public void createSymbolicLink (URI uriSymbolicLinkPath, String sPathToLinkTo) throws IOException {
        //
        // Operation cannot be performed for entries found in ZIP files.  Only
        // allowed for the entire ZIP file entity (encapsulation) and if it's a
        // compatible file system.
        //
        if (isEntireFSBeingTargetted (uriSymbolicLinkPath)) {
            // Only URIs for the whole archive reach the link code, and createFSSymbolicLink
            // further requires the "file" scheme.
            createFSSymbolicLink (uriSymbolicLinkPath, sPathToLinkTo);
            return;
        }
                
        throw new IOException (S_OPERATION_NOT_SUPPORTED);
    }
    
    /**
     * @see FileSystem#getLastModified(URI)
     */    
    public long getLastModified (URI uriPath) throws IOException {
        if (isEntireFSBeingTargetted (uriPath)) {
            // The modification time of the archive file itself.
            return getFileContainerForThisFS (uriPath).lastModified();
        }
        
        Hashtable hashtableThisEntry = getZIPEntryForThisURI (uriPath);
        ZipEntry zipentryThis = (ZipEntry)hashtableThisEntry.get (S_ZIPENTRY_OBJECT);
        ZipInputStream inThis = (ZipInputStream)hashtableThisEntry.get (S_ZIPINPUTSTREAM_OBJECT);
        // The time read from the entry's local header by the sequential scan.
        long lLastModified = zipentryThis.getTime();
        inThis.close();
        return lLastModified;
    }
    
    /**
     * @see FileSystem#getFSURI(URI, String)
     */        
    public URI getFSURI (URI uriParent, String sEntryPath) throws URISyntaxException {
        String sPathReturn = null;

        // The child path is joined with exactly one slash. A parent fragment of "dir" or "dir/"
        // with child "x.txt" gives "dir/x.txt" in both cases, and with no fragment the child path
        // is used as it is.
        if (getEntryPathForThisURI (uriParent) != null) {
            String sExistingPath = getEntryPathForThisURI (uriParent);
            if (sExistingPath.endsWith ("/")) {
                sPathReturn = sExistingPath + sEntryPath;
            }
            else {
                sPathReturn = sExistingPath + "/" + sEntryPath;
            }
        }
        else {
            sPathReturn = sEntryPath;
        }
        
        // The result keeps the parent's scheme, authority, path and query, and carries the joined
        // path as its fragment.
        URI uriFS = getFSURIForThisEntry (uriParent);
        return getURIGivenFSURIAndEntryPath (uriFS, sPathReturn);
    }
    
    /**
     * @see FileSystem#exists(URI)
     */    
    public boolean exists (URI uriPath) {
        try {
            // The archive file is checked before any ZipFile is opened, so a missing archive
            // returns false without raising an exception.
            File fContainer = getFileContainerForThisFS (uriPath);
            
            if (! fContainer.exists()) {
                return false;
            }
            
            // A URI with no fragment counts as existing as soon as the archive file exists,
            // without checking that it is a valid ZIP.
            if (isEntireFSBeingTargetted (uriPath)) {
                return true;
            }
            
            // Taken before opening, so that a ZipFile opened only for this check can be closed
            // again on the paths below that close it.
            boolean fNeedCloseZipFile = ! hasThisZipFileContainerBeenCached (uriPath);
            // Opening first closes any pending output stream for this archive, so entries that
            // were just written are visible.
            ZipFile zipfileThis = getZipFileForReading (uriPath);
            
            if (zipfileThis == null) {
                return false;
            }
            
            String sEntryPath = getEntryPathForThisURI (uriPath);
            
            if (sEntryPath == null) {
                return false;
            }
            
            ZipEntry zipEntry = zipfileThis.getEntry (sEntryPath);
            
            if (zipEntry == null) {
                return false;
            }
            
            // Opening the entry's data is part of the check; a corrupt entry that raises
            // ZipException also yields false.
            InputStream inputstreamThis = zipfileThis.getInputStream (zipEntry);
            if(inputstreamThis == null){
                if (fNeedCloseZipFile) {
                    ensureThisZipFileClosed (fContainer);
                }
                
                return false;
            }
            
            inputstreamThis.close();
            
            if (fNeedCloseZipFile) {
                ensureThisZipFileClosed (fContainer);
            }
            
            return true;
        }
        catch (ZipException e) {
            // Every I/O failure, including an archive that is not a valid ZIP, is reported as not
            // existing.
            return false;
        }
        catch (IOException e) {
            return false;
        }
    }
    
    /**
     * @see FileSystem#isDirectory(URI)
     */    
    public boolean isDirectory (URI uriPath) {
        // Decided only by a trailing slash on the whole URI text, so "zip:/d/a.zip#lib/" is a
        // directory and "zip:/d/a.zip#lib" is not. Nothing is read from disk.
        return uriPath.toString().endsWith ("/");
    }
    
    /**
     * @see FileSystem#mkdirs(URI)
     */    
    public void mkdirs (URI uriPath) throws IOException{
        // Directory creation goes through the same cached output stream as writeEntry, so an
        // archive that does not exist yet is created as a side effect.
        ZipOutputStream zipoutputstreamThis = getZIPOutputStreamForAddingNewEntries (uriPath);
        String sZIPEntryPath = getEntryPathForThisURI (uriPath);
        
        //
        // Ensure entry path ends with '/'.
        //
        if (! sZIPEntryPath.substring (sZIPEntryPath.length() - 1).equals ("/")) {
            // For example "lib" becomes "lib/", the form ZipEntry.isDirectory recognises.
            sZIPEntryPath = sZIPEntryPath + "/";
        }
        
        // A directory name already present in the archive fails with a duplicate-entry
        // ZipException, because existing entries were already re-added to this stream.
        zipoutputstreamThis.putNextEntry (new ZipEntry (sZIPEntryPath));
        // close is called on the cached stream returned above, the same object that later writes
        // to this archive reuse.
        zipoutputstreamThis.close();
    }
    
    /**
     * Return parent for the given path.
     * If the URI given is of the entire zip/jar file, the given URI is returned.
     * If the URI given is an entry in the zip/jar, the parent will be
     * the zip/jar entry's parent entry.
     * 
     * @param uriPath URI 
     * 
     * @return URI parent's URI
     */
    public URI getParent (URI uriPath) throws IOException {
        if (getEntryPathForThisURI (uriPath) != null) {
            String sPathThis = getEntryPathForThisURI (uriPath);
            
            try {
                String sParentPath = null;
                // Everything after the last slash is dropped: "a/b/c.txt" gives "a/b/", and a name
                // with no slash, such as "c.txt", gives "/". The trailing slash is not removed
                // first, so "a/b/" gives "a/b/" itself.
                if ( sPathThis.indexOf("/") != -1 ){
                    sParentPath = sPathThis.substring(0, sPathThis.lastIndexOf("/") )+"/";
                }
                else {
                    sParentPath = "/"; 
                }
                return getURIGivenFSURIAndEntryPath (getFSURIForThisEntry (uriPath), sParentPath);
            }
            catch (URISyntaxException e) {
                Logr.warn (className, "copyThisEntryInThisSourceToThisZipFileWithThisName", e.getMessage(), e);
                throw new IOException (e.getMessage());
            }
        }
        else {
            // With no fragment there is no parent inside the archive, so the URI is returned
            // unchanged.
            return uriPath;
        }
    }
    
    /**
     * Return Parent directory or the file system root directory for the given path.
     * If the URI given is of the entire zip/jar file, the given URI is returned.
     * If the URI given is an entry in the zip/jar, the parent will be
     * the zip/jar entry's parent entry.
     * 
     * @param uriPath URI
     * 
     * @return URI parent's URI
     */
    public URI getParentDirOrFSRoot (URI uriPath) throws IOException {
        if (getEntryPathForThisURI (uriPath) != null) {
            String sPathThis = getEntryPathForThisURI (uriPath);
            
            //remove last slash from path if exists
            if(sPathThis.endsWith("/"))
            {
                // Stripping one trailing slash first lets a directory entry move up a level:
                // "a/b/" becomes "a/b" and then gives "a/".
                sPathThis = sPathThis.substring(0,sPathThis.length() - "/".length());
            }
            
            try {
                String sParentPath = null;
                if ( sPathThis.indexOf("/") != -1 ){
                    sParentPath = sPathThis.substring(0, sPathThis.lastIndexOf("/") )+"/";
                    // The parent keeps the archive part of the URI and uses the shortened path,
                    // which ends in a slash, as its fragment.
                    return getURIGivenFSURIAndEntryPath (getFSURIForThisEntry (uriPath), sParentPath);
                }
                else {
                    //return root level of this file system (ie: zip://some_zip_file#)
                    return new URI( uriPath.getScheme(), uriPath.getAuthority(), uriPath.getPath(),
                                    uriPath.getQuery(), null );
                }
            }
            catch (URISyntaxException e) {
                Logr.warn (className, "getParent", e.getMessage(), e);
                throw new IOException (e.getMessage());
            }
        }
        else {
            return uriPath;
        }
    }
    
    /**
     * @see FileSystem#getEntryName(URI)
     */
    public String getEntryName (URI uriPath) {
        if (getEntryPathForThisURI (uriPath) != null) {
            String sPathThis = getEntryPathForThisURI (uriPath);
            if ( sPathThis.indexOf("/") != -1 ){
                // For example "a/b/c.txt" gives "c.txt" and "a/b/" gives "b".
                String sPathTrimmed = sPathThis.endsWith("/") ? sPathThis.substring(0, sPathThis.length() - 1) : sPathThis;
                String sEntryName = sPathTrimmed.substring(sPathTrimmed.lastIndexOf("/") + 1);
                return sEntryName;
            }
            else {
                // A name with no slash at all is returned as it is.
                return sPathThis; 
            }
        }
        // With no fragment the archive file's own name is returned, for example "a.zip".
        return getFileContainerForThisFS (uriPath).getName();
    }
    
    /**
     * @see FileSystem#getCanonicalPath(URI)
     */    
    public String getCanonicalPath (URI uriPath) throws IOException {
        // These path methods use only the URI path and ignore authority and fragment, whereas
        // getFileContainerForThisFS puts any authority in front of the path.
        return new File (uriPath.getPath()).getCanonicalPath();
    }
    
    /**
     * @see FileSystem#getAbsolutePath(URI)
     */    
    public String getAbsolutePath (URI uriPath) {
        return new File (uriPath.getPath()).getAbsolutePath();
    }
    
    /**
     * @see FileSystem#getAbsolutePathWithFlagment(URI)
     */    
    public String getAbsolutePathWithFlagment (URI uriPath) {
        String sReturn = getAbsolutePath (uriPath);
        
        String sFragment = uriPath.getFragment();
        // An absent or empty fragment gives the plain absolute path. Otherwise path "/d/a.zip"
        // with fragment "lib/x" gives "/d/a.zip#lib/x", with exactly one "#".
        if (sFragment == null || sFragment.equals (S_EMPTY)) {
            return sReturn;
        }
        
        if (! sReturn.endsWith ("#")) {
            sReturn += "#";
        }
        
        sReturn += sFragment;
        
        return sReturn;
    }
    
    /**
     * @see FileSystem#renameTo(URI, URI)
     */    
    public void renameTo (URI uriPath, URI uriPathTo) throws IOException {
        // The move is a copy followed by a delete, so a failure in deleteEntry leaves both the
        // source and the copy in place.
        copyTo (uriPath, uriPathTo);
        deleteEntry (uriPath);
    }
    
    /**
     * @see FileSystem#getDirectoryEntries(URI)
     */    
    public URI[] getDirectoryEntries (URI uriPath) {
        // Without the flag, every descendant at any depth is listed, not only direct children.
        return getDirectoryEntries (uriPath, false);
    }
    
    public URI[] getDirectoryEntries (URI uriPath, boolean fDirectChildrenOnly) {
        try {
            // Opening through getZipFileForReading leaves this ZipFile cached after the method
            // returns.
            ZipFile zipfileThis = getZipFileForReading (uriPath);
            Enumeration enumerationZipEntries = zipfileThis.entries();
            String sPathThis = getEntryPathForThisURI (uriPath);
            
            // The entry path is normalised to a leading and a trailing slash, so no fragment
            // becomes "/" and "lib" becomes "/lib/", to match the entry names normalised below.
            if (sPathThis == null) {
                sPathThis = "";
            }
            
            if (! sPathThis.endsWith ("/")) {
                sPathThis += "/";
            }
            
            if (! sPathThis.startsWith ("/")) {
                sPathThis = "/" + sPathThis;
            }
            
            Vector vuris = new Vector();
            
            while (enumerationZipEntries.hasMoreElements()) {
                ZipEntry zipentryThis = (ZipEntry)enumerationZipEntries.nextElement();
                String sPathThisEntry = zipentryThis.getName();
                
                // ZIP entry names normally have no leading slash; adding one makes them
                // comparable, so "lib/x.jar" becomes "/lib/x.jar".
                if (! sPathThisEntry.startsWith ("/")){
                    sPathThisEntry = "/" + sPathThisEntry;
                }
                
                // The directory's own entry is left out, and with the root "/" every other entry
                // in the archive matches.
                if (sPathThisEntry.startsWith (sPathThis) && ! sPathThisEntry.equals (sPathThis)){
                    if (! fDirectChildrenOnly || isDirectChildren (sPathThis, sPathThisEntry)) {
                        // Each result keeps the archive part of the URI and carries the
                        // slash-prefixed entry name as its fragment; getEntryPathForThisURI strips
                        // that slash again when the fragment is read.
                        vuris.add (new URI (uriPath.getScheme(), uriPath.getAuthority(), uriPath.getPath(), null, sPathThisEntry));
                    }
                }
            }
            
            URI[] auris = new URI[vuris.size()];
            for (int i = 0; i < vuris.size(); i++) {
                auris[i] = (URI)vuris.elementAt (i);
            }
            
            // Entries appear in the order the ZipFile enumerates them.
            return auris;
        }
        catch (ZipException e) {
            //
            // Return a zero length URI array.
            //
            return new URI[0];
        }
        catch (IOException e) {
            //
            // Return a zero length URI array.
            //
            return new URI[0];
        }
        catch (URISyntaxException e) {
            //
            // Return a zero length URI array.
            //
            return new URI[0];
        }
    }

    /* 
     * Only return names directly under the given directory in the input parameter.
     */
    public URI[] getEntriesDirectlyUnderThisDir(URI uriPath) {
        return getDirectoryEntries(uriPath, true);
    }

    /**
     * @see FileSystem#getSymbolicLinkTarget(URI)
     */    
    public String getSymbolicLinkTarget (URI uriPath) throws IOException {
        //
        // Operation not supported for ZIP file systems.
        //
        throw new IOException (S_OPERATION_NOT_SUPPORTED);
    }
    
    /**
     * @see FileSystem#flushFileSystemFor(URI)
     */    
    public void flushFileSystemFor (URI uriPath) throws IOException {
        // Only the pending output stream is closed; cached ZipFile objects stay open.
        reinitThisFSForReading (uriPath);
    }
    
    /**
     * @see FileSystem#setHidden(URI)
     */    
    public void setHidden (URI uriPath) {
        // Only URIs for the whole archive on Windows are affected; anywhere else this does
        // nothing. attrib runs asynchronously, so the attribute may not be set yet when this
        // returns, and its result is not checked.
        if (isEntireFSBeingTargetted (uriPath) && PlatformConstants.isCurrentPlatformWindows()) {
            String sPath = getFileContainerForThisFS (uriPath).getAbsolutePath();
            String[] asCommandArguments = {S_ATTRIB_COMMAND, S_ATTR_HIDDEN, sPath};
            ExecEngine eeThis = new ExecEngine();
            eeThis.executeIncomingArgumentsAsync (asCommandArguments);
        }
    }
    
    /**
     * @see FileSystem#copyThisEntryInThisSourceToThisZipFileWithThisName(URI, String, ZipOutputStream, String)
     */    
    public void copyThisEntryInThisSourceToThisZipFileWithThisName (URI uriSourceFile, String sSourceEntryName,
                                                                    ZipOutputStream zopTo, String sTargetEntryName) 
        throws IOException 
    {
        try {
            // Only the name matters here, since ZipFile finds the data by entry name. The copy
            // does not keep the timestamp, so the target entry gets no copied time, comment or
            // extra.
            ZipFile zipfileSource = getZipFileForReading (uriSourceFile);
            ZipEntry zipentrySource = new ZipEntry (sSourceEntryName);
            copyZipEntry (zipfileSource, zipentrySource, zopTo, sTargetEntryName);
        }
        catch (Exception e) {
            // Every failure, including a source entry that does not exist, is logged and rethrown
            // as an IOException that carries only the message.
            Logr.warn (className, "copyThisEntryInThisSourceToThisZipFileWithThisName", e.getMessage(), e);
            throw new IOException (e.getMessage());
        }
    }

    /**
     * @see FileSystem#getSupportedScheme()
     */    
    protected String getSupportedScheme () {
        return S_ZIP_FS_SCHEME;
    }
    
    /**
     * @see FileSystem#flush()
     */    
    protected void flush() throws IOException {
        // Both caches are emptied, so afterwards every read reopens its archive and every write
        // rebuilds its output stream from disk.
        closeAllCachedZIPOutputStreams();
        closeAllCachedZipFiles();
    }
    
    protected boolean isDirectChildren( String sParentEntry, String sChildEntry )
    {
        // One leading and one trailing slash are stripped from both paths. The child must then
        // start with the parent and leave exactly one non-blank segment: parent "/a/" with child
        // "/a/b/" leaves "b" and is true, while "/a/b/c" leaves "b/c" and is false. The root "/"
        // becomes empty and accepts any single-segment name, such as "x.txt".
        if(sParentEntry.startsWith("/"))
            sParentEntry = sParentEntry.substring(1);
        if(sParentEntry.endsWith("/"))
            sParentEntry = sParentEntry.substring(0,sParentEntry.length()-1);
        if(sChildEntry.startsWith("/"))
            sChildEntry = sChildEntry.substring(1);
        if(sChildEntry.endsWith("/"))
            sChildEntry = sChildEntry.substring(0,sChildEntry.length()-1);
        if(!sChildEntry.startsWith(sParentEntry))
            return false;
        
        String sTail = sChildEntry.substring(sParentEntry.length());
        if(sTail.startsWith("/"))
            sTail = sTail.substring(1);
        if(sTail.endsWith("/"))
            sTail = sTail.substring(0,sTail.length()-1);
        if(sTail != null && ! sTail.trim().equals("") && sTail.indexOf("/") < 0){
            return true;
        }
        return false;
    }

    private void moveFile (File fileToMove, File fileToMoveTo) throws IOException {
        // The destination is deleted first, because File.renameTo can fail when the target exists.
        if (fileToMoveTo.exists()) {
            if (! fileToMoveTo.delete()) {
                throw new IOException (S_DELETE_FAILED + fileToMoveTo.toString());
            }
        }
    
        // If the rename still fails, for example across file systems, the bytes are copied and the
        // source deleted; a failed source delete is ignored.
        if (! fileToMove.renameTo (fileToMoveTo)) {
            copyDiskFiles (fileToMove, fileToMoveTo);
            fileToMove.delete();
        }
    }
    
    private void copyDiskFiles (File fileSource, File fileDestination) throws IOException {
        //
        // Transfer input stream to output stream.
        //
        FileInputStream in = new FileInputStream (fileSource);
        FileOutputStream out = new FileOutputStream (fileDestination);
        // Copies the whole file in one pass, then closes both streams.
        transferInputStreamToOutputStreamCompletely (in, out);
        in.close();
        out.close();
    }
    
    //
    // When opening the zip file for reading, close the UnclosableZIPOutputStream so the addition is
    // flushed before the read is attempted.
    //
    private ZipFile getZipFileForReading (URI uriPath) throws ZipException, IOException {
        // Closing the pending output stream first is what makes entries that were just written
        // visible to the ZipFile opened below.
        reinitThisFSForReading (uriPath);
        File fileContainer = getFileContainerForThisFS (uriPath);
        // The cache is keyed by the container File, so URIs that differ only in their fragment
        // share one ZipFile.
        ZipFile zipfileContainer = (ZipFile)m_hashtableZipFilesCached.get (fileContainer);
         
        if (zipfileContainer == null) {
            // A file that is not a valid ZIP throws ZipException here, and nothing is cached.
            zipfileContainer = new ZipFile (fileContainer);
            m_hashtableZipFilesCached.put (fileContainer, zipfileContainer);
        }
            
        return zipfileContainer;
    }
    
    private boolean hasThisZipFileContainerBeenCached (URI uriPath) throws IOException {
        File fileContainer = getFileContainerForThisFS (uriPath);
        
        // Tells whether a ZipFile is already cached for the archive, without opening one.
        if (m_hashtableZipFilesCached.get (fileContainer) != null) {
            return true;
        }
        
        return false;
    }
    
    private void ensureThisZipFileClosed (File file) throws IOException {
        // Closing and removing go together: a closed ZipFile left in the cache would be handed out
        // again by getZipFileForReading and fail when used. A file with no cached ZipFile is
        // ignored.
        ZipFile zipfileContainer = (ZipFile)m_hashtableZipFilesCached.get (file);
        
        if (zipfileContainer != null) {
            zipfileContainer.close();
            m_hashtableZipFilesCached.remove (file);
        }
    }
    
    private void closeAllCachedZipFiles() throws IOException {
        // Tolerates a cache that is null.
        if (m_hashtableZipFilesCached == null) {
            return;
        }
        
        Enumeration enu = m_hashtableZipFilesCached.elements();
        
        while (enu.hasMoreElements()) {
            ZipFile zipfileThis = (ZipFile)enu.nextElement();
            zipfileThis.close();
        }
        
        // The cache is cleared only after every ZipFile in it has been closed.
        m_hashtableZipFilesCached.clear();
    }
    
    private ZipOutputStream getZIPOutputStreamForAddingNewEntries (URI uriPath) throws IOException, FileNotFoundException {
        // Parent directories are created so a new archive can be written at a path that does not
        // exist yet.
        if (! getFileContainerForThisFS (uriPath).getParentFile().exists()) {
            getFileContainerForThisFS (uriPath).getParentFile().mkdirs();
        }
        
        ZipOutputStream zipoutputstream = getCachedZIPOutputStream (getFileContainerForThisFS (uriPath));
        
        // The rebuild runs only when no stream is cached for this archive; later writes reuse the
        // cached stream.
        if (zipoutputstream == null) {
            File fileTmpDir = getUnifiedFileIOObject().createTempDir();
            // Order matters here: the existing archive is extracted before the FileOutputStream on
            // the next line, with append false, truncates it. A missing archive simply starts
            // empty.
            extractThisZIPFileToThisDirIfItExists (getFileContainerForThisFS (uriPath), fileTmpDir);
            OutputStream outputstreamZIPFile = new FileOutputStream (getFileContainerForThisFS (uriPath), false);
            zipoutputstream = new UnclosableZIPOutputStream (outputstreamZIPFile, getFileContainerForThisFS (uriPath));
            m_vuziposCached.add (zipoutputstream);
            // The old entries are re-zipped into the new stream before it is returned, so the
            // caller's new entries follow them in the rebuilt archive.
            zipThisDirectoryToThisZIPFile (fileTmpDir, zipoutputstream);
            // The temp copy is removed once its contents are in the stream.
            new FileSystemEntry (fileTmpDir.toURI(), getInstallToolkitBridge()).deleteThisDirectoryRecursively();
        }
        
        return zipoutputstream;
    }
    
    private void reinitThisFSForReading (URI uriPath) throws IOException {
        // Called before any read, so entries still held in the cached output stream are written
        // out. The stream is dropped from the cache, so the next write rebuilds it from the
        // archive on disk.
        UnclosableZIPOutputStream uzosThis = getCachedZIPOutputStream (getFileContainerForThisFS (uriPath));
        
        if (uzosThis != null) {
            uzosThis.closeWrappedStream();
            m_vuziposCached.remove (uzosThis);
        }
    }

    private UnclosableZIPOutputStream getCachedZIPOutputStream (File fileFSContainer) {
        // A linear scan that matches on File equality of the container path and returns the first
        // match, so there is at most one usable stream per archive.
        for (int i = 0; i < m_vuziposCached.size(); i++) {
            UnclosableZIPOutputStream uziposThis = (UnclosableZIPOutputStream)m_vuziposCached.elementAt (i);
            
            if (uziposThis.getParentZIPFile().equals (fileFSContainer)) {
                return uziposThis;
            }
        }
        
        return null;
    }

    private void closeAllCachedZIPOutputStreams() throws IOException {
        for (int i = 0; i < m_vuziposCached.size(); i++) {
            UnclosableZIPOutputStream uziposThis = (UnclosableZIPOutputStream)m_vuziposCached.elementAt (i);
            // Each pending stream is closed through closeWrappedStream before the list is cleared.
            uziposThis.closeWrappedStream();
        }
        
        m_vuziposCached.removeAllElements();
    }

    private boolean zipThisDirectoryToThisZIPFile (File fileDirToZip, File fileZIP) throws IOException, FileNotFoundException {
        ZipOutputStream out = new ZipOutputStream (new BufferedOutputStream (new FileOutputStream (fileZIP)));
        // Returns true when at least one file or directory was zipped. On false the stream is
        // flushed but not closed, and deleteEntry then uses the archive deletion branch instead of
        // this file.
        if (zipThisDirectoryToThisZIPFile (fileDirToZip, out)) {
            out.close();
            return true;
        }
        else {
            out.flush();
            return false;
        }
    }
    
    private boolean zipThisDirectoryToThisZIPFile (File fileDirToZip, ZipOutputStream out) throws IOException, FileNotFoundException {
        // Each file and directory in the recursive listing becomes one entry, named relative to
        // the root directory.
        Vector vfileFilesToZip = getUnifiedFileIOObject().getFilesInDirectoryRecursive (fileDirToZip);
        
        for (int i = 0; i < vfileFilesToZip.size(); i++) {
            File fileToZipThis = (File)vfileFilesToZip.elementAt (i);
            String sThisEntryName = getNormalizedRelativeNameZipEntryName (fileToZipThis, fileDirToZip);
            ZipEntry zipentryThis = new ZipEntry (sThisEntryName);
            // putNextEntry finishes the previous entry before starting this one, and directories
            // get an entry with no data.
            out.putNextEntry (zipentryThis);
            
            //
            // Transfer input stream to output stream.
            //
            if (! fileToZipThis.isDirectory()) {
                FileInputStream in = new FileInputStream (fileToZipThis);
                transferInputStreamToOutputStreamCompletely (in, out);
                in.close();
            }
        }
        
        // An empty directory tree counts as nothing zipped.
        if (vfileFilesToZip.size() > 0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    private String getNormalizedRelativeNameZipEntryName (File fileToZip, File fileDirBeingZipped) {
        // The root's absolute path is cut off the front, backslashes become slashes, the leading
        // slash is removed, and directories get a trailing slash. With root /tmp/x, /tmp/x/a/b.txt
        // becomes "a/b.txt" and /tmp/x/a becomes "a/".
        String sEntryName = fileToZip.getAbsolutePath().substring (fileDirBeingZipped.getAbsolutePath().toString().length());
    
        if (sEntryName.indexOf ('\\') >= 0) {
            sEntryName = sEntryName.replace ('\\', '/');
        }
    
        if (sEntryName.startsWith ("/")) {
            sEntryName = sEntryName.substring (1, sEntryName.length());
        }
        
        if (fileToZip.isDirectory()) {
            if (! sEntryName.substring (sEntryName.length() - 1).equals ("/")) {
                sEntryName += "/";
            }
        }
        else {        
            if (sEntryName.endsWith ("/")) {
                 sEntryName = sEntryName.substring (0, sEntryName.length() - 1);
            }
        }
        
        return sEntryName;
    }

    private void extractThisZIPFileToThisDirIfItExists (File fileZIP, File fileDirToExtractTo) throws ZipException, IOException, FileNotFoundException {
        // A missing archive extracts nothing, which lets a first write create a new archive.
        if (fileZIP.exists()) {
            extractThisZIPFileToThisDir (fileZIP, fileDirToExtractTo);
        }
    }
    
    private void extractThisZIPFileToThisDir (File fileZIP, File fileDirToExtractTo) throws ZipException, IOException, FileNotFoundException {
        // Opens its own ZipFile, separate from the cache, and closes it after the last entry.
        ZipFile zipfile = new ZipFile (fileZIP);
        Enumeration enumeationZIPEntries = zipfile.entries();
        
        while (enumeationZIPEntries.hasMoreElements()) {
            ZipEntry zipentryThis = (ZipEntry)enumeationZIPEntries.nextElement();
            String sFileNameThis = zipentryThis.getName();
    
            if (zipentryThis.isDirectory()) {
                // Every entry path is checked by getFileInsideThisDir before anything is created
                // or written.
                getFileInsideThisDir (fileDirToExtractTo, sFileNameThis).mkdirs();
            }
            else {
                File fileThis = getFileInsideThisDir (fileDirToExtractTo, sFileNameThis);
                // Parent directories are created for file entries too, because an archive does not
                // have to list directory entries before the files inside them.
                fileThis.getParentFile().mkdirs();
                InputStream in = zipfile.getInputStream (zipentryThis);
                OutputStream out = new FileOutputStream (fileThis);
                transferInputStreamToOutputStreamCompletely (in, out);
                in.close();
                out.close();
            }
        }
        
        zipfile.close();
    }
    
    private static File getFileInsideThisDir (File fileDir, String sEntryName) throws IOException {
        File fileThis = new File (fileDir, sEntryName);
        // Canonical paths resolve "..", "." and symbolic links before the check. With dir /tmp/x,
        // entry "a/b" gives /tmp/x/a/b and passes, while "../y" gives /tmp/y and throws
        // ZipException.
        String sDirPath = fileDir.getCanonicalPath();
        // The separator is appended so that a sibling such as /tmp/xy is not taken to be inside
        // /tmp/x; the directory itself also passes.
        String sDirPrefix = sDirPath.endsWith (File.separator) ? sDirPath : sDirPath + File.separator;
        String sThisPath = fileThis.getCanonicalPath();
        
        if (! sThisPath.equals (sDirPath) && ! sThisPath.startsWith (sDirPrefix)) {
            throw new ZipException (S_ENTRY_OUTSIDE_DIR + sEntryName);
        }
        
        return fileThis;
    }
    
    private OutputStream transferContentsOfGivenTemporaryFileToGivenZIPEntry (URI uriPath, File fileTemp) throws IOException, FileNotFoundException {
        // writeEntry starts the new entry, the old content is copied in, and the stream is
        // returned still open on that entry so the caller can append more.
        OutputStream outReturn = writeEntry (uriPath);
        InputStream inTemp = new FileInputStream (fileTemp);
        transferInputStreamToOutputStreamCompletely (inTemp, outReturn);
        inTemp.close();
        // The temp copy is no longer needed once its bytes are in the entry.
        fileTemp.delete();
        return outReturn;
    }
    
    private File transferCurrentInputStreamToATempFile (InputStream in) throws IOException, FileNotFoundException {
        // A null suffix makes createTempFile use ".tmp". Both streams are closed below, including
        // the caller's input stream.
        File fileTemp = File.createTempFile (S_TEMP_FILE_PREFIX, null);
        OutputStream out = new FileOutputStream (fileTemp);
        transferInputStreamToOutputStreamCompletely (in, out);
        out.close();
        in.close();
        return fileTemp;
    }
    
    private static String getEntryPathForThisURI (URI uriPath) {
        // A null fragment gives null, which marks a URI as meaning the whole archive.
        if (uriPath.getFragment() == null) {
            return null;
        }
        
        if (uriPath.getFragment().startsWith ("/")) {
            // A leading slash is dropped, so "/lib/x.jar" becomes "lib/x.jar", matching the way
            // ZIP entry names are stored.
            return uriPath.getFragment().substring (1);
        }
        
        return uriPath.getFragment();
    }
    
    private static URI getURIGivenFSURIAndEntryPath (URI uriFS, String sEntryPath) throws URISyntaxException {
        // Puts the entry path into the fragment of a URI that otherwise matches the file-system
        // URI.
        return new URI (uriFS.getScheme(), uriFS.getAuthority(), uriFS.getPath(), uriFS.getQuery(), sEntryPath);
    }
    
    private static boolean isEntireFSBeingTargetted (URI uriPath) {
        // True exactly when the URI has no fragment.
        if (getEntryPathForThisURI (uriPath) == null){
            return true;
        }
        
        return false;
    }
    
    private static File getFileContainerForThisFS (URI uriPath) {
        String sContainerPath = null;
        
        // With an authority the authority and path are joined, so authority "share" and path
        // "/d/a.zip" give "share/d/a.zip"; without one the path alone is used. The fragment never
        // affects which archive is meant.
        if (uriPath.getAuthority() != null) {
            sContainerPath = uriPath.getAuthority() + uriPath.getPath();
        }
        else {
            sContainerPath = uriPath.getPath();
        }
        
        return new File (sContainerPath);
    }
    
    private static URI getFSURIForThisEntry (URI uriEntry) throws URISyntaxException {
        // Removes the fragment, leaving a URI for the archive itself.
        return new URI (uriEntry.getScheme(), uriEntry.getAuthority(), uriEntry.getPath(), uriEntry.getQuery(), null);
    }
    
    private Hashtable getZIPEntryForThisURI (URI uriPath) throws IOException {
        Hashtable hashtableReturn = getZIPEntryForThisURIReturnNullIfNotFound (uriPath);
        
        // Turns a missing entry into an IOException that names the URI.
        if (hashtableReturn == null) {
            throw new IOException (S_FILE_NOT_FOUND + uriPath.toString());
        }
        
        return hashtableReturn;
    }
    
    private Hashtable getZIPEntryForThisURIReturnNullIfNotFound (URI uriPath) throws IOException {
        // A URI for the whole archive never matches an entry.
        if (isEntireFSBeingTargetted (uriPath)) {
            return null;
        }
        
        // Pending writes are closed first, so the scan below reads the archive as it is on disk.
        reinitThisFSForReading (uriPath);
        ZipInputStream in = new ZipInputStream (new FileInputStream (getFileContainerForThisFS (uriPath)));
            
        try {
            // A sequential scan over local headers that compares each entry name exactly, case
            // included, with the fragment path. The loop stops at the first match or once
            // available() reports 0.
            while (in.available() != 0) {
                ZipEntry zipentryThis = in.getNextEntry();
                if (zipentryThis != null) {
                    if (zipentryThis.getName().equals (getEntryPathForThisURI (uriPath))) {
                        Hashtable hashtableReturn = new Hashtable();
                        hashtableReturn.put (S_ZIPENTRY_OBJECT, zipentryThis);
                        // The table carries the entry under S_ZIPENTRY_OBJECT and the stream under
                        // S_ZIPINPUTSTREAM_OBJECT.
                        hashtableReturn.put (S_ZIPINPUTSTREAM_OBJECT, in);
                        return hashtableReturn;
                    }
                }
            }
        }
        finally {
            // This finally block runs on every path, including the return on a match, so the
            // stream in the returned table has already been closed when callers get it.
            in.close();
        }
        
        return null;
    }
    
    private void setParentFSPermissions (URI uriPath, int nPermissions) throws IOException {
        try {
        	//Permissions are not set on OS400.
    	    if (PlatformConstants.isOS400Install())
    	       return;

            // Returns without any change when PlatformConstants.isOS400Install() is true, and
            // bridge failures are rethrown as IOException.
            getUnifiedFileIOObject().setPermissions (getFileContainerForThisFS (uriPath).getAbsolutePath(), nPermissions);
        }
        catch (InstallToolkitBridgeException e) {
            Logr.warn (className, "setParentFSPermissions", e.getMessage(), e);
            throw new IOException (e.getMessage());
        }
    }
    
    private int getParentFSPermissions (URI uriPath) throws IOException {
        try {
        	//Permissions are not read on OS400; return a fixed value instead.
    	    if (PlatformConstants.isOS400Install())
    	       return 755;
    	    
            // When PlatformConstants.isOS400Install() is true the file is not consulted and the
            // fixed value 755 is returned instead.
            return getUnifiedFileIOObject().getPermissions (getFileContainerForThisFS (uriPath).getAbsolutePath());
        }
        catch (InstallToolkitBridgeException e) {
            Logr.warn (className, "getParentFSPermissions", e.getMessage(), e);
            throw new IOException (e.getMessage());
        }
    }
    
    private void rewriteThisEntryInContainer (URI uriPath, long lTime, byte[] abyteExtra) throws IOException {
        File fContainer = getFileContainerForThisFS (uriPath);
        // Every entry is copied into the container path plus ".tmp", keeping its time, comment and
        // extra.
        File fContainerTmp = createTempFileForThisFile (fContainer);
        ZipOutputStream zipoutputstreamTmp = new ZipOutputStream (new FileOutputStream (fContainerTmp));
        ZipFile zipfileThis = getZipFileForReading (uriPath);
        Enumeration enu = zipfileThis.entries();
        
        while (enu.hasMoreElements()) {
            // The ZipEntry copy constructor is used, so the cached ZipFile's own entry objects are
            // not changed.
            ZipEntry zipentryThis = new ZipEntry ((ZipEntry)enu.nextElement());
            
            // Only the entry whose name equals the fragment path gets lTime and, if abyteExtra is
            // not null, the new extra. If no entry matches, the archive is rewritten unchanged.
            if (zipentryThis.getName().equals (getEntryPathForThisURI (uriPath))) {
                zipentryThis.setTime (lTime);
                
                if (abyteExtra != null) {
                    zipentryThis.setExtra (abyteExtra);
                }
            }
            
            copyZipEntry (zipfileThis, zipentryThis, zipoutputstreamTmp, zipentryThis.getName(), true);
        }
        
        // The output is closed first, so the central directory is written; then the cached ZipFile
        // is closed, so moveFile can replace the container.
        zipoutputstreamTmp.close();
        ensureThisZipFileClosed (fContainer);
        moveFile (fContainerTmp, fContainer);
    }
    
    private void createFSSymbolicLink (URI uriSymbolicLinkPath, String sPathToLinkTo) throws IOException {
	    // Returns without doing anything when PlatformConstants.isOS400Install() is true.
	    if (PlatformConstants.isOS400Install())
	       return;

        // The scheme must be "file", compared ignoring case, so "zip" URIs always throw here.
        if (! uriSymbolicLinkPath.getScheme().equalsIgnoreCase (S_DISK_FS_SCHEME)) {
            throw new IOException (S_INVALID_FS_FOR_SYMLINK_ATTEMPT);
        }
    
        //
        // Ensure parent directory of symbolic link exists before creating it
        // to allow for nested entries to become symbolic links.
        //
        if (! getFileContainerForThisFS (getParent (uriSymbolicLinkPath)).exists()) {
            mkdirs (getParent (uriSymbolicLinkPath));
        }
        
        File fileSymbolicLink = getFileContainerForThisFS (uriSymbolicLinkPath);
    
        //
        // Delete any existing entry at this location.
        //
        if (fileSymbolicLink.exists()) {
            // Any existing file is deleted first, and the result is not checked; the -f option
            // passed to ln below also replaces an existing link.
            fileSymbolicLink.delete();
        }
    
        String sLink = getFileContainerForThisFS (uriSymbolicLinkPath).getAbsolutePath();
        String sLNCommand = getLNCommand();
        
        if (sLNCommand == null) {
            throw new IOException (S_NO_LN_1 + sLink + S_NO_LN_2 + sPathToLinkTo + S_NO_LN_3);
        }
        
        // Runs "ln -s -f target link", with the link target first and the link path second.
        String[] asArgs = {sLNCommand, S_SOFTLINK_OPTION, S_FORCE_OPTION, sPathToLinkTo, sLink};
        ExecEngine ee = new ExecEngine();
        // Waits up to NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME for the process to finish.
        ee.executeIncomingArguments (asArgs, NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME);
        
        // Any exit code other than 0 throws an error that includes the process's standard error;
        // standard output goes only to the debug log.
        if (ee.getProcessRetCode() != N_LN_SUCCESS_CODE) {
            String err = S_GENERIC_FAILURE_1 + sLink + S_GENERIC_FAILURE_2 + sPathToLinkTo + S_GENERIC_FAILURE_3 + ee.getProcessStdErr();
            Logr.debug("createFSSymbolicLink : getProcessStdOut : " + ee.getProcessStdOut());
            Logr.warn (err);
            throw new IOException (err);
        }
    }
    
    private String getLNCommand() {
        String sLNCommand = null;
    
        // /bin/ln is checked first and then /usr/bin/ln, so when both exist the second one is
        // used; when neither exists the result is null.
        if (new File (S_LN_LOCATION_1).exists()) {
            sLNCommand = S_LN_LOCATION_1;
        }
        
        if (new File (S_LN_LOCATION_2).exists()) {
            sLNCommand = S_LN_LOCATION_2;
        }
        
        return sLNCommand;
    }
    
    public boolean isReadable(URI uriPath) {       
        // Only the archive file is checked, whatever the fragment names.
        return getFileContainerForThisFS (uriPath).canRead();
    }
        
    public boolean isWriteable(URI uriPath) {
    	try {
            // Uses only the URI path, so an archive that does not exist yet is judged by its
            // nearest existing ancestor.
            File testFile = new File(uriPath.getPath());
            
            //find writable parent if it exists 
            while(! testFile.exists()){            
                // Walks up one parent per step until an existing file or directory is found.
                testFile = testFile.getParentFile();
            }
            
            if(testFile.isDirectory()){
                // A directory counts as writable when a temp file can be created in it.
                return isThisPathWritable( testFile );
            }
            else { 

                if( PlatformConstants.isCurrentPlatformWindows() ) {
                	//On Windows, check writability by opening the file for appending
                	// instead of relying on File.canWrite().
                	
                	FileOutputStream fileoutputstreamThisFile;
                	try {
                		// Opening the file in append mode does not change its contents; failing to
                		// open it means it is not writable.
                		fileoutputstreamThisFile = new FileOutputStream(testFile, true);
                		fileoutputstreamThisFile.close();
                		return true;
                	}
                	catch (FileNotFoundException e) {
                		return false;
                	} 
                	catch (IOException e) {
                		return false;
					}
                }
                else{       	
                	// On other platforms the file's write permission as reported by File.canWrite
                	// decides.
                	return testFile.canWrite();
                }
            }
           
        }
        catch ( SecurityException e ) {
            // A security manager refusing access counts as not writable.
            return false;
        }
   
    }
    
    private boolean isThisPathWritable( File dir ){
        try {

            // The temp file, named with "_write_" and "_test_", is deleted at once, and any
            // IOException or SecurityException means the directory is not writable.
            File fTemp = File.createTempFile( "_write_", "_test_", dir);
            fTemp.delete();
           
            return true;
        }
        catch ( IOException e) {          
            return false;
        }
        catch ( SecurityException e ) {            
            return false;
        }
    }
    
    private void copyZipEntry (ZipFile fromFile, ZipEntry from, ZipOutputStream toFile, String targetName) throws IOException {
        // Copies without the source's timestamp, comment or extra.
        copyZipEntry (fromFile, from, toFile, targetName, false);
    }
    
    //
    // When fKeepTimestamp is set, the time, comment and extra fields of the
    // source entry are copied to the new entry.
    //
    private void copyZipEntry (ZipFile fromFile, ZipEntry from, ZipOutputStream toFile, String targetName, 
                               boolean fKeepTimestamp) throws IOException 
    {
          //Create new ZipEntry with targetName and putNextEntry before copying
          ZipEntry to = new ZipEntry (targetName);
     
          // Without the flag the new entry carries only its name, and ZipOutputStream then gives
          // it the current time. A source time of -1 means unknown and is not copied.
          if (fKeepTimestamp) {
	          long lTime = from.getTime();
	          
	          if (lTime != -1) {
	              to.setTime (lTime);
	          }
	          
	          String sComment = from.getComment();
	          
	          if (sComment != null) {
	              to.setComment (sComment);
	          }
	
	          byte[] abyteExtra = from.getExtra();
	                  
	          if (abyteExtra != null) {
	              to.setExtra (abyteExtra);
	          }
          }
          
          // The target name may differ from the source name, which is how operations put entries
          // under new names.
          toFile.putNextEntry (to);
          // The helper closes the source stream, and closeEntry then finishes this entry so the
          // next putNextEntry starts cleanly.
          copyZipEntry (fromFile.getInputStream (from), toFile);
          toFile.closeEntry();
    }

    private void copyZipEntry (InputStream from, ZipOutputStream to) throws IOException  {
        // Copies in 1000-byte chunks until read reports end of stream, and closes only the input,
        // leaving the ZIP output open for more entries.
        byte data[] = new byte[1000];
        int length;
        
        while ((length = from.read (data)) > 0) {
            to.write (data, 0, length );
        }
        
        //
        // Ensure the input stream is closed after reading.
        //
        from.close();
    }

    private boolean isThisZipEntryTargetedByTheseOperations (String sEntryName, Vector vZIPFileOperations) {
        // An entry is left out when any operation names it, whatever that operation's type. For
        // example, with a zip-remove of "a.txt" and a copy into "b.txt", neither the old "a.txt"
        // nor the old "b.txt" is kept, and only the new "b.txt" is written. Names are compared
        // exactly, case included.
        for (int i = 0; i < vZIPFileOperations.size(); i++) {
            ZIPFileOperation operationThis = (ZIPFileOperation)vZIPFileOperations.elementAt (i);
            
            if (operationThis.getEntryName().equals (sEntryName)) {
                return true;
            }
        }
        
        return false;
    }
    
    private File createTempFileForThisFile (File f) throws IOException {
        //
        // Prepare a temporary file next to the original to apply the required
        // ZIP file operations to.
        //
        String sFileTmp = f.getPath() + S_DOT_TMP;
        // The temp path is the original path plus ".tmp", for example /d/a.zip.tmp; the file
        // itself is not created here.
        File fFileTmp = new File (sFileTmp);
        
        // A leftover temp file from an earlier run is deleted, and if that fails an IOException is
        // thrown.
        if (fFileTmp.exists() && ! fFileTmp.delete()) {
            throw new IOException (S_DELETE_FAILED + fFileTmp.getAbsolutePath());
        }
        
        return fFileTmp;
    }
    
    private void moveAllEntriesFromThisZipFileToAnotherOneUnlessItIsToBeUpdated (ZipFile zipfileFrom, ZipOutputStream zopTo, Vector vZIPFileOperations) throws IOException {
        Enumeration enu = zipfileFrom.entries();
    
        while (enu.hasMoreElements()) {
            ZipEntry zipentryThis = (ZipEntry)enu.nextElement();
            
            String sEntryThis = zipentryThis.getName();
            
            if (! isThisZipEntryTargetedByTheseOperations (sEntryThis, vZIPFileOperations)) {
                // Kept entries keep their time, comment and extra.
                copyZipEntry (zipfileFrom, zipentryThis, zopTo, zipentryThis.getName(), true);
            }
        }
    }
    
    private void applyZIPFileOperationsToZIPFile (Vector vZIPFileOperations, ZipOutputStream zopTo) throws IOException, ClassNotFoundException, SAXException, ParserConfigurationException, IllegalAccessException, InstantiationException, FileSystemNotSupportedException {
        // Operations run in list order, and removes need no work here. Every other type is a copy
        // from its source file and entry into the target name, done by whatever FileSystem
        // FileSystem.getFileSystem returns for the source URI, so the source need not be a ZIP.
        // Two operations with the same target name make the second putNextEntry fail with a
        // duplicate-entry ZipException.
        for (int i = 0; i < vZIPFileOperations.size(); i++) {
            ZIPFileOperation zfoThis = (ZIPFileOperation)vZIPFileOperations.elementAt (i);
            
            //
            // The zip-remove operation has already been applied at this point since
            // moveAllEntriesFromThisZipFileToAnotherOneUnlessItIsToBeUpdated has
            // already been invoked.
            //
            if (! zfoThis.getOperation().equalsIgnoreCase ("zip-remove")) {
                FileSystem fsSource = FileSystem.getFileSystem (zfoThis.getSourceFile(), getInstallToolkitBridge());
                fsSource.copyThisEntryInThisSourceToThisZipFileWithThisName (zfoThis.getSourceFile(), 
                                                                             zfoThis.getSourceEntryName(), 
                                                                             zopTo, zfoThis.getEntryName());
            }
        }
    }
    
    /**
     * Pending UnclosableZIPOutputStream objects, found per archive by getCachedZIPOutputStream;
     * each is closed and removed before its archive is read.
     */
    private final Vector m_vuziposCached = new Vector();
    /**
     * Maps each container File to its open ZipFile; an entry is removed whenever that archive is
     * about to be written, moved or deleted.
     */
    private final Hashtable m_hashtableZipFilesCached = new Hashtable();
    
    /**
     * The URI scheme that this file system handles.
     */
    public static final String S_ZIP_FS_SCHEME = "zip";
    
    /**
     * Prefix for temp files made by File.createTempFile.
     */
    private static final String S_TEMP_FILE_PREFIX = ".~$";
    private static final String S_ZIP = "zip";
    private static final String S_UTF_8 = "UTF-8";
    private static final String S_EMPTY = "";
    
    private static final String S_OPERATION_NOT_SUPPORTED = "Operation not supported for ZIPFileSystem.";
    private static final String S_DELETE_ENTRY_ON_EXIT_NOT_SUPPORTED = "Operation not supported for ZIPFileSystem for internal ZIP entries.";
    private static final String S_DELETE_FAILED = "Failed to delete: ";
    private static final String S_ENTRY_OUTSIDE_DIR = "ZIP entry resolves outside of the extraction directory: ";
    
    /**
     * Keys of the table that getZIPEntryForThisURI returns.
     */
    private static final String S_ZIPENTRY_OBJECT = "zipentryobject";
    private static final String S_ZIPINPUTSTREAM_OBJECT = "zipinputstreamobject";
    private static final String S_FILE_NOT_FOUND = "File not found: ";
    private static final String S_NO_PERMISSIONS_STORED = "No permissions stored for: ";
    
    private static final String S_ATTRIB_COMMAND = "attrib";
    private static final String S_ATTR_HIDDEN = "+h";
    
    private static final String S_DISK_FS_SCHEME = "file";
    private static final String S_INVALID_FS_FOR_SYMLINK_ATTEMPT = "Invalid filesystem for symbolic link attempt or host and target filesystems don't match.";
    private static final String S_SOFTLINK_OPTION = "-s";
    private static final String S_FORCE_OPTION = "-f";
    private static final String S_LN_LOCATION_1 = "/bin/ln";
    private static final String S_LN_LOCATION_2 = "/usr/bin/ln";
    private static final String S_NO_LN_1 = "Symbolic linking ";
    private static final String S_NO_LN_2 = "->";
    private static final String S_NO_LN_3 = " failed as ln command was not found.";
    private static final String S_GENERIC_FAILURE_1 = "Symbolic linking ";
    private static final String S_GENERIC_FAILURE_2 = "->";
    private static final String S_GENERIC_FAILURE_3 = " failed.  Standard Error : ";
    
    /**
     * Exit status of ln that counts as success.
     */
    private static final int N_LN_SUCCESS_CODE = 0;
    
    /**
     * Suffix appended to an archive path to name the file that rewrites build before moving it
     * over the original.
     */
    private static final String S_DOT_TMP = ".tmp";
    
    private static final String className = "ZIPFileSystem";
}
