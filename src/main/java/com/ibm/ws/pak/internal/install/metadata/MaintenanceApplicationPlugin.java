package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.NIFCachePlugin;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.install.NIFPackageApplicationPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class represents the parameters needed to perform an application 
 * of a maintenance package to a product in a product installation.
 *
 * <pre>
 * <!--
 * Java class:      com.ibm.ws.pak.internal.install.metadata.MaintenanceApplicationPlugin
 * -->
 * <plugin schema-version="1.0.0"
 *         id="com.ibm.ws.pak.nif.install.maintenance.application.plugin"
 *         maintenanceitem="com.ibm.ws.pak.nif.package.maintenance.item"
 *         maintenanceinfo="com.ibm.ws.pak.nif.package.maintenance.info"
 *         installable="true">
 *    <name>
 *       <value>
 * 		  This plugin is used to describe how the maintenance package can be used to 
 * 		  modify a install product.
 *       </value>
 *    </name>
 *    <long-description>
 *       <value>
 * 		  This plugin is used to describe how the maintenance package can be used to 
 * 		  modify a install product.
 *       </value>
 *    </long-description>
 *    <parameter name="installpackageuri">
 *    	  <value>platform:/plugin/com.ibm.ws.pak.test/installable_packages/res/MaintenanceInfoTest1.pmi</value>
 *    </parameter>
 *    <parameter name="metadataname">
 *    	  <value>New Maintenance Name</value>
 *    </parameter>
 *    <parameter name="backuppackageuri">
 *    	  <value>platform:/plugin/com.ibm.ws.pak.test/installable_packages/res/MaintenanceInfoTest1.pmi</value>
 *    </parameter>
 *    <parameter name="backupflag">
 *    	  <value>true</value>
 *    </parameter>
 *    <parameter name="isbackuppackage">
 *    	  <value>false</value>
 *    </parameter>
 *    <parameter name="infopluginid">
 *    	  <value>com.ibm.ws.pak.nif.package.maintenance.info</value>
 *    </parameter>
 * </plugin>
 * </pre>
 *
 */
public class MaintenanceApplicationPlugin extends NIFPackageApplicationPlugin {

    /**
     * This is the value that should be used for the installpackageuri
     * parameter of this plugin.
     */
    private static final String S_INSTALLPACKAGEURI_PARAM = "installpackageuri";
    
    /**
     * This is the value that should be used for the metadataname
     * parameter of this plugin.
     */
    private static final String S_METADATANAME_PARAM = "metadataname";
    
    /**
     * This is the value that should be used for the backuppackageuri
     * parameter of this plugin.
     */
    private static final String S_BACKUPPACKAGEURI_PARAM = "backuppackageuri";
    
    /**
     * This is the value that should be used for the backupflag
     * parameter of this plugin.
     */
    private static final String S_BACKUPFLAG_PARAM = "backupflag";
    
    /**
     * This is the value that should be used for the isbackuppackage
     * parameter of this plugin.
     */
    private static final String S_ISBACKUPPACKAGE_PARAM = "isbackuppackage";
    
    /**
     * This is the value that should be used for the infopluginid
     * parameter of this plugin.
     */
    private static final String S_INFOPLUGINID_PARAM = "infopluginid";
        
    
    /**
     * This method is called to set the backuppackageuri paramter.
     * @param uriBackuppackageuri
     */
    public void setBackuppackageuri(URI uriBackuppackageuri) {
        // A null URI throws NullPointerException here. The string is later parsed back with new
        // URI when the backup is written, so it must remain a valid URI.
        setPluginParam(S_BACKUPPACKAGEURI_PARAM, new String[]{uriBackuppackageuri.toString()});
    }
    
    /**
     * This method is called to set the InstallPackageuri paramter.
     * @param uriInstallpackageuri
     */
    public void setInstallpackageuri(URI uriInstallpackageuri) {
        // A null URI throws NullPointerException here.
        setPluginParam(S_INSTALLPACKAGEURI_PARAM , new String[]{uriInstallpackageuri.toString()});
    }
    
    /**
     * This method is used to return the required parameters for this plugin.
     * 
     * @return String[] of required plugin parameters.
     */
    protected String[] getRequiredParams() {
        // Returns only this class's own parameters, without merging the parent's. The array is
        // shared by all instances, so callers must not modify it.
        return AS_REQUIRED_PARAMS;
    }

