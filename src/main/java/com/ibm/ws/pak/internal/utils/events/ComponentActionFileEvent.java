package com.ibm.ws.pak.internal.utils.events;

import com.ibm.ws.pak.internal.utils.StringUtils;

import java.util.Hashtable;

/**
 * An event containing information about the file that is currently being worked on within a given
 * component.  This is a container, and will be passed to the part of the system that is listening to
 * the NIFEventMulticaster as a public event.
 */
public class ComponentActionFileEvent extends NIFEvent
{

    /**
     * The File Action Event Type Id.
     */
    public static final int N_COMPONENT_FILE_ACTION_EVENT_TYPE = 1;

    /*
     * Vars for the hashtable to name the key entries.
     */
    public static final String S_COMPONENT_FILE_ACTION_EVENT_FILE_RELATIVE_PATH = "FILE_RELATIVE_PATH";
    public static final String S_COMPONENT_FILE_ACTION_EVENT_FILE_NUMBER = "FILE_NUMBER";
    public static final String S_COMPONENT_FILE_ACTION_EVENT_TOTAL_FILES = "TOTAL_FILES";

    /**
     * The constructor.
     */
    public ComponentActionFileEvent(String sFileRelativePath, int nFileNumber, int nTotalFiles)
    {
        // A null path throws NullPointerException, because Hashtable rejects null values.
        m_hashtableEventProperties.put(S_COMPONENT_FILE_ACTION_EVENT_FILE_RELATIVE_PATH, sFileRelativePath);
        m_hashtableEventProperties.put(S_COMPONENT_FILE_ACTION_EVENT_FILE_NUMBER, new Integer(nFileNumber));
        m_hashtableEventProperties.put(S_COMPONENT_FILE_ACTION_EVENT_TOTAL_FILES, new Integer(nTotalFiles));
    }

    /**
     * Gets the type of the event. In this case the event tells us what file is currently being worked on.
     * 
     * @return int of event type
     */
    public int getEventType()
    {
        // Type id 1 is the key the multicaster uses to choose which observers receive this event.
        return N_COMPONENT_FILE_ACTION_EVENT_TYPE;
    }

    /**
     * Gets a Hashtable of the properties of the event.
     * 
     * @return a Hashtable of id/value pairs that are most often implementation specific
     */
    public Hashtable getEventProperties()
    {
        // Returns the live table, so changes made by callers are seen by the getters below.
        return m_hashtableEventProperties;
    }

    /**
     * Gets the value of a property in the event.
     * 
     * @param oPropertyKey the key whose value we are getting
     * @return the Object associated with the key passed in -- can be String, Long...
     */
    public Object getEventProperty(Object oPropertyKey)
    {
        return m_hashtableEventProperties.get(oPropertyKey);
    }

    /**
     * Gets the relative path of the current file.
     * 
     * @return the String currentFileRelativePath
    */
    public String getRelativeFilePath()
    {
        // Passes through the helper so that a missing entry comes back as null rather than
        // failing.
        return StringUtils.returnObjectToStringOrNullIfObjectIsNull(getEventProperty(S_COMPONENT_FILE_ACTION_EVENT_FILE_RELATIVE_PATH));
    }

    /**
     * Get the file number (contained in the event) so we can indicate what file number is being worked on.
     * If there is no file number, return -1.
     * 
     * @return int file number
     */
    public int getFileNumber()
    {
        // The constructor always stores this key, so -1 is returned only after the entry has been
        // removed through the live table.
        Integer integerFileNumber = (Integer) getEventProperty(S_COMPONENT_FILE_ACTION_EVENT_FILE_NUMBER);
        if (integerFileNumber != null)
        {
            return integerFileNumber.intValue();
        }
        else
        {
            return -1;
        }
    }

    /**
     * Get the total number of files (contained in the event). If there is no total number of files, return -1.
     * 
     * @return int total number of files
    */
    public int getTotalFiles()
    {
        Integer integerTotalFiles = (Integer) getEventProperty(S_COMPONENT_FILE_ACTION_EVENT_TOTAL_FILES);

        if (integerTotalFiles != null)
        {
            return integerTotalFiles.intValue();
        }
        else
        {
            return -1;
        }
    }

    /** The Hashtable that contains the event properties, or in-event data */
    private final Hashtable m_hashtableEventProperties = new Hashtable();

}
