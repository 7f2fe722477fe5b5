package com.ibm.ws.pak.internal.utils.events;

import com.ibm.ws.pak.internal.utils.StringUtils;

import java.util.Hashtable;

/**
 * A ComponentActionWarningEvent is an event that carries a warning message about an action on a component.
 */
public class ComponentActionWarningEvent extends NIFEvent
{

    /**
     * The event type id.
     */
    public static final int N_TYPE = 7;

    /*
     * Vars for the hashtable to name the key entries.
     */
    private static final String S_COMPONENTACTIONWARNINGEVENT_WARNING_MESSAGE = "WARNING_MESSAGE";

    /**
     * The constructor.
     * 
     * @param sWarningMessage A message giving more information (for user display) about a warning.
     */
    public ComponentActionWarningEvent(String sWarningMessage)
    {
        // The key is private, so getWarningMessage is the typed way to read it. A null message
        // throws NullPointerException.
        m_hashtableEventProperties.put(S_COMPONENTACTIONWARNINGEVENT_WARNING_MESSAGE, sWarningMessage);
    }

    /**
     * Gets the message from the event.
     * 
     * @return the String message
     */
    public String getWarningMessage()
    {
        return StringUtils.returnObjectToStringOrNullIfObjectIsNull(getEventProperty(S_COMPONENTACTIONWARNINGEVENT_WARNING_MESSAGE));
    }

    /**
     * Observers subscribe with type 7 to receive warnings.
     */
    public int getEventType()
    {
        return N_TYPE;
    }

    /**
     * Returns the live table, not a copy.
     */
    public Hashtable getEventProperties()
    {
        return m_hashtableEventProperties;
    }

    public Object getEventProperty(Object oPropertyKey)
    {
        return m_hashtableEventProperties.get(oPropertyKey);
    }

    /** The Hashtable that contains the event properties, or in-event data */
    private final Hashtable m_hashtableEventProperties = new Hashtable();
}
