/*
 * Stand-in for Installation Manager's install context (com.ibm.cic.agent.core.InstallContext): the
 * install location, the variable providers, and the running of install operations.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.logging.Logger;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class InstallContext {

    private final String m_sInstallLocation;
    private final SubstitutionOperation m_substitution;

    public InstallContext(String sInstallLocation, boolean f64bit, List<IVariableProvider> lProviders) {
        m_sInstallLocation = sInstallLocation;
        m_substitution = new SubstitutionOperation(f64bit, lProviders);
    }

    public String getInstallLocation() {
        return m_sInstallLocation;
    }

    public SubstitutionOperation getSubstitution() {
        return m_substitution;
    }

    /** Runs the operation; an error stops the install, a warning is logged. */
    public void performOperation(ICommonNativeInstallOperation operation, IProgressMonitor monitor) throws CoreException {
        IStatus status = operation.perform(monitor);
        if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
            throw new CoreException(status);
        }
        if (!status.isOK()) {
            Logger.getGlobalLogger().status(status);
        }
    }
}
