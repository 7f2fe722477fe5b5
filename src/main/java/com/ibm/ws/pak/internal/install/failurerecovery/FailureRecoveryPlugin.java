/*
 * Serves as the base failure-recovery plugin, loaded from the
 * "failure-recovery-plugins/failure-recovery" section of framework/failurerecovery.xml. It reads
 * the update status file in the backup repository to tell whether a failure happened and which
 * package failed most recently. For a failed UpdateStatusEntry it works out which maintenance
 * names and URIs to clean or re-execute. When the entry has been modified, these come from the
 * entry's own attributes. Otherwise the work is handed to the first child plugin whose
 * isApplicable accepts the failed stage, and that child supplies them through the three protected
 * find hooks. The base hooks return empty arrays. The results are macro-resolved before they are
 * returned.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This is the base plugin that FailureRecoveryPlugins can extend from if they wanna use
 * failure recovery helper functions.
 */
public class FailureRecoveryPlugin extends NIFPlugin {

    private static final String className = "FailureRecoveryPlugin";

    /**
     * Only the first plugin created from the section is returned; the cast on the return line
     * depends on the assignability check just above it.
     */
    public static FailureRecoveryPlugin getFailureRecoveryPlugin(InstallToolkitBridge itb) throws IOException,
            URISyntaxException, ParserConfigurationException, SAXException, IllegalAccessException, ClassNotFoundException, InstantiationException {
        Logr.methodEntry(className, "getFailureRecoveryPlugin");

        // Get the failurerecovery.xml file.
        FileSystemEntry fseFailureRecovery = new FileSystemEntry(NIFConstants.getMetadataDirectoryURI(itb), "framework/failurerecovery.xml", itb);
        Logr.debug("Failure Recovery metadata file : " + fseFailureRecovery.getAbsolutePath());
        SimpleXMLParser sxp = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseFailureRecovery);
        NIFPlugin[] anifp = createPlugins(sxp.getDocument(), "failure-recovery-plugins/failure-recovery", itb);
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(FailureRecoveryPlugin.class, anifp);
        Logr.methodReturn(className, "getFailureRecoveryPlugin", anifp[0]);
        return (FailureRecoveryPlugin) anifp[0];
    }

    /**
     * Resets the status file of the configured backup repository, not of a repository passed in by
     * path.
     */
    public void resetMetaData() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
        Logr.methodEntry(className, "resetMetaData");
        UpdateStatusFile usf = getUpdateStatusFile();
        usf.resetUpdateStatusFile(getInstallToolkitBridge());
        Logr.methodExit(className, "resetMetaData");
    }

    public boolean isEnabled() {
        // Only the text "true", ignoring case, enables recovery; a null or absent parameter gives
        // false.
        Boolean bReturn = new Boolean(getParamValue(S_PARAM_ENABLED));
        Logr.methodReturn(className, "isEnabled", bReturn.toString());
        return bReturn.booleanValue();
    }

    public String getInstallroot() {
        return getParamValue(S_PARAM_INSTALLROOT);
    }

    public boolean hasFailure() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
        // When recovery is disabled, the method answers false without opening the update status
        // file at all.
        if (!isEnabled()) {
            Logr.methodReturn(className, "hasFailure", "false");
            return false;
        }
        UpdateStatusFile usfMetaData = getUpdateStatusFile();
        boolean bReturn = usfMetaData.hasFailure();
        Logr.methodReturn(className, "hasFailure", (new Boolean(bReturn)).toString());
        return bReturn;
    }

    /**
     * Same as hasFailure(), but the repository is given as a path and converted to a file-system
     * entry on the default target machine.
     */
    public boolean hasFailure(String sBackupRepository) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
        if (!isEnabled()) {
            Logr.methodReturn(className, "hasFailure", "false");
            return false;
        }
        UpdateStatusFile usfMetaData = getUpdateStatusFile(sBackupRepository);
        boolean bReturn = usfMetaData.hasFailure();
        Logr.methodReturn(className, "hasFailure", (new Boolean(bReturn)).toString());
        return bReturn;
    }

    /**
     * hasFailure() is called twice, once for the log line and once for the result, so the enabled
     * check and the status-file read each happen twice.
     */
    public String getHasFailure() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
        Logr.methodReturn(className, "getHasFailure", (new Boolean(hasFailure())).toString());
        return (new Boolean(hasFailure())).toString();
    }

    /**
     * Unlike hasFailure, this does not check isEnabled first, and it asks the status file for the
     * package name twice, once to log it and once to return it.
     */
    public String getPackageNameOfTheLastestFailedOne() throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
        UpdateStatusFile usfMetaData = getUpdateStatusFile();
        Logr.methodReturn(className, "getPackageNameOfTheLastestFailedOne", usfMetaData.getPackageNameOfTheLastestFailedOne());
        return usfMetaData.getPackageNameOfTheLastestFailedOne();
    }

    public String getPackageNameOfTheLastestFailedOne(String sBackupRepositoryDir) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
        UpdateStatusFile usfMetaData = getUpdateStatusFile(sBackupRepositoryDir);
        Logr.methodReturn(className, "getPackageNameOfTheLastestFailedOne", usfMetaData.getPackageNameOfTheLastestFailedOne());
        return usfMetaData.getPackageNameOfTheLastestFailedOne();
    }

    public String[] findMaintenanceNamesToBeCleaned(UpdateStatusEntry useEntry) throws NIFException {
        Logr.methodEntry(className, "findMaintenanceNamesToBeCleaned");
        // A modified entry carries its own list in the attribute, so the child plugins are not
        // consulted. For example, "a;b" is macro-resolved and then split on ';' into tokens.
        if (useEntry.hasBeenModified()) {
            // individual package level has been modified.
            String sReturn = useEntry.getAttributeValue("MaintenanceNamesOfPackagesToBeCleaned");
            sReturn = MacroResolver.resolveMacro(sReturn, this.getInstallToolkitBridge(), this.getPluginDefinitionDocument());
            Logr.methodReturn(className, "findMaintenanceNamesToBeCleaned", sReturn);
            return StringUtils.convertStringToTokenArray(sReturn, ";");
        } else {
            // plugin level
            FailureRecoveryPlugin frp = findApplicableFailureRecoveryPlugin(useEntry);
            // When no child claims the failed stage, the result is an empty array rather than
            // null.
            String[] asReturn = (frp == null) ? new String[0] : frp.findMaintenanceNamesOfPackagesToBeCleaned(useEntry);
            // The null check only guards the logging loop; a null array from a child is still
            // passed on to resolveMacros.
            if (asReturn != null) {
                for (String element : asReturn) {
                    Logr.debug("Maintenance to be cleaned : " + element);
                }
            }
            return MacroResolver.resolveMacros(asReturn, this.getInstallToolkitBridge(), this.getPluginDefinitionDocument());
        }
    }

    public String[] findURIsToBeCleaned(UpdateStatusEntry useEntry) throws NIFException {
        Logr.methodEntry(className, "findURIsToBeCleaned");
        // Same two-way choice as for maintenance names, reading the URIsOfPackagesToBeCleaned
        // attribute on a modified entry.
        if (useEntry.hasBeenModified()) {
            String sReturn = useEntry.getAttributeValue("URIsOfPackagesToBeCleaned");
            sReturn = MacroResolver.resolveMacro(sReturn, this.getInstallToolkitBridge(), this.getPluginDefinitionDocument());
            Logr.methodReturn(className, "findURIsToBeCleaned", sReturn);
            return StringUtils.convertStringToTokenArray(sReturn, ";");
        } else {
            FailureRecoveryPlugin frp = findApplicableFailureRecoveryPlugin(useEntry);
            String[] asReturn = (frp == null) ? new String[0] : frp.findURIsOfPackagesToBeCleaned(useEntry);
            if (asReturn != null) {
                for (String element : asReturn) {
                    Logr.debug("Maintenance URIs to be cleaned : " + element);
                }
            }
            return MacroResolver.resolveMacros(asReturn, this.getInstallToolkitBridge(), this.getPluginDefinitionDocument());
        }
    }

    public String[] findURIsToBeExecuted(UpdateStatusEntry useEntry) throws NIFException {
        Logr.methodEntry(className, "findURIsToBeExecuted");
        // Same pattern again, using URIsOfPackagesToBeExecuted; this variant logs no individual
        // values.
        if (useEntry.hasBeenModified()) {
            String sReturn = useEntry.getAttributeValue("URIsOfPackagesToBeExecuted");
            sReturn = MacroResolver.resolveMacro(sReturn, this.getInstallToolkitBridge(), this.getPluginDefinitionDocument());
            Logr.methodExit(className, "findURIsToBeExecuted");
            return StringUtils.convertStringToTokenArray(sReturn, ";");
        } else {
            FailureRecoveryPlugin frp = findApplicableFailureRecoveryPlugin(useEntry);
            String[] asReturn = (frp == null) ? new String[0] : frp.findURIsOfPackagesToBeExecuted(useEntry);
            Logr.methodExit(className, "findURIsToBeExecuted");
            return MacroResolver.resolveMacros(asReturn, this.getInstallToolkitBridge(), this.getPluginDefinitionDocument());
        }
    }

    public FailureRecoveryPlugin findApplicableFailureRecoveryPlugin(UpdateStatusEntry useFailedOne) throws NIFException {
        Logr.methodEntry(className, "findApplicableFailureRecoveryPlugin");
        try {
            UpdateStatusStage ussFailedStage = useFailedOne.getFailedStage();
            String sFailedStage = ussFailedStage.getStageName();
            Logr.debug("Failed stage : " + sFailedStage);
            // Child plugins are created fresh on every call, so each find method builds new
            // instances, and their recovery-repository caches are not shared with this plugin.
            NIFPlugin[] anifp = NIFPlugin.createChildPlugins(this, this.getParamValue(S_PARAM_CHILDPLUGINSRELATIVEPATH), this.getInstallToolkitBridge());
            NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(FailureRecoveryPlugin.class, anifp);
            // The first child in definition order that accepts the stage wins, so if two children
            // accept the same stage, the later one is never used.
            for (NIFPlugin element : anifp) {
                FailureRecoveryPlugin frp = (FailureRecoveryPlugin) element;
                if (frp.isApplicable(sFailedStage)) {
                    Logr.methodExit(className, "findApplicableFailureRecoveryPlugin");
                    return frp;
                }
            }
        } catch (IOException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (IllegalAccessException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (SAXException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (InstantiationException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (ClassNotFoundException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (ParserConfigurationException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        }
        // Reached when no child accepts the failed stage; the find methods above turn this null
        // into an empty array.
        Logr.methodReturn(className, "findApplicableFailureRecoveryPlugin", (String)null);
        return null;
    }

    /**
     * The base plugin never claims a stage, so only subclasses that override this can be selected.
     */
    protected boolean isApplicable(String sStage) {
        return false;
    }

    /**
     * These three hooks are what a stage-specific subclass overrides; the defaults contribute
     * nothing to clean or execute.
     */
    protected String[] findMaintenanceNamesOfPackagesToBeCleaned(UpdateStatusEntry useEntry) {
        return new String[0];
    }
    
    protected String[] findURIsOfPackagesToBeCleaned(UpdateStatusEntry useEntry) {
        return new String[0];
    }

    protected String[] findURIsOfPackagesToBeExecuted(UpdateStatusEntry useEntry) {
        return new String[0];
    }

    /**
     * Required params:<br/>
     * <ul>
     * <li>None.
     * </ul>
     */
    protected String[] getRequiredParams() {
        return AS_REQUIRED_PARAMS;
    }

    /**
     * Optional params:<br/>
     * <ul>
     * <li>childpluginsrelativepath</li>
     * <li>failurerecoverymetadatauri</li>
     * <li>backupRepositoryUri</li>
     * <li>enabled</li>
     * <li>installroot</li>
     * </ul>
     */
    protected String[] getOptionalParams() {
        return AS_OPTIONAL_PARAMS;
    }

    public UpdateStatusFile getUpdateStatusFile(String sBackupRepository) throws SAXException, IOException, ParserConfigurationException, URISyntaxException {
        // The path is turned into an entry on the default target machine, and its URI is then used
        // to look up the status file.
        FileSystemEntry fseBackupRepositoryDir = (FileSystemEntry) URIUtils.convertPathToDefaultTargetMachineFSE(sBackupRepository, null);
        return UpdateStatusFile.getInstance(fseBackupRepositoryDir.getURI(), this.getInstallToolkitBridge());
    }
    
    public UpdateStatusFile getUpdateStatusFile() throws SAXException, IOException, ParserConfigurationException, URISyntaxException {
        // Reads the status file of the repository named by the backupRepositoryUri parameter.
        return UpdateStatusFile.getInstance(new URI(getParamValue(S_PARAM_BACKUPREPOSITORYURI)), this.getInstallToolkitBridge());
    }
    
    public FileSystemEntry getRecoveryRepository() throws IOException, URISyntaxException {
        // The directory is built once per plugin instance; later calls return the same path even
        // after time has moved on.
        if (m_fseRecoveryRepository == null) {
            // With the default pattern, the stamp is twelve digits: two each for year, month, day,
            // hour (0 to 23), minute and second.
            String sTimestamp = (new SimpleDateFormat(getTimestampformat())).format(Calendar.getInstance().getTime());
            m_fseRecoveryRepository = new FileSystemEntry(new URI(getParamValue(S_PARAM_BACKUPREPOSITORYURI)), S_RECOVERYREPOSITORY + sTimestamp, this.getInstallToolkitBridge());
            // The directory is created only if it does not already exist, so an existing one is
            // reused.
            if (!m_fseRecoveryRepository.exists()) {
                m_fseRecoveryRepository.mkdirs();
            }
        }
        Logr.methodReturn("FailureRecoveryPlugin", "getRecoveryRepository", m_fseRecoveryRepository.getAbsolutePath());
        return m_fseRecoveryRepository;
    }
    
    public FileSystemEntry getBackupRepositoryDir() throws IOException, URISyntaxException {
        return new FileSystemEntry(new URI(getParamValue(S_PARAM_BACKUPREPOSITORYURI)), this.getInstallToolkitBridge());
    }
    
    public String getTimestampformat() {
        String sReturn = this.getParamValue(S_PARAM_TIMESTAMPFORMAT);
        // A null parameter falls back to the default pattern.
        if (sReturn == null) {
            sReturn = S_DEFAULT_TIMESTAMPFORMAT;
        }
        return sReturn;
    }
    
    /**
     * Holds the cached recovery directory; it stays null until getRecoveryRepository is first
     * called.
     */
    private FileSystemEntry m_fseRecoveryRepository = null;

    private static final String S_PARAM_CHILDPLUGINSRELATIVEPATH = "childpluginsrelativepath";
    
    private static final String S_PARAM_FAILURERECOVERYMETADATAURI = "failurerecoverymetadatauri";
    
    private static final String S_PARAM_BACKUPREPOSITORYURI = "backupRepositoryUri";

    private static final String S_PARAM_ENABLED = "enabled";

    private static final String S_PARAM_INSTALLROOT = "installroot";
    
     private static final String S_PARAM_TIMESTAMPFORMAT = "timestampformat";
    
    /**
     * The trailing slash makes each timestamp a subdirectory of "recovered" inside the backup
     * repository.
     */
    private static final String S_RECOVERYREPOSITORY = "recovered/";
    
    private static final String S_DEFAULT_TIMESTAMPFORMAT = "yyMMddHHmmss";

    /**
     * Nothing is required, and each getter copes in its own way with a parameter that is absent.
     */
    private static final String[] AS_REQUIRED_PARAMS = new String[] {  };

    private static final String[] AS_OPTIONAL_PARAMS = new String[] { S_PARAM_CHILDPLUGINSRELATIVEPATH, S_PARAM_FAILURERECOVERYMETADATAURI,
            S_PARAM_BACKUPREPOSITORYURI, S_PARAM_ENABLED, S_PARAM_INSTALLROOT };

}
