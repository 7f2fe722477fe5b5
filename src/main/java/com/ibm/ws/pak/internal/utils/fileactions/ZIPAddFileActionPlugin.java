package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Implements zip-add file action.
 * Assumes following parameters:
 * (Mandatory)
 * file path, repository location (source), install location(target), relative path, file permissions, parameter extensions
 * 
 * (Optional)
 * backup repository, backup flag
 * 
 */
public class ZIPAddFileActionPlugin extends ZIPReplaceFileActionPlugin {

	private static final String S_FILE_ACTION_ID = "zip-add"; //$NON-NLS-1$
	private static final String S_INVERSE_FILE_ACTION_ID = "zip-remove"; //$NON-NLS-1$
	private static final String S_EXTENSIONS_PARAM = "extensions"; //$NON-NLS-1$

	private static final String[] AS_REQUIRED_PARAMS = {S_EXTENSIONS_PARAM};

	private static final String S_SEMI_COLON = ";"; //$NON-NLS-1$
	private static final String S_INVALID_ENTRY_PATH = "Invalid entry path: "; //$NON-NLS-1$
	
	private static final String className = "ZIPAddFileActionPlugin"; //$NON-NLS-1$
	
    public void execute(Hashtable hashtableFileDetails) throws IOException {
        
        // Backing up an entry that is not yet inside the ZIP saves nothing, and its inverse is
        // "zip-remove". Every other case behaves like zip-replace.
        if(isBackupFlagActive(hashtableFileDetails) && !doesTheFileToBeAddedAlreadyExistInInstallRoot(hashtableFileDetails)) {
        	        		
        		FileSystemEntry fseFrom = getTargetFileSystemEntry(hashtableFileDetails);
        		if(isCheckPermissionsNeeded(hashtableFileDetails))
            	    checkWritePermissions(fseFrom);
            		
        		return;

        } else {
            
            super.execute(hashtableFileDetails);
        }
    }

    /**
     * returns true if this implementation handles zip-add
     */
	protected boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails) {

		String sFileActionID = getFileActionID(hashtableFileDetails);
		
		return S_FILE_ACTION_ID.equals(sFileActionID);
	}
	
	/**
	 * Zip-add always requires a checksum update.
	 */
	protected boolean isChecksumUpdateRequired(Hashtable hashtableFileDetails) {

	    boolean bReturn = true;
				
		return bReturn;
	}

	protected String[] getRequiredParams(){
		
		return AS_REQUIRED_PARAMS;
	}

 	/**
 	 * An entry that already exists is undone like a zip-replace; a new entry is undone with
 	 * "zip-remove".
 	 */
 	protected String getInverseFileActionID(Hashtable hashtableFileDetails){
 		if(doesTheFileToBeAddedAlreadyExistInInstallRoot(hashtableFileDetails)) {
 		    	return super.getInverseFileActionID(hashtableFileDetails);
 		}
 
 		return S_INVERSE_FILE_ACTION_ID;
 	}
 	
    /**
     * Function to determine if the file to add zip-add already exists in zip root.
     * @param hashtableFileDetails
     * @return
     */
    private boolean doesTheFileToBeAddedAlreadyExistInInstallRoot(
            Hashtable hashtableFileDetails) {

        boolean bExists = false;

        try {

            FileSystemEntry fseCheck = getTargetFileSystemEntry(hashtableFileDetails);

            if (fseCheck.exists())
                bExists = true;
        } catch (IOException e) {
            // An IOException is logged and counted as "does not exist", so the action is handled
            // as a new add.
            Logr.warn(className,
                    "doesTheFileToBeAddedAlreadyExistInInstallRoot(Hashtable)", e.getMessage(), e); //$NON-NLS-1$
        }

        return bExists;
    }
    /**
     * 
     * Returns target location where file to be added
     * @param hashtableFileDetails
     * @return
     * @throws IOException
     */
    private FileSystemEntry getTargetFileSystemEntry(Hashtable hashtableFileDetails) throws IOException{
    	
		// Split the relative path into the ZIP file path and the entry path inside it
		String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString(); //$NON-NLS-1$
		FileSystemEntry fseInstallLocation = (FileSystemEntry)hashtableFileDetails.get("installlocation"); //$NON-NLS-1$
		String sInstallLocationPath = fseInstallLocation.getURI().getPath();

		// Example: with extensions "jar;zip" and relative path "lib/a.jar/com/x.class", the stop
		// position is 5 + 4 = 9. That gives ZIP path "lib/a.jar" and entry "com/x.class". The
		// character at the stop position is skipped as the separator, so the path must continue
		// past the archive name.
		int nFSRelativePathStopPosition = getFSRelativePathStopPosition(sRelativeFilePath);
		String sZIPFSPath = sRelativeFilePath.substring(0, nFSRelativePathStopPosition);
		String sZIPFSRelativePath = sRelativeFilePath.substring(nFSRelativePathStopPosition+1);
		
		try
		{		
		    // The ZIP path is joined to the install location path with "/".
		    URI uriTarget = URIUtils.convertPathToDefaultTargetMachineFSURI(sInstallLocationPath+"/"+sZIPFSPath, getInstallToolkitBridge()); //$NON-NLS-1$
            FileSystemEntry fse = new FileSystemEntry(uriTarget, sZIPFSRelativePath, getInstallToolkitBridge());
			return fse;
		}
		catch(URISyntaxException e)
		{
			Logr.warn(className, "getTargetFileSystemEntry(Hashtable)", e.getMessage(), e); //$NON-NLS-1$
			throw new IOException(e.getMessage());
		}
	
    }
    
    /**
     * Returns the position in relative path where to target location for add
     * @param sRelativePath
     * @return
     * @throws IOException
     */
	private int getFSRelativePathStopPosition(String sRelativePath) throws IOException 
	{
		String sExtensions = getParamValue(S_EXTENSIONS_PARAM);

		// Loop through each supported extension looking for one that is in our path's filename.
		StringTokenizer st = new StringTokenizer(sExtensions, S_SEMI_COLON);
		// Extensions are tried in their listed order and the first hit wins. indexOf matches
		// anywhere in the path, not only at the end of a file name, and the first occurrence is
		// used.
		while (st.hasMoreTokens())
		{
			String sExtensionThis = "." + st.nextToken(); //$NON-NLS-1$
			if (sRelativePath.indexOf(sExtensionThis) != -1)
				return sRelativePath.indexOf(sExtensionThis) + sExtensionThis.length();
		}
		
		// If we didn't find an extension, then this entry path is invalid
		throw new IOException(S_INVALID_ENTRY_PATH + sRelativePath);
	}    
}
