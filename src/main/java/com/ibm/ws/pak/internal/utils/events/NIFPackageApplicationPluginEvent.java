package com.ibm.ws.pak.internal.utils.events;

import java.util.Hashtable;

/**
 * Inherits type 5, so observers subscribed for NIFInstallPluginEvent also receive these events and
 * must tell them apart by class.
 */
public class NIFPackageApplicationPluginEvent extends NIFInstallPluginEvent
{

    /**
     * The constructor.
     * 
     * @param sMessage the message to display to users (the entire message, not a list of packages etc.)
     * @param nTotalPercentComplete the percent complete based on all of the files to be worked on
     * @param nFileNumber the file number being worked on
     * @param nTotalFiles total number of files
     * @param nComponentNumber the number of the component being currently being worked on
     * @param sComponentName the name of the component being currently being worked on
     * @param fIsABackupOperation if this operation is a backup operation
     * @param nTotalComponents total number of components
     * @param fIsABackupPackage if this operation is a backup package
     */
    public NIFPackageApplicationPluginEvent(String sMessage, int nTotalPercentComplete, int nFileNumber, int nTotalFiles, int nComponentNumber, String sComponentName,
                                            boolean fIsABackupOperation, int nTotalComponents, boolean fIsABackupPackage)
    {
        // The parent stores the message and percent in the table. The fields below hold the values
        // the setters change, and getEventProperties copies them back.
        super(sMessage, nTotalPercentComplete);

        m_sMessage = sMessage;
        m_nTotalPercentComplete = nTotalPercentComplete;
        m_nFileNumber = nFileNumber;
        m_nTotalFiles = nTotalFiles;
        m_nComponentNumber = nComponentNumber;
        m_sComponentName = sComponentName;
        m_fIsABackupOperation = fIsABackupOperation;
        m_nTotalComponents = nTotalComponents;
        m_fIsABackupPackage = fIsABackupPackage;
    }

    /**
     * Gets the message specific to this Component being processed.
     */
    public String getMessage()
    {
        // Reads the field, not the table. After setMessage, the table matches this value only once
        // getEventProperties has been called.
        return m_sMessage;
    }

    /**
     * Sets the message specific to this Component being processed.
     */
    public void setMessage(String sMessage)
    {
        m_sMessage = sMessage;
    }

    /**
     * Gets the component number for this component.
     */
    public int getComponentNumber()
    {
        return m_nComponentNumber;
    }

    /**
     * Sets the component number for this component.
     */
    public void setComponentNumber(int nComponentNumber)
    {
        m_nComponentNumber = nComponentNumber;
    }

    /**
     * Gets the component name for this component.
     */
    public String getComponentName()
    {
        return m_sComponentName;
    }

    /**
     * Sets the component name for this component.
     */
    public void setComponentName(String sComponentName)
    {
        m_sComponentName = sComponentName;
    }

    /**
     * Gets the file number for this component.
     */
    public int getFileNumber()
    {
        return m_nFileNumber;
    }

    /**
     * Sets the file number for this component.
     */
    public void setFileNumber(int nFileNumber)
    {
        m_nFileNumber = nFileNumber;
    }

    /**
     * Gets the total component count for this package.
     */
    public int getTotalComponents()
    {
        return m_nTotalComponents;
    }

    /**
     * Sets the total component count for this package.
     */
    public void setTotalComponents(int nTotalComponents)
    {
        m_nTotalComponents = nTotalComponents;
    }

    /**
     * Gets the total file count for this package.
     */
    public int getTotalFiles()
    {
        return m_nTotalFiles;
    }

    /**
     * Sets the total file count for this package.
     */
    public void setTotalFiles(int nTotalFiles)
    {
        m_nTotalFiles = nTotalFiles;
    }

    /**
     * Gets the value of the flag indicating if this operation is a backup or actual install.
     * 
     * @return if this operation is a backup or install
     */
    public boolean isABackupOperation()
    {
        return m_fIsABackupOperation;
    }

    /**
     * Sets the flag indicating if this operation is a backup or actual install
     * 
     * @param fIsABackupOperation sets if this operation is a backup or install
     */
    public void setIsABackupOperation(boolean fIsABackupOperation)
    {
        m_fIsABackupOperation = fIsABackupOperation;
    }

    /**
     * @return the percentage (completed)
     */
    public int getPercent()
    {
        // Reads the field set by setPercent, not the percent stored by the parent constructor.
        return m_nTotalPercentComplete;
    }

    /**
     * Sets the percentage (completed).
     */
    public void setPercent(int nPercentComplete)
    {
        m_nTotalPercentComplete = nPercentComplete;
    }

    /**
     *  @return whether the package of which this component is a part is a backup package.
     */
    public boolean isABackupPackage()
    {
        return m_fIsABackupPackage;
    }

    /**
     * Sets whether the package of which this component is a part is a backup package. 
     */
    public void setIsABackupPackage(boolean fIsABackupPackage)
    {
        this.m_fIsABackupPackage = fIsABackupPackage;
    }

    /**
     * Get the event properties, updating the percentage stored in the parent class.
     */
    public Hashtable getEventProperties()
    {
        Hashtable hashtableReturn = super.getEventProperties();
        // Writes the current field values into the shared table on every call, so toString and
        // lookups reflect the latest setters.
        hashtableReturn.remove(S_NIFINSTALLPLUGIN_EVENT_PERCENT);
        hashtableReturn.put(S_NIFINSTALLPLUGIN_EVENT_PERCENT, new Integer(m_nTotalPercentComplete));
        // After setMessage(null), this put throws NullPointerException, because Hashtable rejects
        // null values.
        hashtableReturn.put(S_NIFINSTALLPLUGIN_EVENT_MESSAGE, m_sMessage);
        return hashtableReturn;
    }

    public Object getEventProperty(Object oPropertyKey)
    {
        // Routes through getEventProperties so that message and percent lookups see setter
        // changes. File, component and backup values are never in the table and come back as null.
        return getEventProperties().get(oPropertyKey);
    }

    /** The message to display */
    private String m_sMessage = null;

    /** The file number being worked on */
    private int m_nFileNumber = 0;

    /** The total number of files */
    private int m_nTotalFiles = 0;

    /** Components */
    private int m_nComponentNumber = 0;
    /**
     * Like the file fields, these live only in fields, so toString and getEventProperty never show
     * them.
     */
    private String m_sComponentName = null;
    private int m_nTotalComponents = 0;

    /** Is this operation a backup or install? */
    private boolean m_fIsABackupOperation = false;

    /** Total percent complete */
    private int m_nTotalPercentComplete = 0;

    /** Is this a backup package */
    private boolean m_fIsABackupPackage = false;
}
