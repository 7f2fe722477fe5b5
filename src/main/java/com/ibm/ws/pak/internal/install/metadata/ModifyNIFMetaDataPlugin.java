/*
 * Groups child plugins by the metadata file each one targets, then builds one XML document per
 * file and lets every child in that group edit it before the document is written back. The
 * document is read from the file if the file exists, or copied from the plugin definition if it
 * does not. Child plugins are created once, from the relative path given in the
 * childpluginsrelativepath parameter, and must all be ModifyNIFMetaDataPlugin subclasses.
 * Subclasses supply the target file through getMetaDataFileSystemEntry and the edit through
 * modifyMetaData(Document); the base versions target no file and change nothing.
 */
package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ModifyNIFMetaDataPlugin extends NIFPlugin {
	
	/**
	 * Exceptions from children or XML helpers propagate at once, so a failure on one document
	 * leaves later documents in the enumeration unedited and unsaved.
	 */
	public final void modifyNIFMetaData() throws IOException, URISyntaxException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException, NIFException {
		Logr.methodEntry(className,"modifyNIFMetaData");

		initChildPlugins();

		// The key is the URI string of each child's target entry, so children naming the same file
		// share one document and that file is written once.
		Hashtable htOFvOFmnifmdp = group(m_amnifmdp);

		String sURIThis = null;
		Vector vOFmnifmdp = null;
		// Hashtable key order is unspecified, so files are processed in no fixed order; only the
		// order within a group follows the child array.
		Enumeration enu = htOFvOFmnifmdp.keys();
		
		while(enu.hasMoreElements()){
		
			sURIThis = (String)enu.nextElement();
			vOFmnifmdp = (Vector)htOFvOFmnifmdp.get(sURIThis);

			FileSystemEntry fseThis = new FileSystemEntry(new URI(sURIThis),getInstallToolkitBridge());

			//create a doc if there isn't one
			Document documentThis = getMetaDataDocument(fseThis);

			//run the list of plugins related to this document 
			for(int i=0; i < vOFmnifmdp.size(); i++){
				// The cast holds because initChildPlugins stores only children that passed the
				// assignability check.
				ModifyNIFMetaDataPlugin mnifmdpThis = (ModifyNIFMetaDataPlugin)vOFmnifmdp.elementAt(i);
				mnifmdpThis.modifyMetaData(documentThis);
			}//end for

			//save off the document
			if (fseThis.exists()) fseThis.delete();
			// The existing file is deleted just before this, so the save creates the entry afresh
			// rather than writing over the old content.
			XMLUtils.saveDocument(documentThis,fseThis);
		}//end while

		Logr.methodExit(className,"modifyNIFMetaData");
	}

	/**
	 * The grouped path in modifyNIFMetaData never calls this no-argument hook; it uses the
	 * Document overload instead.
	 */
	protected void modifyMetaData()
	throws 	NIFException ,
				IOException,
				URISyntaxException,
				ParserConfigurationException,
				SAXException,
				IllegalAccessException,
				InstantiationException,
				ClassNotFoundException
	{
		//do nothing: child class should implement
		return;
	}//end modifyMetaData

    /**
     * Null means no target file; group skips such children, so a child that does not override this
     * never runs.
     */
    public FileSystemEntry getMetaDataFileSystemEntry() throws IOException, URISyntaxException {
    	return null;
    }
    
    /**
     * Maps the stage parameter to 1 through 6 in the order prebackup, postbackup, preinstall,
     * postinstall, preuninstall, postuninstall, and any other value to 0; matching is
     * case-sensitive, so "PreInstall" gives 0.
     */
    public int getStage(){
    
    	String sStage = getParamValue(S_STAGE_PARAM);
    	
    	if(sStage.equals(S_PRE_BACKUP)) return 1;
    	if(sStage.equals(S_POST_BACKUP)) return 2;
    	if(sStage.equals(S_PRE_INSTALL)) return 3;
    	if(sStage.equals(S_POST_INSTALL)) return 4;
    	if(sStage.equals(S_PRE_UNINSTALL)) return 5;
    	if(sStage.equals(S_POST_UNINSTALL)) return 6;
    	
    	return 0;
    }
    protected void modifyMetaData(Document docThis)			
	throws 	NIFException ,
			IOException,
			URISyntaxException,
			ParserConfigurationException,
			SAXException,
			IllegalAccessException,
			InstantiationException,
			ClassNotFoundException
	{
		//do nothing: child class should implement
		return;
	}//end modifyMetaData

	/**
	 * Requires both childpluginsrelativepath and stage; subclasses may replace this list with
	 * their own.
	 */
	protected String[] getRequiredParams() {
		return AS_REQUIRED_PARAMS;
	}
	protected String[] getOptionalParams() {
		return AS_OPTIONAL_PARAMS;
	}

	private Hashtable group(ModifyNIFMetaDataPlugin[] amnifmdp) throws IOException, URISyntaxException{

		Hashtable htOFvOFmnifmdp = new Hashtable();
		
		// A null or empty child array gives an empty table, so modifyNIFMetaData then writes no
		// file.
		if((amnifmdp == null) || (amnifmdp.length == 0)) return htOFvOFmnifmdp;
		
		for(ModifyNIFMetaDataPlugin element : amnifmdp){
		
			FileSystemEntry fseThis = element.getMetaDataFileSystemEntry();
			
			if(fseThis != null){
			
				// Looks up any earlier group for the same URI string so the child is appended to
				// it instead of starting a new list.
				Object oThis = htOFvOFmnifmdp.get(fseThis.getURI().toString());
				Vector vOFmnifmdp = null;
				
				if(oThis == null) vOFmnifmdp = new Vector(5);
				else vOFmnifmdp = (Vector)oThis;
			
				vOFmnifmdp.add(element);
				
				htOFvOFmnifmdp.put(fseThis.getURI().toString(),vOFmnifmdp);
			}//end if
			
		}//end for
	
		return htOFvOFmnifmdp;	
	}//end group
	
	private Document getMetaDataDocument(FileSystemEntry fseMaintenanceMetaDataTo) throws SAXException, IOException, ParserConfigurationException{

		Logr.methodEntry(className,"getMetaDataDocument");
		
		Document documentThis = null;
		
		if (fseMaintenanceMetaDataTo.exists()){

			// Deep clone, so edits land on a copy rather than on the document held by the parser.
			documentThis = (Document) XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseMaintenanceMetaDataTo).getDocument().cloneNode(true);

		}else{

			//start from a copy of the current plugin definition
			documentThis = (Document)getPluginDefinitionDocument().cloneNode(true);

		}//end if 
	
		Logr.methodExit(className,"getMetaDataDocument");
		
		return documentThis;
		
	}//end getMetaDataDocument

	
	/**
	 * Child plugins, set by the first initChildPlugins call; null means they have not been created
	 * yet.
	 */
	private ModifyNIFMetaDataPlugin[] m_amnifmdp = null;

	//stages
	private static final String S_PRE_BACKUP = "prebackup";
	private static final String S_POST_BACKUP = "postbackup";
	private static final String S_PRE_INSTALL = "preinstall";
	private static final String S_POST_INSTALL = "postinstall";
	private static final String S_PRE_UNINSTALL = "preuninstall";
	private static final String S_POST_UNINSTALL = "postuninstall";
	
	//params
	private static final String S_CHILDPLUGINSRELATIVEPATH_PARAM = "childpluginsrelativepath";
	private static final String S_STAGE_PARAM = "stage";
	
	
	private static final String[] AS_OPTIONAL_PARAMS = new String[0];
	private static final String[] AS_REQUIRED_PARAMS = {S_CHILDPLUGINSRELATIVEPATH_PARAM,S_STAGE_PARAM};
	
	
	private static final String className = "ModifyNIFMetaDataPlugin";
	
	private void initChildPlugins() throws IOException, ParserConfigurationException, SAXException, InstantiationException, IllegalAccessException, ClassNotFoundException{
	
		Logr.methodEntry(className,"initChildPlugins");
				
		// Children are created once per instance, and later runs reuse the same objects.
		if(m_amnifmdp != null) return;
		
		NIFPlugin[] anifp = NIFPlugin.createChildPlugins(this,getParamValue(S_CHILDPLUGINSRELATIVEPATH_PARAM),getInstallToolkitBridge());
		// Assignability is checked before the copy loop, so the casts below can rely on it.
		NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(ModifyNIFMetaDataPlugin.class,anifp);
		m_amnifmdp = new ModifyNIFMetaDataPlugin[anifp.length];
		for(int i=0; i < anifp.length; i++){
			m_amnifmdp[i] = ((ModifyNIFMetaDataPlugin)anifp[i]);
		}
		
		Logr.methodExit(className,"initChildPlugins");
	}//end initChildPlugins
	
}//end ModifyNIFMetaDataPlugin
