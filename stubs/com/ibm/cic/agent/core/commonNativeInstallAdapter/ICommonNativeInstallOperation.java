/*
 * Stand-in for Installation Manager's native install operation (com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation):
 * an operation on a unit's native data in a phase, run by the install context.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class ICommonNativeInstallOperation {

    private final int m_nPhase;
    private final InstallContext m_context;

    protected ICommonNativeInstallOperation(int nPhase, IInstallableUnit unit, InstallContext context) {
        m_nPhase = nPhase;
        m_context = context;
    }

    public int getPhase() {
        return m_nPhase;
    }

    protected InstallContext getInstallContext() {
        return m_context;
    }

    protected String performVariableSubstitutions(String sText) throws AbstractVariableSubstitution.VariableSubstitutionException {
        return m_context.getSubstitution().substitute(sText);
    }

    protected abstract CommonAdapterData getData();

    protected abstract IStatus doPerform(IProgressMonitor monitor) throws CoreException;

    public IStatus perform(IProgressMonitor monitor) throws CoreException {
        return doPerform(monitor);
    }
}