    /**
     * This method is used to return the optional parameters for this plugin.
     * 
     * @return String[] of optional plugin parameters.
     */
    protected String[] getOptionalParams() {
        // This plugin accepts no optional parameters. The empty array is shared and must not be
        // modified.
        return AS_EMPTY;
    }
    
    /**
     * This method writes the backup metadata when called in stage 2;
     * in all other stages it does nothing.
     * 
     * @param nStage
     * @throws IOException
     * @throws URISyntaxException
     * @throws SAXException
     * @throws IllegalAccessException
     * @throws ParserConfigurationException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * 
     */
    protected void modifyNIFMetataData(int nStage) 
        throws IOException, 
        	   URISyntaxException, 
        	   SAXException, 
        	   IllegalAccessException, 
        	   ParserConfigurationException, 
        	   InstantiationException, 
        	   ClassNotFoundException { 
        // Called in all stages
        Logr.methodEntry(className,"modifyNIFMetataData");
        
        // The backup metadata is written only in stage 2; every other stage just logs entry and
        // exit.
        if (nStage == 2) {
            // Only in stage 2, create the backup meta data.
            writeBackupMetaData();
        }
       
        Logr.methodExit(className,"modifyNIFMetataData");
    }

    
    /**
     * This method will save the backup of the metadata in the <code>File</code>
     * specified.
     * 
     * @throws IOException
     * @throws URISyntaxException
     * @throws SAXException
     * @throws IllegalAccessException
     * @throws ParserConfigurationException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * 
     */
    protected void writeBackupMetaData()
        throws IOException, 
        	   URISyntaxException, 
        	   SAXException, 
        	   IllegalAccessException, 
        	   ParserConfigurationException, 
        	   InstantiationException, 
        	   ClassNotFoundException { 
        // The destination is built before any edits, so a malformed backuppackageuri fails with
        // URISyntaxException before any work is done. All edits go to a deep clone, so this
        // plugin's live definition document is never altered. The clone is saved only after every
        // mark step succeeds, so a failing step writes no backup file from here.
        Logr.methodEntry(className,"writeBackupMetaData");
        // Setup a destination for the metadata.
        FileSystemEntry fseMaintenanceMetaDataTo = 
           new FileSystemEntry(new URI(getBackuppackageuri()),
                   			   getParamValue(S_METADATANAME_PARAM),
                   			   getInstallToolkitBridge());
        // Clone the plugin definition
        Document documentMetaData = 
            (Document) getPluginDefinitionDocument().cloneNode(true);
        
        // Mark the metadata as a backup package
        markPackageAsABackupPackage(documentMetaData);
        
        // Mark the metadata with and indicator to 
        // convey the cacheid represents a backup.
        markCacheIDAsABackupCacheID(documentMetaData);
        
        // Resolve the target product ids and target sub product ids
        resolveTagetProductIDsAndTargetSubProductIDs(documentMetaData);
        
        // Write the metadata out from the modified document contents.
        XMLUtils.saveDocument(documentMetaData, fseMaintenanceMetaDataTo);
        
        Logr.methodExit(className,"writeBackupMetaData");
    }
    
