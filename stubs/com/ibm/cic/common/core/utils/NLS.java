/*
 * Stand-in for Installation Manager's message binding (com.ibm.cic.common.core.utils.NLS), which hands on to Equinox's.
 */
package com.ibm.cic.common.core.utils;

public class NLS {

    public static String bind(String sMessage, Object oBinding) {
        return org.eclipse.osgi.util.NLS.bind(sMessage, oBinding);
    }

    public static String bind(String sMessage, Object oBinding1, Object oBinding2) {
        return org.eclipse.osgi.util.NLS.bind(sMessage, oBinding1, oBinding2);
    }

    public static String bind(String sMessage, Object[] aoBindings) {
        return org.eclipse.osgi.util.NLS.bind(sMessage, aoBindings);
    }
}
