/*
 * Stand-in for Installation Manager's logger API (com.ibm.cic.agent.core.api.IMLogger): statuses go to
 * java.util.logging at their severity.
 */
package com.ibm.cic.agent.core.api;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;

public class IMLogger {

    private static final IMLogger GLOBAL = new IMLogger();

    public static IMLogger getGlobalLogger() {
        return GLOBAL;
    }

    public void status(IStatus status) {
        Level level = status.matches(IStatus.ERROR | IStatus.CANCEL) ? Level.SEVERE : status.matches(IStatus.WARNING) ? Level.WARNING : Level.INFO;
        Logger.getLogger("com.ibm.cic").log(level, status.getMessage(), status.getException()); //$NON-NLS-1$
    }
}