    /**
     * This method will mark the cache id as a backup cache id.
     * 
     * @param documentMetaData
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private void markCacheIDAsABackupCacheID(Document documentMetaData) 
                    throws ClassNotFoundException, 
                    	   InstantiationException, 
                    	   IllegalAccessException, 
                    	   ParserConfigurationException, 
                    	   SAXException, 
                    	   IOException {
        Logr.methodEntry(className,"markCacheIDAsABackupCacheID");
        
        // Finds the plugins under install-package/nif-cache in the cloned document. If there are
        // none, no cacheid is changed and the backup keeps the original cache id.
        NIFPlugin[] anifp = NIFPlugin.
        		createPlugins(documentMetaData, 
        					  "install-package/nif-cache", 
        					  getInstallToolkitBridge());
        // There should be only 1 cache plugin
        if (anifp.length > 0) {
            // There should be only be a nifcache plugin
            NIFPluginUtils.
            enforceAllThesePluginsAssignableFromThisClass(NIFCachePlugin.class, anifp);
            // Use the first nifcache plugin
            NIFCachePlugin nifc = (NIFCachePlugin)anifp[0];
            // Only the first cache plugin is renamed. For example, cacheid "abc" becomes
            // "abc.backup", so the backup's cache entry is kept apart from the original's.
            NIFPlugin.setPluginParamInThisDocument(documentMetaData, 
            									   nifc.getPluginPath(), nifc.getID(), 
            									   "cacheid", 
            									   new String[] {nifc.getCacheid()+S_BACKUP_POSTIFX});
        }
        Logr.methodExit(className,"markCacheIDAsABackupCacheID");
    }
    
    /**
     * This method will resolve the target product ids and target sub
     * product ids for the current metadata.
     * 
     * @param documentMetaData The current document loaded from disk.
     * @throws SAXException
     */
    private void resolveTagetProductIDsAndTargetSubProductIDs(Document documentMetaData) throws SAXException {
        // Copies targetproductids and targetsubproductids from the current maintenance info plugin
        // into the given document, so the backup records the targets the package applies to.
        Logr.methodEntry(className,"resolveTagetProductIDsAndTargetSubProductIDs");
        
        // Get the current plugin
        MaintenanceInfoPlugin mipThisPackage = getCachedMaintenanceInfoPlugin();
        
        // Add the target product ids
        NIFPlugin.
        setPluginParamInThisDocument(documentMetaData, 
        							 mipThisPackage.getPluginPath(), 
        							 mipThisPackage.getID(), 
        							 "targetproductids", 
        							 new String[] {mipThisPackage.getTargetproductids()});
        // Add the target sub product ids
        NIFPlugin.
        setPluginParamInThisDocument(documentMetaData, 
        							 mipThisPackage.getPluginPath(), 
        							 mipThisPackage.getID(), 
        							 "targetsubproductids", 
        							 new String[] {mipThisPackage.getTargetsubproductids()});
        Logr.methodExit(className,"resolveTagetProductIDsAndTargetSubProductIDs");
    }
    
    /**
     * This method will mark the package as a backup package pointed
     * to by the document passed in.
     * 
     * @param documentMetaData - The metadata to mark as a backup package.
     * @throws SAXException
     */
    private void markPackageAsABackupPackage(Document documentMetaData) throws SAXException {
        // Sets isbackuppackage to "true" on the maintenance info plugin inside the given document
        // only. This plugin's own isbackuppackage parameter is left as it was.
        Logr.methodEntry(className,"markPackageAsABackupPackage");
        
        // Get the current plugin definition
        MaintenanceInfoPlugin mipThisPackage = getCachedMaintenanceInfoPlugin();
        // Set the backup package parameter
        NIFPlugin.
        setPluginParamInThisDocument(documentMetaData, 
        							 mipThisPackage.getPluginPath(), 
        							 mipThisPackage.getID(), 
        							 MaintenanceInfoPlugin.S_ISBACKUP_PACKAGE_PARAM, 
        							 new String[] {Boolean.TRUE.toString()});
        
        Logr.methodExit(className,"markPackageAsABackupPackage");
    }
    
    /**
     * This method will load and cache the current maintenanceinfo plugin
     * for this package.
     * 
     * @return MaintenanceInfoPlugin
     */
    private MaintenanceInfoPlugin getCachedMaintenanceInfoPlugin() {
        Logr.methodEntry(className,"getCachedMaintenanceInfoPlugin");
        // Looks the plugin up by the infopluginid parameter. If the plugin found is not a
        // MaintenanceInfoPlugin, the cast throws ClassCastException.
        return (MaintenanceInfoPlugin) NIFPlugin.
        				getCachedPlugin(getParamValue(S_INFOPLUGINID_PARAM), 
        								getPluginDefinitionDocument(), 
        								getInstallToolkitBridge()); 
    }
    
    
    private static final String[] AS_EMPTY = new String[] { };
    private static final String[] AS_REQUIRED_PARAMS = 
        new String[] 
        { S_INSTALLPACKAGEURI_PARAM,
	  	  S_METADATANAME_PARAM,
	  	  S_BACKUPPACKAGEURI_PARAM,
	  	  S_BACKUPFLAG_PARAM,
	  	  S_ISBACKUPPACKAGE_PARAM,
	  	  S_INFOPLUGINID_PARAM
        };
    /**
     * Appended to the cacheid of a backup package, so "abc" becomes "abc.backup".
     */
    private static final String S_BACKUP_POSTIFX = ".backup";
    
    /**
     * Name used in every Logr entry and exit call of this class.
     */
    private final String className = "MaintenanceApplicationPlugin";
    
}
