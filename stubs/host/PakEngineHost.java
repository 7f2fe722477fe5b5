/*
 * Stand-in for the installer that loads the pak maintenance engine (in the product, Installation
 * Manager through NGIInstallToolkitBridgeImpl). It does only the host's part: the bridge properties,
 * the engine's global settings, the log, a progress observer, the plugin document naming
 * NIFInstallListOfPackagesPlugin, and printing what the engine reports.
 *
 * Usage: install <product install root> <pak>...
 *        uninstall <product install root> <backup pak>
 */
package host;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.install.NIFInstallPlugin;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryOfferingEntry;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPAKEntry;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPlugin;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.events.NIFEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.events.NIFEventObserver;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystem;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.NGIInstallToolkitBridgeImpl;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

import org.w3c.dom.Document;

public class PakEngineHost {

    /** The property under which the install panel hands on the product's install location. */
    public static final String S_INSTALL_LOCATION_KEY = NIFConstants.S_PSA_INSTALLOCATION_KEY;

    /** The property under which the maintenance selection panel hands on the selected packages. */
    public static final String S_SELECTED_PACKAGES_KEY = "wsglobalinstallconstantsProductBean.selectedMaintenancePackages";

    private static final int[] AN_PROGRESS_EVENT_TYPES = {
        NIFConstants.N_NIFINSTALLPLUGIN_EVENT_TYPE,
        NIFConstants.N_UNINSTALLPACKAGE_EVENT_TYPE,
        NIFConstants.N_COMPONENTACTION_WARNING_EVENT_TYPE };

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !(args[0].equals(NIFConstants.S_INSTALL) || args[0].equals(NIFConstants.S_UNINSTALL))) {
            System.err.println("usage: install|uninstall <product install root> <pak>...");
            System.exit(NIFConstants.N_FAILURE_CODE);
        }
        String[] asPaks = new String[args.length - 2];
        System.arraycopy(args, 2, asPaks, 0, asPaks.length);
        int nReturnCode = run(args[0], new File(args[1]), asPaks, System.out);
        System.exit(nReturnCode);
    }

    /**
     * Runs the engine on the packages as the installer does and prints its progress, then the
     * products and packages in the install registry.
     */
    public static int run(String sProcessType, File fileInstallRoot, String[] asPaks, PrintStream out) throws Exception {
        String sInstallRoot = fileInstallRoot.getCanonicalPath();
        StringBuilder sbPaks = new StringBuilder();
        StringBuilder sbURIs = new StringBuilder();
        for (String sPak : asPaks) {
            String sPath = new File(sPak).getCanonicalPath();
            sbPaks.append(sbPaks.length() > 0 ? ";" : "").append(sPath);
            sbURIs.append(sbURIs.length() > 0 ? ";" : "").append("$NIFURI{").append(sPath).append("}");
        }

        Properties properties = new Properties();
        properties.setProperty(S_INSTALL_LOCATION_KEY, sInstallRoot);
        properties.setProperty(S_SELECTED_PACKAGES_KEY, sbPaks.toString());

        String sMetadataDirectory = new File(NIFConstants.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        NIFConstants.setMetadataDirectory(sMetadataDirectory);
        NIFConstants.setJNILib(sMetadataDirectory + File.separator + NIFConstants.S_DIR_FRAMEWORK + File.separator + NIFConstants.S_DIR_JNI_LIB);
        NIFConstants.setProperty(NIFConstants.S_SYSPROCESSTYPE, sProcessType);
        Logr.initLogger(sInstallRoot + File.separator + "logs");

        // a new engine session: nothing cached from an earlier one in this JVM
        MacroResolver.cleanCachedMacros();
        NIFPlugin.flushCache();
        NIFRegistryPlugin.resetNIFRegistryPlugin();
        InstallToolkitBridge itb = new InstallToolkitBridge(new NGIInstallToolkitBridgeImpl(properties));

        NIFEventObserver nifeoProgress = new NIFEventObserver() {
            public void eventOccured(NIFEvent nife) {
                out.println("progress: " + nife);
            }
        };
        for (int nEventType : AN_PROGRESS_EVENT_TYPES) {
            NIFEventMulticaster.instance().subscribe(nifeoProgress, nEventType);
        }

        Document document = SimpleXMLParser.createNewDocument();
        document.appendChild(document.createElement("install-package"))
            .appendChild(document.createElement("install-packages"));
        org.w3c.dom.Element elementPlugin = (org.w3c.dom.Element) document.getDocumentElement().getFirstChild();
        elementPlugin.setAttribute("id", "installlistofpackages");
        elementPlugin.setAttribute("impl", "com.ibm.ws.pak.internal.install.NIFInstallListOfPackagesPlugin");
        org.w3c.dom.Element elementParam = document.createElement("param");
        elementParam.setAttribute("name", "sortedMaintenancePackageURIs");
        elementParam.setAttribute("value", sbURIs.toString());
        elementPlugin.appendChild(elementParam);

        Logr.logMessage(sProcessType + " of " + sbPaks + " on " + sInstallRoot);
        int nReturnCode;
        try {
            nReturnCode = NIFInstallPlugin.getInstallPluginFor(document, "install-package/install-packages", itb).execute();
        } finally {
            FileSystem.flushAllFileSystems();
            for (int nEventType : AN_PROGRESS_EVENT_TYPES) {
                NIFEventMulticaster.instance().unsubscribe(nifeoProgress, nEventType);
            }
        }
        Logr.logMessage("return code: " + nReturnCode);
        out.println("return code: " + nReturnCode);

        NIFRegistryPlugin nifrp = NIFRegistryPlugin.getNIFRegistryPlugin(itb);
        for (NIFRegistryOfferingEntry nifroe : nifrp.getInstalledProducts()) {
            out.println("product: " + nifroe.getOffering() + " " + nifroe.getOfferingVersion() + " at " + nifroe.getOfferingLocationPath());
        }
        for (NIFRegistryPAKEntry nifrpe : nifrp.getInstalledPAKs()) {
            out.println("pak: " + nifrpe.getNIFPackageName() + " for " + nifrpe.getOffering() + " at " + nifrpe.getBackupPakLocationPath());
        }
        return nReturnCode;
    }
}
