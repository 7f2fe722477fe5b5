package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

import org.w3c.dom.Document;

/**
 * The interface for files utils to access the functionality provided by
 * the  install toolkit
 */
public interface InstallToolkitBridgeImpl {

    /** Resolve a macro in the engine */
    public String resolveMacro(String sMacroID, String sMacroText, org.w3c.dom.Document documentPluginDefinition);

    //- Partition related APIs

    /** returns a list of partitions available on the machine */
    public String[] getPartitionNames() throws InstallToolkitBridgeException;

    /** returns the name of the partition an absolute path belongs to */
    public String getPartitionName(String sAbsolutePath, String[] asPartitionNames) throws InstallToolkitBridgeException;

    /** Returns the amount of free space on the partition as an 64 bit integer */
    public long getPartitionFreeSpace(String sPartitionName) throws InstallToolkitBridgeException;

    //- Permission APIs

    /** Set Permissions Values */
    public void setPermissions(String sFilePath, int nPermissions) throws InstallToolkitBridgeException;

    /** Get Permissions Values */
    public int getPermissions(String sFilePath) throws InstallToolkitBridgeException;

    //- Logging APIs

    /** Log message in the engine */
    public void log(int nLogLevel, String sMessage);

}
