/*
 * Turns a component's files.list XML into file actions, into an inverse (undo) files list, and
 * into an updated full-uninstall files list. getContentsOfTheFilesListFileForThisComponent reads
 * files.list from the first source repository, and convertFilesListToFileDetailsHashtables turns
 * each file element into a Hashtable that maps child element names to trimmed text. For actions
 * and inverse lists, each table is copied and given repository locations and backup/permission
 * flags. For the inverse list the added keys are stripped again before
 * convertFilesListHashtableToFilesListFile writes the tables back as XML. The only shared state is
 * the ComponentActionParams, which supplies every path, name, flag and bridge.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.fileactions.FileActionPlugin;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class FilesListParser {
	/**
	 * The params are stored without a null check, so every public method depends on a non-null
	 * caps.
	 */
	public FilesListParser(ComponentActionParams caps){
		m_caps = caps;
	}
	/**
	 * Each parsed entry goes through two copy-and-add passes, repository locations first and flags
	 * second, before being handed to ComponentFileActions. Because each pass clones, the parsed
	 * tables themselves are never modified.
	 */
	public ComponentFileActions getComponentFileActionsForThisComponent()
		throws IOException {
		String sFileListFileContentsForThisComponent = getContentsOfTheFilesListFileForThisComponent();
		Vector vhashtablesFileDetails = convertFilesListToFileDetailsHashtables(sFileListFileContentsForThisComponent);
		ComponentFileActions cfaThisComponent = new ComponentFileActions(m_caps.getInstallToolkitBridge());
		for(int i = 0; i < vhashtablesFileDetails.size(); i++){
			Hashtable hashtableFileDetailsThis = (Hashtable)vhashtablesFileDetails.elementAt(i);
			Hashtable hashtableFileDetailsForComponentActionThisPass1 = augmentFileDetailsWithRepositoryLocations(hashtableFileDetailsThis);
			Hashtable hashtableFileDetailsForComponentActionThisPass2 = augmentFileDetailsWithBackupFlagAndCheckPermissionsFlag(hashtableFileDetailsForComponentActionThisPass1, m_caps.isBackupMode(), m_caps.isCheckPermissionsNeeded());
			cfaThisComponent.addFileAction(hashtableFileDetailsForComponentActionThisPass2);
		}
		return cfaThisComponent;
	}
	/**
	 * Resolves to "<componentName>/files.list" under the backup repository path, which is the same
	 * relative name as the source files.list.
	 */
	public FileSystemEntry getInverseFilesListFileForThisComponent()
		throws IOException {
		return new FileSystemEntry(
			m_caps.getBackupRepositoryPath().getURI(),
			m_caps.getComponentName()
				+ "/"
				+ "files.list",
			m_caps.getInstallToolkitBridge());
	}
	/**
	 * Each entry is augmented exactly as for the forward action, so FileActionPlugin sees the same
	 * keys when computing the inverse. The added keys are then removed again, because
	 * setFileNodeElementsFromFileDetails would otherwise write FileSystemEntry and Boolean values
	 * out as elements.
	 */
	public String getInverseFilesListForThisComponent()
		throws IOException {
		String sFilesListFileContentsForThisComponent = 
			getContentsOfTheFilesListFileForThisComponent();
		Vector vhashtablesFileDetails = convertFilesListToFileDetailsHashtables(sFilesListFileContentsForThisComponent);

		String sV6FullUninstallFilesListFileContentsForThisComponent = getCurrentV6FullUninstallFilesListForThisComponent();
		Vector vhashtablesV6FullUninstallFilesListForThisComponent = convertFilesListToFileDetailsHashtables(sV6FullUninstallFilesListFileContentsForThisComponent);
		// There is one inverse entry per forward entry, so the forward count is used as the
		// initial capacity.
		Vector vhashtablesInverseFilesList = new Vector(vhashtablesFileDetails.size());
		for(int i = 0; i < vhashtablesFileDetails.size(); i++){
			Hashtable hashtableFileDetails = (Hashtable)vhashtablesFileDetails.elementAt(i);
			Hashtable hashtableAugmentedFileDetailsPass1 = augmentFileDetailsWithRepositoryLocations(hashtableFileDetails);
			Hashtable hashtableAugmentedFileDetailsPass2 = augmentFileDetailsWithBackupFlagAndCheckPermissionsFlag(hashtableAugmentedFileDetailsPass1, m_caps.isBackupMode(), m_caps.isCheckPermissionsNeeded());
			Hashtable hashtableAugmentedInverseFileDetails = getInverseFileActionDetails(hashtableAugmentedFileDetailsPass2, vhashtablesV6FullUninstallFilesListForThisComponent); 
			Hashtable hashtableInverseFileDetailsPass1 = unaugmentFileDetailsWithRepositoryLocations(hashtableAugmentedInverseFileDetails);
			Hashtable hashtableInverseFileDetailsPass2 = unaugmentFileDetailsWithBackupFlagAndCheckPermissionsFlag(hashtableInverseFileDetailsPass1);
			vhashtablesInverseFilesList.add(hashtableInverseFileDetailsPass2);
		}
		return convertFilesListHashtableToFilesListFile(vhashtablesInverseFilesList);
	}
	/**
	 * Same "<componentName>/files.list" name as getInverseFilesListFileForThisComponent, but under
	 * the product backup repository instead of the backup repository path.
	 */
	public FileSystemEntry getV6FullUninstallFilesListFileForThisComponent()
		throws IOException {
		return new FileSystemEntry(
			m_caps.getProductBackupRepository().getURI(),
			m_caps.getComponentName()
				+ "/"
				+ "files.list",
			m_caps.getInstallToolkitBridge());
	}
	public String getV6FullUninstallInverseFilesListForThisComponent()
		throws IOException {
		return getV6FullUninstallInverseFilesListForThisComponent(false);
	}
	/**
	 * Merges this component's files.list into the existing full-uninstall list, then refreshes
	 * checksums. In recovery mode, files whose path has no matching list entry are skipped rather
	 * than raising an IOException.
	 */
	public String getV6FullUninstallInverseFilesListForThisComponent(boolean fInFailureRecoveryMode)
		throws IOException {
		String sFilesListFileContentsForThisComponent = 
			getContentsOfTheFilesListFileForThisComponent();
		Vector vhashtablesFilesListForThisComponent = convertFilesListToFileDetailsHashtables(sFilesListFileContentsForThisComponent);

		String sV6FullUninstallFilesListFileContentsForThisComponent = getCurrentV6FullUninstallFilesListForThisComponent();
		Vector vhashtablesV6FullUninstallFilesListForThisComponent = 
			convertFilesListToFileDetailsHashtables(sV6FullUninstallFilesListFileContentsForThisComponent);
		// An empty list, including the one synthesized when no list file exists yet, has nothing
		// to replace, so entries are only mapped and appended. In this branch, duplicate relative
		// paths in files.list are all kept.
		if(vhashtablesV6FullUninstallFilesListForThisComponent.size() == 0){
			for(int i = 0; i < vhashtablesFilesListForThisComponent.size(); i++){
				Hashtable hashtableFileThis = (Hashtable)vhashtablesFilesListForThisComponent.elementAt(i);
				updateV6FullUninstallFilesListActionForThisFile(hashtableFileThis, vhashtablesV6FullUninstallFilesListForThisComponent);
			}
		}else{
			// For a non-empty list, each incoming file replaces the first entry with the same
			// relativepath. Example: the list holds "lib/a.jar" and files.list has "lib/a.jar"
			// with a mapped operation, so the old entry is removed and the mapped one appended at
			// the end. If the operation is unmapped, the old entry is removed and nothing replaces
			// it.
			for(int i = 0; i < vhashtablesFilesListForThisComponent.size(); i++){
				Hashtable hashtableFileThis = (Hashtable)vhashtablesFilesListForThisComponent.elementAt(i);
				updateV6FullUninstallFilesListForThisFile(hashtableFileThis, vhashtablesV6FullUninstallFilesListForThisComponent);
			}
		}
		// Checksums are updated only after the merge, so the prefix lookup sees the final list.
		vhashtablesV6FullUninstallFilesListForThisComponent = updateChecksumForThisComponentV6FullUninstallInverseFilesList(
            vhashtablesFilesListForThisComponent,vhashtablesV6FullUninstallFilesListForThisComponent,fInFailureRecoveryMode);
		return convertFilesListHashtableToFilesListFile(
			vhashtablesV6FullUninstallFilesListForThisComponent);
	}
	/**
	 * Collects, for each file whose plugin says a checksum update is required, the list entry
	 * covering it. The ChecksumUpdater, built on the install root and the merged list, then
	 * produces the returned list.
	 */
	private Vector updateChecksumForThisComponentV6FullUninstallInverseFilesList(Vector vhashtablesFilesListForThisComponent,Vector vhashtablesV6FullUninstallFilesListForThisComponent,boolean fInFailureRecoveryMode) throws IOException{
		ChecksumUpdater checksumUpdater = new ChecksumUpdater(m_caps.getProductInstallRoot(), vhashtablesV6FullUninstallFilesListForThisComponent, m_caps.getInstallToolkitBridge());
		for(int i = 0; i < vhashtablesFilesListForThisComponent.size(); i++ ){
			Hashtable hashtableFileThis = (Hashtable)vhashtablesFilesListForThisComponent.elementAt(i);
			if(FileActionPlugin.isChecksumUpdateRequired(hashtableFileThis, m_caps.getInstallToolkitBridge())){
				// The match is by string prefix, not equality. Example: file "lib/x/y.jar" with
				// list entries ["lib/x", "lib"] yields "lib/x", the first entry in list order
				// whose relativepath starts the file path.
				String sRelativePath = getRelativePathContainedInThisPath((String)hashtableFileThis.get("relativepath"), vhashtablesV6FullUninstallFilesListForThisComponent);
				if(null == sRelativePath && fInFailureRecoveryMode){
					//In failure recovery mode, files missing from the full uninstall list get no checksum update
					continue;
				}
				// Outside recovery mode, a file that no list entry covers aborts the whole update,
				// reporting the file's path and the component name.
				if(sRelativePath == null){
					throw new IOException (PakCoreMessages.bind(
						PakCoreMessages.PAK_CORE_S_POSSIBLE_CORRUPTION_IN_COMPONENT_FILES_LIST,
						new String[] {(String)hashtableFileThis.get("relativepath"), m_caps.getComponentName()}));				
				}
				checksumUpdater.add(sRelativePath);
			}				
		}
		vhashtablesV6FullUninstallFilesListForThisComponent = checksumUpdater.getChecksumUpdatedV6FullUninstallFilesList();
		return vhashtablesV6FullUninstallFilesListForThisComponent;
	}
	/**
	 * Returns the first entry's relativepath that occurs at index 0 of sPathThis, or null when
	 * none does, including when the list is empty.
	 */
	private String getRelativePathContainedInThisPath(String sPathThis, Vector vhashtablesV6FullUninstallFilesListForThisComponent){
		
		for(int i = 0; i < vhashtablesV6FullUninstallFilesListForThisComponent.size(); i++){
			Hashtable hashtableFileThis = (Hashtable)vhashtablesV6FullUninstallFilesListForThisComponent.elementAt(i);
			String sRelativePathThis = (String)hashtableFileThis.get("relativepath");
			if(sPathThis.indexOf(sRelativePathThis) == 0){
				return sRelativePathThis;
			}
		}
		return null;
	}
	/**
	 * When no list file exists, a minimal document with an empty componentfiles root named for
	 * this component is returned, and it parses to zero entries.
	 */
	private String getCurrentV6FullUninstallFilesListForThisComponent() 
		throws IOException {
		FileSystemEntry fseV6FullUninstallFilesList = getV6FullUninstallFilesListFileForThisComponent();
		if(fseV6FullUninstallFilesList.exists()){
			return fseV6FullUninstallFilesList.getUTF8Contents();
		}else{
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			 + "<componentfiles componentname=\"" + m_caps.getComponentName() + "\"/>";
		}
		
	}
	/**
	 * Builds a componentfiles root carrying the component name, with one file element per table.
	 * The checked XML and transformer exceptions are rethrown as IOException carrying only their
	 * message.
	 */
	private String convertFilesListHashtableToFilesListFile(Vector vhashtablesFileDetails) 
	throws IOException{
		try{
		Node nodeDocumentThis = SimpleXMLParser.createNewDocument();
		Hashtable hashtableHeaderAttributes = new Hashtable();
		hashtableHeaderAttributes.put("componentname", m_caps.getComponentName());
		Node nodeRoot = SimpleXMLParser
			.addNestedElement("componentfiles", null, hashtableHeaderAttributes, nodeDocumentThis);
			for(int i = 0; i < vhashtablesFileDetails.size(); i++){
			Node nodeFileThis = SimpleXMLParser.addNestedElement("file", 
				null, 
				null,
				nodeRoot);
			Hashtable hashtableFileDetailsThis = (Hashtable)vhashtablesFileDetails.elementAt(i);
			setFileNodeElementsFromFileDetails(nodeFileThis, hashtableFileDetailsThis);
		}
		return SimpleXMLParser.getNodeAsXML(nodeDocumentThis, true);
		}catch(ParserConfigurationException e){
			throw new IOException(e.getMessage());
		}catch(TransformerConfigurationException e){
			throw new IOException(e.getMessage());
		}catch(TransformerException e){
			throw new IOException(e.getMessage());
		}
	}
	/**
	 * The loop breaks after the first removal, so only one entry per relative path is dropped, and
	 * iteration never continues over the shifted indices. Both this entry and the current one must
	 * have a relativepath, since toString is called on each.
	 */
	private void updateV6FullUninstallFilesListForThisFile(Hashtable hashtableFileThis, Vector vhashtablesV6FullUninstallFilesListForThisComponent)
		{
		String sRelativePathThisFile = hashtableFileThis.get("relativepath").toString();
		for(int i = 0; i < vhashtablesV6FullUninstallFilesListForThisComponent.size(); i++){
			Hashtable hashtableThisV6FullUninstallEntry = (Hashtable)vhashtablesV6FullUninstallFilesListForThisComponent
				.elementAt(i);
			String sRelativePathThisV6FullUninstallEntry = hashtableThisV6FullUninstallEntry.get("relativepath").toString();
			if(sRelativePathThisFile.equals(sRelativePathThisV6FullUninstallEntry)){
				//The file that has been identified based on the relative path has to be removed from the full uninstall
				//list
				vhashtablesV6FullUninstallFilesListForThisComponent.remove(hashtableThisV6FullUninstallEntry);
				break;
			}
		}
		updateV6FullUninstallFilesListActionForThisFile(hashtableFileThis, vhashtablesV6FullUninstallFilesListForThisComponent);
	}
	/**
	 * The entry is appended only when its installoperation has a full-uninstall mapping. An
	 * unmapped file therefore leaves the list without an entry for it.
	 */
	private void updateV6FullUninstallFilesListActionForThisFile(Hashtable hashtableFileThis, Vector vhashtablesV6FullUninstallFilesListForThisComponent) 
		{
		Hashtable hashtableUpdateEntry = getInverseFileActionDetailsForV6FullUninstall(hashtableFileThis);
		if(null == hashtableUpdateEntry){
			//No full uninstall action is mapped for this install operation
			return;
		}else{
			vhashtablesV6FullUninstallFilesListForThisComponent.add(hashtableUpdateEntry);
		}
	}
	/**
	 * Only file elements directly under a componentfiles root are read. A parse failure surfaces
	 * as IOException with the original message.
	 */
	private Vector convertFilesListToFileDetailsHashtables(String sFilesListContents)
		throws IOException{
		Vector vhashtablesFileDetails = new Vector();
		try{
		SimpleXMLParser sxp = new SimpleXMLParser(sFilesListContents);
		Vector vnodesFiles = sxp.getNodes("componentfiles/file");
		for(int i = 0; i < vnodesFiles.size(); i++){
			Node nodeFileThis = (Node)vnodesFiles.elementAt(i);
			Hashtable hashtableFileDetails = getFileDetailsForThisFileNode(nodeFileThis);
			vhashtablesFileDetails.add(hashtableFileDetails);
		}
		return vhashtablesFileDetails;
		}catch(ParserConfigurationException e){
			throw new IOException(e.getMessage());
		}
		catch(SAXException e){
			throw new IOException(e.getMessage());
		}
	}
	

	/**
	 * The checksum is looked up from the original details before the plugin builds the inverse
	 * action, then written over whatever checksum the inverse table carries.
	 */
	private Hashtable getInverseFileActionDetails(Hashtable hashtableFileDetails, Vector vhashtablesV6FullUninstallFilesListForThisComponent) 
	throws IOException {
		Hashtable hashtableReturn = new Hashtable(hashtableFileDetails);
		String sInverseChecksum = getInverseChecksumForThisFile(hashtableFileDetails, vhashtablesV6FullUninstallFilesListForThisComponent);
		hashtableReturn = FileActionPlugin.getInverseFileAction(hashtableFileDetails, 
			m_caps.getInstallToolkitBridge());
		//Use the checksum from the full uninstall list, or the incoming one, instead of the inverse action's
		hashtableReturn.put("checksum", sInverseChecksum);
		return hashtableReturn;
	}
	/**
	 * The installoperation value is replaced using the constant map; every other key is copied
	 * unchanged. Returns null when the operation has no mapping, which callers treat as "omit this
	 * file". The details must contain installoperation, since toString is called on it.
	 */
	private Hashtable getInverseFileActionDetailsForV6FullUninstall(Hashtable hashtableFileDetails) {
		String sInstallOperation = hashtableFileDetails.get("installoperation").toString();
		Object oV6InverseAction = ComponentizedRepositoryConstants.HASHTABLE_MAP_UPDATE_ACTION_TO_V6_FULL_UNINSTALL_ACTION
			.get(sInstallOperation);
		if(null == oV6InverseAction){
			return null;
		}
		Hashtable hashtableReturn = (Hashtable)hashtableFileDetails.clone();
		hashtableReturn.put("installoperation", oV6InverseAction.toString());
		return hashtableReturn;
	}
	/**
	 * Unlike the checksum update, this uses exact relativepath equality, and the first match wins.
	 * A matching entry without a checksum, or no match at all, falls back to the incoming
	 * checksum. The details must carry both checksum and relativepath.
	 */
	private String getInverseChecksumForThisFile(Hashtable hashtableFileDetails, Vector vhashtablesV6FullUninstallFilesListForThisComponent){
		String sIncomingChecksum = hashtableFileDetails.get("checksum").toString();
		for(int i = 0; i < vhashtablesV6FullUninstallFilesListForThisComponent.size(); i++){
			Hashtable hashtableV6FullUninstallFileDetailsThis =
				(Hashtable)vhashtablesV6FullUninstallFilesListForThisComponent
					.elementAt(i);
			String sRelativePathThis = 
				hashtableV6FullUninstallFileDetailsThis.get("relativepath").toString();
			String sRelativePathIncoming = hashtableFileDetails.get("relativepath").toString();
			if(sRelativePathThis.equals(sRelativePathIncoming)){
				Object oChecksum = hashtableV6FullUninstallFileDetailsThis.get("checksum");
				if(oChecksum == null){
					return sIncomingChecksum;
				}else{
					return oChecksum.toString();
				}
			}
		}
		//If we got here without finding a matching file then return the checksum for the original 
		//file list which describes the file prior to installation
		return sIncomingChecksum;
	}
	/**
	 * Each key becomes a child element whose text is the value's toString. Hashtable key order is
	 * unspecified, so child order in the output may differ from the input.
	 */
	private void setFileNodeElementsFromFileDetails(Node nodeFile, Hashtable hashtableFileDetails) {
		Enumeration enumerationKeys = hashtableFileDetails.keys();
		while (enumerationKeys.hasMoreElements()) {
			Object oKeyThis = enumerationKeys.nextElement();
			Object oValue = hashtableFileDetails.get(oKeyThis);
			SimpleXMLParser.addNestedElement(
				oKeyThis.toString(),
				oValue.toString(),
				null,
				nodeFile);
		}
	}
	/**
	 * Each child element becomes a name-to-trimmed-text entry. If the same child name repeats, the
	 * later value overwrites the earlier one.
	 */
	private Hashtable getFileDetailsForThisFileNode(Node nodeFileThis) {
		Vector velementsChildren = SimpleXMLParser.getChildElements(nodeFileThis);
		Hashtable hashtableFileDetails = new Hashtable();
		for(int i = 0; i < velementsChildren.size(); i++){
			Node nodeChildThis = (Node)velementsChildren.elementAt(i);
			String sParamName = nodeChildThis.getNodeName();
			String sParamValue = SimpleXMLParser.getNodeText(nodeChildThis).trim();
			hashtableFileDetails.put(sParamName, sParamValue);
		}
		return hashtableFileDetails;
	}

	/**
	 * Adds FileSystemEntry objects for this component's directory in the first source repository
	 * and in the backup repository, plus the product install root. Any further source repositories
	 * are not used here.
	 */
	private Hashtable augmentFileDetailsWithRepositoryLocations(Hashtable hashtableFileDetails)
		throws IOException {
		Hashtable hashtableReturn = (Hashtable)hashtableFileDetails.clone();
		hashtableReturn.put("sourcerepository", new FileSystemEntry(
			m_caps.getSourceRepositoryPaths()[0].getURI(),
			m_caps.getComponentName(),
			m_caps.getInstallToolkitBridge()));
		hashtableReturn.put("installlocation", m_caps.getProductInstallRoot());
		hashtableReturn.put("backuprepository", new FileSystemEntry(
			m_caps.getBackupRepositoryPath().getURI(),
			m_caps.getComponentName(),
			m_caps.getInstallToolkitBridge()));
		return hashtableReturn;
  }
  /**
   * Removes exactly the three keys added by augmentFileDetailsWithRepositoryLocations, so only
   * parsed file details remain for serialization.
   */
  private Hashtable unaugmentFileDetailsWithRepositoryLocations(Hashtable hashtableAugmentedFileDetails){
  	Hashtable hashtableReturn = (Hashtable)hashtableAugmentedFileDetails.clone();
  	hashtableReturn.remove("sourcerepository");
  	hashtableReturn.remove("installlocation");
  	hashtableReturn.remove("backuprepository");
  	return hashtableReturn;
  }
  
  /**
   * The flags are stored as Boolean objects because Hashtable holds only objects.
   */
  private Hashtable augmentFileDetailsWithBackupFlagAndCheckPermissionsFlag(
  	Hashtable hashtableFileDetails, 
  	boolean fBackupFlag, boolean fCheckPermissionFlag) {
  		Hashtable hashtableReturn = (Hashtable)hashtableFileDetails.clone();
  		hashtableReturn.put("isbackupoperation", new Boolean(fBackupFlag));
      hashtableReturn.put("checkpermissions", new Boolean(fCheckPermissionFlag));
  		return hashtableReturn;
  }
  /**
   * Removes the two flag keys added by augmentFileDetailsWithBackupFlagAndCheckPermissionsFlag.
   */
  private Hashtable unaugmentFileDetailsWithBackupFlagAndCheckPermissionsFlag(Hashtable hashtableFileDetails){
  	Hashtable hashtableReturn = (Hashtable)hashtableFileDetails.clone();
  	hashtableReturn.remove("isbackupoperation");
  	hashtableReturn.remove("checkpermissions");
  	return hashtableReturn;
  }
		/**
		 * Reads "<componentName>/files.list" as UTF-8 from the first configured source repository.
		 * Every list-building method starts from this text.
		 */
		private String getContentsOfTheFilesListFileForThisComponent()
		throws IOException {
		return new FileSystemEntry(
			m_caps.getSourceRepositoryPaths()[0].getURI(),
			m_caps.getComponentName()
				+ "/"
				+ "files.list",
			m_caps.getInstallToolkitBridge())
			.getUTF8Contents();
	}
	/**
	 * Assigned once in the constructor and read by every method.
	 */
	private ComponentActionParams m_caps = null;
}
