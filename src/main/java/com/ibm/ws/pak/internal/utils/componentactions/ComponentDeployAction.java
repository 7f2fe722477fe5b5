package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;

import java.io.IOException;

//--------------------------------------------------------------------------------------------------
/**
 * Class deploying a component by executing the file actions for all files in that component, as
 * described by the component's files list.  In backup mode, the inverse files list for the
 * component is also written out.
 */
//--------------------------------------------------------------------------------------------------
public class ComponentDeployAction {
    //----------------------------------------------------------------------------------------------
    /**
     * Class constructor
     * 
     * @param caps Execution parameters for this component action
     */
    //----------------------------------------------------------------------------------------------
    public ComponentDeployAction(ComponentActionParams caps) {
        // Kept by reference. Each parser gets its own copy from
        // getComponentActionParamsForFilesListParser.
        m_caps = caps;
    }
    
    
    //----------------------------------------------------------------------------------------------
    /**
     * Execute all file actions corresponding to this component.
     * 
     * @throws IOException
     */
    //----------------------------------------------------------------------------------------------
    public void execute() throws IOException {
        // Create a ComponentFileActions object for all the files in this component
        ComponentFileActions cfaThisComponent = getFileActionsForAllFilesInThisComponent();
        
        // Configure whether per-file events are published, based on the ComponentActionParams
        cfaThisComponent.setPublishFileEventsFlag(m_caps.isPerFileUpdateEventNeeded());
        
        // Execute all the file actions for this component
        cfaThisComponent.execute(m_caps.isBackupMode());
        
        // Reached only if every file action succeeded. An IOException from any file action skips
        // writing the inverse files list.
        if (m_caps.isBackupMode()) {
            // Generate the inverse files list file in the component backup repository
            createInverseFilesListFileInTheComponentBackupRepository();  
        }
    }
    
    
    /**
     * Locate the source repository path containing this component.
     *   
     * @return Source repository path for this component
     * 
     * @throws ComponentNotFoundException
     */
    private FileSystemEntry getSourceRepositoryForThisComponent() throws ComponentNotFoundException {
        // Throws ComponentNotFoundException when no path in the source repository list contains
        // the component.
        return ComponentLocater.getRepositoryPathForThisComponent(m_caps.getComponentName(), m_caps.getSourceRepositoryPaths(), m_caps.getInstallToolkitBridge());
    }
    
    
    /**
     * Builds a fresh FilesListParser, so the repository lookup runs again instead of reusing the
     * one from getFileActionsForAllFilesInThisComponent.
     */
    private void createInverseFilesListFileInTheComponentBackupRepository() throws IOException {
        try {
            // Get a files list parser for this component
            FilesListParser flpThisComponent = new FilesListParser(getComponentActionParamsForFilesListParser());
            
            // Generate the inverse files list contents for all the files in this component
            String sInverseFilesListFile = flpThisComponent.getInverseFilesListForThisComponent();
            
            // Get an FSE to the inverse files list file for this component
            FileSystemEntry fseInverseFilesList = flpThisComponent.getInverseFilesListFileForThisComponent();
            
            // Write out the inverse files list file for this component
            fseInverseFilesList.writeUTF8(sInverseFilesListFile, false);
        } catch (ComponentNotFoundException e) {
            // A missing component is reported as an IOException with only the message kept.
            throw new IOException(e.getMessage());
        }
    }
    
    
    private ComponentFileActions getFileActionsForAllFilesInThisComponent() throws IOException {
        try {
            // Get a files list parser for this component
            FilesListParser flpThisComponent = new FilesListParser(getComponentActionParamsForFilesListParser());
            
            // Parse files list and generate the ComponentFileActions object for this component from the ComponentActionParams
            return flpThisComponent.getComponentFileActionsForThisComponent();
        } catch (ComponentNotFoundException e) {
            // A missing component is reported as an IOException with only the message kept.
            throw new IOException(e.getMessage());
        }
    }
    
    
    private ComponentActionParams getComponentActionParamsForFilesListParser() throws ComponentNotFoundException {
        // Works on a copy, so m_caps keeps the full list of source repositories for later calls.
        ComponentActionParams capsForFileListParser = new ComponentActionParams(m_caps);
        
        // For the files list parser, only the source repository containing this component is used
        capsForFileListParser.setSourceRepositoryPaths(new FileSystemEntry[] { getSourceRepositoryForThisComponent() });
        
        // Same settings as m_caps except the source repository array, which now holds only the one
        // repository that contains the component.
        return capsForFileListParser;
    }
    
    
    //----------------------------------------------------------------------------------------------
    // Class instance variables
    //----------------------------------------------------------------------------------------------
    private ComponentActionParams m_caps = null;
}

//--------------------------------------------------------------------------------------------------
