package com.ibm.ws.pak.internal.utils.events;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;

import java.util.Hashtable;

/**
 * An event that carries a file system entry and its current size.
 */
public class FileModifiedEvent extends NIFEvent
{

    /**
     * the constructor takes the FileSystemEntry of the file being saved to and the current size of the
     * file (to create the event).
     * 
     * @param fsePath
     * @param lCurrentSize
     */
    public FileModifiedEvent(FileSystemEntry fsePath, long lCurrentSize)
    {
        // The keys are literal strings with no constants, so the getters below must use the same
        // spelling. A null entry throws NullPointerException.
        m_hashtableEventProperties.put("fsePath", fsePath);
        m_hashtableEventProperties.put("currentSize", new Long(lCurrentSize));
    }

    /**
     * Gets the type of the event.
     * 
     * @return int of event type
     */
    public int getEventType()
    {
        // Type 6 has no named constant, so subscribers must pass the same literal number.
        return 6;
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
     * Get the FileSystemEntry that this event was created with.
     * 
     * @return the FileSystemEntry of file that is being saved to
     */
    public FileSystemEntry getSpecifiedFileSystemEntry()
    {
        return (FileSystemEntry) getEventProperty("fsePath");
    }

    /**
     * Get the current size of the file being saved to.
     * 
     * @return the current size of the file being saved to
     */
    public long getCurrentSize()
    {
        // There is no null check. If "currentSize" has been removed from the live table, unboxing
        // throws NullPointerException.
        return ((Long) getEventProperty("currentSize")).longValue();
    }

    /**
     * Once the information is received, the new size is re-set so that updates can be noted.
     * 
     * @param lCurrentSize the new size of the file to send out again with this event
     */
    public void setCurrentSize(long lCurrentSize)
    {
        // Updates the event in place so the same object can be published again with the new size.
        // Any observer holding a reference sees the change.
        m_hashtableEventProperties.put("currentSize", new Long(lCurrentSize));
    }

    /** The Hashtable that contains the event properties, or in-event data */
    private final Hashtable m_hashtableEventProperties = new Hashtable();

}
