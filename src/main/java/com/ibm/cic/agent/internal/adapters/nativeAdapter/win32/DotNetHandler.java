/*
 * Registers or unregisters a .NET assembly by running a bundled helper executable that does the
 * GAC work and/or the regasm work. handle splits the native data entries into the two it consumes
 * ("Gacutil" and "Regasm") and the rest, which it returns. If either was present, it resolves the
 * helper path into fExePath and then calls install for phase 21 or uninstall for phase 51. Both
 * build a command line of helper path, assembly path and one switch per requested action. They run
 * it from the helper's folder and turn a negative exit status into a CoreException whose message
 * depends on the code.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class DotNetHandler {
	private static final String FILE = "file";
	
	//cmd switches for DotNetHandler helper exe
	private static final String SW_GAC_INST = "-gi";
	private static final String SW_GAC_UNINST = "-gu";
	private static final String SW_REGASM_INST = "-ri";
	private static final String SW_REGASM_UNINST = "-ru";
	
	private static final String EXE_NAME = "DotNetHandler.exe";
	/**
	 * Exit codes the helper can return; decodeReturnValue gives each its own message, and any
	 * other negative status gets the generic message.
	 */
	private static final int ERR_BAD_ARGS = -1;
	private static final int ERR_BAD_FILE = -2;
	private static final int ERR_REGASM_FAILED = -3;
	private static final int ERR_UNREGASM_FAILED = -4;
	private static final int ERR_GAC_INSTALL_FAILED = -5;
	private static final int ERR_GAC_UNINSTALL_FAILED = -6;

	/**
	 * Helper executable path, filled in by handle; cmdLine and runProcess read it, so it must be
	 * set before install or uninstall runs.
	 */
	private String fExePath;

	public DotNetHandler() { }
	
	/**
	 * Returns a list of the native data that the win32 adapter still needs to handle
	 */
	public String[] handle(int phase, String path, String[] nativeData) throws CoreException {
		// Sized for the case where no entry is consumed.
		ArrayList unhandled = new ArrayList(nativeData.length);
		boolean gac = false;
		boolean regasm = false;
		
		// Repeated "Gacutil" or "Regasm" entries only set the same flag again, so one call runs
		// the helper at most once, with both switches together.
		for (String type : nativeData) {
			if (type.equals("Gacutil"))
				gac = true;

			else if (type.equals("Regasm"))
				regasm = true;

			else
				unhandled.add(type);
		}
		
		if (regasm || gac) {
			fExePath = getExePath();
			
			// For any other phase the two entries are still consumed, but nothing is run.
			if (phase == 21)
				install(path, gac, regasm);
			
			else if (phase == 51)
				uninstall(path, gac, regasm);
		}
		
		String[] ret = new String[unhandled.size()];
		return (String[]) unhandled.toArray(ret);
	}
	
	public void install(String path, boolean gac, boolean regasm) throws CoreException {
		String[] cmd = cmdLine(path, gac, regasm, true); 
		runProcess(cmd, path);
	}
	
	public void uninstall(String path, boolean gac, boolean regasm) throws CoreException {
		String[] cmd = cmdLine(path, gac, regasm, false); 
		runProcess(cmd, path);
	}
	
	private void runProcess(String[] cmd, String assemPath) throws CoreException {
		StringWriter out = new StringWriter();
		// The helper's own directory is the working directory, and both output streams go into one
		// writer so the error text carries everything. Only a negative status counts as failure;
		// zero or positive passes.
		int status = PlatformUtils.runProcess(cmd, null, new File(fExePath).getParentFile(), out, out);
		
		if (status < 0) {
			String outString = out.toString();
			throw Util.coreException(decodeReturnValue(status, assemPath, outString));
		}
	}

	/**
	 * Example: install with both flags gives [exe, path, -gi, -ri]; uninstall with only gac gives
	 * [exe, path, -gu]. The GAC switch always comes before the regasm switch.
	 */
	private String[] cmdLine(String path, boolean gac, boolean regasm, 
			boolean installPhase) {
		ArrayList strs = new ArrayList(4);
		strs.add(fExePath);
		strs.add(path);
		
		if (installPhase) {
			if (gac)
				strs.add(SW_GAC_INST);
			
			if (regasm)
				strs.add(SW_REGASM_INST);
		}
		else {
			if (gac)
				strs.add(SW_GAC_UNINST);
			
			if (regasm)
				strs.add(SW_REGASM_UNINST);
		}
		
		String[] ret = new String[strs.size()];
		ret = (String[]) strs.toArray(ret);
		return ret;
	}

	private String decodeReturnValue(int retVal, String path, String errOutput) {
		switch(retVal) {
			case ERR_BAD_ARGS: { 
				return NLS.bind(Messages.DotNetHandler_errBadArg, path, errOutput);
			}
			case ERR_BAD_FILE: {
				return NLS.bind(Messages.DotNetHandler_errBadAssembly, path, errOutput);
			}
			case ERR_REGASM_FAILED: {
				return NLS.bind(Messages.DotNetHandler_errRegAsmFailed, path, errOutput);
			}
			case ERR_UNREGASM_FAILED: {
				return NLS.bind(Messages.DotNetHandler_errUnRegAsmFailed, path, errOutput);
			}
			case ERR_GAC_INSTALL_FAILED: {
				return NLS.bind(Messages.DotNetHandler_errGacInstallFail, path, errOutput);
			}
			case ERR_GAC_UNINSTALL_FAILED: {
				return NLS.bind(Messages.DotNetHandler_errGacUninstallFail, path, errOutput);
			}
			default: {
				// Unknown codes bind the number as the first argument and the path and output,
				// joined by a newline, as the second.
				return NLS.bind(Messages.DotNetHandler_errUnkownResponse, 
					Integer.valueOf(retVal), path +"\n"+ errOutput);
			}
		}
			
	}
	
	private static String getExePath() throws CoreException {
		String root = getPluginPath();
		// The helper is expected under os\Win32\x86 below the plugin root.
		File osRoot = new File(root, "os\\Win32\\x86\\"); //$NON-NLS-1$
		File exeFile = new File(osRoot, EXE_NAME);
		String exePath = exeFile.getPath();
		return exePath;
	}
	
	private static String getPluginPath() throws CoreException {
		// The empty path locates the bundle root, and FileLocator.resolve turns that bundle URL
		// into one the next method can read a path from.
		URL url = FileLocator.find(NativeWin32AdapterPlugin.getDefault().getBundle(),  new Path(""), null); //$NON-NLS-1$
		if (url != null) {
			try {
				return getPathFromUrl(FileLocator.resolve(url));
			} catch (IOException e) {
				throw Util.coreException(e, Messages.DotNetHandler_errPluginRootNotFound);
			}
		}
		return null;
	}
	
	private static String getPathFromUrl(URL url) {
		try {
			// A file URL returns its file part unchanged. Any other URL is parsed as a URI, its
			// slashes are turned into backslashes and one leading backslash is dropped, so a path
			// of /C:/x/y becomes C:\x\y. Any exception yields null.
			if (url.getProtocol().equals(FILE)) {
				return url.getFile();
			} else {
				URI uri = new URI(url.toString());
				String file = uri.getPath();
				file = file.replace('/', '\\');
				if (file.charAt(0) == '\\')
					file = file.substring(1);
				return file;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
}
