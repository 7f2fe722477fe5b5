package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.events.ComponentActionEvent;
import com.ibm.ws.pak.internal.utils.events.ComponentActionFileEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.events.NIFEventObserver;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

//--------------------------------------------------------------------------------------------------
/**
 * Base class for all component actions.
 */
//--------------------------------------------------------------------------------------------------
public abstract class ComponentAction
                      extends NIFPlugin
{
    //----------------------------------------------------------------------------------------------
    // Class constants accessible by sub-classes
    //----------------------------------------------------------------------------------------------
    protected static final String   S_COMPONENT_PARAM =                   "component";
    /**
     * Both parameter names are required for every component action through
     * AS_GENERIC_COMPONENT_ACTION_PARAMS.
     */
    protected static final String   S_INSTALLROOT_PARAM =                 "installroot";

    //----------------------------------------------------------------------------------------------
    // Class methods
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    /**
     * Execute all the component actions described in the provided Document class instance created
     * by parsing a simple structured XML document describing all the components and their file and
     * other maintenance actions in the form:
     *
     * <install-package>
     *
     *     <component-action name="InstallComponent">
     *
     *         <param name="component" value="WAS.core"/>
     *         <param name="installroot" value="$WABNIF{setup.installroot}"/>

     *         <file-action name="ReplaceFileForUpdateInstaller">
     *
     *             <param name="location" value="/properties/version/history/log/WAS.zip#"/>
     *             <param name="subfiles" value="disp_pak_Annotations.xml"/>
     *             :
     *         </file-action>
     *         :
     *     </component-action>
     *     :
     * </install-package>
     *
     * @param documentPluginDefinition Document class instance created by parsing the Plugin
     *                                 definition described above in a simple XML file format.  This
     *                                 is the XML definition of all the components in the installable
     *                                 repository and their file and other maintenance actions.
     *
     * @param itb Install Toolkit Bridge instance which needs to be used for logging.
     *
     * @throws IOException Thrown if there is an I/O error during parsing the XML file
     * @throws SAXException Thrown if there is an I/O error during parsing the XML file
     * @throws ParserConfigurationException Thrown if there is an I/O error during parsing the XML
     *                                      file
     * @throws ClassNotFoundException Thrown if a description error exists in the plugin definition
     * @throws InstantiationException Thrown if a description error exists in the plugin definition
     * @throws IllegalAccessException Thrown if a description error exists in the plugin definition
     */
    //----------------------------------------------------------------------------------------------
    public static void executeBackupComponentActions(Document            documentPluginDefinition,
                                                     InstallToolkitBridge itb
                                                    )
                       throws IOException,
                              SAXException,
                              ParserConfigurationException,
                              ClassNotFoundException,
                              InstantiationException,
                              IllegalAccessException
    {
        // Every component action in the document receives execute(true).
        executeComponentActions(documentPluginDefinition, itb, true);
    }

    /**
     * Execute all the component actions described in the provided Document class instance created
     * by parsing a simple structured XML document describing all the components and their file and
     * other maintenance actions in the form:
     *
     * <install-package>
     *
     *     <component-action name="InstallComponent">
     *
     *         <param name="component" value="WAS.core"/>
     *         <param name="installroot" value="$WABNIF{setup.installroot}"/>

     *         <file-action name="ReplaceFileForUpdateInstaller">
     *
     *             <param name="location" value="/properties/version/history/log/WAS.zip#"/>
     *             <param name="subfiles" value="disp_pak_Annotations.xml"/>
     *             :
     *         </file-action>
     *         :
     *     </component-action>
     *     :
     * </install-package>
     *
     * @param documentPluginDefinition Document class instance created by parsing the Plugin
     *                                 definition described above in a simple XML file format.  This
     *                                 is the XML definition of all the components in the installable
     *                                 repository and their file and other maintenance actions.
     *
     * @param itb Install Toolkit Bridge instance which needs to be used for logging.
     *
     * @throws IOException Thrown if there is an I/O error during parsing the XML file
     * @throws SAXException Thrown if there is an I/O error during parsing the XML file
     * @throws ParserConfigurationException Thrown if there is an I/O error during parsing the XML
     *                                      file
     * @throws ClassNotFoundException Thrown if a description error exists in the plugin definition
     * @throws InstantiationException Thrown if a description error exists in the plugin definition
     * @throws IllegalAccessException Thrown if a description error exists in the plugin definition
     */
    //----------------------------------------------------------------------------------------------
    public static void executeComponentActions(Document            documentPluginDefinition,
                                               InstallToolkitBridge itb
                                              )
                       throws IOException,
                              SAXException,
                              ParserConfigurationException,
                              ClassNotFoundException,
                              InstantiationException,
                              IllegalAccessException
    {
        // Every component action in the document receives execute(false).
        executeComponentActions(documentPluginDefinition, itb, false);
    }

    /**
     * Get the total number of component actions described in the provided Document class instance
     * created by parsing a simple structured XML document describing all the components and their
     * file and other maintenance actions in the form:
     *
     * <install-package>
     *
     *     <component-action name="InstallComponent">
     *
     *         <param name="component" value="WAS.core"/>
     *         <param name="installroot" value="$WABNIF{setup.installroot}"/>

     *         <file-action name="ReplaceFileForUpdateInstaller">
     *
     *             <param name="location" value="/properties/version/history/log/WAS.zip#"/>
     *             <param name="subfiles" value="disp_pak_Annotations.xml"/>
     *             :
     *         </file-action>
     *         :
     *     </component-action>
     *     :
     * </install-package>
     *
     * @param documentPluginDefinition Document class instance created by parsing the Plugin
     *                                 definition described above in a simple XML file format.  This
     *                                 is the XML definition of all the components in the installable
     *                                 repository and their file and other maintenance actions.
     *
     * @param itb Install Toolkit Bridge instance which needs to be used for logging.
     *
     * @throws IOException Thrown if there is an I/O error during parsing the XML file
     * @throws SAXException Thrown if there is an I/O error during parsing the XML file
     * @throws ParserConfigurationException Thrown if there is an I/O error during parsing the XML
     *                                      file
     * @throws ClassNotFoundException Thrown if a description error exists in the plugin definition
     * @throws InstantiationException Thrown if a description error exists in the plugin definition
     * @throws IllegalAccessException Thrown if a description error exists in the plugin definition
     */
    //----------------------------------------------------------------------------------------------
    public static int getTotalComponentActions(Document            documentPluginDefinition,
                                               InstallToolkitBridge itb
                                              )
                      throws IOException,
                             SAXException,
                             ParserConfigurationException,
                             ClassNotFoundException,
                             InstantiationException,
                             IllegalAccessException
    {
        // Uses the same XPath as executeComponentActions, so the count matches the number of
        // actions a run would execute. The plugins are created only to be counted.
        NIFPlugin anifp[] =
                      NIFPlugin.createPlugins(
                                  documentPluginDefinition, "install-package/component-action", itb
                              );

        // Applies the same class check as a real run, so the count comes from a list the run would
        // also check.
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(
                           ComponentAction.class, anifp
                       );

        // One per install-package/component-action element. Zero if the document has none.
        return anifp.length;
    }

    //----------------------------------------------------------------------------------------------
    // Class instance methods
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    /**
     * Execute the component action.
     *
     * @param fBackupMode Boolean flag indicating whether to backup files or do normal installation
     *                         of files.
     *
     * @throws IOException Thrown indicate an I/O error during set up i.e. validate phase of the
     *                     component action.
     */
    //----------------------------------------------------------------------------------------------
    public abstract void execute(boolean fBackupMode) throws IOException;

    //----------------------------------------------------------------------------------------------
    /**
     * This method is to indicate whether this component action is applicable for the context in
     * which it is being invoked. Extending classes can override this method to provide the
     * implementation accordingly. Always returns TRUE by default.
     */
    //----------------------------------------------------------------------------------------------
    public boolean isThisComponentActionApplicable()
    {
        // executeComponentActions calls execute without consulting this method. Callers that want
        // to filter must check it themselves.
        return true;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the component associated with this component action.
     *
     * @return Component associated with the component action.
     */
    //----------------------------------------------------------------------------------------------
    public String getComponent()
    {
        // The value of the required "component" parameter, for example "WAS.core".
        return getParamValue(S_COMPONENT_PARAM);
    }

    //----------------------------------------------------------------------------------------------
    // Over-riding implementation for functionality specific to this class
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    /**
     * Get the list of required parameter keys for this plugin.
     *
     * @return List of required plugin keys for this plugin.
     */
    //----------------------------------------------------------------------------------------------
    @Override
    protected String[] getRequiredParams()
    {
        // Both "component" and "installroot" must be present on every component action.
        return AS_GENERIC_COMPONENT_ACTION_PARAMS;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Get the list of optional parameter keys for this plugin.
     *
     * @return List of optional plugin keys for this plugin.
     */
    //----------------------------------------------------------------------------------------------
    @Override
    protected String[] getOptionalParams()
    {
        // Subclasses that accept optional parameters must override this.
        return AS_EMPTY;
    }

    //----------------------------------------------------------------------------------------------
    // Protected class variables accessible by sub-classes
    //----------------------------------------------------------------------------------------------
    protected static boolean m_fSendUpdateEventsPerFile = true;

    //----------------------------------------------------------------------------------------------
    // Private class methods
    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------
    /**
     * Execute all the component actions described in the provided Document class instance created
     * by parsing a simple structured XML document describing all the components and their file and
     * other maintenance actions in the form:
     *
     * <install-package>
     *
     *     <component-action name="InstallComponent">
     *
     *         <param name="component" value="WAS.core"/>
     *         <param name="installroot" value="$WABNIF{setup.installroot}"/>

     *         <file-action name="ReplaceFileForUpdateInstaller">
     *
     *             <param name="location" value="/properties/version/history/log/WAS.zip#"/>
     *             <param name="subfiles" value="disp_pak_Annotations.xml"/>
     *             :
     *         </file-action>
     *         :
     *     </component-action>
     *     :
     * </install-package>
     *
     * @param documentPluginDefinition Document class instance created by parsing the Plugin
     *                                 definition described above in a simple XML file format.  This
     *                                 is the XML definition of all the components in the installable
     *                                 repository and their file and other maintenance actions.
     *
     * @param itb Install Toolkit Bridge instance which needs to be used for logging.
     *
     * @param fBackupMode Boolean flag indicating whether to backup files or do normal installation
     *                    of files.
     *
     * @throws IOException Thrown if there is an I/O error during parsing the XML file
     * @throws SAXException Thrown if there is an I/O error during parsing the XML file
     * @throws ParserConfigurationException Thrown if there is an I/O error during parsing the XML
     *                                      file
     * @throws ClassNotFoundException Thrown if a description error exists in the plugin definition
     * @throws InstantiationException Thrown if a description error exists in the plugin definition
     * @throws IllegalAccessException Thrown if a description error exists in the plugin definition
     */
    //----------------------------------------------------------------------------------------------
    private static void executeComponentActions(Document            documentPluginDefinition,
                                                InstallToolkitBridge itb,
                                                boolean              fBackupMode
                                               )
                        throws IOException,
                               SAXException,
                               ParserConfigurationException,
                               ClassNotFoundException,
                               InstantiationException,
                               IllegalAccessException
    {
        //Get a list of all the component actions
        NIFPlugin anifp[] =
                      NIFPlugin.createPlugins(
                                    documentPluginDefinition, "install-package/component-action", itb
                                );

        //For all the component actions, make sure that these actually are sub-classes of the
        //ComponentAction class or this class
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(ComponentAction.class, anifp);

        //Configure the component update event publishing mode
        setComponentUpdateEventMode(anifp.length);

        //Execute all the component actions
        for (int i = 0 ; i < anifp.length ; i++)
        {
            // The cast relies on the class check above having passed for every plugin.
            ComponentAction compactThis = (ComponentAction)anifp[i];
            // Progress fields are set before execute, so any event published during this action
            // carries this action's name and its 0-based index.
            updateProgressData(i, anifp.length, compactThis, fBackupMode);

            //if this is first component action, clear all the local caches
            if (i == 0)
            {
                // Runs once per run, on the first action only. The first action's own class
                // decides which caches are cleared.
                compactThis.clearLocalCache();
            }

            //Execute this component action
            compactThis.execute(fBackupMode);
        }
    }
    
    /**
     * The default clears nothing. Subclasses that keep caches across component actions override
     * this.
     */
    protected void clearLocalCache() throws IOException {
        
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Configure the component update event publishing mode based on the total number of component
     * actions.
     *
     * @param nTotalComponents Total number of component actions
     */
    //----------------------------------------------------------------------------------------------
    private static void setComponentUpdateEventMode(int nTotalComponents)
    {
        // With 17 or more component actions, per-file events are turned off and one event is
        // published per component action. With 16 or fewer, per-file events are used. The flag is
        // static, so it applies to every subclass and stays set until the next run.
        if (nTotalComponents >= 17)
        {
            m_fSendUpdateEventsPerFile = false;
        }
        else
        {
            m_fSendUpdateEventsPerFile = true;
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Update the progress data.
     *
     * @param nCurrentComponentActionNumber Current number of this component action
     * @param nTotalComponentActions        Total count of component actions
     * @param compactCurrent                Current component action class instance
     * @param fBackupFlag                   Boolean flag indicating whether this is for backups
     *                                      generation or regular installation
     */
    //----------------------------------------------------------------------------------------------
    private static void updateProgressData(int             nCurrentComponentActionNumber,
                                           int             nTotalComponentActions,
                                           ComponentAction compactCurrent,
                                           boolean         fBackupFlag
                                          )
    {
        //Update the class variables
        m_nCurrentComponentActionNumber = nCurrentComponentActionNumber;
        // These static fields are the context read by componentActionEventOccured for both
        // per-component and per-file events. They hold the values of the most recent
        // updateProgressData call.
        m_nTotalComponentActions =              nTotalComponentActions;
        m_sCurrentComponentName =               compactCurrent.getParamValue(S_COMPONENT_PARAM);
        m_fCurrentBackupFlag =                  fBackupFlag;

        //If publishing of file-based action update events is disabled
        if (! m_fSendUpdateEventsPerFile)
        {
            //Send out the component action event
            componentActionEventOccured(null);
        }
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Handle the component action event as triggered by the DefaultFileActionPlugin
     *
     * @param cafe ComponentActionFileEvent which triggered this
     */
    //----------------------------------------------------------------------------------------------
    private static void componentActionEventOccured(ComponentActionFileEvent cafe)
    {
        //Create an instance of ComponentActionEvent event
        ComponentActionEvent cae =
                                 new ComponentActionEvent(
                                             m_sCurrentComponentName,
                                             m_nCurrentComponentActionNumber,
                                             m_nTotalComponentActions,
                                             m_fCurrentBackupFlag,
                                             cafe
                                     );

        //Publish the event
        NIFEventMulticaster.instance().publishEvent(cae);
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Class used to observe ComponentActionFileEvents, as triggered by the DefaultFileActionPlugin.
     */
    //----------------------------------------------------------------------------------------------
    private static NIFEventObserver m_nifeoOurObserver =
                                        new NIFEventObserver()
                                        {
                                            {
                                                //Subscribe to the ComponentActionFileEvent (event type 1)
                                                NIFEventMulticaster.instance().subscribe(
                                                                                   this,
                                                                                   1
                                                                               );
                                            }

                                            //--------------------------------------------------------
                                            /**
                                             * Received a NIFEvent - in this case it must be a
                                             * ComponentActionFileEvent
                                             *
                                             * @param nife ComponentActionFileEvent as triggered by
                                             *        the DefaultFileActionPlugin
                                             */
                                            //--------------------------------------------------------
                                            @Override
                                            public void eventOccured(NIFEvent nife)
                                            {
                                                // Wraps a per-file event with the current component
                                                // context from the static fields. The cast assumes
                                                // only ComponentActionFileEvents arrive through this
                                                // subscription.
                                                componentActionEventOccured(
                                                    (ComponentActionFileEvent)nife
                                                );
                                            }
                                        };

    //----------------------------------------------------------------------------------------------
    // Class variables
    //----------------------------------------------------------------------------------------------
    private static int     m_nCurrentComponentActionNumber = -1;
    /**
     * Before the first updateProgressData call, events carry -1 counts, a null component name and
     * backup flag false.
     */
    private static int     m_nTotalComponentActions =        -1;
    private static String  m_sCurrentComponentName =         null;
    private static boolean m_fCurrentBackupFlag =            false;

    //----------------------------------------------------------------------------------------------
    // Class constants
    //----------------------------------------------------------------------------------------------
    private static final String[] AS_GENERIC_COMPONENT_ACTION_PARAMS =  { S_COMPONENT_PARAM,
                                                                          S_INSTALLROOT_PARAM
                                                                        };
    //----------------------------------------------------------------------------------------------
    // Empty String array constant
    //----------------------------------------------------------------------------------------------
    private static final String[] AS_EMPTY = new String[0];

	/**
	 * The observer is created and subscribed when this class initializes, so per-file events are
	 * forwarded even if this method is never called.
	 */
	public static NIFEventObserver getObserver() {
		return m_nifeoOurObserver;
	}
}

//--------------------------------------------------------------------------------------------------
