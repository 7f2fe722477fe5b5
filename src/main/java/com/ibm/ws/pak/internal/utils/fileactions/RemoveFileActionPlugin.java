/*
 * Performs the "remove" file action for an entry at the install location plus relative path. In
 * backup mode it copies the installed entry into the backup repository under the same relative
 * path and leaves the installed copy in place; otherwise it deletes the installed entry. An entry
 * that cannot be found is skipped and inverts to "nop", while one that exists inverts to "add".
 */
package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.Hashtable;

public class RemoveFileActionPlugin extends FileActionPlugin  
  {
    public void execute(Hashtable hashtableFileDetails) throws IOException
      {

        // If the file like <installed_dir>/feature.A/abc.jar does not exist; we
        // will return.
        if (  (!doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(hashtableFileDetails)) &&
        	  (!getFileActionID(hashtableFileDetails).equals(S_FILE_ACTION_REM_SYMLINK_ID))	){
          // The action ID is compared only when the entry is missing. An ID of "removesymlink"
          // bypasses this early return, so such a request goes on to copy or delete even though
          // exists reported false.
          Logr.debug("File doesn't exist; nop.");
          return;
        }
        
        // When the backup flag is on, the entry is copied to the backup repository and nothing is
        // deleted in this branch.
        if (isBackupFlagActive(hashtableFileDetails))
          {
            FileSystemEntry fseInstallLocationPath = (FileSystemEntry)hashtableFileDetails.get(S_INSTALL_LOCATION_PATH_KEY);
            FileSystemEntry fseBackupRepositoryPath = (FileSystemEntry)hashtableFileDetails.get(S_BACKUP_REPOSITORY_PATH_KEY);
            String sRelativeFilePath = hashtableFileDetails.get(S_RELATIVE_PATH_KEY).toString();

            // We will be copying the file from the install location into the backup location.  However, we haven't
            // yet done a permissions check.  If such a check was required, we will have to do it manually at this time.
            FileSystemEntry fseFrom = new FileSystemEntry(fseInstallLocationPath.getURI(), sRelativeFilePath, getInstallToolkitBridge());
            FileSystemEntry fseTo = new FileSystemEntry(fseBackupRepositoryPath.getURI(), sRelativeFilePath, getInstallToolkitBridge());
            // The write check runs on the installed entry, not the backup copy, because the
            // installed entry is the one a later removal has to change.
            if (isCheckPermissionsNeeded(hashtableFileDetails))
              {
                checkWritePermissions(fseFrom);
              }
            try
              {
            	  Logr.debug("RemoveFileAction - fseFrom :"+fseFrom.getAbsolutePath() +" fseTo :"+fseTo.getAbsolutePath());
                fseFrom.copyTo(fseTo);
              }
            catch (IOException e)
              {
                Logr.warn(className,"execute",e.getMessage(), e);
                // The wrapper reports the path of the installed entry, which is the source of the
                // failed copy.
                throw new NIFFileActionIOException(e, fseFrom.getURI().getPath());
              }
          }
        else
          {
            FileSystemEntry fseInstallLocationPath = (FileSystemEntry)hashtableFileDetails.get(S_INSTALL_LOCATION_PATH_KEY);
            String sRelativeFilePath = hashtableFileDetails.get(S_RELATIVE_PATH_KEY).toString();
            FileSystemEntry fseTo = new FileSystemEntry(fseInstallLocationPath.getURI(), sRelativeFilePath, getInstallToolkitBridge());
            try
              {
                fseTo.delete();
              }
            catch (IOException e)
              {
            	  Logr.warn(className,"execute",e.getMessage(), e);
            	  // The deleteOnExit system property allows deferring the delete until JVM exit
            	  boolean callDeleteOnExit = (new Boolean(System.getProperty("deleteOnExit"))).booleanValue();
              	// System.getProperty returns null when deleteOnExit is unset, and new
              	// Boolean(null) is false, so by default a failed delete is thrown. Only a value of
              	// "true", in any letter case, defers the delete to JVM exit and swallows the
              	// error.
              	if(!callDeleteOnExit) throw new NIFFileActionIOException(e.getMessage(),getIOExceptionDescription(fseTo.getURI().getPath()),fseTo.getURI().getPath());
              	fseTo.deleteOnExit();		
              }
          }
      }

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
     * Depends on the current state: once execute has deleted the entry this returns "nop", so the
     * inverse must be computed before the deletion to get "add".
     */
    protected String getInverseFileActionID(Hashtable hashtableFileDetails)
      {
        if (!doesTheFileToBeOperatedUponAlreadyExistInInstallRoot(hashtableFileDetails)) {
          return S_NOP_FILE_ACTION_ID;
        }
        else {
          return S_INVERSE_FILE_ACTION_ID;
        }
      }
    
    
    /**
     * An IOException while resolving or probing the entry is logged and treated as missing, so
     * execute then does nothing and the inverse becomes "nop".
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
    
    private String getIOExceptionDescription(String sPathOfTheFileToBeRemoved) {
      return PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_REMOVEFILEACTIONPLUGIN_IOEXCEPTIONDESCRIPTION, sPathOfTheFileToBeRemoved);
    }
    
    private static final String S_FILE_ACTION_ID = "remove";
    private static final String S_INVERSE_FILE_ACTION_ID = "add";
    private static final String S_FILE_ACTION_REM_SYMLINK_ID = "removesymlink";
    private static final String className = "RemoveFileActionPlugin";
   
  }
