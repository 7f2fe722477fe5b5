package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.events.ComponentActionFileEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.fileactions.FileActionPlugin;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
/**
 * Class encapsulating the list of file actions to be taken on all files in a given component.
 * Relatively raw class to contain simply the list of file actions and allow for their execution.
 * This class is supposed to be lightweight and not do things like compute file system paths for
 * the following information in a given installable repository and component name within that
 * repository in which options param may be used as a different semantic element in each case:
 *
 * - Where to look for paths (relative) for the file action and where the file actions operate e.g.
 *   where to look for the source archive file or where the file is to be installed (absolute)
 * - How to make local copies etc.
 */
//--------------------------------------------------------------------------------------------------
public class ComponentFileActions {
    //----------------------------------------------------------------------------------------------
    /**
     * Class constructor
     */
    //----------------------------------------------------------------------------------------------
    public ComponentFileActions(InstallToolkitBridge itb) {
        m_itb = itb;
    }
    
    
    //----------------------------------------------------------------------------------------------
    /**
     * Add to the list of file actions a file action whose details are described by the supplied
     * Hashtable containing a file action specification
     * 
     * @param hashtableFileDetails Hashtable representing the file action details
     */
    //----------------------------------------------------------------------------------------------
    public void addFileAction(Hashtable hashtableFileDetails) {
        // File actions run in the order added. A Hashtable added twice runs twice.
        m_vhashtableFileDetails.add(hashtableFileDetails);
    }
    
    //----------------------------------------------------------------------------------------------
    /** Set the flag indicating whether to publish file events
     */
    public void setPublishFileEventsFlag(boolean fPublishFileEvents)
    {
        m_fPublishFileEvents = fPublishFileEvents;
    }
    
    //----------------------------------------------------------------------------------------------
    /**
     * Execute the list of file actions within this component
     * 
     * @param fIsBackupMode true to indicate whether to execute the file actions in backup mode,
     *                      false to indicate whether to execute the file actions in installation
     *                      mode
     * 
     * @throws IOException
     */
    //----------------------------------------------------------------------------------------------
    public void execute(boolean fIsBackupMode) throws IOException {
        // Iterate the list of files in the component
        for (int i = 0 ; i < m_vhashtableFileDetails.size() ; i++) {
            // Get the file details hashtable for this file action
            Hashtable hashtableFileDetails = (Hashtable)m_vhashtableFileDetails.elementAt(i);

            // Each event is published before its file action runs, with a 0-based index. For
            // example, three files give events 0, 1 and 2, each with total 3. An IOException from
            // a file action stops the loop, and earlier actions are not undone.
            if (m_fPublishFileEvents)
            {
                // Publish a ComponentActionFileEvent
                publishFileActionEvent(hashtableFileDetails, i, m_vhashtableFileDetails.size());
            }
            
            // Execute the file action writing to the the target location relative to the supplied root location
            FileActionPlugin.executeFileAction(hashtableFileDetails, m_itb);
        }
    }
    
    /**
     * When events are enabled, every file details Hashtable must contain "relativepath". If it is
     * missing, get returns null and toString throws NullPointerException.
     */
    private void publishFileActionEvent(Hashtable hashtableFileDetails, int nCurrentFileNumber, int nTotalFilesInTheComponent) {
        // Get the file relative path corresponding to this file action event
        String sFileRelativePath = hashtableFileDetails.get("relativepath").toString();

        // Create an instance of ComponentActionFileEvent
        ComponentActionFileEvent cafe =
                                     new ComponentActionFileEvent(sFileRelativePath,
                                                                  nCurrentFileNumber,
                                                                  nTotalFilesInTheComponent
                                                                 );

        // Publish an event
        NIFEventMulticaster.instance().publishEvent(cafe);        
    }
    
    //----------------------------------------------------------------------------------------------
    // Class instance variables
    //----------------------------------------------------------------------------------------------
    private final Vector            m_vhashtableFileDetails = new Vector();
    /**
     * Passed to every FileActionPlugin.executeFileAction call.
     */
    private InstallToolkitBridge      m_itb =                             null;
    /**
     * Per-file events stay off unless setPublishFileEventsFlag(true) is called before execute.
     */
    private boolean                 m_fPublishFileEvents =              false;
}

//--------------------------------------------------------------------------------------------------
