/*
 * Performs the "addsymlink" file action, which creates a symbolic link at the install location
 * plus relative path that points at the value stored under the "symbolic-link" key; in backup mode
 * it only checks write permission. When the link location already exists, both execution and the
 * inverse are handed to the replace-symlink behaviour this class extends. Otherwise the inverse is
 * a "removesymlink" entry built from a copy of the same details.
 */
package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.Hashtable;

public class AddSymLinkFileActionPlugin extends ReplaceSymLinkFileActionPlugin
  {
    public void execute(Hashtable hashtableFileDetails) throws IOException
      {
        
        FileSystemEntry fseTo = getCurrentFileSystemEntry(hashtableFileDetails);
        // if target already exists then this really is a "replace", even though the plans tell us to "add"
        if (fseTo.exists()) {
          super.execute(hashtableFileDetails);
          return;
        }
        // In backup mode nothing is created; only the optional write check runs, on the link path
        // that does not exist yet.
        if (isBackupFlagActive(hashtableFileDetails))
          {
            // We were adding this file.
            // We will perform a permissions check before concluding this 'execute'.

            if (isCheckPermissionsNeeded(hashtableFileDetails))
              {
                checkWritePermissions(fseTo);
              }
          }
        else {
          String sLinkTo = fseTo.getURI().getPath();
          // The target is read with toString, so the "symbolic-link" key must be present or this
          // throws NullPointerException.
          String sLinkTarget = hashtableFileDetails.get("symbolic-link").toString();
          
          try
            {
              Logr.debug("AddSymLinkFileAction - sLinkTo :"+sLinkTo +" sLinkTarget: "+sLinkTarget);
              fseTo.linkTo(sLinkTarget);
            }
          catch (IOException e)
            {
              Logr.warn(className,"execute",e.getMessage(), e);
              // The wrapper keeps the original message, adds a localized description naming both
              // paths, and records the link path as the target file.
              throw new NIFFileActionIOException(e.getMessage(),getIOExceptionDescription(sLinkTo, sLinkTarget),sLinkTo);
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

    protected String getInverseFileActionID(Hashtable hashtableFileDetails) throws IOException
      {
        // Always throws; the inverse comes from the getInverseFileAction override below, not from
        // an ID lookup.
        throw new IOException(S_INVALID_CALL_ERROR);
      }
    
    // override this so we can catch attempt to replace an already existing symlink and make 
    // sure the inverse action doesn't delete it.
    protected Hashtable getInverseFileAction(Hashtable hashtableFileDetails) throws IOException {
      // Checked against the current state, so the inverse must be requested before execute creates
      // the link; afterwards the link exists and the replace inverse is returned.
      FileSystemEntry fse = getCurrentFileSystemEntry(hashtableFileDetails);
      if (fse.exists()) {
      return super.getInverseFileAction(hashtableFileDetails);
      }
      Hashtable hashtableReturn = new Hashtable(hashtableFileDetails);
      hashtableReturn.put(S_FILE_ACTION_ID_KEY, S_INVERSE_FILE_ACTION_ID);
      return hashtableReturn;
    }
    
    private String getIOExceptionDescription(String sLinkFrom, String sLinkTo)
      {
        return PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_ADDSYMLINKFILEACTION_IOEXCEPTIONDESCRIPTION, sLinkFrom, sLinkTo);
      }
    private static final String S_FILE_ACTION_ID = "addsymlink";
    private static final String S_INVERSE_FILE_ACTION_ID = "removesymlink";
    private static final String S_INVALID_CALL_ERROR = "This function should never have been called on this class.";
    private static final String className = "AddSymLinkFileActionPlugin";

    
  }
