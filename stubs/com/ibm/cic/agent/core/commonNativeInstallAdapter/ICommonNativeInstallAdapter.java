/*
 * Stand-in for Installation Manager's common native install adapter
 * (com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallAdapter): in a phase, it hands
 * each native data of the unit being uninstalled, then of the unit being installed, that acts in that
 * phase to the platform adapter's dispatcher; it handles the common data that runs a command.
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.StringWriter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class ICommonNativeInstallAdapter {

    protected abstract Logger getLog();

    protected abstract void dispatcher(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException;

    protected abstract void customOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data,
                                            PerformCommonNativeData performData, IProgressMonitor monitor) throws CoreException;

    protected IStatus perform(int installPhase, int uninstallPhase, InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
        try {
            IInstallableUnit iuUninstall = pair.getUninstallUnit();
            if (iuUninstall != null) {
                for (CommonAdapterData data : iuUninstall.getAdapterData()) {
                    if (data.getUninstallPhase() == uninstallPhase) {
                        dispatcher(uninstallPhase, iuUninstall, context, data, monitor);
                    }
                }
            }
            IInstallableUnit iuInstall = pair.getInstallUnit();
            if (iuInstall != null) {
                for (CommonAdapterData data : iuInstall.getAdapterData()) {
                    if (data.getInstallPhase() == installPhase) {
                        dispatcher(installPhase, iuInstall, context, data, monitor);
                    }
                }
            }
            return Status.OK_STATUS;
        } catch (CoreException e) {
            getLog().status(e.getStatus());
            return e.getStatus();
        }
    }

    /** Handles the native data common to all platforms; false for the platform's own. */
    protected boolean processCommonOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException {
        if (data instanceof PerformCommonNativeData) {
            customOperation(phase, iu, context, data, (PerformCommonNativeData) data, monitor);
            return true;
        }
        return false;
    }

    /** Runs the command of the data in the install location. */
    protected void processCommonPerformOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data,
                                                 PerformCommonNativeData performData, IProgressMonitor monitor) throws CoreException {
        StringWriter swOut = new StringWriter();
        if (PlatformUtils.runProcess(performData.getCommand(), null, new File(context.getInstallLocation()), swOut, swOut) != 0) {
            throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.agent.core.nativeInstallAdapter", //$NON-NLS-1$
                Phases.phaseToName(phase) + ": " + String.join(" ", performData.getCommand()) + ": " + swOut)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
