package com.ibm.ws.pak.internal.utils.events;

/**
 * Defines the interface that must be implemented by a listener to a NIF event.
 */
public interface NIFEventObserver
{

    /**
     * Callback method for NIFEvent. Gets called when the specified event has occured.
     * 
     * @param nife The NIFEVent
     */
    public void eventOccured(NIFEvent nife);

}
