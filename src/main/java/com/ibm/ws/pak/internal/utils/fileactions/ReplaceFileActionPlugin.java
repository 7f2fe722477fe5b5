package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Implements Replace file action logic. 
 */
public class ReplaceFileActionPlugin extends FileActionPlugin {

	private static final String S_FILE_ACTION_ID = "replace"; //$NON-NLS-1$
	private static final String S_INVERSE_FILE_ACTION_ID = "replace"; //$NON-NLS-1$
	private static final String S_REMOVE_FILE_ACTION_ID = "remove"; //$NON-NLS-1$
	private static final String S_TRUE = "true"; //$NON-NLS-1$
	private static final String className = "ReplaceFileActionPlugin"; //$NON-NLS-1$
	private static final String S_SKIP_DELETE_ON_REPLACE = "com.ibm.was.updi.skipDeleteOnReplace"; //$NON-NLS-1$
	
	/**
	 * Performs File Action operation <code>replace</code>
	 * 
	 * Assumes following parameters:
	 * (Mandatory)
	 * file path, repository location (source), install location(target), relative path, file permissions 
	 * 
	 * (Optional)
	 * backup repository, backup flag
	 * 
	 */
	public void execute(Hashtable hashtableFileDetails) throws IOException{
		
	    // A backup for a file that is not yet in the install root has nothing to save. The file is
	    // new, so its inverse is "remove" (see getInverseFileActionID) and no copy is made.
	    if (isThisReallyABackupForAnAddOperation(hashtableFileDetails)) {
    	     // If the current operation is only to backup for an add operation that will be removed, then the backup is NOP
    	     
    	     return; 
       }
		
	    String sPathOfTheFileToBeUpdated = (String) hashtableFileDetails.get("relativepath"); //$NON-NLS-1$
		Logr.debug("It is replace operation :" + sPathOfTheFileToBeUpdated); //$NON-NLS-1$

		try
		{
     			
			// In backup mode these two resolvers swap roles. The source becomes the install
			// location and the target becomes the backup repository, so the same copy below saves
			// the current file instead of installing a new one.
			FileSystemEntry fseSourceRepositoryPath = resolveSourceRepository(hashtableFileDetails);
			FileSystemEntry fseInstallLocationPath = resolveInstallLocation(hashtableFileDetails);
			String sFilePermissions	= hashtableFileDetails.get("permissions").toString(); //$NON-NLS-1$
			String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString(); //$NON-NLS-1$
			
			FileSystemEntry fseFrom = new FileSystemEntry(fseSourceRepositoryPath.getURI(), sRelativeFilePath, getInstallToolkitBridge());
			FileSystemEntry fseTo = new FileSystemEntry(fseInstallLocationPath.getURI(), sRelativeFilePath,  getInstallToolkitBridge());
            
            // In backup mode fseFrom is the file in the install location, so this checks that the
            // file about to be replaced is writable.
            if(isBackupFlagActive(hashtableFileDetails)) {
            	
                if(isCheckPermissionsNeeded(hashtableFileDetails))
                	checkWritePermissions(fseFrom);
            }
            
			// The target is kept only when this system property equals "true", ignoring case. A
			// missing property or any other value deletes the old target before the copy.
			String skipDelete = System.getProperty(S_SKIP_DELETE_ON_REPLACE);
			if (skipDelete == null || !skipDelete.equalsIgnoreCase(S_TRUE)) {
				// This returns at once in backup mode, so a backup copy never deletes anything in
				// the install location.
				deleteTargetFileSystemEntryIfItExists(hashtableFileDetails);
			}
			Logr.debug("ReplaceFileAction - fseFrom :"+fseFrom.getAbsolutePath() + " fseTo :"+ fseTo.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
			fseFrom.copyTo(fseTo);
			
			// Permissions are applied only to installed files, never to backup copies, and never
			// on Windows.
			if(!isBackupFlagActive(hashtableFileDetails) && !PlatformConstants.isCurrentPlatformWindows())
			    fseTo.setPermissions(sFilePermissions);
			
		} catch (IOException e) {
			Logr.warn(className, "execute", e.getMessage(), e); //$NON-NLS-1$

			// Wrap this exception.
			throw new NIFFileActionIOException(e.getMessage(), getIOExceptionDescription(sPathOfTheFileToBeUpdated), sPathOfTheFileToBeUpdated);
		} 		
	}
	
	/**
	 * This overload takes the action ID itself instead of the details table.
	 */
	protected boolean isThisFileActionAcceptable(String sFileActionID)
	{
		if(S_FILE_ACTION_ID.equals(sFileActionID))
			return true;
		else
			return false;			 
	}
	
	/**
	 * Generate the localized IOException description for this replace file action. 
	 * @param sPathOfTheFileToBeUpdated path of the file being updated
	 */
	private String getIOExceptionDescription(String sPathOfTheFileToBeUpdated){
		
		return PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_REPLACEFILEACTIONPLUGIN_IOEXCEPTIONDESCRIPTION, sPathOfTheFileToBeUpdated);
	}
	
