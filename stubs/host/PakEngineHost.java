/*
 * Stand-in for the installer that loads the pak maintenance engine (in the product, Installation
 * Manager through NGIInstallToolkitBridgeImpl). It does only the host's part: the bridge properties,
 * the engine's global settings, the log, the plugin overrides, the update status, a progress observer,
 * the plugin document it executes, and printing what the engine reports. When it finds the update
 * status of an earlier run unfinished, it has the engine's recovery plugins clean up and run again
 * what they name before it goes on.
 *
 * Usage: install <product install root> <pak>...
 *        uninstall <product install root> <backup pak>...
 *        deploy <product install root> <satellite pak>...
 * The system property metadata.dir names the folder holding framework/ (by default the engine's own).
 */
package host;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.NIFPluginImplOverridePlugin;
import com.ibm.ws.pak.internal.NIFPluginParamOverridePlugin;
import com.ibm.ws.pak.internal.install.NIFInstallPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.CleaningPackagesPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusEntry;
import com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusFile;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryOfferingEntry;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPAKEntry;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPlugin;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.events.NIFEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.events.NIFEventObserver;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystem;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.NGIInstallToolkitBridgeImpl;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.InstallToolkitBridgeMacroResolver;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PakEngineHost {

    /** The property under which the install panel hands on the product's install location. */
    public static final String S_INSTALL_LOCATION_KEY = NIFConstants.S_PSA_INSTALLOCATION_KEY;

    /** The property under which the maintenance selection panel hands on the selected packages. */
    public static final String S_SELECTED_PACKAGES_KEY = "wsglobalinstallconstantsProductBean.selectedMaintenancePackages";

    private static final String S_DEPLOY = "deploy";

    private static final int[] AN_PROGRESS_EVENT_TYPES = {
        NIFConstants.N_NIFINSTALLPLUGIN_EVENT_TYPE,
        NIFConstants.N_UNINSTALLPACKAGE_EVENT_TYPE,
        NIFConstants.N_COMPONENTACTION_WARNING_EVENT_TYPE };

    public static void main(String[] args) throws Exception {
        if (args.length < 3 || !(args[0].equals(NIFConstants.S_INSTALL) || args[0].equals(NIFConstants.S_UNINSTALL) || args[0].equals(S_DEPLOY))) {
            System.err.println("usage: install|uninstall|deploy <product install root> <pak>...");
            System.exit(NIFConstants.N_FAILURE_CODE);
        }
        String[] asPaks = new String[args.length - 2];
        System.arraycopy(args, 2, asPaks, 0, asPaks.length);
        System.exit(run(args[0], new File(args[1]), asPaks, System.out));
    }

    /**
     * Runs the engine on the packages as the installer does and prints its progress, then the
     * products and packages in the install registry.
     */
    public static int run(String sMode, File fileInstallRoot, String[] asPaks, PrintStream out) throws Exception {
        String sInstallRoot = fileInstallRoot.getCanonicalPath();
        String sProcessType = sMode.equals(S_DEPLOY) ? NIFConstants.S_INSTALL : sMode;
        StringBuilder sbPaks = new StringBuilder();
        StringBuilder sbNames = new StringBuilder();
        for (String sPak : asPaks) {
            sbPaks.append(sbPaks.length() > 0 ? ";" : "").append(new File(sPak).getCanonicalPath());
            sbNames.append(sbNames.length() > 0 ? ";" : "").append(new File(sPak).getName());
        }

        InstallToolkitBridge itb = startSession(sProcessType, sInstallRoot, sbPaks.toString());

        NIFEventObserver nifeoProgress = new NIFEventObserver() {
            public void eventOccured(NIFEvent nife) {
                out.println("progress: " + nife);
            }
        };
        for (int nEventType : AN_PROGRESS_EVENT_TYPES) {
            NIFEventMulticaster.instance().subscribe(nifeoProgress, nEventType);
        }
        int nReturnCode;
        try {
            recoverIfUnfinished(itb, out);

            String sURIs = toURIs(sbPaks.toString().split(";"), itb);
            UpdateStatusFile.getInstance(URIUtils.convertPathToDefaultTargetMachineFSURI(NIFConstants.getBackuppath(), itb), itb);
            boolean fUninstall = sProcessType.equals(NIFConstants.S_UNINSTALL);
            UpdateStatusFile.initializeNewTopLevelEntry(sbNames.toString(), sbNames.toString(), fUninstall ? "" : sURIs, fUninstall ? sURIs : "", true);
            UpdateStatusFile.initializeAsCurrentStage(fUninstall ? NIFConstants.S_UPDATESTATUS_STAGE_UNINSTALL : NIFConstants.S_UPDATESTATUS_STAGE_INSTALL);

            Logr.logMessage(sMode + " of " + sbPaks + " on " + sInstallRoot);
            nReturnCode = sMode.equals(S_DEPLOY) ? deploySatellites(sURIs, itb) : installListOfPackages(sURIs, itb);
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

    /**
     * Sets the engine up for a session on the product as the installer does, and gives the bridge
     * that the engine's plugins are created with.
     */
    public static InstallToolkitBridge startSession(String sProcessType, String sInstallRoot, String sPaks) throws Exception {
        Properties properties = new Properties();
        properties.setProperty(S_INSTALL_LOCATION_KEY, sInstallRoot);
        properties.setProperty(S_SELECTED_PACKAGES_KEY, sPaks);

        String sMetadataDirectory = System.getProperty(NIFConstants.S_METADATA_DIR,
            new File(NIFConstants.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        NIFConstants.setMetadataDirectory(sMetadataDirectory);
        NIFConstants.setJNILib(sMetadataDirectory + File.separator + NIFConstants.S_DIR_FRAMEWORK + File.separator + NIFConstants.S_DIR_JNI_LIB);
        NIFConstants.setProperty(NIFConstants.S_SYSPROCESSTYPE, sProcessType);
        NIFConstants.setBackuppath(sInstallRoot + "/" + NIFConstants.S_BACKUP_DIR_RELATIVE_PATH.substring(0, NIFConstants.S_BACKUP_DIR_RELATIVE_PATH.length() - 1));
        Logr.initLogger(sInstallRoot + File.separator + "logs");

        // a new engine session: nothing cached from an earlier one in this JVM
        MacroResolver.cleanCachedMacros();
        NIFPlugin.flushCache();
        NIFRegistryPlugin.resetNIFRegistryPlugin();
        NIFStack.close();
        InstallToolkitBridge itb = new InstallToolkitBridge(new NGIInstallToolkitBridgeImpl(properties));
        NIFPluginImplOverridePlugin.bootstrapPluginImplOverrides(itb);
        NIFPluginParamOverridePlugin.bootstrapPluginParamOverrides(itb);
        return itb;
    }

    private static String toURIs(String[] asPaths, InstallToolkitBridge itb) {
        StringBuilder sb = new StringBuilder();
        for (String sPath : asPaths) {
            if (sPath.length() > 0) {
                sb.append(sb.length() > 0 ? ";" : "").append(MacroResolver.resolveMacro("$NIFURI{" + sPath + "}", itb, null));
            }
        }
        return sb.toString();
    }

    /** Runs a plugin document naming NIFInstallListOfPackagesPlugin on the packages. */
    private static int installListOfPackages(String sURIs, InstallToolkitBridge itb) throws Exception {
        Document document = createPluginDocument("install-packages", "com.ibm.ws.pak.internal.install.NIFInstallListOfPackagesPlugin",
            "sortedMaintenancePackageURIs", sURIs);
        return NIFInstallPlugin.getInstallPluginFor(document, "install-package/install-packages", itb).execute();
    }

    /** Runs a plugin document naming DeploySatellitesPlugin on the satellite packages. */
    private static int deploySatellites(String sURIs, InstallToolkitBridge itb) throws Exception {
        Document document = createPluginDocument("deploy-satellites", "com.ibm.ws.pak.internal.install.DeploySatellitesPlugin",
            "satellites", sURIs, "satellitesmetadataname", "maintenance.xml", "satellitesinstallpluginpath", NIFConstants.S_PATH_APPLY_SATELLITE);
        return NIFInstallPlugin.getInstallPluginFor(document, NIFConstants.S_PATH_DEPLOY_SATELLITES, itb).execute();
    }

    private static Document createPluginDocument(String sElement, String sImpl, String... asParams) throws Exception {
        Document document = SimpleXMLParser.createNewDocument();
        Element elementPlugin = document.createElement(sElement);
        document.appendChild(document.createElement("install-package")).appendChild(elementPlugin);
        elementPlugin.setAttribute("id", sElement);
        elementPlugin.setAttribute("impl", sImpl);
        for (int i = 0; i < asParams.length; i += 2) {
            Element elementParam = document.createElement("param");
            elementParam.setAttribute("name", asParams[i]);
            elementParam.setAttribute("value", asParams[i + 1]);
            elementPlugin.appendChild(elementParam);
        }
        return document;
    }

    /**
     * When the update status of an earlier run is unfinished, prints what the recovery plugins say
     * to clean and to run again, has the cleaning plugins clean it, runs it again, and records that.
     */
    private static void recoverIfUnfinished(InstallToolkitBridge itb, PrintStream out) throws Exception {
        FailureRecoveryPlugin frp = FailureRecoveryPlugin.getFailureRecoveryPlugin(itb);
        if (!frp.hasFailure()) {
            return;
        }
        UpdateStatusFile usf = frp.getUpdateStatusFile();
        for (UpdateStatusEntry use : usf.getFailedEntries()) {
            String sNames = String.join(";", frp.findMaintenanceNamesToBeCleaned(use));
            String sCleaned = String.join(";", frp.findURIsToBeCleaned(use));
            String sExecuted = String.join(";", frp.findURIsToBeExecuted(use));
            out.println("unfinished: " + use.getFileName() + " stopped in stage " + use.getFailedStage().getStageName());
            out.println("to clean: " + sNames + " " + sCleaned);
            out.println("to run again: " + sExecuted);
            usf.setAttributeOfThisEntry(use, NIFConstants.S_UPDATESTATUS_ATTR_MAINTENANCENAMESOFPACKAGESTOBECLEANED, sNames);
            usf.setAttributeOfThisEntry(use, NIFConstants.S_UPDATESTATUS_ATTR_URISOFPACKAGESTOBECLEANED, sCleaned);
            usf.setAttributeOfThisEntry(use, NIFConstants.S_UPDATESTATUS_ATTR_URISOFPACKAGESTOBEEXECUTED, sExecuted);
            usf.setAttributeOfThisEntry(use, NIFConstants.S_UPDATESTATUS_ATTR_MODIFIED, Boolean.TRUE.toString());

            InstallToolkitBridgeMacroResolver.setLocalCache(NIFConstants.S_UPDATESTATUS_ATTR_MAINTENANCENAMESOFPACKAGESTOBECLEANED, sNames);
            InstallToolkitBridgeMacroResolver.setLocalCache(NIFConstants.S_UPDATESTATUS_ATTR_URISOFPACKAGESTOBECLEANED, sCleaned);
            CleaningPackagesPlugin.getCleaningPackagesPlugin(itb).clean();
            for (String sName : sNames.split(";")) {
                usf.markThisPackageNameOfThisEntryCleaned(sName, use);
            }
            for (String sURI : sCleaned.split(";")) {
                usf.markThisURIOfThisEntryCleaned(sURI, use);
            }
            usf.commit();

            if (sExecuted.length() > 0) {
                UpdateStatusFile.initializeNewTopLevelEntry(use.getFileName(), use.getMaintenanceName(), "", sExecuted, true);
                UpdateStatusFile.initializeAsCurrentStage(NIFConstants.S_UPDATESTATUS_STAGE_INSTALL);
                installListOfPackages(sExecuted, itb);
                for (String sURI : sExecuted.split(";")) {
                    usf.markThisPackageOfThisEntryRecovered(sURI, use);
                }
                usf.commit();
            }
        }
    }
}
