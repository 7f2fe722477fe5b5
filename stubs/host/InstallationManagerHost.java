/*
 * Stand-in for IBM Installation Manager, the Eclipse/Equinox application that loads the com.ibm.cic
 * plug-ins. It does only the host's part: it starts the Eclipse runtime as Installation Manager does
 * (an embedded Equinox framework, with the runtime's InternalPlatform started on its bundle context),
 * creates the plug-ins' classes, calls them and prints what they answer.
 *
 * Usage: oac <offering id> <offering version> [checking-prerequisites]
 *        native <install location> [registry=<key>,<name>=<value>...] [shortcut=<link path>,<target>]
 *               [desktop=<name>,<target>] [env=<name>,<value>,set|append|prepend] [file=<path>,<type>]
 *        ntlm <user> <password> <domain> [<server's challenge (type 2) message, base64>]
 *        flexlm <offering id> <offering version> <FLEXlm feature> <feature version> <license server port@host>
 */
package host;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.CommonNativeInstallAdapterPlugin;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.NativeWin32AdapterPlugin;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.NativeWin32InstallAdapter;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinVariableProvider;
import com.ibm.cic.agent.oac.IMOAC;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData;
import com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryKeyNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryValueNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;
import com.ibm.cic.common.transports.httpclient.internal.win32.WinNTLMAuthGenerator;
import com.ibm.cic.common.transports.httpclient.ntlm.NTLMUserCredentials;
import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.cic.licensing.flexlm.FlexCheck;
import com.ibm.cic.licensing.flexlm.FlexlmPlugin;

import java.io.File;

import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.framework.launch.Framework;

public class InstallationManagerHost {

    private static Framework m_framework;

    public static void main(String[] args) throws Exception {
        BundleContext context = startRuntime();
        try {
            if (args.length >= 3 && args[0].equals("oac")) {
                IStatus status = evaluateOAC(args[1], args[2], args.length > 3 && args[3].equals("checking-prerequisites"));
                printStatus(status, System.out);
            } else if (args.length >= 2 && args[0].equals("native")) {
                runNativeAdapter(args, System.out);
            } else if (args.length >= 4 && args[0].equals("ntlm")) {
                WinNTLMAuthGenerator generator = new WinNTLMAuthGenerator(new NTLMUserCredentials(args[1], args[2], args[3]));
                System.out.println("type 1: " + Base64.getEncoder().encodeToString(generator.genType1Message()));
                if (args.length > 4) {
                    System.out.println("type 3: " + Base64.getEncoder().encodeToString(generator.genType3Message(Base64.getDecoder().decode(args[4]))));
                }
            } else if (args.length >= 6 && args[0].equals("flexlm")) {
                checkFlexLicense(args, context, System.out);
            } else {
                System.err.println("usage: oac <offering id> <offering version> [checking-prerequisites]");
                System.err.println("       native <install location> [registry=<key>,<name>=<value>...] [shortcut=<link path>,<target>]");
                System.err.println("              [desktop=<name>,<target>] [env=<name>,<value>,set|append|prepend] [file=<path>,<type>]");
                System.err.println("       ntlm <user> <password> <domain> [<server's challenge (type 2) message, base64>]");
                System.err.println("       flexlm <offering id> <offering version> <FLEXlm feature> <feature version> <license server port@host>");
                System.exit(1);
            }
        } finally {
            stopRuntime();
        }
    }

