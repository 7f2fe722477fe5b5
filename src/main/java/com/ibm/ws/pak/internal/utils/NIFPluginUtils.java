/*
 * Checks that the class of every given plugin is assignable to a required class, failing on the
 * first one that is not.
 */
package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.logging.Logr;

public class NIFPluginUtils {
    
    private static final String S_CAN_NOT_BE_CASTED_TO = " can not be casted to ";

    
    public static void enforceAllThesePluginsAssignableFromThisClass(Class classAssignableFrom,
                                                                     NIFPlugin[] anifpObjectsToCheck) throws InstantiationException {
        // ensure that all the pluginObjects are instances of this generic class

        for (NIFPlugin element : anifpObjectsToCheck) {
            // The check stops at the first mismatch, logging a warning and then throwing with the
            // same message; an empty array passes.
            if (classAssignableFrom.isAssignableFrom(element.getClass()) == false) {
                Logr.warn(element.getID() + S_CAN_NOT_BE_CASTED_TO + classAssignableFrom);
                throw new InstantiationException(element.getID() + S_CAN_NOT_BE_CASTED_TO + classAssignableFrom);
            }
        }
    }
}
