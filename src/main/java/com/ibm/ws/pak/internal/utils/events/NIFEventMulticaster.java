package com.ibm.ws.pak.internal.utils.events;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A singleton broker class for events during NIF processing and installation.
 */
public class NIFEventMulticaster
{

    /**
     * Obtain access to the singleton instance.
     * 
     * @return the single instance of NIFEventMulticaster
     */
    public static NIFEventMulticaster instance()
    {
        if (m_nifemSingleton == null)
        {
            m_nifemSingleton = new NIFEventMulticaster();
        }
        return m_nifemSingleton;
    }

    /**
     * Subscribes/Registers a listener to a particular NIFEvent type.
     * 
     * @param nifeo The NIFEventObserver that is interested in being notified of a particular event.
     * @param nEventType the int corresponding to the NIFEvent being registered for
     */
    public void subscribe(NIFEventObserver nifeo, int nEventType)
    {
        // Integer compares by value, so a new box still finds the entry stored by an earlier call.
        Integer integerEventType = new Integer(nEventType);

        Object oListOfObservers = m_hashtableObservers.get(integerEventType);
        if (oListOfObservers == null)
        {
            oListOfObservers = new Vector();
        }

        Vector vListOfObservers = (Vector) oListOfObservers;
        // Subscribing the same observer twice has no effect. Observers are notified once each, in
        // registration order.
        if (!vListOfObservers.contains(nifeo))
        {
            vListOfObservers.add(nifeo);
        }

        // Needed when the list was just created. For an existing list, this stores the same object
        // again.
        m_hashtableObservers.put(integerEventType, vListOfObservers);
    }

    /**
     * Resets the Observers that are listening for a certain Event Type and adds the calling Observer
     * 
     * @param nifeo The NIFEventObserver that is interested in being notified of a particular event.
     * @param nEventType the int corresponding to the NIFEvent being registered for
     */
    public void resetEventTypeAndsubscribe(NIFEventObserver nifeo, int nEventType)
    {
        // Drops every earlier observer of this type, leaving the caller as the only one.
        cleanEventType(nEventType);
        subscribe(nifeo, nEventType);
    }

    /**
     * Resets the Observers that are listening for a certain Event Type
     * 
     * @param nEventType the int corresponding to the NIFEvent being registered for
     */
    public void cleanEventType(int nEventType)
    {
        Integer integerEventType = new Integer(nEventType);

        Object oListOfObservers = m_hashtableObservers.get(integerEventType);
        if (oListOfObservers != null)
        {
            m_hashtableObservers.remove(integerEventType);
        }
    }

    /**
     * Subscribes/Registers a listener to a particular NIFEvent type by inserting it at the head of the
     * list. Observers added via this method will execute first. Used for forcing operations to occur
     * before others.
     * 
     * @param nifeo The NIFEventObserver that is interested in being notified of a particular event.
     * @param nEventType the int corresponding to the NIFEvent being registered for
     */
    public void setAsFirstListner(NIFEventObserver nifeo, int nEventType)
    {
        Integer integerEventType = new Integer(nEventType);

        Object oListOfObservers = m_hashtableObservers.get(integerEventType);
        if (oListOfObservers == null)
        {
            oListOfObservers = new Vector();
        }

        Vector vListOfObservers = (Vector) oListOfObservers;
        // Removing any existing entry first makes the observer move to the front instead of
        // appearing twice.
        if (vListOfObservers.contains(nifeo))
        {
            vListOfObservers.remove(nifeo);
        }

        // Each later call places its observer ahead of those from earlier calls, so the most
        // recent caller runs first.
        vListOfObservers.insertElementAt(nifeo, 0);

        m_hashtableObservers.put(integerEventType, vListOfObservers);
    }

    /**
     * Removes the subscription of an implementation of the NIFEventObserver and Event type.
     * 
     * @param nifeo The NIFEventObserver that is interested in being notified of a particular event.
     * @param nEventType the int corresponding to the NIFEvent being unregistered for
     */
    public void unsubscribe(NIFEventObserver nifeo, int nEventType)
    {
        Integer integerEventType = new Integer(nEventType);

        Object oListOfObservers = m_hashtableObservers.get(integerEventType);
        // Removing the last observer leaves an empty list in the table. publishEvent then loops
        // over nothing.
        if (oListOfObservers == null)
        {
            return;
        }

        ((Vector) oListOfObservers).remove(nifeo);
    }

    /**
     * Prevents an event from being published.
     * 
     * @param nifeToEat The NIFEvent to "eat". No other Observers or standard log command will occur with
     *        <code>nifeToEat</code>
     */
    public void eatEvent(NIFEvent nifeToEat)
    {
        // Only one event can be held at a time, and a second call replaces the first.
        m_nifeToEat = nifeToEat;
    }

    /**
     * Publishes an event and all registered Observers are notified.
     * 
     * @param nife The NIFEvent to process
     */
    public void publishEvent(NIFEvent nife)
    {
        Integer integerEventType = new Integer(nife.getEventType());

        Object oListOfObservers = m_hashtableObservers.get(integerEventType);
        // Matches by reference, not equals. The held event is cleared on every publish, even a
        // different one, so it must be the very next event published.
        boolean fIsEaten = (m_nifeToEat == nife);
        m_nifeToEat = null;

        // The eat mark is used up even when no observers are registered.
        if (oListOfObservers == null || fIsEaten)
        {
            return;
        }

        Vector vListOfObservers = (Vector) oListOfObservers;

        // Size is read on every pass. An observer added during dispatch is also called in this
        // publish, and one removed during dispatch shifts the ones after it.
        for (int i = 0; i < vListOfObservers.size(); i++)
        {
            NIFEventObserver nifeoThis = (NIFEventObserver) vListOfObservers.elementAt(i);
            nifeoThis.eventOccured(nife);
        }
    }

    /**
     * No public constructor, use instance().
     */
    private NIFEventMulticaster()
    {
    }

    /** The Hashtable that contains the observers of NIFEvents */
    private final Hashtable m_hashtableObservers = new Hashtable();

    /** The one single instance of the NIFEventMulticaster */
    private static NIFEventMulticaster m_nifemSingleton = null;

    /** The NIFEvent to "eat" */
    private NIFEvent m_nifeToEat = null;
}
