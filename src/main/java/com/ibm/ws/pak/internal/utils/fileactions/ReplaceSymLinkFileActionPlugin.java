package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystem;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

/**
 * This class implements the behavior for "replacesymlink" File Action. 
 * 
 */
public class ReplaceSymLinkFileActionPlugin extends ReplaceFileActionPlugin {

	public static final String S_SYMBOLIC_LINK_KEY = "symbolic-link"; //$NON-NLS-1$

	private static final String S_FILE_ACTION_ID = "replacesymlink"; //$NON-NLS-1$
	
	private static final String S_INVERSE_FILE_ACTION_ID = "replacesymlink"; //$NON-NLS-1$
	
	private static final String S_REMOVE_SYMLINK_ACTION_ID = "removesymlink"; //$NON-NLS-1$

	private static final String S_INVALID_CALL_ERROR = "This function should never have been called on this class."; //$NON-NLS-1$

	private static final String className = "ReplaceSymLinkFileActionPlugin"; //$NON-NLS-1$

    /**
     * Performs the file state change, in particular, a symbolic link. Throws
     * an exceptions if the Symblic Link cannot be performed.
     * @param hashtableFileDetails the details of the file to be updated
     * @throws IOException if the link cannot be created
     */
    public void execute(Hashtable hashtableFileDetails) throws IOException {
        
        FileSystemEntry fseTo = getCurrentFileSystemEntry(hashtableFileDetails);

        // During backup only a real regular file needs its content saved, which the parent replace
        // logic does. For a symbolic link or a missing entry, getInverseFileAction records the
        // link target or "removesymlink" instead.
        if (isBackupFlagActive(hashtableFileDetails)) {
            // Check if the symlink exists and is actually a regular file.
            if(doesCurrentFileExist(hashtableFileDetails) && !isCurrentFileASymbolicLink(hashtableFileDetails))
                super.execute(hashtableFileDetails);
            
            // Check permission if needed
            if(isCheckPermissionsNeeded(hashtableFileDetails))
            	checkWritePermissions(fseTo);
            // In backup mode no link is created.
            return;
        } 

        // Get the target of the symbolic link, this is the file that is
        // the target of the link.
        String sLinkTarget = hashtableFileDetails.get(S_SYMBOLIC_LINK_KEY).toString();

        try {
            Logr.debug("ReplaceSymLinkFileAction - fseTo :"+fseTo.getAbsolutePath() + " sLinkTarget: "+ sLinkTarget); //$NON-NLS-1$ //$NON-NLS-2$
            fseTo.linkTo(sLinkTarget);
        } catch(IOException e) {
    		Logr.warn(className, "execute", e.getMessage(), e); //$NON-NLS-1$ 
			// Wrap the current IOException.
			throw new NIFFileActionIOException(e.getMessage(), getIOExceptionMessage(fseTo.getURI().getPath(), sLinkTarget), fseTo.getURI().getPath());
        }
    }
    
	protected boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails) {

		Logr.methodEntry(className, "isThisFileActionAcceptable");
		
		String sFileActionID = getFileActionID(hashtableFileDetails);

		if (S_FILE_ACTION_ID.equals(sFileActionID))
			return true;
		else
			return false;

	}
	
	/**
	 * This class always throws here. Its inverse is built by getInverseFileAction, which can also
	 * change the "symbolic-link" entry.
	 */
	protected String getInverseFileActionID(Hashtable hashtableFileDetails) throws IOException{

		// Do not use this function.
		throw new IOException(S_INVALID_CALL_ERROR);

	}
	
	/**
	 * Returns the appropriate symlink, 
	 * - replacesymlink if the file to be updated is only a symlink
	 * - remove symlink: if the file to be updated do not exist
	 * - replace if the file is not a symlink and it is an actual file.
	 *    
	 */
	protected Hashtable getInverseFileAction(Hashtable hashtableFileDetails) throws IOException{
		
		// Works on a new table so the caller's details are not changed. Only "installoperation"
		// and "symbolic-link" differ in the result.
		Hashtable hashtableReturn = new Hashtable(hashtableFileDetails);
		
		hashtableReturn.remove("installoperation"); //$NON-NLS-1$
		
        // If nothing exists at the path yet, undoing means removing the link this action creates.
        if(!doesCurrentFileExist(hashtableFileDetails)) {
            hashtableReturn.put("installoperation", S_REMOVE_SYMLINK_ACTION_ID); //$NON-NLS-1$
            return hashtableReturn;
        }
		
		if(!isCurrentFileASymbolicLink(hashtableFileDetails)){ 
	        
			// A regular file is restored through the replace plugin's inverse ID.
			hashtableReturn.put("installoperation", super.getInverseFileActionID(hashtableFileDetails)); //$NON-NLS-1$
		}
        else {
        	
		        hashtableReturn.put("installoperation", S_INVERSE_FILE_ACTION_ID); //$NON-NLS-1$
		        // Records the current link target so the inverse recreates the same link.
		        hashtableReturn.put("symbolic-link", getSymbolicLinkTarget(hashtableFileDetails)); //$NON-NLS-1$	
        }
        
        return hashtableReturn;
	}
	
	/**
	 * Return the symbolic link target of the current file 
	 * @param hashtableFileDetails
	 * @return
	 * @throws IOException
	 */
	private String getSymbolicLinkTarget(Hashtable hashtableFileDetails) throws IOException{
		
		String sReturn = null;
		
		try {
				URI uriFile = getCurrentFileSystemEntry(hashtableFileDetails).getURI();
				sReturn = FileSystem.getFileSystem(uriFile, getInstallToolkitBridge()).getSymbolicLinkTarget(uriFile);				
				Logr.methodReturn(className, "getSymbolicLinkTarget", sReturn);
		} catch(Exception e) {
			Logr.warn(className, "getSymbolicLinkTarget", e.getMessage(), e);
			// Any exception is turned into an IOException that keeps only the message.
			throw new IOException(e.getMessage());
		}
		
		return sReturn;
	}
	
	/**
	 * Return true if the current file is a symbolic link
	 * @param hashtableFileDetails
	 * @return
	 * @throws IOException
	 */
	private boolean isCurrentFileASymbolicLink(Hashtable hashtableFileDetails) throws IOException{
		
		boolean bReturn = false;
		
		try {
            // A missing entry is reported as "not a link" without asking the file system.
            if(doesCurrentFileExist(hashtableFileDetails)) {
    			    URI uriFile = getCurrentFileSystemEntry(hashtableFileDetails).getURI();
    			    bReturn = FileSystem.getFileSystem(uriFile, getInstallToolkitBridge()).isSymbolicLink(uriFile);
    		}
        } catch(Exception e) {
                Logr.warn(className, "isCurrentFileASymbolicLink(Hashtable)", e.getMessage(), e);
                throw new IOException(e.getMessage());
        }
		
		return bReturn;
	}
 
	/**
	 * Returns if the file to be updated using this file action exists on the system
	 * @param hashtableFileDetails
	 * @return
	 * @throws IOException
	 */
    private boolean doesCurrentFileExist(Hashtable hashtableFileDetails) throws IOException {
        boolean bReturn = getCurrentFileSystemEntry(hashtableFileDetails).exists();       
        return bReturn;
    }
    
    /**
     * Exception message to be returned 
     * @param sLinkFrom
     * @param sLinkTo
     * @return
     */
    private String getIOExceptionMessage(String sLinkFrom, String sLinkTo) {

        return PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_REPLACESYMLINKFILEACTION_IOEXCEPTIONDESCRIPTION, new Object[]{sLinkFrom, sLinkTo});

    }
    
}
