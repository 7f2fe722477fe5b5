/*
 * Sets or removes one Windows environment variable by editing its registry value, under the
 * machine-wide Session Manager key or under the current user's key. doPerform applies variable
 * substitution to the name and value. In phase 21 it writes the value, either as a replacement or
 * appended or prepended to the current value with ';'. In phase 51 it deletes the variable or
 * takes the value out of its list. Every registry write or delete is followed by
 * WinPlatformOperationsProvider.winEnvRefresh.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class EnvironmentInstallOperation extends ICommonNativeInstallOperation {

	/**
	 * The variable name is appended directly to one of these prefixes to form the full value path.
	 */
	private static final String ENV_ALL_USER_REG = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\"; //$NON-NLS-1$
	private static final String ENV_CURR_USER_REG = "HKEY_CURRENT_USER\\Environment\\"; 	
	private static final char PATH_SEPARATOR_WIN = ';';

	private final EnvironmentNativeData data;

	public EnvironmentInstallOperation(int phase, IInstallableUnit iu, InstallContext installContext, EnvironmentNativeData data) {
		super(phase, iu, installContext);
		this.data = data;
	}

	@Override
	protected CommonAdapterData getData() {
		return data;
	}

	@Override
	protected IStatus doPerform(IProgressMonitor monitor) throws AbstractVariableSubstitution.VariableSubstitutionException {

		String name = performVariableSubstitutions(data.getName());
		String value = performVariableSubstitutions(data.getValue());
		boolean append = data.isAppend();
		boolean prepend = data.isPrepend();

		if (getPhase() == 21) {
			createEnvForWindows(name, value, append, prepend, data.installForAllUsers());
		}
		else if (getPhase() == 51) {
			removeEnvForWindows(name, value, append, prepend, data.installForAllUsers());
		}
		return Status.OK_STATUS;
	}

	private void createEnvForWindows(String name, String value, boolean append, boolean prepend, boolean installForAllUsers) {
		String newValue;
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
		String parentKey = installForAllUsers ? ENV_ALL_USER_REG : ENV_CURR_USER_REG;
		String key = parentKey+name;
		
		// With neither flag, the value replaces whatever is there.
		if (!append && !prepend)
			newValue = value;

		else {		
			// A missing variable gets the bare value with no separator. Append wins if both flags
			// are set. Example: current "C:\a", value "C:\b"; append gives "C:\a;C:\b" and prepend
			// gives "C:\b;C:\a".
			String currValue = provider.regRead(key, false, 0x200);
			if (currValue == null) 
				newValue = value;

			else if (append)
				newValue = currValue +PATH_SEPARATOR_WIN+ value; 

			else if (prepend) 
				newValue = value +PATH_SEPARATOR_WIN+ currValue; 	

			else
				newValue = null;
		}
		
		if (newValue != null) {
			// The existing value's registry type is looked up and passed to regWrite along with
			// the new data.
			String type = provider.regDataType(key, 0x200);
			provider.regWrite(key, newValue, type, 0x200);
			WinPlatformOperationsProvider.winEnvRefresh();
		}
	}

	private void removeEnvForWindows(String name, String value, boolean append, boolean prepend, boolean installForAllUsers) {
		String newValue;
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
		String parentKey = installForAllUsers ? ENV_ALL_USER_REG : ENV_CURR_USER_REG;
		String key = parentKey+name;
		String currValue = provider.regRead(key, false, 0x200);
		
		// Nothing to remove if the variable is absent.
		if (currValue == null)
			return;
		
		else if (!append && !prepend) {
			// With neither flag, the whole variable is deleted whatever its current content.
			provider.regDelete(key, 0x200);	
			WinPlatformOperationsProvider.winEnvRefresh();
			return;
		}
		
		// StringTokenizer skips empty entries, so ";;" and a leading or trailing ';' disappear
		// from the rebuilt value, which then differs and is written back.
		StringTokenizer st = new StringTokenizer(currValue, String.valueOf(PATH_SEPARATOR_WIN));
		StringBuffer strBuf = new StringBuffer();
		boolean emptyBuf = true;
		boolean varFound = false;
		
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// The match is exact and case-sensitive, and only the first match is dropped. Example:
			// "A;B;A" with value "A" becomes "B;A".
			if (token.equals(value) && !varFound)
				//don't copy token, only the first copy of the value is removed
				varFound = true;
			
			else {
				if (!emptyBuf)
					strBuf.append(PATH_SEPARATOR_WIN);
				else
					emptyBuf = false;
				strBuf.append(token);
			}			
		}
		
		// Nothing was kept; for example, current "A" with value "A" deletes the variable instead
		// of writing an empty string.
		if (emptyBuf) {
			//all values were removed, delete env variable
			provider.regDelete(key, 0x200);	
			WinPlatformOperationsProvider.winEnvRefresh();
		}
		else {
			newValue = strBuf.toString();
			// If the value was not in the list, the rebuilt string equals the old one and the
			// registry is left untouched.
			if (!newValue.equals(currValue)) {
				String type = provider.regDataType(key, 0x200);
				provider.regWrite(key, newValue, type, 0x200);
				WinPlatformOperationsProvider.winEnvRefresh();
			}
		}
	}
}
