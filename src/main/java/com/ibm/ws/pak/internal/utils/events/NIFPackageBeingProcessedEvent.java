package com.ibm.ws.pak.internal.utils.events;

import java.util.Hashtable;

/**
 * Publish this event to let others listening to NIFEvents know what NIF file is being prcessed.
 */
public class NIFPackageBeingProcessedEvent extends NIFEvent
{

    /**
     * Event type id.
     */
    public static final int N_TYPE = 4;

    /**
     * Indicates in the event a NIF name.
     */
    public static final String S_PACKAGE_NAME = "NIFPACKAGE_EVENT_NIF_NAME";

    /*
     * The action being performed on the NIF package.
     */
    public static final String S_ACTION = "NIFPACKAGE_EVENT_ACTION";

    /**
     * The event indicates that the NIFPackage is being processed for an install.
     */
    public static final String S_ACTION_INSTALL = "install";

    /**
     * The event indicates that the NIFPackage is being processed for an uninstall.
     */
    public static final String S_ACTION_UNINSTALL = "uninstall";

    /**
     * The constructor.
     * 
     * @param sMaintenanceName the String name of the interim fix package
     * @param sAction the String description of the action being performed on the interim fix package
     */
    public NIFPackageBeingProcessedEvent(String sMaintenanceName, String sAction)
    {
        // A null name throws NullPointerException, because Hashtable rejects null values.
        m_hashtableEventProperties.put(S_PACKAGE_NAME, sMaintenanceName);
        // Meant to hold S_ACTION_INSTALL or S_ACTION_UNINSTALL, but any string is stored.
        m_hashtableEventProperties.put(S_ACTION, sAction);
    }

    /**
     * Gets the type of the event.
     * 
     * @return int of event type
     */
    public int getEventType()
    {
        // Observers subscribe with type 4 to learn which package is being processed.
        return N_TYPE;
    }

    /**
     * Gets a Hashtable of the properties of the event.
     * 
     * @return a Hashtable of id/value pairs that are most often implementation specific
     */
    public Hashtable getEventProperties()
    {
        // There are no typed getters, so readers look up S_PACKAGE_NAME and S_ACTION in this live
        // table.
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

    /** The Hashtable that contains the event properties, or in-event data */
    private final Hashtable m_hashtableEventProperties = new Hashtable();
}
