/*
 * Registers or unregisters one file for an installable unit. doPerform resolves the configured
 * path to an existing canonical path and lets a DotNetHandler turn the configured types into the
 * list actually processed. Each type is then handled either in this process through the platform
 * operations provider, or in a child JVM that runs WinPlatformOperationsProvider with the phase
 * name, file and type as arguments. The java.exe location and the child classpath are cached in
 * static fields shared by all instances and computed on first use. A failure for any type throws a
 * CoreException, so the types after it are not processed.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.CommonNativeInstallAdapterPlugin;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallOperation;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.IPlatformOperationsProvider;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.PlatformOperationsProvider;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * This native operation handles registering or unregistering special files.
 * The operation runs in-process if CIC_REGISTER_DLLS_IN_PROC is set or no
 * java.exe is found, otherwise it runs in another Java VM process launched
 * from java.exe in the java.home of the running JVM.
 */
public class SpecialFileInstallOperation extends ICommonNativeInstallOperation {
    /**
     * Special-file settings given at construction, also returned by getData.
     */
    private final SpecialFileNativeData data;

    public SpecialFileInstallOperation(int phase, IInstallableUnit unit, InstallContext context,
                                       SpecialFileNativeData data) {
        super(phase, unit, context);
        this.data = data;
    }

    @Override
    protected CommonAdapterData getData() {
        return data;
    }

    @Override
    protected IStatus doPerform(IProgressMonitor monitor) throws CoreException {
        String path = getPath();

        DotNetHandler dotNetHandler = new DotNetHandler();
        // DotNetHandler.handle receives the phase, the resolved path and the configured types, and
        // the loop runs over its result rather than data.getTypes(). An empty result means nothing
        // is run and OK is returned.
        String[] types = dotNetHandler.handle(getPhase(), path, data.getTypes());

        for (String type : types) {
            run(path, type);
        }
        return Status.OK_STATUS;
    }

    /**
     * Path to operate.
     */
    private String getPath() throws CoreException {
        String string = performVariableSubstitutions(data.getPath());
        Path path = new Path(string);
        File file = path.toFile();
        // A relative path is resolved against the install location; for example "bin/x.dll" with
        // install location C:\App becomes C:\App\bin\x.dll.
        if (!file.isAbsolute()) {
            File root = new File(getInstallContext().getInstallLocation());
            file = new File(root, file.getPath());
        }
        // Existence is checked before canonicalization, so a missing file is reported using the
        // absolute but unresolved path.
        if (!file.exists()) {
            throw Util.coreException(NLS.bind(
                                              com.ibm.cic.agent.core.commonNativeInstallAdapter.Messages.fileutils_file_not_found, file));
        }
        try {
            // The canonical path resolves "." and ".." segments, so both execution modes receive
            // the same absolute path; an IOException here is wrapped in a CoreException.
            return file.getCanonicalPath();
        }
        catch (IOException e) {
            throw Util.coreException(e, e.toString());
        }
    }

    /**
     * Run the registration operation.
     * 
     * @param file
     * @param type
     * @throws CoreException
     */
    private void run(String file, String type) throws CoreException {
        // findJavaExe returns "" when java.exe is missing, and that empty result forces in-process
        // execution even if the option is not set.
        boolean runOutOfProcess = getJavaExe().length() != 0
                                  && !AgentUserOptions.CIC_REGISTER_DLLS_IN_PROC.isSet();
        if (runOutOfProcess) {
            runOutOfProcess(file, type);
        }
        else {
            runInProcess(file, type);
        }
    }

    /**
     * Run the operation in another java vm launched from java.exe in the
     * java.home.
     * 
     * @param file
     * @param type
     * @throws CoreException
     */
    private void runOutOfProcess(String file, String type) throws CoreException {
        List<String> cmdList = new ArrayList<String>();
        cmdList.add(getJavaExe());
        cmdList.add("-classpath"); //$NON-NLS-1$
        cmdList.add(getClasspath());
        cmdList.add(WinPlatformOperationsProvider.class.getName());
        cmdList.add(Phases.phaseToName(getPhase()));

        cmdList.add(file);
        cmdList.add(type);

        String[] cmd = (String[]) cmdList.toArray(new String[cmdList.size()]);

        StringWriter stdout = new StringWriter();
        StringWriter stderr = new StringWriter();
        // Only a nonzero exit status counts as failure; stdout and stderr are captured so they can
        // be logged in that case.
        int status = PlatformUtils.runProcess(cmd, null, null, stdout, stderr);
        if (status != 0) {
            String out = stdout.toString();
            String err = stderr.toString();
            // The full command and its output are logged before throwing, because the thrown
            // message carries only the phase, file and type.
            Logger.getGlobalLogger().info("command args: {0}\n  stdout: {1}\n  stderr: {2}", //$NON-NLS-1$ 
                                          new Object[] { cmdList.toString(), out, err });
            throw Util.coreException(NLS.bind(Messages.special_file_error, new Object[] {
                    Phases.phaseToName(getPhase()), file, type }));
        }
    }

