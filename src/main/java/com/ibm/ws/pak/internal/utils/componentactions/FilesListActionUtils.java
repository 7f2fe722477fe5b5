/*
 * Performs file operations for files-list actions, resolving one relative path under a source,
 * destination or backup repository root through the stored toolkit bridge. Adding copies a file
 * from source to destination. Replacing and removing first copy the destination file into the
 * backup root when the flag is set, so the old file is saved before it is overwritten or deleted.
 * Removing then prunes emptied parent directories up to, but not including, the destination root.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;

public class FilesListActionUtils
{
	public FilesListActionUtils(InstallToolkitBridge itb)
	{
		m_itb=itb;
	}
	
  public void addFile
    ( FileSystemEntry fseSourceRepositoryPath
    , FileSystemEntry fseDestinationRepositoryPath
    , String sRelativePath
    , int nPermission
    ) throws IOException
  {
    copyFileUsingRelativePaths
      ( fseSourceRepositoryPath
      , fseDestinationRepositoryPath
      , sRelativePath
      , nPermission
      );
  }
  
  
  public void replaceFile
    ( String sRelativePath
    , FileSystemEntry fseSourceRepositoryPath
    , FileSystemEntry fseDestinationRepositoryPath
    , FileSystemEntry fseBackupRepositoryPath
    , boolean fBackupFileFlag
    , int nPermission
    ) throws IOException
  {
    // The backup must come before the overwrite below; reversed, the backup would receive the new
    // file instead of the old one.
    if ( fBackupFileFlag == true )
    {
      copyFileUsingRelativePaths
        ( fseDestinationRepositoryPath
        , fseBackupRepositoryPath
        , sRelativePath
        , nPermission
        );
    }
    copyFileUsingRelativePaths
      ( fseSourceRepositoryPath
      , fseDestinationRepositoryPath
      , sRelativePath
      , nPermission
      );
  }
  
  
  public void removeFile
    ( String sRelativePath
    , FileSystemEntry fseDestinationRepositoryPath
    , FileSystemEntry fseBackupRepositoryPath
    , boolean fBackupFileFlag
    , int nPermission
    ) throws IOException
  {
    if ( fBackupFileFlag == true )
    {
      copyFileUsingRelativePaths
        ( fseDestinationRepositoryPath
        , fseBackupRepositoryPath
        , sRelativePath
        , nPermission
        );
    }
    // Resolves the same relative path under the destination root that was just backed up.
    FileSystemEntry fseThis =
    	new FileSystemEntry
    	  ( fseDestinationRepositoryPath.getURI()
    	  , sRelativePath 
    	  , m_itb);
    fseThis.delete();
    // Pruning starts at the deleted file's parent directory and climbs upward from there.
    deleteParentDirectoriesRecursivelyIfEmpty( fseDestinationRepositoryPath, fseThis.getParent() );
  }
  
  
  public void createSymbolicLink
    ( String sRelativePath
    , FileSystemEntry fseDestinationRepositoryPath
    , String sPathToLinkTo
    ) throws IOException
  {
    // The link is created at the relative path under the destination, and its target string is
    // passed on exactly as given.
    new FileSystemEntry( fseDestinationRepositoryPath.getURI(), sRelativePath,m_itb )
      .linkTo( sPathToLinkTo );
  }
  
  
  public void copyFileUsingRelativePaths
    ( FileSystemEntry fseSourceRepositoryPath
    , FileSystemEntry fseDestinationRepositoryPath
    , String sRelativePath
    , int nPermission
    ) throws IOException
  {
    // The same relative path is used on both sides, e.g. "lib/a.jar" goes from <source>/lib/a.jar
    // to <destination>/lib/a.jar; permissions are set on the copy after it exists.
    FileSystemEntry fsePathFrom = new FileSystemEntry( fseSourceRepositoryPath.getURI(), sRelativePath, m_itb );
    FileSystemEntry fsePathTo = new FileSystemEntry( fseDestinationRepositoryPath.getURI(), sRelativePath, m_itb );
    fsePathFrom.copyTo( fsePathTo );
    fsePathTo.setPermissions( nPermission );
  }
  
  
  public void deleteParentDirectoriesRecursivelyIfEmpty
    ( FileSystemEntry fseTopLevelDirectory
    , FileSystemEntry fseStartingDirectory
    ) throws IOException
  {
    // If either directory is already gone, nothing is pruned.
    if ( fseTopLevelDirectory.exists() && fseStartingDirectory.exists() )
    {
      FileSystemEntry fseCurrentPath = new FileSystemEntry( fseStartingDirectory.getURI(),m_itb );
      // Stops at the top-level directory or at the first non-empty one. For example, after
      // removing root/a/b/f.txt, an empty b is deleted but an a that still holds a file is kept.
      while
        ( ! fseCurrentPath.equals( fseTopLevelDirectory )
          && fseCurrentPath.getDirectoryEntries().length == 0
        )
      {
        fseCurrentPath.delete();
        fseCurrentPath = new FileSystemEntry( fseCurrentPath.getParent().getURI(),m_itb );
      }
    }
  }
  
  /**
   * Set once by the constructor and used for every FileSystemEntry this object builds.
   */
  private InstallToolkitBridge m_itb = null;
}
