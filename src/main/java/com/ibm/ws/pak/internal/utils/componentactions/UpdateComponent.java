/*
 * Carries out the update-component action from its string parameters, either for real or in backup
 * mode. execute stops early when the disabled flag is set or none of the listed features is
 * installed, then builds ComponentActionParams from the repository URIs and runs a
 * ComponentDeployAction. Outside backup mode it also maps the component under each required
 * feature, wraps the deploy in ZIPFileOperationController initialize, flush and reset, and
 * rewrites the V6 full-uninstall files list. In both modes it then records the component and
 * features in the history and, only once, the installed features in the stack. The component-map
 * parser is created lazily and shared by the feature check and the map update.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.install.metadata.NIFHistory;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.events.ComponentActionWarningEvent;
import com.ibm.ws.pak.internal.utils.events.NIFEventMulticaster;
import com.ibm.ws.pak.internal.utils.fileactions.NIFFileActionIOException;
import com.ibm.ws.pak.internal.utils.fileactions.ZIPFileOperationController;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class supporting the "update component" action,
 **/
public class UpdateComponent extends ComponentAction {

	// Non-standard logging info.

	private final String className = "UpdateComponent";

	// ************************************************************************
	// Parameter names
	// ************************************************************************

	protected static final String S_FEATUREIDS_PARAM = "featureids";

	private static final String S_INSTALL_PACKAGE_URI = "installpackageuri";
	private static final String S_REPOSITORY_RELATIVE_PATH = "repositoryrelativepath";
	private static final String S_BACKUP_PACKAGE_URI = "backuppackageuri";
	private static final String S_COMPONENT_MAP_REPOSITORY = "componentmaprepository";
	private static final String S_PRODUCT_BACKUP_REPOSITORY = "productbackuprepository";
	private static final String S_CHECK_PERMISSIONS = "checkpermissions";

	private static final String S_DISABLED_PARAM = "disabled";
	private static final String S_INFAILURERECOVERYMODE_PARAM = "infailurerecoverymode";

	/**
	 * @see NIFFileAction#execute(boolean)
	 **/

	public void execute(boolean fBackupMode) throws IOException {

		// Checked first, so a disabled action skips even the feature check and the parser creation
		// it may trigger.
		if (isDisabled()) {
			Logr.debug("UpdateComponent is disabled.");
			return;
		}

		// Skipping is reported only in backup mode, where the warning is published and the plugin
		// entry dropped from the current document; in both modes nothing is deployed or recorded
		// in history or stack.
		if (isRequiredFeaturePresent() == false) {

			if (fBackupMode) {

				String sWarningMessage = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_SKIPPINGCOMPONENTACTION_MESSAGE_KEY, new String[] { getID(), getParamValue("component"), getParamValue(S_FEATUREIDS_PARAM) });

				Logr.debug(sWarningMessage);

				NIFEventMulticaster.instance().publishEvent(new ComponentActionWarningEvent(sWarningMessage));
				removeCurrentPluginEntryFromCurrentDocument();
			}

			return;
		}

		// Built before the mode-specific steps because the same params drive the deploy and,
		// later, the files-list update.
		ComponentActionParams capsThis = createComponentActionParamsForThisComponent(fBackupMode);

		if (fBackupMode == false) {
			// The component is mapped under every required feature before deploying; in backup
			// mode the maps are not touched.
			addComponentToRequestedComponentMaps();
		}

		if (fBackupMode == false) {
			// Initialize the ZIP operation controller before the deploy action runs
			ZIPFileOperationController.initialize(getInstallToolkitBridge());
		}

		ComponentDeployAction cda = new ComponentDeployAction(capsThis);

		cda.execute();

		// flush any pending operations added as part of earlier ComponentDeployActions

		if (fBackupMode == false) {
			try {
				// Writes the ZIP operations queued during the deploy; reset runs in finally
				// whether or not this succeeds, so the next execute starts from a fresh
				// initialize.
				ZIPFileOperationController.performAllZIPOperations();
			} catch (NIFFileActionIOException e) {
				Logr.warn(className, "execute", e.getMessage(), e);
				// Rethrown unchanged so callers see the original exception type; any other
				// exception becomes an IOException that keeps only the message.
				throw e;
			} catch (Exception e) {
				Logr.warn(className, "execute", e.getMessage(), e);
				throw new IOException(e.getMessage());
			} finally {
				ZIPFileOperationController.reset();
			}
		}

		if (fBackupMode == false) {
			// Reached only after the ZIP flush succeeded, since any failure above leaves execute
			// by exception.
			updateV6FullUninstallFilesListFile(capsThis);

		}

		// The history and stack updates run in backup mode as well.
		updateMaintenanceHistoryXML();

