package com.ibm.ws.pak.internal.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Class contains common utility methods used by the application module.
 *
 */
public class CollectionUtils {
    
    
    // ******************************************************************************************
    // Public Methods
    // ******************************************************************************************

    /**
     * Shallow clone a hashtable.
     * 
     * @param hashtableToClone
     *            Hashtable that is to be shallow cloned.
     * @return A hashtable which is a shallow clone of the given hashtable.
     */
    public static Hashtable shallowCloneHashtable(Hashtable hashtableToClone) {
        // Keys and values are shared with the source rather than copied, so changes to a contained
        // object show in both tables.
        Hashtable hashtableCloned = new Hashtable();

        Object oKey;
        Enumeration enumerationKeys = hashtableToClone.keys();
        while (enumerationKeys.hasMoreElements()) {
            oKey = enumerationKeys.nextElement();
            hashtableCloned.put(oKey, hashtableToClone.get(oKey));
        }
        return hashtableCloned;
    }

    
    public static Properties shallowCloneProperties(Properties propertiesToClone) {
        Properties propertiesCloned = new Properties();

        Object oKey;
        // propertyNames() also enumerates the default list, and getProperty() falls back to it.
        // Inherited entries therefore become direct entries of the clone, which has no defaults of
        // its own.
        Enumeration enumerationKeys = propertiesToClone.propertyNames();
        while (enumerationKeys.hasMoreElements()) {
            oKey = enumerationKeys.nextElement();
            propertiesCloned.setProperty(oKey.toString(), propertiesToClone.getProperty(oKey.toString()));
        }
        return propertiesCloned;
    }

}
