/*
 * Stand-in for Installation Manager's status factories (com.ibm.cic.agent.core.api.IMStatuses): each
 * makes an ICicStatus of its severity, its message bound to the arguments.
 */
package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.utils.ICicStatus;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class IMStatuses {

    public static final IMStatusFactory ERROR = new IMStatusFactory(IStatus.ERROR);
    public static final IMStatusFactory WARNING = new IMStatusFactory(IStatus.WARNING);
    public static final IMStatusFactory INFO = new IMStatusFactory(IStatus.INFO);
    public static final IMStatusFactory CANCEL = new IMStatusFactory(IStatus.CANCEL);

    public static class IMStatusFactory {

        private final int m_nSeverity;

        IMStatusFactory(int nSeverity) {
            m_nSeverity = nSeverity;
        }

        public IStatus get(String sUid, String sExplanation, String sUserAction, int nCode, String sMessage, Object... aoArgs) {
            return new CicStatus(m_nSeverity, nCode, NLS.bind(sMessage, aoArgs), sUid, sExplanation, sUserAction);
        }
    }

    private static class CicStatus extends Status implements ICicStatus {

        private final String m_sUid;
        private final String m_sExplanation;
        private final String m_sUserAction;

        CicStatus(int nSeverity, int nCode, String sMessage, String sUid, String sExplanation, String sUserAction) {
            super(nSeverity, "com.ibm.cic.agent", nCode, sMessage, null); //$NON-NLS-1$
            m_sUid = sUid;
            m_sExplanation = sExplanation;
            m_sUserAction = sUserAction;
        }

        public String getUid() {
            return m_sUid;
        }

        public String getExplanation() {
            return m_sExplanation;
        }

        public String getUserAction() {
            return m_sUserAction;
        }
    }
}
