package com.ibm.ws.pak.internal.utils.events;

import com.ibm.ws.pak.internal.utils.StringUtils;

import java.util.Hashtable;

/**
 * An event containing information about the component action that is currently being performed on a Product
 * Extension.  This is a container, and will be passed to the part of the system that is listening
 * to the NIFEventMulticaster as a public event.
 */
public class ComponentActionEvent extends NIFEvent
{

    /**
     * The Component Action Event Type Id.
     */
    public static final int N_COMPONENT_ACTION_EVENT_TYPE = 2;

    /*
     * Vars for the hashtable to name the key entries.
     */
    public static final String S_COMPONENT_ACTION_EVENT_COMPONENT_FILE_ACTION = "COMPONENT_FILE_ACTION_EVENT";
    public static final String S_COMPONENT_ACTION_EVENT_COMPONENT_NAME = "COMPONENT_NAME";
    public static final String S_COMPONENT_ACTION_EVENT_COMPONENT_NUMBER = "COMPONENT_NUMBER";
    public static final String S_COMPONENT_ACTION_EVENT_TOTAL_COMPONENTS = "TOTAL_COMPONENTS";
    public static final String S_COMPONENT_ACTION_EVENT_BACKUP_FLAG = "BACKUP_FLAG";


    /**
     * The constructor.
     */
    public ComponentActionEvent(String sComponentName, 
                                int nCurrentComponentNumber,
                                int nTotalComponents,
                                boolean fIsComponentBeingBackedUp,
                                ComponentActionFileEvent cafeThisEvent)
    {
        // Hashtable rejects null values, so a null component name throws NullPointerException
        // here.
        m_hashtableEventProperties.put(S_COMPONENT_ACTION_EVENT_COMPONENT_NAME, sComponentName);
        // The counts and the flag are boxed so they can be stored in the table. The getters unbox
        // them again.
        m_hashtableEventProperties.put(S_COMPONENT_ACTION_EVENT_COMPONENT_NUMBER, new Integer(nCurrentComponentNumber));
        m_hashtableEventProperties.put(S_COMPONENT_ACTION_EVENT_TOTAL_COMPONENTS, new Integer(nTotalComponents));
        m_hashtableEventProperties.put(S_COMPONENT_ACTION_EVENT_BACKUP_FLAG, new Boolean(fIsComponentBeingBackedUp));
        // The file event is optional. It is left out rather than stored as null, which Hashtable
        // would reject, so getComponentActionFileEvent returns null.
        if (cafeThisEvent != null)
        {
            m_hashtableEventProperties.put(S_COMPONENT_ACTION_EVENT_COMPONENT_FILE_ACTION, cafeThisEvent);
        }
    }

    /**
     * Gets the type of the event. In this case the event tells us what component is currently being worked
     * on by the action.
     * 
     * @return int of event type
     */
    public int getEventType()
    {
        return N_COMPONENT_ACTION_EVENT_TYPE;
    }

    /**
     * Gets a Hashtable of the properties of the event.
     * 
     * @return a Hashtable of id/value pairs that are most often implementation specific
     */
    public Hashtable getEventProperties()
    {
        // Returns the live table, not a copy. Changes made by callers alter this event and what
        // the getters below return.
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
     * Gets the String name of the Component extension that is being worked with (may be installed, uninstalled and might be backed up).
     * 
     * @return String of Component's name
    */
    public String getComponentName()
    {
        return StringUtils.returnObjectToStringOrNullIfObjectIsNull(getEventProperty(S_COMPONENT_ACTION_EVENT_COMPONENT_NAME));
    }

    /**
     * Get the current Component's number in the enumeration. If there is no number, return -1.
     * 
     * @return int currentComponentNumber
     */
    public int getCurrentComponentNumber()
    {
        // The constructor always stores this key, so -1 only appears if the entry was removed
        // through the live table. A value of another type put there would throw
        // ClassCastException.
        Integer integerCurrentComponentNumber = (Integer) getEventProperty(S_COMPONENT_ACTION_EVENT_COMPONENT_NUMBER);

        if (integerCurrentComponentNumber != null)
        {
            return integerCurrentComponentNumber.intValue();
        }
        else
        {
            return -1;
        }
    }

    /**
     * Get the total number of components to be encountered while performing the action. If there is no
     * number, return -1.
     * 
     * @return int cTotalComponents
     */
    public int getTotalComponents()
    {
        Integer integerTotalComponents = (Integer) getEventProperty(S_COMPONENT_ACTION_EVENT_TOTAL_COMPONENTS);

        if (integerTotalComponents != null)
        {
            return integerTotalComponents.intValue();
        }
        else
        {
            return -1;
        }
    }

    /**
     * Get the boolean indicating if the component is being backed up.
     * 
     * @return true if and only if the component is being backed up
     */
    public boolean isComponentBeingBackedUp()
    {
        // Falls back to false only when the entry has been removed from the live table.
        Boolean booleanBackupFlag = (Boolean) getEventProperty(S_COMPONENT_ACTION_EVENT_BACKUP_FLAG);

        if (booleanBackupFlag != null)
        {
            return booleanBackupFlag.booleanValue();
        }
        else
        {
            return false;
        }
    }

    /**
     * Get the component action file event (so we can get information about what file is currently being
     * worked on).
     * 
     * @return the ComponentActionFileEvent
     */
    public ComponentActionFileEvent getComponentActionFileEvent()
    {
        // Null when the event was built without a file event.
        return (ComponentActionFileEvent) getEventProperty(S_COMPONENT_ACTION_EVENT_COMPONENT_FILE_ACTION);
    }

    /** The Hashtable that contains the event properties, or in-event data */
    private final Hashtable m_hashtableEventProperties = new Hashtable();

}
