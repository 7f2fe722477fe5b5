package com.ibm.ws.pak.internal.utils.events;

import java.util.Hashtable;

/**
 * An event with a user message and a percent complete, published under type 5.
 */
public class NIFInstallPluginEvent extends NIFEvent
{
    public static final int N_NIFINSTALLPLUGIN_EVENT_TYPE = 5;

    /*
     * Vars for the hashtable to name the key entries.
     */
    public static final String S_NIFINSTALLPLUGIN_EVENT_MESSAGE = "message";
    public static final String S_NIFINSTALLPLUGIN_EVENT_PERCENT = "percent";

    /**
     * The constructor for a NIFInstallPluginEvent.
     * 
     * @param sMessage message to display to users
     * @param nPercentComplete percentage (completed)
     */
    public NIFInstallPluginEvent(String sMessage, int nPercentComplete)
    {
        // A null message throws NullPointerException, because Hashtable rejects null values.
        m_hashtableEventProperties.put(S_NIFINSTALLPLUGIN_EVENT_MESSAGE, sMessage);
        m_hashtableEventProperties.put(S_NIFINSTALLPLUGIN_EVENT_PERCENT, new Integer(nPercentComplete));
    }

    /**
     * Gets the type of the event.
     * 
     * @return int of event type
     */
    public int getEventType()
    {
        return N_NIFINSTALLPLUGIN_EVENT_TYPE;
    }

    /**
     * Gets a Hashtable of the properties of the event.
     * 
     * @return a Hashtable of id/value pairs that are most often implementation specific
     */
    public Hashtable getEventProperties()
    {
        // Returns the live table. The package-application subclass overrides this to write its
        // current fields back into the table first.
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
     * Gets the message from the event.
     * 
     * @return the String message
     */
    public String getMessage()
    {
        return (String) getEventProperty(S_NIFINSTALLPLUGIN_EVENT_MESSAGE);
    }

    /**
     * Gets the percentage (completed) associated with the event.
     * 
     * @return the int percentage (completed)
     */
    public int getPercent()
    {
        // There is no null check, so a removed percent entry throws NullPointerException on
        // unboxing.
        return ((Integer) getEventProperty(S_NIFINSTALLPLUGIN_EVENT_PERCENT)).intValue();
    }

    /** The Hashtable that contains the event properties, or in-event data */
    protected Hashtable m_hashtableEventProperties = new Hashtable();
}