    /**
     * Run the operation in the current process.
     */
    private void runInProcess(String file, String type) throws CoreException {
        IPlatformOperationsProvider op = PlatformOperationsProvider.getProvider();
        // ok starts true, so a phase other than 21 or 51 does nothing and succeeds.
        boolean ok = true;
        // 21 is the install phase, 51 the uninstall phase
        if (getPhase() == 21) {
            ok = op.installFile(file, type);
        }
        else if (getPhase() == 51) {
            ok = op.uninstallFile(file, type);
        }
        if (!ok) {
            throw Util.coreException(NLS.bind(Messages.special_file_error, new Object[] {
                    Phases.phaseToName(getPhase()), file, type }));
        }
    }

    /*
     * java.exe in java.home
     */
    private static String javaExe;

    private static String getJavaExe() {
        // Because the not-found result is "" rather than null, the search runs at most once even
        // when java.exe is missing.
        if (javaExe == null) {
            javaExe = findJavaExe();
        }
        return javaExe;
    }

    /**
     * @return full path to java.exe in java.home, if it exists, else return ""
     *         if not found .
     */
    private static String findJavaExe() {

        // Looks only under the java.home of the running JVM, using the Windows layout
        // bin\java.exe.
        String java_home = System.getProperty("java.home"); //$NON-NLS-1$
        if (java_home != null) {
            File java = new File(java_home, "bin\\java.exe"); //$NON-NLS-1$;
            if (java.exists()) {
                return java.getPath();
            }
        }
        // Returning an empty string here makes run choose in-process execution.
        Logger.getGlobalLogger().warning("cannot find java.exe in java.home"); //$NON-NLS-1$
        return "";
    }

    /**
     * Get the classpath of the win32 nativeInstallAdapter to load
     * WinPlatformOperationsProvider.
     */
    private static String getWin32NativeInstallAdapterClasspath() {
        Bundle bundle = NativeWin32AdapterPlugin.getDefault().getBundle();
        File plugin = new File(PlatformUtils.getInstallLocation(bundle));
        assert plugin.isDirectory() : "nativeInstallAdapter.win32 is not a directory plugin"; //$NON-NLS-1$
        File binDir = new File(plugin, "bin"); //$NON-NLS-1$
        // A bin directory inside the plugin takes precedence; otherwise the jar path is returned
        // without checking that the jar exists.
        if (binDir.isDirectory()) {
            return binDir.getPath();
        }
        File jar = new File(plugin, "nativeInstallAdapterWin32.jar"); //$NON-NLS-1$
        return jar.getPath();
    }

    /**
     * Get the classpath of the common nativeInstallAdapter.
     */
    private static String getCommonNativeInstallAdapterClasspath() {
        Bundle bundle = CommonNativeInstallAdapterPlugin.getDefault().getBundle();
        File plugin = new File(PlatformUtils.getInstallLocation(bundle));
        // If the plugin location is a directory containing bin, bin is used; otherwise the
        // location itself is returned, whether it is a directory or a file.
        if (plugin.isDirectory()) {
            File binDir = new File(plugin, "bin"); //$NON-NLS-1$
            if (binDir.isDirectory()) {
                plugin = binDir;
            }
        }
        return (plugin.getPath());
    }

    /*
     * classpath of win32 native install adapter and common nativeInstallAdapter
     */
    private static String classpath;

    private static String getClasspath() {
        if (classpath == null) {
            // The two entries are joined with the platform path separator, ';' on Windows, giving
            // for example <win32>\bin;<common>\bin. The result is cached after the first call.
            classpath = getWin32NativeInstallAdapterClasspath() + File.pathSeparatorChar
                        + getCommonNativeInstallAdapterClasspath();
        }
        return classpath;
    }
}
