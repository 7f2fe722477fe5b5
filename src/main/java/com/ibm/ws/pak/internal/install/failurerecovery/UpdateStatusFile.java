package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * <p>
 * The UpdateStatusFile class represents the updateStatus.xml file and its
 * backup counterpart bk.updateStatus.xml. You can use this class to
 * keep track of the progress of an update in the xml file.
 * <p>
 * The file has an <code>update</code> root element holding one
 * <code>package</code> element per top-level entry.
 * <p>
 * Example usage:
 * <br>UpdateStatusFile ussFile = UpdateStatusFile.getInstance(uriBackupRepository, itb);
 * <br>UpdateStatusFile.initializeNewTopLevelEntry(....);
 * <br>UpdateStatusFile.initializeAsCurrentStage(....);
 * <p>
 */

public class UpdateStatusFile {
    
    private static final String className = "UpdateStatusFile";    
    
    /**
     * This static methods returns the instance of the class.
     *
     * @param       uriBackupRepositoryURI The URI directory where the updateStatusFile &
     * backup are located.
     *
     * @return returns the instance of this class.
     *
     * @exception   IOException If there is a problem creating the files, this
     * exception is thrown.
     */
    public static UpdateStatusFile getInstance(URI uriBackupRepositoryURI, InstallToolkitBridge itb)  throws IOException, ParserConfigurationException, SAXException{
        Logr.methodEntry(className,"getInstance");
        // The instance is rebuilt only when none exists or the repository path differs. A second
        // call with the same directory returns the existing instance, and a different
        // InstallToolkitBridge passed then is ignored.
        if (_instance == null ||  _instance.isBackupRepositorySwitched(uriBackupRepositoryURI)) {
            _instance = new UpdateStatusFile(uriBackupRepositoryURI, itb);
        }
        return _instance;
    }

    
    
