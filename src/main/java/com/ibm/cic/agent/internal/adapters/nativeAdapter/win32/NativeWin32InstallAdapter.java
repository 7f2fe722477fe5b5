/*
 * Win32 native install adapter. Each of the three install-time entry points calls the inherited
 * perform with a fixed pair of phase numbers (10/40, 21/51, 30/60). The dispatcher override first
 * offers each native data entry to the shared common operations. Only if they do not take it does
 * it choose an operation class by the data's runtime type and hand it to the InstallContext.
 * customOperation sends perform-type data to the common perform handling.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallAdapter;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData;
import com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class NativeWin32InstallAdapter extends ICommonNativeInstallAdapter implements IInstallAdaptor {

	private static final String ID = "nativeWin32"; //$NON-NLS-1$
	
	/**
	 * One logger for the class, handed to the base class through getLog.
	 */
	private static Logger log = Logger.getLogger(NativeWin32InstallAdapter.class);

	public String getId() {
		return ID;
	}

	public IStatus preInstallConfigure(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor) {
		return perform(10, 40, iu, context, monitor);
	}

	public IStatus install(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor) {
		// 21 and 51 are the phases EnvironmentInstallOperation, RegistryInstallOperation and
		// DotNetHandler test for their install and removal work.
		return perform(21, 51, iu, context, monitor);
	}

	public IStatus postInstallConfigure(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor) {
		return perform(30, 60, iu, context, monitor);
	}
	
	@Override
	protected Logger getLog() {
		return log;
	}
	
	@Override
	protected void dispatcher(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException {

		// A true result means the common code already dealt with the entry, so none of the Win32
		// branches below run.
		boolean processed = processCommonOperation(phase, iu, context, data, monitor);

		if (!processed) {
			
			// The first matching type wins; an entry of none of these types is skipped without
			// error or log.
			if (data instanceof RegistryNativeData) 
				handleRegistryOperation(phase, iu, context, (RegistryNativeData) data, monitor);

			else if (data instanceof ShortcutNativeData) 
				handleShortcutOperation(phase, iu, context, (ShortcutNativeData) data, monitor);

			else if (data instanceof DesktopIconWin32NativeData)
				handleDesktopOperation(phase, iu, context, (DesktopIconWin32NativeData)data, monitor);

			else if (data instanceof SpecialFileNativeData)
				handleSpecialFileOperation(phase, iu, context, (SpecialFileNativeData)data, monitor);

			else if (data instanceof EnvironmentNativeData)
				handleEnvironmentOperation(phase, iu, context, (EnvironmentNativeData)data, monitor);			
		}
	}

	private void handleRegistryOperation(int phase, IInstallableUnit iu, InstallContext context, RegistryNativeData data, IProgressMonitor monitor) throws CoreException {
		// Each handler builds a new operation with the current phase and lets
		// context.performOperation run it, rather than calling its doPerform directly.
		RegistryInstallOperation operation = new RegistryInstallOperation(phase, iu, context, data);
		context.performOperation(operation, monitor);
	}

	private void handleShortcutOperation(int phase, IInstallableUnit iu, InstallContext context, ShortcutNativeData data, IProgressMonitor monitor) throws CoreException {
		ShortcutInstallOperation operation = new ShortcutInstallOperation(phase, iu, context, data);
		context.performOperation(operation, monitor);
	}
	
	private void handleDesktopOperation(int phase, IInstallableUnit iu, InstallContext context, DesktopIconWin32NativeData data, IProgressMonitor monitor) throws CoreException {
		DesktopIconWin32InstallOperation operation = new DesktopIconWin32InstallOperation(phase, iu, context, data);
		context.performOperation(operation, monitor);
	}
	
	private void handleSpecialFileOperation(int phase, IInstallableUnit iu, InstallContext context, SpecialFileNativeData data, IProgressMonitor monitor) throws CoreException {
		SpecialFileInstallOperation operation = new SpecialFileInstallOperation(phase, iu, context, data);
		context.performOperation(operation, monitor);
	}

	private void handleEnvironmentOperation(int phase, IInstallableUnit iu, InstallContext context, EnvironmentNativeData data, IProgressMonitor monitor) throws CoreException {
		EnvironmentInstallOperation operation = new EnvironmentInstallOperation(phase, iu, context, data);
		context.performOperation(operation, monitor);
	}

	@Override
	protected void customOperation(int phase, IInstallableUnit iu,
							InstallContext context, 
							ICommonNativeData data,
							PerformCommonNativeData performData, 
							IProgressMonitor monitor) throws CoreException {

		// Perform-type data gets no Win32-specific handling; it goes straight to the shared
		// implementation.
		processCommonPerformOperation(phase, iu, context, data, performData, monitor);
	}
}
