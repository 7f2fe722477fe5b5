package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData;
import com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData;

/**
 * A desktop icon is a shortcut of its name in the desktop folder; it is created at install and
 * removed at uninstall as any shortcut is.
 */
public class DesktopIconWin32InstallOperation extends ShortcutInstallOperation {

	private static final String DESKTOP_FOLDER = "${specialFolder:Desktop}/"; //$NON-NLS-1$
	private static final String LINK_EXTENSION = ".lnk"; //$NON-NLS-1$

	public DesktopIconWin32InstallOperation(int phase, IInstallableUnit unit, InstallContext context, DesktopIconWin32NativeData data) {
		// The link path is the desktop special folder, the name and ".lnk", so a name "App" gives
		// "${specialFolder:Desktop}/App.lnk". The icon index is always 0 and no working directory
		// is passed.
		super(phase, unit, context, new ShortcutNativeData(DESKTOP_FOLDER + data.getName() + LINK_EXTENSION, data.getTargetPath(),
				data.getArguments(), data.getIconPath(), 0, data.getDescription(), null));
	}
}
