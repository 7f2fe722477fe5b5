/*
 * Stand-in for Installation Manager's logger (com.ibm.cic.common.logging.Logger): messages, bound to
 * their arguments, go to java.util.logging under the logging class's name.
 */
package com.ibm.cic.common.logging;

import java.util.logging.Level;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.osgi.util.NLS;

public class Logger {

    private static final Logger GLOBAL = new Logger("com.ibm.cic"); //$NON-NLS-1$

    private final java.util.logging.Logger m_logger;

    private Logger(String sName) {
        m_logger = java.util.logging.Logger.getLogger(sName);
    }

    public static Logger getGlobalLogger() {
        return GLOBAL;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getName());
    }

    public static Logger getLogger(Class<?> cls, Plugin plugin) {
        return new Logger(cls.getName());
    }

    public void status(IStatus status) {
        Level level = status.matches(IStatus.ERROR | IStatus.CANCEL) ? Level.SEVERE : status.matches(IStatus.WARNING) ? Level.WARNING : Level.INFO;
        m_logger.log(level, status.getMessage(), status.getException());
    }

    public void warning(String sMessage) {
        m_logger.warning(sMessage);
    }

    public void warning(String sMessage, Object[] aoArgs) {
        m_logger.warning(NLS.bind(sMessage, aoArgs));
    }

    public void info(String sMessage, Object[] aoArgs) {
        m_logger.info(NLS.bind(sMessage, aoArgs));
    }
}