	/**
	 * Returns FileSystemEntry object for source location
	 * @param hashtableFileDetails
	 * @return
	 */
	protected static FileSystemEntry resolveSourceRepository(Hashtable hashtableFileDetails)
	{
		// Returns the file to read from. During backup that is the install location; otherwise it
		// is the source repository.
		if (isBackupFlagActive(hashtableFileDetails))
			return (FileSystemEntry) hashtableFileDetails.get("installlocation"); //$NON-NLS-1$
		else				 
		   return (FileSystemEntry) hashtableFileDetails.get("sourcerepository"); //$NON-NLS-1$
	}
	
	/**
	 * Returns FileSystemEntry object for target location
	 * @param hashtableFileDetails
	 * @return
	 */	
	protected static FileSystemEntry resolveInstallLocation(Hashtable hashtableFileDetails)
	{
		// Returns the location to write to. During backup that is the backup repository; otherwise
		// it is the install location.
		if (isBackupFlagActive(hashtableFileDetails))
		{
			Logr.methodReturn(className, "resolveInstallLocation", hashtableFileDetails.get("backuprepository")); //$NON-NLS-1$
			return (FileSystemEntry) hashtableFileDetails.get("backuprepository"); //$NON-NLS-1$
		}
		else
		{
			Logr.methodReturn(className, "resolveInstallLocation", hashtableFileDetails.get("installlocation")); //$NON-NLS-1$
			return (FileSystemEntry) hashtableFileDetails.get("installlocation"); //$NON-NLS-1$
		}
	}

	protected boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails) {
		
		String sFileActionID = getFileActionID(hashtableFileDetails);
		
		if(S_FILE_ACTION_ID.equals(sFileActionID))
			return true;
		else
			return false;

	}

	/**
	 * Undoing a backup of a new file means removing it, so the inverse is "remove". Undoing a
	 * replace of an existing file means restoring the saved copy with "replace".
	 */
	protected String getInverseFileActionID(Hashtable hashtableFileDetails) throws IOException{

		String sInverseFileActionID = null;
	
		if(isThisReallyABackupForAnAddOperation(hashtableFileDetails)) 
       {         
            sInverseFileActionID = S_REMOVE_FILE_ACTION_ID;			
       } 
		else{
			sInverseFileActionID = S_INVERSE_FILE_ACTION_ID;
		}

		return sInverseFileActionID;
	
	}
	
	/**
	 * Returns true if the BACKUP_FLAG = true and the file does not already exist in the install root
	 * @param hashtableFileDetails
	 * @return
	 */
	private boolean isThisReallyABackupForAnAddOperation(Hashtable hashtableFileDetails)
	{

		boolean bReturn = false;
		
		if( !doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(hashtableFileDetails) && isBackupFlagActive(hashtableFileDetails))
		{ 
		   bReturn = true; 
		}
		
		return bReturn;	
	}
	
	/**
	 * Returns if the file to be replaced already exists in the install root
	 * @param hashtableFileDetails
	 * @return
	 */
    private boolean doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(Hashtable hashtableFileDetails){

        boolean bExists = false;

        // Get the incoming parameters. 
        FileSystemEntry fseInstallRoot = (FileSystemEntry) hashtableFileDetails.get("installlocation"); //$NON-NLS-1$
        String sRelativePath = hashtableFileDetails.get("relativepath").toString(); //$NON-NLS-1$

        // An IOException is logged and counted as "does not exist". With the backup flag set, the
        // file is then treated as an add.
        try {
            FileSystemEntry fseCheck = new FileSystemEntry(fseInstallRoot.getURI(), sRelativePath, getInstallToolkitBridge());

            if (fseCheck.exists())
                bExists = true;
        } catch (IOException e) {
            Logr.warn(className, "doesTheFileToBeOperatedUponAlreadyExistInInstallRoot", e.getMessage(), e);
        }

        return bExists;
    }
    
    /**
     * Deletes FileSystemEntry of target location if it exists
     * @param hashtableFileDetails
     * @throws IOException
     */
    private void deleteTargetFileSystemEntryIfItExists(Hashtable hashtableFileDetails) throws IOException {

        // This is case where task is to take backup replace/remove file. destination will be deleted it will be done as part remove file action
        if (isBackupFlagActive(hashtableFileDetails)) return;

        FileSystemEntry fseInstallLocationPath = resolveInstallLocation(hashtableFileDetails);

        String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString(); //$NON-NLS-1$

        FileSystemEntry fseTo = new FileSystemEntry(fseInstallLocationPath.getURI(), sRelativeFilePath, getInstallToolkitBridge());

        if (fseTo.exists())
            fseTo.delete();

    }
	
}
