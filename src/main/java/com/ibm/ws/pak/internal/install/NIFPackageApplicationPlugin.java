package com.ibm.ws.pak.internal.install;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusFile;
import com.ibm.ws.pak.internal.install.metadata.MaintenanceInfoPlugin;
import com.ibm.ws.pak.internal.install.metadata.ModifyNIFMetaDataPlugin;
import com.ibm.ws.pak.internal.install.metadata.NIFHistory;
import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.componentactions.ComponentAction;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystem;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NIFPackageApplicationPlugin extends NIFInstallPlugin {

	/**
	 * @see com.ibm.ws.pak.internal.install.NIFInstallPlugin#init()
	 */
	public void init() {
		Logr.methodEntry(className, "init");
		// The helper is cleared so that execute() rebuilds it from the current isbackuppackage
		// parameter.
		super.init();
		/* Null out references to the NIFPackageApplicationPluginHelper */
		m_nifpaph = null;
		// This is reset so an earlier successful uninstall cannot make a later run remove a stack
		// entry.
		m_fUninstallSucceeded = false;
		Logr.methodExit(className, "init");
	}
	
	/** 
	 * This method returns false if the NIFPackageApplicationPluginHelper
	 * has not been initialized with any objects that otherwise would have been 
	 * constructed in the method initializeNIFPackageApplicationPluginHelper().
	 * If any of these objects are not null, this method returns true. 
	 *  
	 * @return false if the NIFPackageApplicationPluginHelper
	 * has not been initialized. 
	 */
	protected boolean hasNIFPackageApplicationPluginHelperBeenInitialized() {
		Logr.methodEntry(className, "hasNIFPackageApplicationPluginHelperBeenInitialized");
		Logr.methodReturn(className, "hasNIFPackageApplicationPluginHelperBeenInitialized", 
						  (new Boolean(m_nifpaph != null)).toString());
		if(m_nifpaph != null)
			return true;
		else
			return false;
	}
	
	/**
	 * This method will initialize objects that are instance members
	 * of this class.
	 */
	protected void initializeNIFPackageApplicationPluginHelper() {
		Logr.methodEntry(className, "initializeNIFPackageApplicationPluginHelper");
		// The helper is built lazily once and keeps the isbackuppackage value it saw here until
		// init() runs again.
		m_nifpaph = new NIFPackageApplicationPluginHelper(true, new Boolean(getParamValue(S_ISBACKUPPACKAGE_PARAM)));
		Logr.methodExit(className, "initializeNIFPackageApplicationPluginHelper");
	}
	
	/**
	 * @see com.ibm.ws.pak.internal.install.NIFInstallPlugin#execute()
	 */
	public int execute() throws NIFException {
		Logr.methodEntry(className, "execute");
		
		/* If necessary objects have not been built, construct them now. */
		if(!hasNIFPackageApplicationPluginHelperBeenInitialized())
			initializeNIFPackageApplicationPluginHelper();
		
		/* The installmode system property identifies the current update stage. */
		String sUpdateMode = System.getProperty("installmode");
		int nReturnCode = 0;	
		
		/* Start listening for and publishing install events. */
		m_nifpaph.startTrappingAndPublishingInstallEvents();
		
		// A null or "unknown" installmode runs backup, upgrade and the after-upgrade tasks in one
		// call. Each other known mode runs a single stage. An unrecognised mode runs no stage, but
		// event trapping is still started and stopped, and the stored return code is still
		// returned.
		if((sUpdateMode == null) || (sUpdateMode.equals("unknown"))) { 
			nReturnCode = executeInBackwardCompatibleMode();
		}else if(sUpdateMode.equals("backup")) {
			backupIfNecessary();
		}else if(sUpdateMode.equals("install")) {
			performUpgrade();
		}else if(sUpdateMode.equals("installconfig")) {
			if(isBackupPackage())
				nReturnCode = 0;
			else
				nReturnCode = 0;
		}else if(sUpdateMode.equals("uninstallconfig")) {
			if(isBackupPackage())
				nReturnCode = 0;
			else
				nReturnCode = 0;
		}else if(sUpdateMode.equals("finishing")) {
			performTasksAfterUpgrade();
		}
		
		/* Stop trapping and publishing install events. */
		m_nifpaph.stopTrappingAndPublishingInstallEvents();
		
		/* Keep the return code of higher priority. */
		m_nReturnCode = NIFConstants.getTheReturnCodeOfHigherPriority(m_nReturnCode, nReturnCode);
		
		// The stage's own code is combined with any earlier code, and the higher-priority one is
		// kept and returned.
		Logr.methodReturn(className, "execute", new Integer(m_nReturnCode).toString());
		return m_nReturnCode;
	}
	
	/**
	 * Get the condition for either install or uninstall.
	 * This method determines if this plugin is being considered
	 * in a backup package or a normal package and makes
	 * the appropriate method call.
	 *  
	 * @return true or false
	 */
	public boolean getCondition() {
		Logr.methodEntry(className, "getCondition");
		
		// A backup package is governed by the uninstall condition; any other package by the
		// install condition.
		if(isBackupPackage())
			return getUninstallcondition();
		else
			return getInstallcondition();
	}
		
	/**
	 * Returns the install condition as a boolean. 
	 * @return If no value is specified then return true; 
	 */
	protected boolean getInstallcondition() {
		Logr.methodEntry(className, "getInstallcondition");
		String sCondition = getParamValue(S_INSTALLCONDITION_PARAM);
		
		Logr.debug(className + ".getInstallcondition() : Condition=" + sCondition);
		
		// An empty or blank value, or the literal text "null", counts as true. Any other text is
		// false unless it is "true", ignoring case.
		if((sCondition == null) || (sCondition.trim().equals(S_EMPTY)) || sCondition.trim().equals(S_NULL))
			return true;
		else
			return new Boolean(sCondition).booleanValue();
	}
	
	/**
	 * Returns the uninstall condition as a boolean. 
	 * @return If no value is specified then return true; 
	 */
	protected boolean getUninstallcondition() {
		Logr.methodEntry(className, "getUninstallcondition");
		String sCondition = getParamValue(S_UNINSTALLCONDITION_PARAM);
		
		Logr.debug(className + ".getUninstallcondition() : Condition=" + sCondition);
		
		if((sCondition == null) || (sCondition.trim().equals(S_EMPTY)) || sCondition.trim().equals(S_NULL))
			return true;
		else
			return new Boolean(sCondition).booleanValue();
	}
	
	/**
	 * This method encapsulates calling the three primary tasks
	 * besides the init() of a plugin in a backward compatible way.
	 * @return the return code
	 * @throws NIFException
	 */
	private int executeInBackwardCompatibleMode() throws NIFException {
		Logr.methodEntry(className, "executeInBackwardCompatibleMode");
		
		// The nested finally blocks make performTasksAfterUpgrade run even when backup or upgrade
		// throws, so the history entry still gets its final status. If backupIfNecessary throws,
		// performUpgrade is skipped. A flush failure inside a finally block throws a new
		// NIFException, which replaces any exception already in flight.
		try {
			try {
				Logr.debug(className + ".executeInBackwardCompatibleMode(): call backupIfNecessary()");
				backupIfNecessary();
			}finally {
				try {
					/* Make sure that changes are flushed to disk at this stage */
					FileSystem.flushAllFileSystems();		
				}catch(IOException e) {
					// A flush failure marks the whole run as failed (return code 1) before it is
					// rethrown.
					m_nReturnCode = 1;
					Logr.warn("NIFPackageApplicationPlugin", "executeInBackwardCompatibleMode", e.getMessage(), e);
					throw new NIFException(e, e );
				}
			}		
			
			Logr.debug(className + ".executeInBackwardCompatibleMode(): call performUpgrade()");
			performUpgrade();
		}finally {
			try {
				Logr.debug(className + ".executeInBackwardCompatibleMode(): call performTasksAfterUpgrade()");
				performTasksAfterUpgrade();
			}finally {
				try {
					/* Make sure that changes are flushed to disk at this stage */
					FileSystem.flushAllFileSystems();
				}catch(IOException e) {
					m_nReturnCode = 1;
					Logr.warn("NIFPackageApplicationPlugin", "executeInBackwardCompatibleMode", e.getMessage(), e);
					throw new NIFException(e, e );
				}
			}
		}
		
		Logr.methodReturn(className, "executeInBackwardCompatibleMode", new Integer(m_nReturnCode).toString());
		return m_nReturnCode;
	}
	
	public String getBackupflag() {
		Logr.methodEntry(className, "getBackupflag");
		// A backup package never backs itself up. It reports "false" whatever backupflag says.
		if(new Boolean(getParamValue(S_ISBACKUPPACKAGE_PARAM)).booleanValue())
			return Boolean.FALSE.toString();
		else
			return getParamValue(S_BACKUPFLAG_PARAM);
	}
	
	public boolean isBackupPackage() {
		Logr.methodEntry(className, "isBackupPackage");
		return (new Boolean(getParamValue(S_ISBACKUPPACKAGE_PARAM))).booleanValue();
	}
	
	public String getBackuppackageuri() {
		Logr.methodEntry(className, "getBackuppackageuri");
		return getParamValue(S_BACKUPPACKAGEURI_PARAM);
	}
	
	public String getInstallpackageuri() {
		Logr.methodEntry(className, "getInstallpackageuri");
		return getParamValue(S_INSTALLPACKAGEURI_PARAM);
	}
	
	public void setBackuppackageuri(URI uriBackuppackageuri) {
		Logr.methodEntry(className, "setBackuppackageuri");
		setPluginParam(S_BACKUPPACKAGEURI_PARAM, new String[] { uriBackuppackageuri.toString() });
		Logr.methodExit(className, "setBackuppackageuri");
	}
		
	public void setInstallpackageuri(URI uriInstallpackageuri) {
		Logr.methodEntry(className, "setInstallpackageuri");
		setPluginParam(S_INSTALLPACKAGEURI_PARAM, new String[] { uriInstallpackageuri.toString() });
		Logr.methodExit(className, "setInstallpackageuri");
	}
	
	/**
	 * @see com.ibm.ws.pak.internal.NIFPlugin#getRequiredParams()
	 */
	protected String[] getRequiredParams()
	{
		return AS_REQUIRED_PARAMS;
	}
	
	/**
	 * @see com.ibm.ws.pak.internal.NIFPlugin#getOptionalParams()
	 */
	protected String[] getOptionalParams()
	{
		return AS_EMPTY;
	}
	
	protected FileSystemEntry getBackupRepositoryDirEntry() throws IOException, URISyntaxException {
		Logr.methodEntry(className, "getBackupRepositoryDirEntry");
		
		// Example: ".../backup/pkg.pak" gives the parent ".../backup". A directory package
		// ".../backup/pkg/" is first trimmed to ".../backup/pkg", which also gives ".../backup".
		// The path must contain at least one "/" after trimming; otherwise lastIndexOf returns -1
		// and substring throws.
		String sBackupZipFilePath = (new URI(getBackuppackageuri())).getPath();
		
		/* If a package is in a directory form and not in zipped format
		 * then its URI will end with /. This confuses the rest of the logic
		 * in this function such that it would treat this as having a filesystem
		 * entry name appended to it. To fix this, we will remove the ending / 
		 */
		if(sBackupZipFilePath.endsWith("/"))
			sBackupZipFilePath = sBackupZipFilePath.substring(0, sBackupZipFilePath.length()-1);
		
		// Get the parent directory
		String sParent = sBackupZipFilePath.substring(0, sBackupZipFilePath.lastIndexOf("/"));
		FileSystemEntry fseBackupRepository = new FileSystemEntry( URIUtils.convertPathToDefaultTargetMachineFSURI(sParent, getInstallToolkitBridge()), getInstallToolkitBridge());
		
		Logr.methodReturn(className, "getBackupRepositoryDirEntry", fseBackupRepository);
		return fseBackupRepository;
	}
	
	protected void performTasksBeforeUpgrade() { 
		Logr.methodEntry(className, "performTasksBeforeUpgrade");
	}
	
	protected void backupIfNecessary() throws NIFException {
		Logr.methodEntry(className, "backupIfNecessary");
		
		// The status record is initialised before the backupflag check, so every package gets an
		// entry even when no backup is taken.
		initializeThisPackageInStatusRecord();
		
		try {
			// Boolean parsing treats anything other than "true", ignoring case, as false,
			// including a missing value.
			if(new Boolean(getBackupflag()).booleanValue()) {
				updateHistoryXML();
				updateStackXML();
				// The status mode is set to "installbackup" before any backup metadata or
				// component action runs.
				UpdateStatusFile.setMode(getCachedMaintenanceInfoPlugin().getName(), "installbackup");
				modifyNIFMetataData(1);
				/* Execute the component actions */
				ComponentAction.executeBackupComponentActions(getPluginDefinitionDocument(), getInstallToolkitBridge());
				modifyNIFMetataData(2);
			}
		}catch(IOException e) {
			Logr.warn(className, "backupIfNecessary", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(SAXException e) {
			Logr.warn(className, "backupIfNecessary", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(ParserConfigurationException e) {
			Logr.warn(className, "backupIfNecessary", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(ClassNotFoundException e) {
			Logr.warn(className, "backupIfNecessary", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(InstantiationException e) {
			Logr.warn(className, "backupIfNecessary", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(IllegalAccessException e) {
			Logr.warn(className, "backupIfNecessary", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(URISyntaxException e) {
			Logr.warn(className, "backupIfNecessary", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}
		
		Logr.methodExit(className, "backupIfNecessary");
	}
	
	private void initializeThisPackageInStatusRecord() throws NIFException {
		try {
			Logr.methodEntry(className, "initializeThisPackageInStatusRecord");
			
			MaintenanceInfoPlugin mipPackageThis = getCachedMaintenanceInfoPlugin();
			
			/* Determine the filename of the input package */
			String sFilename = new FileSystemEntry(new URI(getBackuppackageuri()), getInstallToolkitBridge()).getEntryName();
			
			UpdateStatusFile.initializeThisPackageInCurrentStage(sFilename, 
																 mipPackageThis.getName(), 
																 mipPackageThis.getUritoreinstall(),
																 getBackuppackageuri(), 
																 new Boolean(mipPackageThis.getWasinstalledasprimary()));
			
			Logr.methodExit(className, "initializeThisPackageInStatusRecord");
		}catch(URISyntaxException e) {
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(IOException e) {
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(ParserConfigurationException e) {
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}
	}
	
	protected void performTasksAfterUpgrade() throws NIFException {
		Logr.methodEntry(className, "performTasksAfterUpgrade");
		
		try {
			updateStackXMLAfterUpgrade();
			updateHistoryXMLAfterUpgrade();
		}catch(ParserConfigurationException e) {
			Logr.warn(className, "performTasksAfterUpgrade", e.getMessage(), e);
			throw new NIFException(e);
		}catch(IOException e) {
			Logr.warn(className, "performTasksAfterUpgrade", e.getMessage(), e);
			throw new NIFException(e);
		}
		
		Logr.methodExit(className, "performTasksAfterUpgrade");
	}
	
	protected void performUpgrade() throws NIFException { 
		try {
			Logr.methodEntry(className, "performUpgrade");
			updateHistoryXML();
			updateStackXML();

			int nReturnCode = 0;
			
			m_nReturnCode = NIFConstants.getTheReturnCodeOfHigherPriority(m_nReturnCode, nReturnCode);
			// Return code 1 means an earlier step failed. In that case all upgrade work is
			// skipped: no metadata stages, no component actions, no deletion and no registry
			// update.
			if(m_nReturnCode != 1) {
				
				/* Are we doing an uninstall or an install update?
				 * Plugin code running for an uninstall is expected 
				 * to handle this appropriately.
				 */
				if(isBackupPackage()) {
					// Metadata stage numbers pair up around the component actions. A backup
					// package runs 5 before and 6 after. A normal package runs 3 before and 4
					// after. The backup step in backupIfNecessary uses 1 and 2.
					modifyNIFMetataData(5);
					UpdateStatusFile.setMode(getCachedMaintenanceInfoPlugin().getName(), "uninstallupdate");
				}else {
					modifyNIFMetataData(3);
					UpdateStatusFile.setMode(getCachedMaintenanceInfoPlugin().getName(), "installupdate");
				}
				
				/* Execute the component actions */
				ComponentAction.executeComponentActions(getPluginDefinitionDocument(), getInstallToolkitBridge());
				
				// This runs only after the component actions, so the stored backup package is
				// removed only once it has been applied.
				deleteCurrentInstallPackageIfItsABackup();
				
				// This reads the raw backupflag parameter, not getBackupflag(). A backup package
				// whose backupflag is "true" still updates the registry here.
				if(new Boolean(getParamValue(S_BACKUPFLAG_PARAM)).booleanValue()) {
					NIFRegistryPlugin nifrp = NIFRegistryPlugin.getNIFRegistryPlugin(getInstallToolkitBridge());
					nifrp.processThisPAKRegistryEntry(getCachedMaintenanceInfoPlugin().getName(), getBackuppackageuri(), isBackupPackage());
					nifrp.processCurrentOfferingRegistryEntry(NIFConstants.getProperty(NIFConstants.S_SYSPROCESSTYPE));
				}
			
				nReturnCode = 0;
				m_nReturnCode = NIFConstants.getTheReturnCodeOfHigherPriority(m_nReturnCode, nReturnCode);
				
				/* Are we doing an uninstall or an install update?
				 * Plugin code running for an uninstall is expected 
				 * to handle this appropriately.
				 */
				if(isBackupPackage()) {
					// This is the only place m_fUninstallSucceeded becomes true.
					// updateStackXMLAfterUpgrade reads it to decide whether to drop this package
					// from the stack.
					m_fUninstallSucceeded = true;
					modifyNIFMetataData(6);
				}else {
					modifyNIFMetataData(4);
				}
				
				// Mode "complete" is written only if no step has raised the return code to 1.
				// Otherwise the status file keeps "installupdate" or "uninstallupdate".
				if(m_nReturnCode != 1)
					UpdateStatusFile.setMode(getCachedMaintenanceInfoPlugin().getName(), "complete");

			}
			
			Logr.methodExit(className, "performUpgrade");
		}catch(IOException e) {
			Logr.warn(className, "performUpgrade", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(SAXException e) {
			Logr.warn(className, "performUpgrade", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(ParserConfigurationException e) {
			Logr.warn(className, "performUpgrade", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(ClassNotFoundException e) {
			Logr.warn(className, "performUpgrade", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(InstantiationException e) {
			Logr.warn(className, "performUpgrade", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(IllegalAccessException e) {
			Logr.warn(className, "performUpgrade", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}catch(URISyntaxException e) {
			Logr.warn(className, "performUpgrade", e.getMessage(), e);
			m_nReturnCode = 1;
			throw new NIFException(e, e);
		}
	}
	
	/**
	 * This method will run any plugin that modifies metadata.  
	 * @param nStage an int value 
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws IllegalAccessException
	 * @throws ParserConfigurationException
	 * @throws InstantiationException
	 * @throws ClassNotFoundException
	 * @throws NIFException
	 */
	protected void modifyNIFMetataData(int nStage) throws IOException, URISyntaxException, SAXException, IllegalAccessException, ParserConfigurationException, InstantiationException, ClassNotFoundException,  NIFException { 
		Logr.methodEntry(className, "modifyNIFMetataData");
		
		// Every plugin under the metadata plugin path is created on each call. All of them must be
		// ModifyNIFMetaDataPlugin instances, or the enforce call rejects the set. Only those whose
		// stage equals nStage run, in array order.
		NIFPlugin[] anifp = NIFPlugin.createPlugins(getPluginDefinitionDocument(), getParamValue(S_GENERATEBACKUPMETADATAPLUGINPATH_PARAM), getInstallToolkitBridge());
		
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(ModifyNIFMetaDataPlugin.class, anifp);
		
		for(NIFPlugin element: anifp) {
			final ModifyNIFMetaDataPlugin mnifmdpThis = (ModifyNIFMetaDataPlugin) element;
			if(mnifmdpThis.getStage() == nStage)
				mnifmdpThis.modifyNIFMetaData();
		}
		
		Logr.methodExit(className, "modifyNIFMetataData");
	}
	
	private void deleteCurrentInstallPackageIfItsABackup() throws URISyntaxException, IOException { 
		Logr.methodEntry(className, "deleteCurrentInstallPackageIfItsABackup");
		
		if(new Boolean(getParamValue(S_ISBACKUPPACKAGE_PARAM)).booleanValue()) {
			/* This was an uninstall of an install update and
			 * the fix/update we are trying to uninstall is stored as a package
			 * in the backup repository.  Delete it.
			 */
			final FileSystemEntry fseBackupPackage = new FileSystemEntry(new java.net.URI(getBackuppackageuri()), getInstallToolkitBridge());
			// A plain file is deleted now. If it still exists afterwards, deletion is deferred to
			// JVM exit. A directory package is removed recursively instead.
			if(!fseBackupPackage.isDirectory()) {
				fseBackupPackage.delete();
				if(fseBackupPackage.exists()) { 
					/* Ask the filesystem to delete this when the
					 * jvm exits if the filesystem determines its possible.
					 */
					fseBackupPackage.deleteOnExit();
				}
			}else {
				fseBackupPackage.deleteThisDirectoryRecursively();
			}
		}
		
		Logr.methodExit(className, "deleteCurrentInstallPackageIfItsABackup");
	}

	/**
	 * This method will add a history element to the NIFHistory class that describes
	 * this installation.
	 * @throws NIFException 
	 */
	private void updateHistoryXML() throws NIFException {
		try {
			Logr.methodEntry(className, "updateHistoryXML");
			
			// On a second call, for example performUpgrade after backupIfNecessary in backward
			// compatible mode, the existing entry is moved to the highest order instead of adding
			// a duplicate. NIFHistory is opened only on the first call.
			if(m_nifpeHistoryEntry != null) {
				NIFHistory.setToHighestOrder(m_nifpeHistoryEntry);
				NIFHistory.commit();
				return;
			}else {
				MaintenanceInfoPlugin mipThisPackage = getCachedMaintenanceInfoPlugin();
						
				/* We must open NIFHistory */ 
				NIFHistory.open(getBackupRepositoryDirEntry(), getInstallToolkitBridge());
				
				/* Get the filename of the package URI */
				final String sPath = getBackuppackageuri();
				final String sFilename = new FileSystemEntry(new java.net.URI(sPath), getInstallToolkitBridge()).getEntryName();
				
				/* Set the action to be either install or uninstall */
				String sAction = "install";
				if(isBackupPackage()) {
					sAction = "uninstall";
				}
				
				// The entry is first written with status "failure". updateHistoryXMLAfterUpgrade
				// overwrites it with the real outcome, so a run that stops before that point stays
				// recorded as a failure.
				m_nifpeHistoryEntry = NIFHistory.addToHighestOrder(mipThisPackage.getName(), 
																   mipThisPackage.getListOfAparsContained(), 
																   mipThisPackage.getListOfSupercededApars(), 
																   mipThisPackage.getListOfSupercededMaintenancePackages(), 
																   mipThisPackage.getListOfTargetproductids(), 
																   mipThisPackage.getListOfTargetsubproductids(), 
																   mipThisPackage.getBuildDate(), 
																   mipThisPackage.getAutouninstallable(), 
																   mipThisPackage.getIsbackuppackage(), 
																   mipThisPackage.getIsofficialfix(), 
																   mipThisPackage.getInfo(), 
																   "failure", 
																   sFilename,
																   sAction, 
																   ((Boolean)(new Boolean( m_fUninstallableByUPDI))).toString(), 
																   mipThisPackage.getWasinstalledasprimary(), 
																   mipThisPackage.getPackagetype(), 
																   mipThisPackage.getWasinstalledasmaintenance(), 
																   mipThisPackage.getPayloadid(), 
																   mipThisPackage.getPakversion(), 
																   mipThisPackage.getIsenablingifix(),
																   mipThisPackage.getUritoreinstall(), 
																   mipThisPackage.getDependsOn(),
																   mipThisPackage.getTargetOSandArchs());
				NIFHistory.commit();
			}
		}catch(IOException e) {
			Logr.warn(className, "updateHistoryXML", e.getMessage(), e);
			throw new NIFException(e, e);
		}catch(ParserConfigurationException e) {
			Logr.warn(className, "updateHistoryXML", e.getMessage(), e);
			throw new NIFException(e, e);
		}catch(SAXException e) {
			Logr.warn(className, "updateHistoryXML", e.getMessage(), e);
			throw new NIFException(e, e);
		}catch(URISyntaxException e) {
			Logr.warn(className, "updateHistoryXML", e.getMessage(), e);
			throw new NIFException(e, e);
		}
		
		Logr.methodExit(className, "updateHistoryXML");
	}
	
	/**
	 * This method will add this installation as the
	 * highest order element in the NIFStack class.
	 * 
	 * @throws SAXException 
	 * @throws IOException 
	 * @throws ParserConfigurationException  
	 * @throws URISyntaxException 
	 */
	private void updateStackXML () throws SAXException, IOException, ParserConfigurationException, URISyntaxException {
		Logr.methodEntry(className, "updateStackXML");
		
		// The stack is touched only when backupflag is "true". Otherwise NIFStack stays unopened.
		if(!(new Boolean(getParamValue(S_BACKUPFLAG_PARAM)).booleanValue()))
			return;
		
		/* We must open NIFStack */ 
		NIFStack.open(getBackupRepositoryDirEntry(), getInstallToolkitBridge());
		
		MaintenanceInfoPlugin mipThisPackage = getCachedMaintenanceInfoPlugin();
		
		/* Determine the filename of the input package */
		final String sBackupPackageURI = getBackuppackageuri();
		final String sFilename = new FileSystemEntry(new java.net.URI(sBackupPackageURI), getInstallToolkitBridge()).getEntryName();
		
		// For a backup package the stack is not committed here. updateStackXMLAfterUpgrade commits
		// it later, after removing this package if the uninstall succeeded.
		m_nifpeStackEntry = NIFStack.setAndEnsureItWithHighestOrder(mipThisPackage.getName(), 
																	mipThisPackage.getTargetproductids(), 
																	mipThisPackage.getTargetsubproductids(), 
																	mipThisPackage.getIsofficialfix(), 
																	mipThisPackage.getApars(), 
																	mipThisPackage.getIsbackuppackage(), 
																	mipThisPackage.getIscopyjdkrequired(), 
																	mipThisPackage.getAutouninstallable(), 
																	mipThisPackage.getBuildDate(), 
																	mipThisPackage.getSupercedes(), 
																	mipThisPackage.getSupercededApars(), 
																	mipThisPackage.getHasProfileUpdates(),
																	mipThisPackage.getInfo(), 
																	sFilename, 
																	((Boolean)(new Boolean( m_fUninstallableByUPDI))).toString(), 
																	mipThisPackage.getWasinstalledasprimary(), 
																	mipThisPackage.getPackagetype(), 
																	mipThisPackage.getWasinstalledasmaintenance(), 
																	mipThisPackage.getPayloadid(), 
																	mipThisPackage.getPakversion(), 
																	mipThisPackage.getIsenablingifix(),
																	mipThisPackage.getUritoreinstall(), 
																	mipThisPackage.getDependsOn(),
																	mipThisPackage.getTargetOSandArchs(),
																	mipThisPackage.getProducttype(), 
                                                                    mipThisPackage.getCommonComponentRequires());


		/* Only commit the stack if this is not a backup */
		if(!isBackupPackage())
			NIFStack.commit();
		
		Logr.methodExit(className, "updateStackXML");
	}
	
	private void updateStackXMLAfterUpgrade() throws IOException, ParserConfigurationException { 
		Logr.methodEntry(className, "updateStackXMLAfterUpgrade");
		
		// NIFStack is open only if updateStackXML got past its backupflag check. When it is not
		// open, nothing is committed. A failed run (return code 1) also leaves the stack
		// uncommitted.
		if(m_nReturnCode != 1 &&
		   NIFStack.isOpen()) {
			
			/* Was this an uninstall or an install ? */
			if(isBackupPackage() && m_fUninstallSucceeded) {
				/* It was a successful uninstall operation, 
				 * so remove the entry from NIFStack since it should not appear
				 */
				NIFStack.remove(getCachedMaintenanceInfoPlugin().getName());
			}
			NIFStack.commit();
		}
		
		Logr.methodExit(className, "updateStackXMLAfterUpgrade");
	}
	
	private void updateHistoryXMLAfterUpgrade() throws NIFException {
		try {
			Logr.methodEntry(className, "updateHistoryXMLAfterUpgrade");
			
			// Determine new install status
			String sStatus = "success";
			// Return code 2 maps to "partialSuccess" and 1 maps to "failure". Any other value,
			// including 0, is recorded as "success".
			if(m_nReturnCode == 2)
				sStatus = "partialSuccess";
			
			else if(m_nReturnCode == 1)
				sStatus = "failure";
			
			// If updateHistoryXML never ran there is no entry to update, but NIFHistory is still
			// committed.
			if(m_nifpeHistoryEntry != null) {
				m_nifpeHistoryEntry.updateOrAddParam("status", sStatus);
			}
			
			NIFHistory.commit();
		}catch(IOException e) {
			Logr.warn(className, "updateHistoryXMLAfterUpgrade", e.getMessage(), e);
			throw new NIFException(e, e);
		}catch(ParserConfigurationException e) {
			Logr.warn(className, "updateHistoryXMLAfterUpgrade", e.getMessage(), e);
			throw new NIFException(e, e);
		}
		
		Logr.methodExit(className, "updateHistoryXMLAfterUpgrade");
	}
	
	/**
	 * This method will return the package metadata of the current package that is
	 * stored in this plugin code.
	 *  
	 * @return mipThisPackage MaintenanceInfoPlugin
	 */
	private MaintenanceInfoPlugin getCachedMaintenanceInfoPlugin() { 
		// The package metadata is looked up through the plugin cache on each call, keyed by the
		// infopluginid parameter.
		final MaintenanceInfoPlugin mipThisPackage = (MaintenanceInfoPlugin) NIFPlugin.getCachedPlugin(	getParamValue(S_INFOPLUGINID_PARAM),
																										getPluginDefinitionDocument(),
																										getInstallToolkitBridge());
		return mipThisPackage;
	}
		
	protected NIFPackageEntry m_nifpeHistoryEntry = null;
	protected NIFPackageEntry m_nifpeStackEntry = null;
	
	protected NIFPackageApplicationPluginHelper m_nifpaph = null;
	
	/**
	 * This is written as "true" or "false" into both the history and the stack entries.
	 */
	protected boolean m_fUninstallableByUPDI = true;
	protected int m_nReturnCode = 0;
	protected boolean m_fUninstallSucceeded = false;
	
	private final String className = "NIFPackageApplicationPlugin";
		
	/* Required params */
	private static final String S_INSTALLPACKAGEURI_PARAM = "installpackageuri";
	private static final String S_METADATANAME_PARAM = "metadataname";
	private static final String S_BACKUPPACKAGEURI_PARAM = "backuppackageuri";
	private static final String S_BACKUPFLAG_PARAM = "backupflag";
	private static final String S_INFOPLUGINID_PARAM = "infopluginid";
	private static final String S_ISBACKUPPACKAGE_PARAM = "isbackuppackage"; 
	private static final String S_GENERATEBACKUPMETADATAPLUGINPATH_PARAM = "generatebackupmetadatapluginpath";
	
	/* Optional params */
	private static final String S_INSTALLCONDITION_PARAM = "installcondition";
	private static final String S_UNINSTALLCONDITION_PARAM = "uninstallcondition";
	
	private static final String[] AS_EMPTY = new String[0];
	private static final String S_EMPTY = "";
	private static final String S_NULL = "null";
	/**
	 * getRequiredParams() returns all of these names. The install package URI and metadata name
	 * are listed even though no method shown here reads the metadata name.
	 */
	private static final String[] AS_REQUIRED_PARAMS = new String[] {S_INSTALLPACKAGEURI_PARAM, 
																	 S_METADATANAME_PARAM,
																	 S_BACKUPPACKAGEURI_PARAM,
																	 S_BACKUPFLAG_PARAM,
																	 S_INFOPLUGINID_PARAM,
																	 S_ISBACKUPPACKAGE_PARAM,
																	 S_GENERATEBACKUPMETADATAPLUGINPATH_PARAM};
}
