package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.Hashtable;

public class RemoveSymLinkFileActionPlugin extends RemoveFileActionPlugin {    
	public static final String S_SYMBOLIC_LINK_KEY = "symbolic-link"; //$NON-NLS-1$

    private static final String S_FILE_ACTION_ID = "removesymlink"; //$NON-NLS-1$
    private static final String S_INVERSE_FILE_ACTION_ID = "addsymlink"; //$NON-NLS-1$

    /**
     * In backup mode nothing is copied or removed: at most write permission on the install-root
     * entry is checked, then the method returns. Only a real run reaches the remove logic of the
     * parent class.
     */
    public void execute(Hashtable hashtableFileDetails) throws IOException {
    	
    	if (isBackupFlagActive(hashtableFileDetails)) {

	        // Get the incoming parameters. 
	        FileSystemEntry fseInstallLocationPath = (FileSystemEntry) hashtableFileDetails.get("installlocation"); //$NON-NLS-1$
	        String sRelativeFilePath = hashtableFileDetails.get("relativepath").toString(); //$NON-NLS-1$
	        
	        FileSystemEntry fseFrom = new FileSystemEntry(fseInstallLocationPath.getURI(), sRelativeFilePath, getInstallToolkitBridge());
            
            if(isCheckPermissionsNeeded(hashtableFileDetails))
        	   checkWritePermissions(fseFrom);
            
            return;
    	}
        super.execute(hashtableFileDetails);
    }

    protected boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails) {

        String sFileActionID = getFileActionID(hashtableFileDetails);

        if (S_FILE_ACTION_ID.equals(sFileActionID)) 
            return true;

        return false;
    }
    
    protected String getInverseFileActionID(Hashtable hashtableFileDetails){
    	
    	// If the file to be "removed" does not exist in the install root, then there is no need for any backup. Accordingly a NOP will be set in the return value.
    	
    	String sInverseFileActionID = null;
    	
    	// An entry that is missing from the install root has nothing to restore, so its inverse is
    	// "nop". Otherwise the inverse recreates the link with "addsymlink".
    	if(!doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(hashtableFileDetails)){ 
 
               sInverseFileActionID = "nop"; //$NON-NLS-1$
        }
    	else {
    		sInverseFileActionID = S_INVERSE_FILE_ACTION_ID;
    	} 

    	return sInverseFileActionID;
    }
    
    /**
     * Function to determine if the file to be deleted/"removedsymlink" exists in the install root.
     * @param hashtableFileDetails
     * @return
     */
    private boolean doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(Hashtable hashtableFileDetails){
    	
    	boolean bExists = false;
    	
        // Get the incoming parameters. 
        FileSystemEntry fseInstallRoot = (FileSystemEntry) hashtableFileDetails.get("installlocation"); //$NON-NLS-1$
        String sRelativePath = hashtableFileDetails.get("relativepath").toString(); //$NON-NLS-1$
    	
        // An IOException here is logged and counted as "does not exist", which makes the inverse
        // "nop".
        try {
            FileSystemEntry fseCheck= new FileSystemEntry(fseInstallRoot.getURI(), sRelativePath,  getInstallToolkitBridge());
                
            if(fseCheck.exists())
                bExists = true;
        } catch(IOException e) {
            Logr.warn(className, "doesTheFileToBeOperatedUponAlreadyExistInInstallRoot", e.getMessage(), e);
        }
    	
    	return bExists;
    }
    
    private static final String className = "RemoveSymLinkFileActionPlugin"; //$NON-NLS-1$
}
