package com.ibm.ws.pak.internal.utils;

/**
 * 
 * A NameValuePair encapsulates two strings representing a "name" and a "value".
 */
public class NameValuePair {
    
    private static final String STRING = "";
    
    // ******************************************************************************************
    // Constructors
    // ******************************************************************************************
    
    /**
     * Creates a new a NameValuePair encapsulating a "name" and a "value".
     * @param sName  The name part
     * @param sValue The value part.
     */
    public NameValuePair(String sName, String sValue) {
        // These assignments overwrite the empty-string defaults, so null arguments leave the
        // fields null.
        m_sName  = sName;
        m_sValue = sValue;
    }
    
    
    // ******************************************************************************************
    // Public Methods
    // ******************************************************************************************

    /**
     * Sets the name value.
     * @param sName The name value to set
     */
    public void setName(String sName){
        // Changing the name or value changes hashCode(), so a pair must not be mutated while it is
        // held in a hash-based collection.
        m_sName = sName;
    }
    
    /**
     * Gets the name.
     * @return The name
     */
    public String getName(){
        return (m_sName);
    }
    
    /**
     * Sets the value.
     * @param sValue The value to set
     */
    public void setValue(String sValue){
        m_sValue = sValue;
    }
    
    /**
     * Gets the value.
     * @return The value
     */
    public String getValue(){
        return(m_sValue);
    }
    
    /**
     * 
     * Determines equality with another object. If the object parameter
     * is a NameValuePair, then the equality is determined by comparing
     * both the names and the values. If the object parameter is not a
     * NameValuePair then equality fails.
     * 
     * @param obj object to compare with
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NameValuePair) {
            NameValuePair pair = (NameValuePair)obj;
            // The argument's name and value must be non-null, because equals() is called on them.
            if (pair.getName().equals(m_sName) &&
                pair.getValue().equals(m_sValue))
            {
                return (true);
            }
        }
        return (false);
    }
    
    /**
     * 
     * 
     * Obtains a hash code for this object. This hashcode is used
     * in Hashtables and other collections for quick-lookup.
     * 
     */
    @Override
    public int hashCode() {
        // Equal pairs produce equal hashes, as equals() requires. Because XOR is symmetric,
        // ("a","b") and ("b","a") share a hash while being unequal, and a pair whose name equals
        // its value hashes to 0.
        return (m_sName.hashCode() ^ m_sValue.hashCode());
    }
        
    // ******************************************************************************************
    // Private Members
    // ******************************************************************************************
    private String m_sName  = S_EMPTY;
    /**
     * S_EMPTY may be referenced before its declaration because it is a compile-time constant.
     */
    private String m_sValue = S_EMPTY;
    
    // ******************************************************************************************
    // Static Variables
    // ******************************************************************************************
    private static final String S_EMPTY = "";
}