    /** Starts the embedded Equinox framework and the Eclipse runtime on it, as Installation Manager does. */
    public static BundleContext startRuntime() throws Exception {
        if (m_framework == null) {
            Map<String, String> mapConfiguration = new HashMap<>();
            // The framework's storage is a new temporary directory on every start, so, unlike the
            // configuration area an Eclipse application keeps, no bundle or cache state carries
            // over from one run to the next.
            mapConfiguration.put("org.osgi.framework.storage", Files.createTempDirectory("im-osgi").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            m_framework = new EquinoxFactory().newFramework(mapConfiguration);
            m_framework.init();
            m_framework.start();
            InternalPlatform.getDefault().start(m_framework.getBundleContext());
            // These two native adapter plug-ins are not installed as bundles: their activators are
            // created here and started by hand on the system bundle's context, where an Eclipse
            // application has the framework start each plug-in's activator when it starts the
            // bundle.
            new CommonNativeInstallAdapterPlugin().start(m_framework.getBundleContext());
            new NativeWin32AdapterPlugin().start(m_framework.getBundleContext());
        }
        return m_framework.getBundleContext();
    }

    public static void stopRuntime() throws Exception {
        if (m_framework != null) {
            InternalPlatform.getDefault().stop(m_framework.getBundleContext());
            m_framework.stop();
            m_framework.waitForStop(10000);
            m_framework = null;
        }
    }

    /**
     * Evaluates the offering's applicability check in a context adaptable to the offering and to the
     * agent, as Installation Manager does before it installs or updates the offering.
     */
    public static IStatus evaluateOAC(String sOfferingId, String sVersion, boolean fCheckingPrerequisites) {
        IOffering offering = new IOffering() {
            public IIdentity getIdentity() {
                return () -> sOfferingId;
            }

            public Version getVersion() {
                return Version.parseVersion(sVersion);
            }
        };
        Agent agent = new Agent(fCheckingPrerequisites);
        return new IMOAC().evaluate(new EvaluationContext(offering, agent));
    }

    /** An installable unit with the native data given. */
    public static IInstallableUnit newUnit(CommonAdapterData... adata) {
        return () -> adata;
    }

    /** The install context of the location, with the variable providers Installation Manager registers for Windows. */
    public static InstallContext newContext(String sInstallLocation) {
        return new InstallContext(sInstallLocation, System.getProperty("os.arch").contains("64"), List.of(new WinVariableProvider()));
    }

    /**
     * Runs the adapter's phases (preInstallConfigure, install, postInstallConfigure) for the pair, as
     * the agent does; gives the status of each.
     */
    public static IStatus[] runPhases(IInstallAdaptor adapter, InstallableUnitPair pair, InstallContext context) {
        NullProgressMonitor monitor = new NullProgressMonitor();
        return new IStatus[] { adapter.preInstallConfigure(pair, context, monitor), adapter.install(pair, context, monitor),
            adapter.postInstallConfigure(pair, context, monitor) };
    }

    /**
     * Installs a unit with the native data the arguments name through the Windows native install
     * adapter, prints what the registry, the environment and the file system hold, uninstalls it and
     * prints them again.
     */
    private static void runNativeAdapter(String[] args, PrintStream out) {
        List<CommonAdapterData> lData = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            String sKind = args[i].substring(0, args[i].indexOf('='));
            String[] as = args[i].substring(sKind.length() + 1).split(",");
            if (sKind.equals("registry")) {
                RegistryValueNativeData[] aValues = new RegistryValueNativeData[as.length - 1];
                for (int j = 1; j < as.length; j++) {
                    String[] asValue = as[j].split("=", 2);
                    aValues[j - 1] = new RegistryValueNativeData(asValue[0], asValue[1], "REG_SZ");
                }
                lData.add(new RegistryNativeData(as[0], null, null, aValues, new RegistryKeyNativeData[0], false, 0));
            } else if (sKind.equals("shortcut")) {
                lData.add(new ShortcutNativeData(as[0], as[1], null, null, 0, null, null));
            } else if (sKind.equals("desktop")) {
                lData.add(new DesktopIconWin32NativeData(as[0], as[1], null, null, null));
            } else if (sKind.equals("env")) {
                lData.add(new EnvironmentNativeData(as[0], as[1], as[2].equals("append"), as[2].equals("prepend"), false));
            } else if (sKind.equals("file")) {
                lData.add(new SpecialFileNativeData(as[0], as[1]));
            }
        }
        IInstallableUnit iu = newUnit(lData.toArray(new CommonAdapterData[0]));
        InstallContext context = newContext(args[1]);
        NativeWin32InstallAdapter adapter = new NativeWin32InstallAdapter();
        for (InstallableUnitPair pair : new InstallableUnitPair[] { new InstallableUnitPair(iu, null), new InstallableUnitPair(null, iu) }) {
            out.println(pair.getInstallUnit() != null ? "after install:" : "after uninstall:");
            for (IStatus status : runPhases(adapter, pair, context)) {
                if (!status.isOK()) {
                    printStatus(status, out);
                }
            }
            WinVariableProvider provider = new WinVariableProvider();
            for (CommonAdapterData data : lData) {
                if (data instanceof RegistryNativeData) {
                    for (RegistryValueNativeData value : ((RegistryNativeData) data).getValues()) {
                        String sPath = ((RegistryNativeData) data).getName() + "\\" + value.getName();
                        out.println("  registry " + sPath + " = " + provider.substitute(null, "registry", sPath));
                    }
                } else if (data instanceof EnvironmentNativeData) {
                    String sName = ((EnvironmentNativeData) data).getName();
                    out.println("  environment " + sName + " = " + provider.substitute(null, "registry", "HKEY_CURRENT_USER\\Environment\\" + sName));
                } else if (data instanceof ShortcutNativeData || data instanceof DesktopIconWin32NativeData) {
                    String sPath = data instanceof ShortcutNativeData ? ((ShortcutNativeData) data).getPath()
                        : provider.substitute(null, "specialFolder", "Desktop") + "/" + ((DesktopIconWin32NativeData) data).getName() + ".lnk";
                    out.println("  link " + sPath + (new File(sPath).isFile() ? " exists" : " does not exist"));
                }
            }
            out.println("  registered files " + NativeUtils.getRegisteredFiles() + ", environment broadcasts " + NativeUtils.getEnvironmentBroadcasts());
        }
    }

