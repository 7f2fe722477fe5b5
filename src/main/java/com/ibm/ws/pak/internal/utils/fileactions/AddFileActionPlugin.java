package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Handles the "add" action. It extends the replace plugin so that an add aimed at a file already
 * in the install root can run the replace logic.
 */
public class AddFileActionPlugin extends ReplaceFileActionPlugin    
  {
    public void execute(Hashtable hashtableFileDetails) throws IOException
      {
        // If the file like <installed_dir>/feature.A/abc.jar exists; we 
    	//will replace it.
    	// If not, we will be adding the file
    	if (doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(hashtableFileDetails)) 
    	{
        // The target already exists, so the add is carried out as a replace. Execution still
        // continues into the checks below afterwards.
        super.execute(hashtableFileDetails);
    	}
    	
        // Backup pass for an add. No copy is made here; at most a write check runs before
        // returning.
        if (isBackupFlagActive(hashtableFileDetails))
          {
            // We were trying to add this file.  Therefore there is no backup.
            // We will perform a permissions check before concluding this 'execute'.
            FileSystemEntry fseSourceRepositoryPath = resolveSourceRepository(hashtableFileDetails);

            // Now, we will construct the FSE for this path.
            String sRelativeFilePath = hashtableFileDetails.get(S_RELATIVE_PATH_KEY).toString();
            
            // The relative path key must be present, or toString() above throws a
            // NullPointerException.
            Logr.debug("Cannot find backup.  It is add operation  :"+sRelativeFilePath);

            // Built under the source repository location rather than the install location, so any
            // write check below applies to that entry.
            FileSystemEntry fseFrom = new FileSystemEntry(fseSourceRepositoryPath.getURI(), sRelativeFilePath, getInstallToolkitBridge());
              
            // Check write permissions on the entry only when a permissions check is requested.
            if (isCheckPermissionsNeeded(hashtableFileDetails))
              {
                checkWritePermissions(fseFrom);
              }
            // Returning here keeps the backup pass from running the add itself.
            return;
          }
        // Not a backup operation; perform the actual add.
        super.execute(hashtableFileDetails);
      }

    /**
     * Matches only the ID "add". A missing ID returns false because equals is called on the
     * constant.
     */
    protected boolean isThisFileActionAcceptable(Hashtable hashtableFileDetails)
      {
        String sFileActionID = FileActionPlugin.getFileActionID(hashtableFileDetails);
        if (S_FILE_ACTION_ID.equals(sFileActionID))
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    /**
     * The answer depends on the install root at call time. Before the add it gives "remove"; once
     * the file exists it gives the replace inverse.
     */
    protected String getInverseFileActionID(Hashtable hashtableFileDetails) throws IOException
      {
        // by default it is remove if the file does not exist in install root
        if (doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(hashtableFileDetails)) {
        return super.getInverseFileActionID(hashtableFileDetails);
        }
        else {
          return S_INVERSE_FILE_ACTION_ID;
        }
      }
    
    /**
     * An IOException while building the entry is logged and counted as "absent". A missing
     * relative path key is not caught and throws a NullPointerException.
     */
    private boolean doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(Hashtable hashtableFileDetails) {
      FileSystemEntry fseInstallRoot = (FileSystemEntry)hashtableFileDetails.get(S_INSTALL_LOCATION_PATH_KEY);
      String sRelativePath = hashtableFileDetails.get(S_RELATIVE_PATH_KEY).toString();
      try {
        FileSystemEntry fseCheck = new FileSystemEntry(fseInstallRoot.getURI(), sRelativePath, getInstallToolkitBridge());
        return fseCheck.exists();
      }
      catch (IOException e) {
        Logr.warn(className,"doesTheFileToBeOperatedUponAlreadyExistInInstallRoot",e.getMessage(), e);
        return false;
      }
    }

    private static final String S_FILE_ACTION_ID = "add";
    private static final String S_INVERSE_FILE_ACTION_ID = "remove";
    private static final String className = "AddFileActionPlugin";
  }
