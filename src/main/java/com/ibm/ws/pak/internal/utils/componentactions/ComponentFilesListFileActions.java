/*
 * Groups two static operations on a component's inverse files-list file. Both take the component
 * name, the source repository, the product install root and the toolkit bridge. They differ only
 * in whether the fourth argument is the backup repository or the update repository.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

/**
 * Has no fields, so callers use the static methods directly and no instance state is shared
 * between calls.
 */
public class ComponentFilesListFileActions
{
  // - -
  // - Currently performs no action.
  // - -
  public static void createInverseFilesListFileInTheComponentBackupRepository
    ( String sComponentName
    , FileSystemEntry fseSourceRepository
    , FileSystemEntry fseProductInstallRoot
    , FileSystemEntry fseBackupRepository
    , InstallToolkitBridge itb
    )
  {
  }
  
  // - -
  // - Currently performs no action.
  // - -
  public static void updateInverseFilesListFileInTheComponentBackupRepository
    ( String sComponentName
    , FileSystemEntry fseSourceRepository
    , FileSystemEntry fseProductInstallRoot
    , FileSystemEntry fseUpdateRepository
    , InstallToolkitBridge itb
    )
  {
  }
  
}
