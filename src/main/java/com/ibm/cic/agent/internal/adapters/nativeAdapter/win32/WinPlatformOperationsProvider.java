package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.common.core.utils.NativeUtils;

/**
 * The Windows platform operations of the native install adapter: registry, shell links, special
 * files and the environment, through Installation Manager's native utilities.
 * 
 * Its main registers or unregisters a special file in a separate Java VM:
 * <code>WinPlatformOperationsProvider &lt;phase name&gt; &lt;file&gt; &lt;type&gt;</code>
 */
public class WinPlatformOperationsProvider implements IPlatformOperationsProvider {

	private static final char KEY_SEPARATOR = '\\';
	private static final String INSTALL_PHASE = "install"; //$NON-NLS-1$
	private static final String UNINSTALL_PHASE = "uninstall"; //$NON-NLS-1$

	public String regRead(String path, boolean expand, int accessMask) {
		return NativeUtils.regRead(path, expand, accessMask);
	}

	public String regDataType(String path, int accessMask) {
		return NativeUtils.regDataType(path, accessMask);
	}

	public boolean regWrite(String path, String value, String type, int accessMask) {
		return NativeUtils.regWrite(path, value, type, accessMask);
	}

	public boolean regWrite(String keyPath, String valueName, String value, String type, int accessMask) {
		// The value path is the key path, a backslash and the value name, so "HKLM\Software\X" and
		// "Ver" give "HKLM\Software\X\Ver".
		return NativeUtils.regWrite(keyPath + KEY_SEPARATOR + valueName, value, type, accessMask);
	}

	public boolean regDelete(String path, int accessMask) {
		return NativeUtils.regDelete(path, accessMask);
	}

	public boolean regDelete(String keyPath, String valueName, int accessMask) {
		return NativeUtils.regDelete(keyPath + KEY_SEPARATOR + valueName, accessMask);
	}

	public boolean createShortcut(String path, String target, String arguments, String iconLocation, int iconIndex, String description, String workingDir) {
		return NativeUtils.createShortcut(path, target, arguments, iconLocation, iconIndex, description, workingDir);
	}

	public boolean installFile(String file, String type) {
		return NativeUtils.registerFile(file, type);
	}

	public boolean uninstallFile(String file, String type) {
		return NativeUtils.unregisterFile(file, type);
	}

	/**
	 * Tells the running programs that the environment variables changed.
	 */
	public static void winEnvRefresh() {
		NativeUtils.broadcastEnvironmentChange();
	}

	public static void main(String[] args) {
		WinPlatformOperationsProvider provider = new WinPlatformOperationsProvider();
		boolean ok = false;
		// Any argument count other than three, or a phase other than "install" or "uninstall",
		// leaves the file alone and exits with 1.
		if (args.length == 3 && args[0].equals(INSTALL_PHASE))
			ok = provider.installFile(args[1], args[2]);
		else if (args.length == 3 && args[0].equals(UNINSTALL_PHASE))
			ok = provider.uninstallFile(args[1], args[2]);
		// The exit code is the only result the calling VM sees: 0 on success and 1 on every other
		// outcome.
		System.exit(ok ? 0 : 1);
	}
}
