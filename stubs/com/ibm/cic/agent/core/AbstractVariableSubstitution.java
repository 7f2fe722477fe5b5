/*
 * Stand-in for Installation Manager's variable substitution base (com.ibm.cic.agent.core.AbstractVariableSubstitution):
 * the error of a variable that cannot be substituted.
 */
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractVariableSubstitution {

    public static class VariableSubstitutionException extends CoreException {

        private static final long serialVersionUID = 1L;

        public VariableSubstitutionException(String sMessage) {
            super(new Status(IStatus.ERROR, "com.ibm.cic.agent.core", sMessage)); //$NON-NLS-1$
        }
    }
}
