/*
 * Resolves Windows-specific substitution variables: specialFolder through
 * PlatformUtils.getSpecialFolder, and registry, registry32 and registry64 through
 * NativeUtils.regRead. An unknown variable name or a null argument yields null.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.IVariableProvider;
import com.ibm.cic.agent.core.SubstitutionOperation;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.core.utils.PlatformUtils;

public class WinVariableProvider implements IVariableProvider {
    @Override
    public String substitute(SubstitutionOperation operation, String variableName,
                             String variableArg) {

        if (variableName.equals("specialFolder")) { //$NON-NLS-1$
            if (variableArg != null) {
                // A null operation is treated as 32-bit when looking up the special folder.
                boolean is64bit = operation != null ? operation.is64bit() : false;
                return PlatformUtils.getSpecialFolder(variableArg, is64bit);
            } else
                return null;
        }

        // registry is a shorthand for registry32
        if (variableName.equals("registry")) { //$NON-NLS-1$
            if (variableArg != null) {
                // Makes exactly the same call as registry32.
                return NativeUtils.regRead(variableArg, true, 512);
            } else
                return null;
        }
        if (variableName.equals("registry32")) { //$NON-NLS-1$
            if (variableArg != null) {
                return NativeUtils.regRead(variableArg, true, 512);
            } else
                return null;
        }

        if (variableName.equals("registry64")) { //$NON-NLS-1$
            if (variableArg != null) {
                // Differs from the 32-bit reads only in the final argument, 256 instead of 512.
                return NativeUtils.regRead(variableArg, true, 256);
            } else
                return null;
        }

        return null;

    }
}
