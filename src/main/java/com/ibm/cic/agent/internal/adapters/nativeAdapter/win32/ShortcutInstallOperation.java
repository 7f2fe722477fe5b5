/*
 * Creates or removes one Windows shortcut for an installable unit, using the path and attributes
 * held in a ShortcutNativeData. doPerform substitutes variables into the shortcut path and, in the
 * install phase, into every string attribute before asking the platform operations provider to
 * create the link. In every other phase it deletes the shortcut file directly. A failed creation
 * comes back as a warning status rather than an exception, and a failed deletion is only logged.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ShortcutInstallOperation extends ICommonNativeInstallOperation {
    private final static Logger log = Logger.getLogger(
                                                       ShortcutInstallOperation.class, NativeWin32AdapterPlugin.getDefault());

    /**
     * Shortcut settings given at construction; getData returns this same object to the base class.
     */
    private final ShortcutNativeData data;

    public ShortcutInstallOperation(int phase, IInstallableUnit unit, InstallContext context,
                                    ShortcutNativeData data) {
        super(phase, unit, context);
        this.data = data;
    }

    @Override
    protected CommonAdapterData getData() {
        return data;
    }

    @Override
    protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
        // The path is substituted before the phase check because both branches need it: it is the
        // link name on install and the file to delete otherwise.
        String name = performVariableSubstitutions(data.getPath());
        // 21 is the install phase; any other phase removes the shortcut
        if (getPhase() == 21) {
            IPlatformOperationsProvider op = PlatformOperationsProvider.getProvider();
            String target = performVariableSubstitutions(data.getTargetPath());
            String arguments = performVariableSubstitutions(data.getArguments());
            String iconLocation = performVariableSubstitutions(data.getIconPath());
            // The icon index is an int, so it is passed through without substitution.
            int iconIndex = data.getIconIndex();
            String description = performVariableSubstitutions(data.getDescription());
            String workingDir = performVariableSubstitutions(data.getWorkingDirectory());

            boolean ok = op.createShortcut(name, target, arguments, iconLocation, iconIndex,
                                           description, workingDir);
            // The warning message receives two arguments, the phase name and the substituted
            // shortcut path.
            return (ok ? Status.OK_STATUS : Statuses.WARNING.get(Messages.shortcut_warning,
                                                                 new Object[] { Phases.phaseToName(getPhase()), name }));
        }
        else {
            File file = new File(name);
            // File.delete also returns false when the file no longer exists, so a shortcut that is
            // already gone only produces a logged warning.
            if (!file.delete()) {
                log.warning(Messages.shortcut_warning, (new Object[] {
                        Phases.phaseToName(getPhase()), name }));
            }
            // OK is returned whether or not the delete succeeded.
            return (Status.OK_STATUS);
        }
    }

}
