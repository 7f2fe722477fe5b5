/*
 * Writes or removes a tree of registry keys and values described by RegistryNativeData, using the
 * platform operations provider and the access mask from the data. doPerform stores both in fields
 * that the two recursive walkers read, so it must run first. In phase 21 a replace entry first
 * deletes the whole key, then addRegistryValues writes default values, named values and subkeys
 * depth-first. In phase 51 a replace entry deletes the whole key; otherwise removeRegistryValues
 * clears defaults and deletes named values along the same tree. A failed write or delete becomes a
 * CoreException naming the phase and path.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryKeyNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryValueNativeData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class RegistryInstallOperation extends ICommonNativeInstallOperation {

	private final RegistryNativeData data;
	private IPlatformOperationsProvider provider;
	private int accessMask;

	public RegistryInstallOperation(int phase, IInstallableUnit iu, InstallContext installContext, RegistryNativeData data) {
		super(phase, iu, installContext);
		this.data = data;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
		provider = PlatformOperationsProvider.getProvider();

		// A key path ends in a backslash; named values are instead addressed by key path without
		// the slash plus a separate value name.
		String keyPath = performVariableSubstitutions(data.getName())+'\\';
		boolean replace = data.replace();
		accessMask = data.getAccessMaskIntValue();

		if (getPhase() == 21) {
			// In phase 21 the result of this delete is ignored, so a key that cannot be deleted
			// does not stop the writes that follow.
			if (replace)
				provider.regDelete(keyPath, accessMask);
			addRegistryValues(null, data);
		}
		else if (getPhase() == 51) {
			if (replace) {
				// In phase 51 a failed delete is an error unless isDelete holds, that is, a
				// replace entry with no default value, no values and no subkeys.
				if (!provider.regDelete(keyPath, accessMask) && !isDelete())
					throw Util.coreException(NLS.bind(Messages.registry_delete_error, Phases.phaseToName(getPhase()), keyPath));
			}
			else
				removeRegistryValues(null, data);
		}
		return Status.OK_STATUS;
	}
	
	private boolean isDelete(){
		if(data.replace() && data.getValue() == null && data.getValues().length == 0 && data.getKeys().length == 0){
			return true;
		}
		return false;
	}

	/**
	 * The root call passes null, so the data's own name is the path; each subkey is appended to
	 * its parent's path and slash. Example: root "A\B" with subkey "C" gives "A\B\C\".
	 */
	private void addRegistryValues(String path, RegistryKeyNativeData key) throws CoreException {
		String keyName = performVariableSubstitutions(key.getName());
		String newPath = (path == null ? keyName : path + keyName);
		String newPathWithSlash = newPath +'\\';
		String defaultValue = performVariableSubstitutions(key.getValue());
		String defaultValueType = key.getType();

		// A null default value means the key has none, and nothing is written at the key path
		// itself.
		if (defaultValue != null && !provider.regWrite(newPathWithSlash, defaultValue, defaultValueType, accessMask))
			throw Util.coreException(NLS.bind(Messages.registry_write_error, Phases.phaseToName(getPhase()), newPathWithSlash));

		for (RegistryValueNativeData valueData : key.getValues()) {

			String valueName = performVariableSubstitutions(valueData.getName());
			String value = performVariableSubstitutions(valueData.getValue());
			String valueType = valueData.getType();

			// The first failed write aborts the walk; anything written before it stays in the
			// registry.
			if (!provider.regWrite(newPath, valueName, value, valueType, accessMask)) {
				String valuePath = newPathWithSlash+valueName;
				throw Util.coreException(NLS.bind(Messages.registry_write_error, Phases.phaseToName(getPhase()), valuePath));
			}
		}

		// Subkeys are handled only after all of this key's own values.
		for (RegistryKeyNativeData subkey : key.getKeys()) {
			addRegistryValues(newPathWithSlash, subkey);
		}
	}

	private void removeRegistryValues(String path, RegistryKeyNativeData key) throws CoreException {
		String keyName = performVariableSubstitutions(key.getName());
		String newPath = path == null ? keyName : path + keyName;
		String newPathWithSlash = newPath +'\\';
		String defaultValue = performVariableSubstitutions(key.getValue());

		// The default value is not deleted but overwritten with an empty string and a null type,
		// and only where the data declares one.
		if (defaultValue != null && !provider.regWrite(newPathWithSlash, "", null, accessMask)) //$NON-NLS-1$
			throw Util.coreException(NLS.bind(Messages.registry_write_error, Phases.phaseToName(getPhase()), newPathWithSlash));

		for (RegistryValueNativeData valueData : key.getValues()) {

			String valueName = performVariableSubstitutions(valueData.getName());
			if (!provider.regDelete(newPath, valueName, accessMask)) {
				String valuePath = newPathWithSlash+valueName;
				throw Util.coreException(NLS.bind(Messages.registry_delete_error, Phases.phaseToName(getPhase()), valuePath));
			}
		}

		// Subkeys are walked for their values, but the keys themselves are never deleted on this
		// path.
		for (RegistryKeyNativeData subkey : key.getKeys()) {
			removeRegistryValues(newPathWithSlash, subkey);
		}
	}
}
