package com.ibm.ws.pak.internal.utils.events;

import java.util.Hashtable;

/**
 * Base for all events handled by NIFEventMulticaster. The type id chooses the observers, and the
 * property table carries the data.
 */
public abstract class NIFEvent
{

    /**
     * This method will inform those looking at the event what type of event it is.
     * 
     * @return int of event type see various sub-classes for the types that can be returned by this method
     */
    public abstract int getEventType();

    /**
     * The event properties are passed back as a Hashtable of ID->VALUE pairs.
     * 
     * @return the Hashtable containing the event properties (in IDs -> Values)
     */
    public abstract Hashtable getEventProperties();

    /**
     * The value of each known property in an event can be obtained through simnple Hashtable accessors,
     * though this convenience method helps us do so based on events.
     * 
     * @return the Object associated with the property id passed in
     */
    public abstract Object getEventProperty(Object oPropertyKey);

    /**
     * Converts the event to a String for easy output to user consoles etc.
     */
    public String toString()
    {
        // The output is whatever the subclass returns from getEventProperties. Fields kept outside
        // that table do not appear.
        return getEventProperties().toString();
    }

}
