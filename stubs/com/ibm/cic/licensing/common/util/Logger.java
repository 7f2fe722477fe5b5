/*
 * Stand-in for Installation Manager's licensing logger (com.ibm.cic.licensing.common.util.Logger):
 * messages go to java.util.logging; tracing is on when the logger's level lets FINE through.
 */
package com.ibm.cic.licensing.common.util;

import java.util.logging.Level;

public class Logger {

    public static final int DEBUG_METHODS = 1;
    public static final int DEBUG_EXCEPTIONS = 2;
    public static final int WARNING = 3;

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("com.ibm.cic.licensing"); //$NON-NLS-1$

    public static boolean isTracing(int nOption) {
        return LOGGER.isLoggable(Level.FINE);
    }

    public static void trace(String sMessage) {
        LOGGER.fine(sMessage);
    }

    public static void logNtrace(String sMessage) {
        LOGGER.info(sMessage);
    }

    public static void logNtrace(String sMessage, Throwable e) {
        LOGGER.log(Level.INFO, sMessage, e);
    }

    public static void log(int nLevel, String sMessage, Throwable e) {
        LOGGER.log(nLevel == WARNING ? Level.WARNING : Level.INFO, sMessage, e);
    }
}
