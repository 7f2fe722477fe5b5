package com.ibm.ws.pak.internal.utils.events;

import java.util.Hashtable;

/**
 * An event carrying a config action name and its percent complete, published under type 3.
 */
public class NIFConfigPluginEvent extends NIFEvent
{

    public NIFConfigPluginEvent(String sActionName, int nPercentComplete)
    {
        // A null action name throws NullPointerException, because Hashtable rejects null values.
        m_hashtableEventProperties.put("CONFIG_ACTION_NAME", sActionName);
        m_hashtableEventProperties.put("CONFIG_PERCENT_COMPLETE", new Integer(nPercentComplete));
    }

    /**
     * Gets the type of the event.
     * 
     * @return int of event type
     */
    public int getEventType()
    {
        return 3;
    }

    /**
     * Gets a Hashtable of the properties of the event.
     * 
     * @return a Hashtable of id/value pairs that are most often implementation specific
     */
    public Hashtable getEventProperties()
    {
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
     * Gets the name of the config action being sent with this event.
     * 
     * @return the String name of the current config action
     */
    public String getCurrentConfigActionName()
    {
        String sCurrentConfigActionName = (String) getEventProperty("CONFIG_ACTION_NAME");

        return sCurrentConfigActionName;
    }

    /**
     * Gets the percentage (completed) being sent with this event.
     * 
     * @return the int percentage (completed) being sent with this event
     */
    public int getPercentComplete()
    {
        Integer integerPercentComplete = (Integer) getEventProperty("CONFIG_PERCENT_COMPLETE");

        // There is no null check. If the entry has been removed, unboxing throws
        // NullPointerException.
        return integerPercentComplete.intValue();
    }

    /**
     * Once the information is received, the new percentage is re-set so that updates can be noted.
     * 
     * @param nPercentComplete the new percentage (completed) being associated with this event
     */
    public void setPercentComplete(int nPercentComplete)
    {
        // Changes this event in place so it can be republished with updated progress.
        m_hashtableEventProperties.put("CONFIG_PERCENT_COMPLETE", new Integer(nPercentComplete));
    }

    /** The Hashtable that contains the event properties, or in-event data */
    private final Hashtable m_hashtableEventProperties = new Hashtable();

}
