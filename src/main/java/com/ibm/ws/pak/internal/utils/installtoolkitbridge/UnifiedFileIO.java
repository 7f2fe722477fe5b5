package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Provides generic File I/O support for importer modules
 */
public class UnifiedFileIO {

    // Get the singleton instance
    public static UnifiedFileIO getSingleton(InstallToolkitBridgeImpl itbi) {
            // This is not synchronized. The first caller's itbi is kept, and later arguments are
            // ignored.
            if (m_ufioSingleton == null) {
                    m_ufioSingleton = new UnifiedFileIO(itbi);
            }
            return m_ufioSingleton;
    }


    // Opens an output stream on the given file; not supported on OS/400
    @Deprecated
    public java.io.OutputStream writeFile(String sFilePath, boolean fAppend) throws IOException {
        // OS/400 is rejected before any file is opened or created.
        if (PlatformConstants.isCurrentPlatformOS400()) {
            throw new IOException(PakCoreMessages.PAK_CORE_S_OS400_IS_NOT_SUPPORTED);
        }

        return new FileOutputStream(new File(sFilePath), fAppend);
    }

    // creates a temp directory and returns it
    public File createTempDir() throws IOException {
        // The temp file only reserves a unique name; it is then replaced by a directory with that
        // name.
        File fileTmpDir = File.createTempFile(S_TEMP_FILE_PREFIX, null);
        fileTmpDir.delete();
        fileTmpDir.mkdir();
        
        return fileTmpDir;
    }
    
    // Get the list of files in a directory
    public Vector getFilesInDirectoryRecursive(java.io.File fileDir) {
    	// fileDir must be a readable directory, since listFiles returns null otherwise.
    	File[] afiles =  fileDir.listFiles();
    	Vector vfilesReturn = new Vector();
    	    	
    	for (java.io.File file : afiles) {
    		// Each directory is listed before its contents, depth first.
    		if (file.isDirectory()) {
    			vfilesReturn.add(file);
    			vfilesReturn.addAll(getFilesInDirectoryRecursive(file));
    		}
    		else{
    			vfilesReturn.add(file);
    		}
    	}
    	return vfilesReturn;
    }
  

    /** returns a list of partitions available on the machine in the platform */
    public String[] getPartitionNames() throws InstallToolkitBridgeException
    {
        return m_itbi.getPartitionNames();    
    }

    /** returns the name of the partition an platform path belongs to */
    public String getPartitionName(String sPath, String[] asPartitionNames) throws InstallToolkitBridgeException
    {    
    	try {
    		// The path is canonicalized here and again in the impl, so symlinks resolve before
    		// matching.
    		String sPathToUseForQuery = new File(sPath).getCanonicalPath(); //using canonical path instead of just the absolute path to support symlinks
    		return m_itbi.getPartitionName(sPathToUseForQuery, asPartitionNames);
    	}
    	catch (IOException e) {
    		Logr.warn(className, "getPartitionName", e.getMessage(), e);
    		throw new InstallToolkitBridgeException(e);
    	}
    	    	        
    }
    
    /** Returns the amount of free space on the partition as an 64 bit integer */
    public long getPartitionFreeSpace(String sPartitionName) throws InstallToolkitBridgeException
    {
    	return m_itbi.getPartitionFreeSpace(sPartitionName);
    }

    /** Set Permissions Values */
    public void setPermissions(String sFilePath, int nPermissions) throws InstallToolkitBridgeException
    {
    	m_itbi.setPermissions(sFilePath, nPermissions);
    }

   /** Get Permissions Values */
    public int getPermissions(String sFilePath) throws InstallToolkitBridgeException
    {
    	return m_itbi.getPermissions(sFilePath);
    }

    //private ctor
    private UnifiedFileIO(InstallToolkitBridgeImpl itbi) {
            m_itbi = itbi;
    }
    
    //data members
    private InstallToolkitBridgeImpl m_itbi = null;
       
    // singleton of self
    private static UnifiedFileIO  m_ufioSingleton = null;
    
    
    private static final String S_TEMP_FILE_PREFIX = ".~$";
    
    private static final String className = "UnifiedFileIO";    
}
