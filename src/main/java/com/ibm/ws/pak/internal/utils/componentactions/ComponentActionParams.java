package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

//--------------------------------------------------------------------------------------------------
/**
 * Class encapsulating all the execution parameters needed by a component action.  Note that not all
 * parameters are needed by all component actions.  This class is essentially an extensible way of
 * passing in parameters by way of passing in a single class instance.
 */
//--------------------------------------------------------------------------------------------------
public class ComponentActionParams
{
    //----------------------------------------------------------------------------------------------
    /**
     * Class constructor.
     *
     * @param sComponentName                   Component name for this component action
     *
     * @param afseSourceRepositoryPaths        Source repository paths in resolved order of
     *                                         precedence
     *
     * @param fseProductInstallRoot            File system entry representing the root of the product
     *                                         installation
     *
     * @param fseBackupRepositoryPath          File system entry representing the product backups
     *                                         repository path
     *
     * @param fseProductBackupRepository       File system entry representing the product backup
     *                                         repository
     *
     * @param fIsBackupMode                    Boolean flag indicating whether to backup files or do
     *                                         normal installation of files
     *
     * @param fFireComponentUpdateEventsPerFile Boolean flag indicating whether to fire component
     *                                         update events per file for this component action
     *
     * @param fCheckPermissions                Specifies if a permission check should be performed
     *                                         when writing to the FSE
     *
     * @param itb                              Install Toolkit Bridge instance which needs to be used
     *                                         for logging
     */
    //----------------------------------------------------------------------------------------------
    public ComponentActionParams(String              sComponentName,
                                 FileSystemEntry[]   afseSourceRepositoryPaths,
                                 FileSystemEntry     fseProductInstallRoot,
                                 FileSystemEntry     fseBackupRepositoryPath,
                                 FileSystemEntry     fseProductBackupRepository,
                                 boolean             fIsBackupMode,
                                 boolean             fFireComponentUpdateEventsPerFile,
                                 boolean             fCheckPermissions,
                                 InstallToolkitBridge itb
                                )
    {
        // All references are stored as given. The array and FileSystemEntry objects are not
        // copied, and the setters behave the same way.
        m_sComponentName =              sComponentName;
        // Index 0 has the highest precedence among the source repositories.
        m_afseSourceRepositoryPaths =   afseSourceRepositoryPaths;
        m_fseProductInstallRoot =       fseProductInstallRoot;
        m_fseBackupRepositoryPath =     fseBackupRepositoryPath;
        m_fseProductBackupRepository =  fseProductBackupRepository;
        m_fIsBackupMode =               fIsBackupMode;
        m_fFireComponentUpdateEventsPerFile = fFireComponentUpdateEventsPerFile;
        m_fCheckPermissions =           fCheckPermissions;
        m_itb =                         itb;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Class constructor.
     *
     * @param sComponentName                   Component name for this component action
     *
     * @param afseSourceRepositoryPaths        Source repository paths in resolved order of
     *                                         precedence
     *
     * @param fseProductInstallRoot            File system entry representing the root of the product
     *                                         installation
     *
     * @param fseBackupRepositoryPath          File system entry representing the product backups
     *                                         repository path
     *
     * @param fseProductBackupRepository       File system entry representing the product backup
     *                                         repository
     *
     * @param fIsBackupMode                    Boolean flag indicating whether to backup files or do
     *                                         normal installation of files
     *
     * @param fFireComponentUpdateEventsPerFile Boolean flag indicating whether to fire component
     *                                         update events per file for this component action
     *
     * @param itb                              Install Toolkit Bridge instance which needs to be used
     *                                         for logging
     */
    //----------------------------------------------------------------------------------------------
    public ComponentActionParams(String              sComponentName,
                                 FileSystemEntry[]   afseSourceRepositoryPaths,
                                 FileSystemEntry     fseProductInstallRoot,
                                 FileSystemEntry     fseBackupRepositoryPath,
                                 FileSystemEntry     fseProductBackupRepository,
                                 boolean             fIsBackupMode,
                                 boolean             fFireComponentUpdateEventsPerFile,
                                 InstallToolkitBridge itb
                                )
    {
        // This constructor turns the permission check off.
        this(sComponentName, afseSourceRepositoryPaths, fseProductInstallRoot,
             fseBackupRepositoryPath, fseProductBackupRepository, fIsBackupMode,
             fFireComponentUpdateEventsPerFile, false, itb);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Copy constructor.
     *
     * @param capsToClone ComponentActionParam that needs to be cloned to create this object.
     */
    //----------------------------------------------------------------------------------------------
    public ComponentActionParams(ComponentActionParams capsToClone)
    {
        // A shallow copy: the new instance shares the source repository array, the FileSystemEntry
        // objects and the bridge with capsToClone. Replacing the array through
        // setSourceRepositoryPaths on the copy leaves the original untouched, but changing array
        // elements affects both.
        this(capsToClone.getComponentName(),
             capsToClone.getSourceRepositoryPaths(),
             capsToClone.getProductInstallRoot(),
             capsToClone.getBackupRepositoryPath(),
             capsToClone.getProductBackupRepository(),
             capsToClone.isBackupMode(),
             capsToClone.isPerFileUpdateEventNeeded(),
             capsToClone.isCheckPermissionsNeeded(),
             capsToClone.getInstallToolkitBridge()
            );
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the source repository paths for the component action.
     *
     * @return Source repository paths for the component action.
     */
    //----------------------------------------------------------------------------------------------
    public FileSystemEntry[] getSourceRepositoryPaths()
    {
        // Returns the internal array itself. Writing to its elements changes this object's
        // repository list.
        return m_afseSourceRepositoryPaths;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the source repository paths for the component action.
     *
     * @param afseSourceRepositoryPaths Source repository paths for the component action.
     */
    //----------------------------------------------------------------------------------------------
    public void setSourceRepositoryPaths(FileSystemEntry[] afseSourceRepositoryPaths)
    {
        // The caller's array is kept, not copied.
        m_afseSourceRepositoryPaths = afseSourceRepositoryPaths;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the boolean flag indicating whether to backup files or do normal installation of files.
     *
     * @return true, if backup files; false, if regular installation of files
     */
    //----------------------------------------------------------------------------------------------
    public boolean isBackupMode()
    {
        // Besides choosing backup or install behaviour for file actions, this flag also makes
        // ComponentDeployAction write the inverse files list.
        return m_fIsBackupMode;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the boolean flag indicating whether to backup files or do normal installation of files.
     *
     * @param fIsBackupMode true, if backup files; false, if regular installation of files
     */
    //----------------------------------------------------------------------------------------------
    public void setBackupMode(boolean fIsBackupMode)
    {
        m_fIsBackupMode = fIsBackupMode;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Gets the boolean flag indicating whether individual file update events are categorically needed
     * during the execution of this component action.
     *
     * @return Boolean flag indicating whether individual file update events are categorically needed
     *         during the execution of this component action.
     */
    //----------------------------------------------------------------------------------------------
    public boolean isPerFileUpdateEventNeeded()
    {
        // ComponentDeployAction passes this value to ComponentFileActions to decide whether
        // per-file events are published.
        return m_fFireComponentUpdateEventsPerFile;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Sets the boolean flag indicating whether individual file update events are categorically needed
     * during the execution of this component action.
     *
     * @param fFireComponentUpdateEventsPerFile Boolean flag indicating whether individual file update
     *        events are categorically needed during the execution of this component action.
     */
    //----------------------------------------------------------------------------------------------
    public void setPerFileUpdateEventNeeded(boolean fFireComponentUpdateEventsPerFile)
    {
        m_fFireComponentUpdateEventsPerFile = fFireComponentUpdateEventsPerFile;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the file system entry representing the product backups repository path.
     *
     * @return FileSystemEntry representing the product backups repository path.
     */
    //----------------------------------------------------------------------------------------------
    public FileSystemEntry getBackupRepositoryPath()
    {
        return m_fseBackupRepositoryPath;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the file system entry representing the product backups repository path.
     *
     * @param fseBackupRepositoryPath The file system entry representing the product backups
     *                                repository path.
     */
    //----------------------------------------------------------------------------------------------
    public void setBackupRepositoryPath(FileSystemEntry fseBackupRepositoryPath)
    {
        m_fseBackupRepositoryPath = fseBackupRepositoryPath;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the file system entry representing the root of the product installation.
     *
     * @return FileSystemEntry representing the root of the product installation.
     */
    //----------------------------------------------------------------------------------------------
    public FileSystemEntry getProductInstallRoot()
    {
        return m_fseProductInstallRoot;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the file system entry representing the root of the product installation.
     *
     * @param fseProductInstallRoot The file system entry representing the root of the product
     *                              installation.
     */
    //----------------------------------------------------------------------------------------------
    public void setProductInstallRoot(FileSystemEntry fseProductInstallRoot)
    {
        m_fseProductInstallRoot = fseProductInstallRoot;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the file system entry representing the product backup repository.
     *
     * @return FileSystemEntry representing the product backup repository.
     */
    //----------------------------------------------------------------------------------------------
    public FileSystemEntry getProductBackupRepository()
    {
        return m_fseProductBackupRepository;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the file system entry representing the product backup repository.
     *
     * @param fseProductBackupRepository The file system entry representing the product backup
     *                                   repository.
     */
    //----------------------------------------------------------------------------------------------
    public void setProductBackupRepository(FileSystemEntry fseProductBackupRepository)
    {
        m_fseProductBackupRepository = fseProductBackupRepository;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the Install Toolkit Bridge for this component action.
     *
     * @return Install Toolkit Bridge for this component action.
     */
    //----------------------------------------------------------------------------------------------
    public InstallToolkitBridge getInstallToolkitBridge()
    {
        return m_itb;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the Install Toolkit Bridge for this component action.
     *
     * @param itb Install Toolkit Bridge for this component action.
     */
    //----------------------------------------------------------------------------------------------
    public void setInstallToolkitBridge(InstallToolkitBridge itb)
    {
        m_itb = itb;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the component name for the component action.
     *
     * @return Component name for the component action.
     */
    //----------------------------------------------------------------------------------------------
    public String getComponentName()
    {
        // ComponentDeployAction uses this name to find which source repository contains the
        // component.
        return m_sComponentName;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the component name for the component action.
     *
     * @param sComponentName Component name for the component action.
     */
    //----------------------------------------------------------------------------------------------
    public void setComponentName(String sComponentName)
    {
        m_sComponentName = sComponentName;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the check permission flag.
     *
     * Specifies whether to perform write access permissions or not.
     */
    //----------------------------------------------------------------------------------------------
    public boolean isCheckPermissionsNeeded()
    {
        // False unless the nine-argument constructor or setCheckPermissions sets it.
        return m_fCheckPermissions;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Set the check permission flag.
     *
     * Specifies whether to perform write access permissions or not.
     */
    //----------------------------------------------------------------------------------------------
    public void setCheckPermissions(boolean fCheckPermissions)
    {
        m_fCheckPermissions = fCheckPermissions;
    }


    //----------------------------------------------------------------------------------------------
    // Class instance variables
    //----------------------------------------------------------------------------------------------
    private String            m_sComponentName =               null;
    private FileSystemEntry[] m_afseSourceRepositoryPaths =  null;
    private FileSystemEntry   m_fseProductInstallRoot =      null;
    private FileSystemEntry   m_fseProductBackupRepository = null;
    private FileSystemEntry   m_fseBackupRepositoryPath =    null;
    private boolean           m_fIsBackupMode =                true;
    private boolean           m_fFireComponentUpdateEventsPerFile = true;
    private boolean           m_fCheckPermissions = false;
    private InstallToolkitBridge
                              m_itb =                          null;
}

//--------------------------------------------------------------------------------------------------
