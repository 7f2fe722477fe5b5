/*
 * Stand-in for Installation Manager's status factories (com.ibm.cic.common.core.utils.Statuses): ST loads
 * a plug-in's messages, WARNING makes a warning status with its message bound to the arguments.
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Statuses {

    public static final Statuses ST = new Statuses(IStatus.OK);
    public static final Statuses WARNING = new Statuses(IStatus.WARNING);

    private final int m_nSeverity;

    private Statuses(int nSeverity) {
        m_nSeverity = nSeverity;
    }

    public void initializeMessages(String sBundleName, Class<?> clazz) {
        org.eclipse.osgi.util.NLS.initializeMessages(sBundleName, clazz);
    }

    public IStatus get(String sMessage, Object[] aoArgs) {
        return new Status(m_nSeverity, "com.ibm.cic.common.core", NLS.bind(sMessage, aoArgs)); //$NON-NLS-1$
    }
}
