/*
 * Performs the "nop" file action, which changes nothing on disk; execute only logs the relative
 * path, and the inverse of a nop is again a nop.
 */
package com.ibm.ws.pak.internal.utils.fileactions;

import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.Hashtable;

public class NOPFileActionPlugin extends FileActionPlugin
  {
    public void execute(Hashtable hashtableFileDetails)
      {
        // The relative path key must be present, since toString is called on its value.
        Logr.debug("NOPFileAction : "+hashtableFileDetails.get(S_RELATIVE_PATH_KEY).toString());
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

    protected String getInverseFileActionID(Hashtable hashtableFileDetails)
      {
        return S_INVERSE_FILE_ACTION_ID; 
      }

    private static final String S_FILE_ACTION_ID = "nop";
    private static final String S_INVERSE_FILE_ACTION_ID = "nop";
  }