		updateMaintenanceStackXML();
	}

	/**
	 * @see NIFFileAction#isThisComponentActionApplicable()
	 **/

	public boolean isThisComponentActionApplicable() {

		try {
			// An IOException from reading the component maps is logged and treated as not
			// applicable instead of being propagated.
			return isRequiredFeaturePresent();
		} catch (IOException e) {
			Logr.warn(className, "isThisComponentActionApplicable", e.getMessage(), e);
			return false;
		}
	}

	public boolean isRequiredFeaturePresent() throws IOException {

		// If no specific features are specified, then assume that the
		// action is applicable
		// for any product configuration.

		Vector vsRequiredFeatureIDs = getRequiredFeatureIDsToUpdateThisComponent();

		// An empty value or one made only of ';' yields no IDs and so returns true here; with
		// 'f1;f2' the loop below returns true as soon as f1 or f2 is found installed.
		if (vsRequiredFeatureIDs.isEmpty()) {

			return true;
		}

		// Otherwise, check each specified feature ID to determine if
		// any is already installed for this component; if none are,
		// then assume that deploy is not applicable.

		initComponentMapRepositoryParserIfNeeded();

		for (int i = 0; i < vsRequiredFeatureIDs.size(); ++i) {

			String sFeatureIDThis = vsRequiredFeatureIDs.elementAt(i).toString();

			if (m_cmrpComponentMapsAlreadyInstalled.isThisFeaturePresent(sFeatureIDThis)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Fulfill NIFFileAction abstract methods
	 **/

	protected String[] getRequiredParams() {

		return AS_REQUIRED_PARAMS;
	}

	protected String[] getOptionalParams() {

		return AS_OPTIONAL_PARAMS;
	}

	protected boolean isDisabled() {
		String sDisabled = getParamValue(S_DISABLED_PARAM);
		// Boolean parsing yields true only for 'true' in any letter case; a missing value (null)
		// or any other text leaves the action enabled.
		return new Boolean(sDisabled).booleanValue();
	}

	protected boolean isInFailureRecoveryMode() {
		String sInFailureRecoveryMode = getParamValue(S_INFAILURERECOVERYMODE_PARAM);
		// The parameter wins when present; only a missing parameter falls back to the
		// inFailureRecoveryMode system property, and with both absent the result is false.
		if (sInFailureRecoveryMode == null) {
			sInFailureRecoveryMode = System.getProperty("inFailureRecoveryMode");
		}
		return new Boolean(sInFailureRecoveryMode).booleanValue();
	}

	/**
	 * @see ComponentAction#clearLocalCache()
	 **/

	protected void clearLocalCache() throws IOException {

		// Re-init member fields.

		initComponentMapRepositoryParser();

		// The parser has just been rebuilt unconditionally, so any state held by the previous
		// parser is replaced before the superclass clears its own cache.
		super.clearLocalCache();
	}

	private void updateMaintenanceHistoryXML() {
		// Written to the highest-order history element: one component entry plus one feature entry
		// per expanded feature ID.
		NIFHistory.addParamEntryToHighestOrderElement("component", getParamValue("component"));

		Vector vsFeatures = getExpandedParams(getParamValue(S_FEATUREIDS_PARAM));
		for (int i = 0; i < vsFeatures.size(); ++i) {
			NIFHistory.addParamEntryToHighestOrderElement("feature", (String)vsFeatures.elementAt(i));
		}
	}

	private void updateMaintenanceStackXML() throws IOException {
		// Features are written only while the stack is open and only once; later actions see
		// isFeaturesSet and leave them alone.
		if (NIFStack.isOpen()) {
			// if features haven't been written into the stack, do so now
			if (!NIFStack.isFeaturesSet()) {
				// A new parser is built from the repository URI here rather than reusing
				// m_cmrpComponentMapsAlreadyInstalled.
				ComponentMapRepositoryParser cmrpParser = getComponentMapRepositoryParser();
				String sFeatures = getStringRepresentation(cmrpParser.getTheListOfFeaturesAlreadyInstalled());
				NIFStack.setFeatures(sFeatures);
			}
		}
	}

	private ComponentMapRepositoryParser getComponentMapRepositoryParser() throws IOException {
		try {
			FileSystemEntry fseComponentMapRepository = new FileSystemEntry(new URI(getParamValue(S_COMPONENT_MAP_REPOSITORY)), getInstallToolkitBridge());
			return new ComponentMapRepositoryParser(fseComponentMapRepository, getInstallToolkitBridge());
		} catch (URISyntaxException e) {
			Logr.warn(className, "getComponentMapRepositoryParser", e.getMessage(), e);
			// URI syntax errors surface as IOException with only the message kept, as in the other
			// helpers of this class.
			throw new IOException(e.getMessage());
		}
	}

	private void updateV6FullUninstallFilesListFile(ComponentActionParams caps) throws IOException {

		FilesListParser flpThisComponent = new FilesListParser(caps);
		// The inverse files list is computed with the failure-recovery flag, then written as UTF-8
		// to the list file named by the same parser.
		String sUpdatedV6FullUninstallFilesListFile = flpThisComponent.getV6FullUninstallInverseFilesListForThisComponent(isInFailureRecoveryMode());
		FileSystemEntry fseV6FullUninstall = flpThisComponent.getV6FullUninstallFilesListFileForThisComponent();
		fseV6FullUninstall.writeUTF8(sUpdatedV6FullUninstallFilesListFile, false);
	}

	private void addComponentToRequestedComponentMaps() throws IOException {

		initComponentMapRepositoryParserIfNeeded();

		String sComponentName = getParamValue("component");

		Vector vsRequiredFeatureIDs = getRequiredFeatureIDsToUpdateThisComponent();

		for (int i = 0; i < vsRequiredFeatureIDs.size(); ++i) {

			String sFeatureIDThis = vsRequiredFeatureIDs.elementAt(i).toString();
			m_cmrpComponentMapsAlreadyInstalled.addComponentToThisComponentMap(sFeatureIDThis, sComponentName);
		}
	}

	private Vector getRequiredFeatureIDsToUpdateThisComponent() {

		String sRequiredFeatures = getParamValue(S_FEATUREIDS_PARAM);
		// StringTokenizer drops empty tokens, so 'a;;b' gives [a, b] and an empty string gives an
		// empty vector.
		StringTokenizer st = new StringTokenizer(sRequiredFeatures, ";");
		Vector vsReturn = new Vector();

		while (st.hasMoreTokens()) {

			String sFeatureIDThis = st.nextToken();
			vsReturn.add(sFeatureIDThis);
		}

		return vsReturn;
	}

	private void initComponentMapRepositoryParserIfNeeded() throws IOException {

		// The first caller of the feature check or the map update builds the parser; later calls
		// reuse it until clearLocalCache replaces it.
		if (m_cmrpComponentMapsAlreadyInstalled == null) {

			initComponentMapRepositoryParser();
		}
	}

	private void initComponentMapRepositoryParser() throws IOException {

		try {
			FileSystemEntry fseComponentMapRepository = new FileSystemEntry(new URI(getParamValue(S_COMPONENT_MAP_REPOSITORY)), getInstallToolkitBridge());
			m_cmrpComponentMapsAlreadyInstalled = new ComponentMapRepositoryParser(fseComponentMapRepository, getInstallToolkitBridge());
		} catch (URISyntaxException e) {
			Logr.warn(className, "initComponentMapRepositoryParser", e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}

	private ComponentActionParams createComponentActionParamsForThisComponent(boolean fBackupMode) throws IOException {

		try {
			String sComponentName = getParamValue("component");
			// The source and backup repositories both take repositoryrelativepath; the install
			// root and product backup repository are used as given.
			FileSystemEntry fseSourceRepository = new FileSystemEntry(new URI(getParamValue(S_INSTALL_PACKAGE_URI)), getParamValue(S_REPOSITORY_RELATIVE_PATH), getInstallToolkitBridge());
			FileSystemEntry fseProductInstallRoot = new FileSystemEntry(new URI(getParamValue("installroot")), getInstallToolkitBridge());
			FileSystemEntry fseBackupRepository = new FileSystemEntry(new URI(getParamValue(S_BACKUP_PACKAGE_URI)), getParamValue(S_REPOSITORY_RELATIVE_PATH), getInstallToolkitBridge());
			FileSystemEntry fseProductBackupRepository = new FileSystemEntry(new URI(getParamValue(S_PRODUCT_BACKUP_REPOSITORY)), getInstallToolkitBridge());
			// checkpermissions is in neither the required nor the optional parameter list; when it
			// is absent, Boolean parsing of null gives false.
			boolean fIsCheckPermissionsNeeded = new Boolean(getParamValue(S_CHECK_PERMISSIONS)).booleanValue();

			// The single source repository is passed as a one-element array.
			ComponentActionParams capsThis = new ComponentActionParams(sComponentName, new FileSystemEntry[] { fseSourceRepository }, fseProductInstallRoot, fseBackupRepository, fseProductBackupRepository, fBackupMode, m_fSendUpdateEventsPerFile, fIsCheckPermissionsNeeded, getInstallToolkitBridge());

			return capsThis;
		} catch (URISyntaxException e) {
			Logr.warn(className, "createComponentActionParamsForThisComponent", e.getMessage(), e);
			throw new IOException(e.getMessage());
		}
	}

	// ************************************************************************
	// Data members
	// ************************************************************************

	private static final String[] AS_REQUIRED_PARAMS = { "component", "installroot", S_INSTALL_PACKAGE_URI, S_REPOSITORY_RELATIVE_PATH, S_FEATUREIDS_PARAM, S_BACKUP_PACKAGE_URI,
			S_COMPONENT_MAP_REPOSITORY, S_PRODUCT_BACKUP_REPOSITORY };

	/**
	 * Both optional flags read as false when absent.
	 */
	private static final String[] AS_OPTIONAL_PARAMS = { S_DISABLED_PARAM, S_INFAILURERECOVERYMODE_PARAM };

	/**
	 * Null until first needed; see initComponentMapRepositoryParserIfNeeded.
	 */
	private ComponentMapRepositoryParser m_cmrpComponentMapsAlreadyInstalled = null;
}
