/*
 * Maps the FileSystem operations onto the local disk for URIs with the "file" scheme, turning each
 * URI into a java.io.File and delegating to it. Writes and permissions go through the install
 * toolkit bridge, and PlatformConstants selects OS/400 and Windows behaviour. Symbolic links and
 * the Windows hidden attribute are made by running external commands through ExecEngine. File
 * operations that report failure only as false are logged and turned into IOExceptions. Deleting
 * an entry also removes any parent directories it leaves empty.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridgeException;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DiskFileSystem extends FileSystem {
    
    // SCHEME AND ERROR MESSAGES
    public static final String S_DISK_FS_SCHEME = "file";

    /**
     * Used both as the log text and the exception message when createSymbolicLink gets a URI whose
     * scheme is not "file".
     */
    private static final String S_INVALID_FS_FOR_SYMLINK_ATTEMPT = "Invalid filesystem for symbolic link attempt or host and target filesystems don't match.";

    // SYMBOLIC LINK RELATED CONSTANTS
    private static final String S_SOFTLINK_OPTION = "-s";
    /**
     * The -f option makes ln replace an existing entry at the link path, alongside the delete done
     * just before it in createSymbolicLink.
     */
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
     * ln signals success with exit status zero; any other value from ExecEngine counts as failure,
     * including the -1 it keeps when the process could not be started or waited on.
     */
    private static final int N_LN_SUCCESS_CODE = 0;


    // GENERIC CONSTANTS
    private static final String S_MKDIR_FAILED = "mkdirs failed for: ";
    private static final String S_DELETE_FAILED = "Failed to delete: ";
    private static final String S_RENAME_FAILED_1 = "Failed to rename: ";
    private static final String S_RENAME_FAILED_2 = ", to: ";

    private static final String S_DOTDOT = "..";
    private static final String S_EMPTY = "";

    private static final String className = "DiskFileSystem";

    public DiskFileSystem() {
        super();
    }

    /**
     * File.length returns 0 for a missing file rather than throwing, so this value alone cannot
     * tell an absent entry from an empty one.
     */
    public long getSize(URI uriPath) 
    {
        return new File(uriPath).length();
    }
    
    public void setLastModifiedTime(URI uriPath, long lTime) 
    {
        new File(uriPath).setLastModified(lTime);
    }
    
    protected String getSupportedScheme() {
        return S_DISK_FS_SCHEME;
    }
        
    /**
     * Opens the file directly; a missing file surfaces as FileNotFoundException, which is an
     * IOException.
     */
    public InputStream readEntry(URI uriPath) throws IOException 
    {
        return new FileInputStream(new File(uriPath));
    }
    
    public OutputStream writeEntry(URI uriPath) throws IOException 
    {
        // Append is false, so an existing file is written over from the start.
        return writeEntry(uriPath, false);
    }
    
    /**
     * Not supported on OS/400.
     */
    @Deprecated
    public OutputStream writeEntry(URI uriPath, boolean fAppend) throws IOException 
    {
        // Missing parent directories are created first; mkdirs throws IOException if it cannot
        // create them.
        if (!exists(getParent(uriPath))) {
            mkdirs(getParent(uriPath));
        }

	    if (PlatformConstants.isCurrentPlatformOS400())
	    {
	        throw new IOException(PakCoreMessages.PAK_CORE_S_OS400_IS_NOT_SUPPORTED);
	    }
        // The stream comes from the bridge's unified file IO, given the absolute path and the
        // append flag.
        return getInstallToolkitBridge().getUnifiedFileIO().writeFile(new File(uriPath).getAbsolutePath(), fAppend);
    }
    
    public void deleteEntry(URI uriPath) throws IOException 
    {
        File file = new File(uriPath);
        // A false delete is an error only if the file still exists, so deleting an entry that is
        // already gone succeeds quietly.
        if (!file.delete() && file.exists()) throw new IOException(S_DELETE_FAILED + uriPath);       
        deleteIfItIsAnEmptyDir(file.getParentFile());
    }

    /**
        This method will make sure that an empty dir is deleted all the way up to the root ( only for empty folders though )
    -------------------------------------------------------------------------------------------------------------------------- */
    private void deleteIfItIsAnEmptyDir(File fileCurrentDir)
    {
        // listFiles returns null for a missing or unreadable path, which ends the walk, as does
        // any directory that still has children. Example: deleting /a/b/c/f where c held only f
        // removes c, then b if it is now empty, and so on up to the first non-empty directory.
        File[] children = fileCurrentDir.listFiles();
        if ((children != null) && (children.length == 0))
        {
            fileCurrentDir.delete();    
            // Recursing only after this directory is deleted lets the parent be seen as empty when
            // this was its only child.
            deleteIfItIsAnEmptyDir(fileCurrentDir.getParentFile());
        }
    }
    
    public void deleteEntryOnExit(URI uriPath)
    {
        // Deletion is deferred to JVM shutdown via File.deleteOnExit.
        new File(uriPath).deleteOnExit();
    }
    
    public void setPermissions(URI uriPath, int nPermissions) throws IOException 
    {
        try {
            // Skipped for OS/400 installs
            if(PlatformConstants.isOS400Install())
                return;
            
            getUnifiedFileIOObject().setPermissions(new File(uriPath).getAbsolutePath(), nPermissions);
        } catch( InstallToolkitBridgeException ibe ) {
            Logr.warn(className, "setPermissions", ibe.getMessage(), ibe);
            // Bridge failures are logged and rethrown as IOException carrying only the message, so
            // callers handle a single exception type.
            throw new IOException(ibe.getMessage());
        }
    }
    
    public int getPermissions(URI uriPath) throws IOException
    {
        try {
            // OS/400 installs report a fixed value
            if(PlatformConstants.isOS400Install())
                return 755;
                
            return getUnifiedFileIOObject().getPermissions(new File(uriPath).getAbsolutePath());
        } catch( InstallToolkitBridgeException ibe ) {
            Logr.warn(className, "getPermissions", ibe.getMessage(), ibe);
            throw new IOException(ibe.getMessage());
        }
    }
    
    public long getLastModified(URI uriPath)
    {
        return new File(uriPath).lastModified();
    }
    
    public void createSymbolicLink(URI uriSymbolicLinkPath, String sPathToLinkTo) throws IOException 
    {
        // Skipped for OS/400 installs
        if(PlatformConstants.isOS400Install())
            return;
            
        // Only "file" URIs are linked, because the link is made by running ln on a local absolute
        // path.
        if (!uriSymbolicLinkPath.getScheme().equalsIgnoreCase(S_DISK_FS_SCHEME))
        {
            Logr.warn(S_INVALID_FS_FOR_SYMLINK_ATTEMPT);
            throw new IOException(S_INVALID_FS_FOR_SYMLINK_ATTEMPT); 
        }

        // Make sure the parents are in place.
        if (!new File(getParent(uriSymbolicLinkPath)).exists()) mkdirs(getParent(uriSymbolicLinkPath));
    
        File fileSymbolicLink = new File(uriSymbolicLinkPath);
        
        // An existing entry at the link path is removed before ln runs.
        if (fileSymbolicLink.exists()) fileSymbolicLink.delete();

        String sLink = new File(uriSymbolicLinkPath).getAbsolutePath();
        String sLNCommand = getLNCommand();
        
        // getLNCommand gives null when neither ln location exists, which is reported as an
        // IOException without running anything.
        if (sLNCommand == null)
        {
            Logr.warn(S_NO_LN_1 + sLink + S_NO_LN_2 + sPathToLinkTo + S_NO_LN_3);
            throw new IOException(S_NO_LN_1 + sLink + S_NO_LN_2 + sPathToLinkTo + S_NO_LN_3);
        }
        
        
        // Arguments follow ln -s -f TARGET LINK; sPathToLinkTo is stored in the link as given, so
        // a relative target resolves from the link's directory, not the working directory.
        String [] asArgs = new String[] { sLNCommand, S_SOFTLINK_OPTION, S_FORCE_OPTION, sPathToLinkTo, sLink };        
        

        ExecEngine ee = new ExecEngine();
        // Runs synchronously with the default timeout, filling the engine's return code, stdout
        // and stderr that are read below.
        ee.executeIncomingArguments(asArgs, NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME);
        
        if (ee.getProcessRetCode() != N_LN_SUCCESS_CODE)        
        {
            // Stderr goes into the warning and the exception, while stdout is only logged at debug
            // level.
            String err = S_GENERIC_FAILURE_1 + sLink + S_GENERIC_FAILURE_2 + sPathToLinkTo + S_GENERIC_FAILURE_3 + ee.getProcessStdErr();
            Logr.debug("createSymbolicLink : getProcessStdOut : " + ee.getProcessStdOut());
            Logr.warn(err);
            throw new IOException(err);         
        }           
    }
        
    /**
     * Both flush hooks do nothing because disk entries are written directly through their own
     * streams.
     */
    protected void flush()
    {
    }
    
    public void flushFileSystemFor(URI uriPath)
    {
    }
    
    public URI getFSURI(URI uriParent, String sEntryPath)
    {
        // Resolves sEntryPath against the parent's absolute path; File.toURI adds a trailing slash
        // when the result is an existing directory.
        return new File( new File(uriParent).getAbsolutePath(), sEntryPath).toURI();    
    }
    
    public boolean exists(URI uriPath)
    {
        return new File(uriPath).exists();
    }
    
    public boolean isDirectory(URI uriPath)
    {
        return new File(uriPath).isDirectory();
    }
    
    public void mkdirs(URI uriPath) throws IOException
    {        
        // File.mkdirs also returns false when the directory already exists, so this throws for an
        // existing path; writeEntry and createSymbolicLink check existence before calling it.
        if (!new File(uriPath).mkdirs()) 
        {
            Logr.warn(S_MKDIR_FAILED + uriPath);
            throw new IOException(S_MKDIR_FAILED + uriPath);
        }
    }
    
    public URI getParent(URI uriPath)
    {        
        // getParentFile is null for a root path, so the URI given must have a parent.
        return new File(uriPath).getParentFile().toURI();
    }
    
    
    public String getEntryName(URI uriPath)
    {
        return new File(uriPath).getName();
    }
    
    public String getCanonicalPath(URI uriPath) throws IOException
    {
        return new File(uriPath).getCanonicalPath();
    }
    
    public String getAbsolutePath(URI uriPath)
    {
        return new File(uriPath).getAbsolutePath();
    }
    
    public void renameTo(URI uriPath, URI uriPathTo) throws IOException
    {
        // renameTo reports failure only as false, which becomes a logged IOException naming both
        // paths.
        if (!new File(uriPath).renameTo(new File(uriPathTo))) 
        {
            Logr.warn(S_RENAME_FAILED_1 + uriPath + S_RENAME_FAILED_2 + uriPathTo);
            throw new IOException(S_RENAME_FAILED_1 + uriPath + S_RENAME_FAILED_2 + uriPathTo);
        }
    }
    
    public URI[] getDirectoryEntries(URI uriPath)
    {
        // listFiles gives null for a missing path, a plain file or an I/O error; each of these
        // yields an empty array instead.
        File [] afiles = new File( uriPath ).listFiles();
        
        if (afiles != null)
        {
            URI[] auris = new URI[ afiles.length ];
            
            for (int i = 0; i < afiles.length; i++ ) auris[i] = afiles[i].toURI();
            
            return auris;
        }
        else
        {
            return new URI[0]; 
        }
    }
    
    public void setHidden(URI uriPath)
    {    
        // Set this entry as hidden in the file system        
        if (PlatformConstants.isCurrentPlatformWindows())
        {        
            // Only Windows gets the hidden attribute, by running attrib +h asynchronously; nothing
            // waits for or checks the result, and other platforms do nothing.
            String sPath = new File(uriPath).getAbsolutePath();
            String[] asCommandArguments = { "attrib", "+h", sPath };
            
            ExecEngine eeThis = new ExecEngine();
            eeThis.executeIncomingArgumentsAsync( asCommandArguments );                         
        }          
    }
    
    public String getSymbolicLinkTarget(URI uriPath) throws IOException
    {
        // Normalizing first removes . and .. segments so the absolute path can be compared with
        // the canonical one.
        File f = new File( uriPath.normalize() );
        
        if (!f.exists()) return null;
        
        String sAbsolutePath = f.getAbsolutePath();
        String sCanonicalPath = f.getCanonicalPath();
        
        // Equal absolute and canonical paths mean no link was resolved along the path, so null is
        // returned, as it is for a missing file.
        if (sAbsolutePath.equals(sCanonicalPath)) return null;
        
        // The canonical path is expressed relative to the link's location; for example a link
        // /a/b/c resolving to /a/x/y gives ../x/y.
        return getRelativePathFromPath1ToPath2( sAbsolutePath, sCanonicalPath );
    }

    /**
        Returns a path from sPath1 to sPath2. The two paths can be relative to any directory / absolute or not but must be valid 
        (have no .. or . or only one of them )
        There is no differentiation between files or dirs
    -------------------------------------------------------------------------------------------------------------------------- */
    private String getRelativePathFromPath1ToPath2( String sPath1, String sPath2 )
    {
        // Both paths pass through URI normalization so . and .. segments are gone before they are
        // split into name tokens.
        String sPatha = new File(sPath1).toURI().normalize().getPath(); 
        String sPathb = new File(sPath2).toURI().normalize().getPath();
        StringTokenizer st1 = new StringTokenizer(sPatha, File.separator);
        StringTokenizer st2 = new StringTokenizer(sPathb, File.separator);

        // After the first loop this holds the first path2 token that differed, or the last common
        // token if one path ran out.
        String sReturn = S_EMPTY;
        
        // skip the absolute part that is common to both paths
        while (st1.hasMoreTokens() && 
                st2.hasMoreTokens() )
        {
            // The path2 token is kept before comparing, so on a mismatch it is already the first
            // segment of the result. Trace /a/b/c to /a/x/y: a matches, then x differs from b and
            // the loop stops holding x.
            sReturn = st2.nextToken();
            if ( !st1.nextToken().equals( sReturn ) ) break;
        }
        
        // Each remaining path1 token adds one ".." prefix; in the trace only c is left, giving
        // ../x. The mismatched path1 token was already consumed, so the count is taken from
        // path1's parent directory, which is where a link's target resolves from.
        while (st1.hasMoreTokens())   // Need to build the prefix that makes a up a path
        {
            st1.nextToken();
            sReturn = S_DOTDOT + File.separator + sReturn;
        }
        
        // Remaining path2 tokens are appended, turning ../x into ../x/y.
        while( st2.hasMoreTokens() )
        {
            sReturn += File.separator + st2.nextToken();
        }             
        
        return sReturn;
    }
    
    private String getLNCommand()
    {
        String sLNCommand = null;
        
        // Both checks run without else, so /usr/bin/ln wins whenever it exists, then /bin/ln,
        // otherwise null.
        if (new File(S_LN_LOCATION_1).exists()) sLNCommand = S_LN_LOCATION_1;            
        if (new File(S_LN_LOCATION_2).exists()) sLNCommand = S_LN_LOCATION_2;        
        
        return sLNCommand;
    }

    /** 
     * Tests if this File can be read.
     */
    public boolean isReadable(URI uriPath) 
    {
        // canRead is false for a missing path.
        return new File(uriPath).canRead();
    }

    /** 
     * Tests if this File can be written.
     */
    public boolean isWriteable(URI uriPath) 
    {
        // Any SecurityException from the checks below counts as not writable.
        try {
            File testFile = new File(uriPath);
    
            // On Windows a missing path is tested by actually creating its directories and
            // removing them again.
            if (PlatformConstants.isCurrentPlatformWindows() && !testFile.exists()){
                return canMakeDirsInThisPath(testFile);
            }
            
            // Find first ancestor that exists - could be this or something higher in hierarchy
            while(!testFile.exists())
                testFile = testFile.getParentFile();
            // For a directory, try creating a temp file in it
            if (testFile.isDirectory()) 
                return isThisPathWritable(testFile);
            // On Windows an existing file is opened for append and closed at once, which leaves
            // its contents unchanged; other platforms rely on File.canWrite.
            if (PlatformConstants.isCurrentPlatformWindows()){
               try { 
                    FileOutputStream fileoutputstreamThisFile = new FileOutputStream(testFile,true);
                        fileoutputstreamThisFile.close();
                       return true;           
               } catch (FileNotFoundException e) {
                       return false;
               } catch (IOException e) {
                       return false;
               }            
            } else                
                return testFile.canWrite();
        } catch (SecurityException se) {
                return false;        
        }
    }
        
    /** 
     * Test if this path is writable by creating and deleting a temp file in it.
     */
    private boolean isThisPathWritable(File dir)
    {
        try 
        {
            // createTempFile picks a unique name from the prefix and suffix so no existing file is
            // touched; the file is deleted straight after.
            File fTemp = File.createTempFile("_write_","_test_",dir);
            fTemp.delete();
            return true;
        } catch ( IOException ioe ){
                return false;
        } catch (SecurityException se){
                return false;
        }        
    }
    
    private boolean canMakeDirsInThisPath(File dir)
    {
        try{
            // Records each missing directory from the deepest upward until an existing one, so
            // only directories this test creates are removed afterwards.
            Vector vfDirsToBeDeleted = new Vector();
            File fTmp = dir;
            while( !fTmp.exists() )
            {
                    vfDirsToBeDeleted.add(fTmp);
                    fTmp = fTmp.getParentFile();
            }
       
            if (dir.mkdirs())
            {    
                // Deleting in recorded order removes the deepest directory first, because
                // File.delete cannot remove a directory that still has children. Example: for
                // missing C:\a\b with C:\a also missing, mkdirs creates a and b, then b and a are
                // deleted in that order.
                for(int i = 0; i < vfDirsToBeDeleted.size(); i ++)
                    ((File)vfDirsToBeDeleted.elementAt(i)).delete();
                return true;                                        
            }else 
              return false;
        } catch (SecurityException se){
                return false;
        }
    }
    public void copyThisEntryInThisSourceToThisZipFileWithThisName(URI uriSourceFile, String sSourceEntryName, ZipOutputStream zopTo, String sTargetEntryName) throws IOException
    {
        try {
            ZipEntry zipentryThis = new ZipEntry(sTargetEntryName);
            // A new zip entry named sTargetEntryName is started, and the source entry found by
            // resolving sSourceEntryName against uriSourceFile is copied into it; closeEntry is
            // not called here.
            zopTo.putNextEntry( zipentryThis );
            
            InputStream in = getEntry(normalizeLocationURI(uriSourceFile, sSourceEntryName)).getInputStream();
            transferInputStreamToOutputStreamCompletely(in, zopTo);
            in.close();
        } catch (Exception e) {
            // Any exception, runtime ones included, is logged and rethrown as an IOException
            // keeping only the message.
            Logr.warn(className, "copyThisEntryInThisSourceToThisZipFileWithThisName", e.getMessage(), e);
            throw new IOException(e.getMessage());
        } 
    }
}