    /**
     * With the license server as the user's license policy, starts the FLEXlm plug-in, checks a license
     * of the offering out, asks its status, checks it in, tests the connection to the server, stops the
     * plug-in and prints the usage data file it writes.
     */
    private static void checkFlexLicense(String[] args, BundleContext context, PrintStream out) throws Exception {
        System.setProperty(PolicyManager.S_LICSOURCE_PROPERTY, args[5]);
        FlexlmPlugin plugin = new FlexlmPlugin();
        plugin.start(context);
        ProductInformation pi = new ProductInformation(args[1], Version.parseVersion(args[2]), args[1], args[3], args[4]);
        RegScanner.getPiList().add(pi);
        FlexCheck flexCheck = new FlexCheck();
        printLicenseStatus("checkout", flexCheck.checkout(pi), out);
        printLicenseStatus("status", flexCheck.checkStatus(pi), out);
        out.println("checkin: " + flexCheck.checkin(pi));
        String[] asServer = args[5].split("@", 2);
        printStatus(flexCheck.testConnection(pi, asServer[1], asServer[0]), out);
        plugin.stop(context);
        File fileUsage = new File(FlexCheck.getFlexUsageDataPath());
        out.println("usage data " + fileUsage + ":");
        out.println(Files.readString(fileUsage.toPath()));
    }

    private static void printLicenseStatus(String sOperation, LicenseStatus licenseStatus, PrintStream out) {
        out.println(sOperation + ": " + licenseStatus.getStatusCode() + " " + licenseStatus.getLocalizedStatusString()
            + (licenseStatus.isLicenseGranted() ? ", granted" : ", not granted") + (licenseStatus.getErrMsg() != null ? ": " + licenseStatus.getErrMsg() : ""));
    }

    public static void printStatus(IStatus status, PrintStream out) {
        String[] asSeverities = { "OK", "INFO", "WARNING", "", "ERROR", "", "", "", "CANCEL" };
        out.println("status: " + asSeverities[status.getSeverity()] + " " + status.getMessage());
    }

    /** Installation Manager's evaluation context, adaptable to what it evaluates for. */
    private static class EvaluationContext implements ISelectionExpression.EvaluationContext, IAdaptable {

        private final Object[] m_aoAdapters;

        EvaluationContext(Object... aoAdapters) {
            m_aoAdapters = aoAdapters;
        }

        public <T> T getAdapter(Class<T> adapter) {
            for (Object o : m_aoAdapters) {
                if (adapter.isInstance(o)) {
                    return adapter.cast(o);
                }
            }
            return null;
        }
    }
}
