/*
 * Stand-in for Installation Manager's install adapter type (com.ibm.cic.agent.core.IInstallAdaptor):
 * the phases the agent runs an adapter in for a pair of units.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.InstallableUnitPair;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IInstallAdaptor {

    String getId();

    IStatus preInstallConfigure(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor);

    IStatus install(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor);

    IStatus postInstallConfigure(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor);
}