  /**
   * This method resets the update status file.
   * Initially, the update status file contains no entry.
   * @exception   IOException If there is a problem creating the files, this
   *exception is thrown.
   */
    public void resetUpdateStatusFile(InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException{
        Logr.methodEntry(className,"resetUpdateStatusFile");
        // The field is read into a local before initialize reassigns it.
        URI uriBackupRepositoryURI = m_uriBackupRepositoryURI;
        
        int nReturnCode = 0;

        nReturnCode = backupAndClean(m_fseUpdateStatusFile, m_fseBKUpdateStatusFile,itb);

        // backupAndClean returns 1 only on IOException. In that case the files were not moved, and
        // the entries already in memory are kept instead of being re-read.
        if (nReturnCode != 1) {
            //
            // After saving the previous ones, we need to re-intialize this instance!
            //
            initialize(uriBackupRepositoryURI, itb);
        }
        Logr.methodExit(className,"resetUpdateStatusFile");
    }    
    
    /**
    * This method backups and removes the updateStatusFile
    */
    public void backupAndRemoveUpdateStatusFile(InstallToolkitBridge itb) {
        Logr.methodEntry(className,"backupAndRemoveUpdateStatusFile");
        backupAndClean(m_fseUpdateStatusFile, m_fseBKUpdateStatusFile,itb);
        Logr.methodExit(className,"backupAndRemoveUpdateStatusFile");
        
    }
    /**
     * This method reinitializes this class for the updateStatusFile,
     * so that the in-memory entries are re-read from the files.
     * @exception   IOException If there is a problem creating the files, this
     *exception is thrown.
     */
    public void initializeUpdateStatusFile(InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException {
        Logr.methodEntry(className,"initializeUpdateStatusFile");
        URI uriBackupRepositoryURI = m_uriBackupRepositoryURI;        
        
        initialize(uriBackupRepositoryURI, itb);


        Logr.methodExit(className,"initializeUpdateStatusFile");
    }        
    
    
    /**
    * This static method initializes the information on the new maintenance package.
    */
    public static void initializeNewTopLevelEntry(String sFileName, String  sMaintenanceName, String  sUritoreinstall, String sUritouninstall, boolean fIsprimary) throws ParserConfigurationException, IOException {
        Logr.methodEntry(className,"initializeNewTopLevelEntry");
        // The static mutators silently do nothing until getInstance has created an instance.
        if (_instance == null) return;
        
             
        // The active entry is set only here. Initialize does not clear it, so stage and mode calls
        // keep targeting this entry until a new top-level entry is started.
        _instance.m_useActiveEntry = new UpdateStatusEntry(sFileName, sMaintenanceName, sUritoreinstall, sUritouninstall, fIsprimary);
        _instance.m_vuseAllEntries.add(_instance.m_useActiveEntry);
        // Every mutation is written straight to both files, so the files always reflect the latest
        // step.
        _instance.commit();
        
        Logr.methodExit(className,"initializeNewTopLevelEntry");
    }    
    
    /**
    * This method initializes current stage in the xml file
    */
    public static void initializeAsCurrentStage(String sStage) throws ParserConfigurationException, IOException {
        Logr.methodEntry(className,"initializeAsCurrentStage");
        // Stage-level calls also need an active entry. Without a prior initializeNewTopLevelEntry
        // they do nothing.
        if (_instance == null || _instance.m_useActiveEntry == null) return;
        
        _instance.m_useActiveEntry.initializeAsCurrentStage(sStage);
        _instance.commit();
        Logr.methodExit(className,"initializeAsCurrentStage");
        
    }    
    
    /**
    * This method initializes information on the given maintenance package name with this pak uri.
    */
    public static void initializeThisPackageInCurrentStage(String sFileName, String  sMaintenanceName, String  sUritoreinstall, String sUritouninstall,boolean fIsprimary) throws ParserConfigurationException, IOException {
        Logr.methodEntry(className,"initializeThisPackageInCurrentStage");
        if (_instance == null || _instance.m_useActiveEntry == null) return;
        
        _instance.m_useActiveEntry.initializeThisPackageInCurrentStage(sFileName, sMaintenanceName, sUritoreinstall, sUritouninstall, fIsprimary);
        _instance.commit();
        Logr.methodExit(className,"initializeThisPackageInCurrentStage");
    }          
    
    
    /**
    * This method sets the mode attributeof the given maintenance package.
    */
    public static void setMode(String sMaintenanceName, String  sMode) throws ParserConfigurationException, IOException{
        Logr.methodEntry(className,"setMode");
        if (_instance == null || _instance.m_useActiveEntry == null) return;
        
        _instance.m_useActiveEntry.setMode(sMaintenanceName, sMode);
        _instance.commit();
        Logr.methodExit(className,"setMode");
    }          
    
    
    /**
    * This method finds if there is any failed entry in the update.
    */
    public boolean hasFailure() {
        Logr.methodEntry(className,"hasFailure");
        for (int i = 0; i < m_vuseAllEntries.size(); i++) {
            UpdateStatusEntry useThis = (UpdateStatusEntry) m_vuseAllEntries.elementAt(i);
            if (useThis.isFailed()) {
                Logr.methodReturn(className,"hasFailure", Boolean.TRUE);
                return true;            
            }
        }
        Logr.methodReturn(className,"hasFailure",  Boolean.FALSE);
        return false;        
    }
    
    
    /**
    * This method returns an array of failed update status entries.
    */
    public UpdateStatusEntry[] getFailedEntries() {
        Logr.methodEntry(className,"getFailedEntries");
        Vector vuseFailed = new Vector();
        for (int i = 0; i < m_vuseAllEntries.size(); i++) {
            UpdateStatusEntry useThis = (UpdateStatusEntry) m_vuseAllEntries.elementAt(i);
            if (useThis.isFailed()) {
                vuseFailed.add(useThis);
            }
        }
        // This relies on the natural ordering of UpdateStatusEntry. The result is never null; with
        // no failures it is an empty array.
        Collections.sort(vuseFailed);
        return (UpdateStatusEntry[]) vuseFailed.toArray(new UpdateStatusEntry[vuseFailed.size()]);
    }
    
    
    /**
    * This method returns the file names of the failed entries in sorted order.
    */
    public String[] getFailedPakNames() {
        Logr.methodEntry(className,"getFailedPakNames");
        Vector vuseFailed = new Vector();
        for (int i = 0; i < m_vuseAllEntries.size(); i++) {
            UpdateStatusEntry useThis = (UpdateStatusEntry) m_vuseAllEntries.elementAt(i);
            if (useThis.isFailed()) {
                vuseFailed.add(useThis.getFileName());
            }
        }
        // The names are sorted in plain String order, which is case-sensitive and character by
        // character.
        Collections.sort(vuseFailed);
        return (String[]) vuseFailed.toArray(new String[vuseFailed.size()]);
    }
    
    public String getPackageNameOfTheLastestFailedOne() {
        Logr.methodEntry(className,"getPackageNameOfTheLastestFailedOne");
        UpdateStatusEntry[] useFailedOnes =this.getFailedEntries();
        // Returns the empty string when no entry has failed. Otherwise it returns the first entry
        // in the sorted order.
        if (useFailedOnes == null || useFailedOnes.length == 0) return S_EMPTY;
        
        return useFailedOnes[0].getMaintenanceName();
    }
    
    
    public UpdateStatusStage getFailedStage(UpdateStatusEntry useFailedEntry) {
        Logr.methodEntry(className,"getFailedStage");
        if (useFailedEntry == null) return null;
        
        // Returns the first failed stage in the entry's stage order. Returns null for a null entry
        // or when no stage has failed.
        for (int i= 0; i < useFailedEntry.getAllStages().size(); i++) {
            UpdateStatusStage ussStage = (UpdateStatusStage) useFailedEntry.getAllStages().elementAt(i);
            if (ussStage.isFailed()) return ussStage; 
        }
        
        return null;
    }
    
    
    /**
    * This method writes the updateStatusFile xml file on to the disk.
    */
     public void commit() throws ParserConfigurationException, IOException{
        Logr.methodEntry(className,"commit");
        // The backup is written before the main file. If writing the main file fails partway,
        // bk.updateStatus.xml still holds the complete new content, and parse falls back to it
        // when the main file cannot be read.
        Document documentThis = buildDocument();
        //
        // Take the backup first
        //
        XMLUtils.saveDocument(documentThis, m_fseBKUpdateStatusFile,true);        
        //
        // Then, create the file
        //
        XMLUtils.saveDocument(documentThis, m_fseUpdateStatusFile,true);
        Logr.methodExit(className,"commit");

    }   
    
   /**
    * This method marks the given package URI of the entry as recovered
    * by removing it from the URIs of packages to be executed.
    */      
    public void markThisPackageOfThisEntryRecovered(String sURIPackage, UpdateStatusEntry useEntry) {
        Logr.methodEntry(className,"markThisPackageOfThisEntryRecovered");
        //
        // modified attribute should be set, so that it is exported correctly as XML!
        //        
        useEntry.getAttributes().put("modified", Boolean.TRUE.toString());        
        // The attribute is a ";"-separated list. Only the first matching token is removed, so a
        // URI listed twice needs two calls. Nothing is written to disk until commit.
        String sURIsToBeExecuted = (String) useEntry.getAttributeValue("URIsOfPackagesToBeExecuted");        
        useEntry.getAttributes().put("URIsOfPackagesToBeExecuted",StringUtils.removeFirstOccurranceOfTokenFromString(sURIsToBeExecuted, sURIPackage, ";"));
        Logr.methodExit(className,"markThisPackageOfThisEntryRecovered");        
    }
    
    
    /**
    * This method marks the given maintenance name of the entry as cleaned
    * by removing it from the maintenance names of packages to be cleaned.
    */    
    public void markThisPackageNameOfThisEntryCleaned(String sMaintenanceName,    UpdateStatusEntry useEntry) {
        Logr.methodEntry(className,"markThisPackageNameOfThisEntryCleaned");
        useEntry.getAttributes().put("modified", Boolean.TRUE.toString());               
        String sMaintenanceNamesToBeCleaned = (String) useEntry.getAttributeValue("MaintenanceNamesOfPackagesToBeCleaned");        
        useEntry.getAttributes().put("MaintenanceNamesOfPackagesToBeCleaned",StringUtils.removeFirstOccurranceOfTokenFromString(sMaintenanceNamesToBeCleaned, sMaintenanceName, ";"));                
        Logr.methodExit(className,"markThisPackageNameOfThisEntryCleaned");                           
    }
    
    
   /**
    * This method marks the given package URI of the entry as cleaned
    * by removing it from the URIs of packages to be cleaned.
    */  
    public void markThisURIOfThisEntryCleaned(String sURIPackage,UpdateStatusEntry useEntry) {
        Logr.methodEntry(className,"markThisURIOfThisEntryCleaned");
        useEntry.getAttributes().put("modified", Boolean.TRUE.toString());               
        String sURIsToBeCleaned = (String) useEntry.getAttributeValue("URIsOfPackagesToBeCleaned");        
        useEntry.getAttributes().put("URIsOfPackagesToBeCleaned",StringUtils.removeFirstOccurranceOfTokenFromString(sURIsToBeCleaned, sURIPackage, ";"));                
        Logr.methodExit(className,"markThisURIOfThisEntryCleaned");
        
    }      
    
   /**
    * This method sets the given attribute for the given updateStatusEntry
    */  
    public void setAttributeOfThisEntry(UpdateStatusEntry useEntry, String sAttrName, String sAttrValue) {
        Logr.methodEntry(className,"setAttributeOfThisEntry");
        useEntry.setAttribute(sAttrName, sAttrValue);
        Logr.methodExit(className,"setAttributeOfThisEntry");
    }      
      
    
    
    private UpdateStatusFile(URI uriBackupRepositoryURI, InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException{
        initialize(uriBackupRepositoryURI, itb);
    }
    

    public Document buildDocument() throws ParserConfigurationException {
        Document documentThis = SimpleXMLParser.createNewDocument();
        Element elementRoot = SimpleXMLParser.addNestedElement("update",null,null,documentThis);
        // Entries are written in reverse of their in-memory order, so the most recently added one
        // comes first in the file. Parse reads them back in file order.
        for (int i = m_vuseAllEntries.size() - 1; i >= 0; i--) {
            UpdateStatusEntry useEntryThis = (UpdateStatusEntry) m_vuseAllEntries.elementAt(i);
            useEntryThis.buildNode(elementRoot);
        }
        return documentThis;
    }     
    
   
          
    /**
     * The file handles and the entry list are all derived from the repository URI, so they change
     * together whenever the repository changes.
     */
    private void initialize(URI uriBackupRepositoryURI, InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException {
        m_uriBackupRepositoryURI = uriBackupRepositoryURI;
        m_fseUpdateStatusFile = getFailureRecoveryFile(itb);
        m_fseBKUpdateStatusFile = getBKFailureRecoveryFile(itb);            
        m_vuseAllEntries = parse( m_fseUpdateStatusFile,  m_fseBKUpdateStatusFile); 
            
           
    }
   
   
    /**
    * This method saves the updateStatusFile + bk File with a timestamp to the recoveryrepository
    */    
    private int backupAndClean(FileSystemEntry fseMetaData, FileSystemEntry fseBKMetaData,InstallToolkitBridge itb) {
        try {
            // The recovered subdirectory is created on first use.
            FileSystemEntry fseRecoveryRepository = new FileSystemEntry(m_uriBackupRepositoryURI, S_RECOVERYREPOSITORY,itb);
            if (!fseRecoveryRepository.exists()) {
                fseRecoveryRepository.mkdirs();
            }
            // The timestamp has second resolution: 12 digits for year, month, day, hour, minute
            // and second. Both files get the same prefix, so a moved pair stays matched. Two
            // resets in the same second produce the same target names.
            String sTimestamp = new SimpleDateFormat(S_DEFAULT_TIMESTAMPFORMAT).format(Calendar.getInstance().getTime());
            // A file that does not exist is skipped, not treated as a failure.
            if (fseMetaData.exists()) {
                FileSystemEntry fseMetaDataTo = new FileSystemEntry(fseRecoveryRepository.getURI(), sTimestamp + S_DOT + fseMetaData.getEntryName(),itb);
                fseMetaData.moveTo(fseMetaDataTo);
            }
            if (fseBKMetaData.exists()) {
                FileSystemEntry fseBKMetaDataTo = new FileSystemEntry(fseRecoveryRepository.getURI(), sTimestamp + S_DOT + fseBKMetaData.getEntryName(),itb );
                fseBKMetaData.moveTo(fseBKMetaDataTo);
            }
            // Returns 0 on success and 1 if any step threw IOException. A failure after the first
            // move leaves the files split between the two directories.
            return 0;
        }   catch (IOException e) {
            return 1;
        }
  
        
    }
    
    /**
     * Any exception while reading the main file, including XML that will not parse, falls back to
     * the backup file. A failure reading the backup is thrown to the caller. A missing main file
     * is not an error: it yields an empty vector and the backup is never read.
     */
    private Vector parse( FileSystemEntry fseMetaData,  FileSystemEntry fseBKMetaData) throws IOException,ParserConfigurationException, SAXException {
        try {
            return parse( fseMetaData);
        }   catch (Exception e) {
            e.printStackTrace();
            return parse(fseBKMetaData);
        }
    }
    
    
    
    /**
    * This method parses the updatestatus xml file and returns all entries in a vector.
    */
    private  Vector parse(FileSystemEntry fseMetaData) throws IOException,ParserConfigurationException, SAXException {
        
        Vector vuseAllEntries  = new Vector();
        if (!fseMetaData.exists()) {
            return vuseAllEntries;
        }
        SimpleXMLParser sxpParser = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseMetaData);       
        // Only package elements directly under the update root are read. Anything else in the file
        // is ignored.
        Vector vnodes = sxpParser.getNodes("update/package");
        if (vnodes == null || vnodes.size() == 0) {
            return vuseAllEntries;
        }
        for (int i = 0; i < vnodes.size(); i++) {
            Node nodeThis = (Node) vnodes.elementAt(i);
            vuseAllEntries.add(UpdateStatusEntry.parse(nodeThis));
        } 
        
        return vuseAllEntries;        
    }
    
    
    
    /**
    * This method returns the updateStatus file
    */
    private FileSystemEntry getFailureRecoveryFile(InstallToolkitBridge itb) throws IOException {
        return new FileSystemEntry(m_uriBackupRepositoryURI, "updateStatus.xml",itb);
    }    
    
    /**
    * This method returns the back up updateStatus file
    */    
    private FileSystemEntry getBKFailureRecoveryFile(InstallToolkitBridge itb) throws IOException {
        return new FileSystemEntry(m_uriBackupRepositoryURI, "bk.updateStatus.xml",itb);        
    }       
    
 
    
    /**
     * A null stored URI always counts as switched. Only the path parts of the URIs are compared,
     * after conversion to absolute files, so scheme and host are ignored. Relative paths resolve
     * against the working directory.
     */
    private boolean isBackupRepositorySwitched(URI uriNewBackupRepositoryURI) {
        Logr.methodEntry(className,"isBackupRepositorySwitched");
        if (m_uriBackupRepositoryURI == null) {
            Logr.methodReturn(className,"isBackupRepositorySwitched", Boolean.TRUE);
            return true;                    
        }
        File origBackupRepository = new File(m_uriBackupRepositoryURI.getPath());
        File newBackupRepository = new File(uriNewBackupRepositoryURI.getPath());        
        if (origBackupRepository.getAbsolutePath().equals(newBackupRepository.getAbsolutePath())) {
            Logr.methodReturn(className,"isBackupRepositorySwitched", Boolean.FALSE);
            return false;
        }else {
            Logr.methodReturn(className,"isBackupRepositorySwitched",Boolean.TRUE);
            return true;
        }
    }
    
    private URI m_uriBackupRepositoryURI = null;        
    private static UpdateStatusFile _instance = null;
    private FileSystemEntry m_fseUpdateStatusFile = null;
    private FileSystemEntry m_fseBKUpdateStatusFile = null;
    private Vector m_vuseAllEntries = null;
    private UpdateStatusEntry m_useActiveEntry = null;
    private static final String S_EMPTY = "";
    private static final String S_RECOVERYREPOSITORY = "recovered";
    private static final String S_DEFAULT_TIMESTAMPFORMAT = "yyMMddHHmmss";  
    private static final String S_DOT = ".";
}
