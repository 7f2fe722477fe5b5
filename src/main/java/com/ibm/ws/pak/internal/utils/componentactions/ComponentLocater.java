package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

public class ComponentLocater
{

  // - -
  // - This method is given the component name (without version).
  // - It looks in the componentfiles listing files of each repository passed in and tries
  // - to find the component there.  If found the FileSystemEntry for the repository root is
  // - returned.  If not found a ComponentNotFoundException is thrown.
  // - -
  public static FileSystemEntry getRepositoryPathForThisComponent
    ( String sComponentName
    , FileSystemEntry [] afseRepositoryPaths
    , InstallToolkitBridge itb
    ) throws ComponentNotFoundException
  {
    // - -
    // - If there is only one repository path it is the repository containing the component.
    // - -
    if ( afseRepositoryPaths.length == 1 )
    {
      // With a single path, files.list is never checked, so a missing component still returns this
      // path instead of throwing.
      return afseRepositoryPaths[ 0 ];
    }
    
    // Paths are tried in array order, and the first repository that holds <component>/files.list
    // wins. An empty array skips the loop and throws.
    for ( FileSystemEntry afseRepositoryPath : afseRepositoryPaths )
    {
      try
      {
        FileSystemEntry fsePossibleLocation =
        	new FileSystemEntry
        	  ( afseRepositoryPath.getURI()
        	  , sComponentName + "/" + ComponentizedRepositoryConstants.S_FILE_LIST_FILE_NAME
        	  , itb 
        	  );
        if ( fsePossibleLocation.exists() )
        {
          return afseRepositoryPath;
        }
      }
      catch ( Exception exception )
      {
        // - -
        // - I consider exceptions thrown to be the same as failures to locate the component within
        // - the repository.
        // - -
      }
    }
    // Reached only when no repository held the listing, or every check threw.
    throw new ComponentNotFoundException( sComponentName );
  }

}
