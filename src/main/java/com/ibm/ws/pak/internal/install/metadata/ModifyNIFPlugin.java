/*
 * Sets one named parameter of one plugin inside a NIF metadata XML document. The target file is
 * the entry named by the nifmatadataentryname parameter under the URI in nifmatadatarooturi. Under
 * a parent ModifyNIFMetaDataPlugin, modifyMetaData(Document) only applies the change to the
 * document the parent loads and saves. Called on its own, modifyMetaData() does the loading,
 * editing and saving itself. The value written comes from paramvalue combined with the mode (new,
 * remove, prefix or append), or from the expanded paramvalues list, or is an empty array when
 * neither is set.
 */
package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ModifyNIFPlugin extends ModifyNIFMetaDataPlugin {

	public ModifyNIFPlugin(){
	}
	/**
	 * This list replaces the parent's, so childpluginsrelativepath and stage are not required
	 * here.
	 */
	protected String[] getRequiredParams(){
		return AS_REQUIRED_PARAMS;
	}	
	protected String[] getOptionalParams(){
		return AS_OPTIONAL_PARAMS;
	}


	/**
	 * Lets a parent ModifyNIFMetaDataPlugin group this plugin with others that edit the same file.
	 */
	public FileSystemEntry getMetaDataFileSystemEntry() throws IOException, URISyntaxException {
		return new FileSystemEntry(new URI(getNIFMetaDataRootURI()),getParamValue(S_NIFMETADATAENTRYNAME_PARAM),getInstallToolkitBridge());
	}

	/**
	 * The parent has already loaded or created the document and will save it, so this step only
	 * applies the change.
	 */
	protected void modifyMetaData(Document docThis) throws NIFException {
		
		transformNIFDocument(docThis);

	}//end modifyMetaData
	
	/* 
	 * Modifies the parameter in the NIF metadata file, starting from a copy
	 * of the plugin definition if the file doesn't exist yet.
	 * Needs pluginpath, pluginid, paramname, values, mode
	*/ 
	public void modifyMetaData() 
	throws 	IOException,
			URISyntaxException,
			NIFException,
			ParserConfigurationException,
			SAXException{
	
		// This path handles loading, editing and saving on its own, without a parent plugin.
		Logr.methodEntry(className,"modifyMetaData");
		
	    FileSystemEntry fseMaintenanceMetaDataTo = new FileSystemEntry(new URI(getNIFMetaDataRootURI()),getParamValue(S_NIFMETADATAENTRYNAME_PARAM),getInstallToolkitBridge());
		Document documentThis = null;
		
		if (fseMaintenanceMetaDataTo.exists()){

			documentThis = (Document) XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseMaintenanceMetaDataTo).getDocument().cloneNode(true);

		}else{

			//start from a copy of the current plugin definition
			documentThis = (Document)getPluginDefinitionDocument().cloneNode(true);

		}//end if 
		
		transformNIFDocument(documentThis);
		// Same delete-before-save order as the grouped path in the parent class.
		if (fseMaintenanceMetaDataTo.exists()) fseMaintenanceMetaDataTo.delete();
		XMLUtils.saveDocument(documentThis, fseMaintenanceMetaDataTo);

		Logr.methodExit(className,"modifyMetaData");
	
	}//end modifyMetaData

	/**
	 * With fRefreshCache false this behaves exactly like modifyMetaData(); with true, the same
	 * change is also applied to the in-memory plugin definition document.
	 */
	public void modifyMetaData (boolean fRefreshCache) 
	throws 	IOException,
			URISyntaxException,
			NIFException,
			ParserConfigurationException,
			SAXException{
		
		modifyMetaData();
			
		//since the modify changed the NIF file on disk, the document cache
		//needs to be refreshed
		if(fRefreshCache) transformNIFDocument(getPluginDefinitionDocument());
		
	}//end modifyMetaData
	
	//transform the various pieces into something that can be sent into 
	//NIFPlugin.setPluginParamInThisDocument
	private void transformNIFDocument(Document document) throws NIFException{
	
		// SAXException is logged and wrapped so that callers declaring only NIFException, such as
		// modifyMetaData(Document), can call this.
		try{
			Logr.methodEntry(className,"transformNIFDocument");
			
			String[] asParamValues = getParamValuesToSet();

			setPluginParamInThisDocument(document, getParamValue(S_PLUGINPATH_PARAM), getParamValue(S_PLUGINID_PARAM), getParamValue(S_PARAMNAME_PARAM), asParamValues);

			Logr.methodExit(className,"transformNIFDocument");

		}catch(SAXException e){
			Logr.warn(className,"transformNIFDocument",e.getMessage(),e);
			throw new NIFException(e);
		}//end try	
	
	}//end transformNIFDocument

	
	//build a String[] to pass to setPluginParamInThisDocument
	private String[] getParamValuesToSet() throws SAXException {

		// paramvalue takes precedence, so paramvalues is ignored whenever paramvalue is set; with
		// neither set, the result is an empty array.
		if(getParamValue(S_PARAMVALUE_PARAM) != null){
			return new String[]{getParamValueToSet(getParamValue(S_PARAMVALUE_PARAM))};
		}else if(getParamValue(S_PARAMVALUES_PARAM) != null){
			// Only paramvalue goes through the mode logic; paramvalues entries are set as
			// expanded, with no prefix or append.
			return StringUtils.getCollectionAsStringArray(getExpandedParams(getParamValue(S_PARAMVALUES_PARAM)));
		}else{
			return AS_EMPTY;
		}//end if

	}//end getParamValuesToSet
	
	
	private String getParamValueToSet(String sValueIncoming) throws SAXException{
	
		//if remove operation, then remove the current value
		String sMode = getMode();
		// Modes are compared ignoring case. remove gives a single empty string, so the parameter
		// ends up with one empty value rather than no values.
		if(sMode.equalsIgnoreCase(S_MODE_REMOVE)) return S_EMPTY;
		if(sMode.equalsIgnoreCase(S_MODE_NEW)) return sValueIncoming;

		// The current value is read from the plugin definition document, not from the document
		// being edited, and only its first entry is used.
		String[] asValueCurrent = getParamValuesForThisNode(getPluginDefinitionDocument(),getParamValue(S_PLUGINPATH_PARAM),getParamValue(S_PLUGINID_PARAM),getParamValue(S_PARAMNAME_PARAM));

		
		// When there is no current value or it is blank, prefix and append both fall back to the
		// incoming value alone.
		if((asValueCurrent == null)||(asValueCurrent.length == 0)||(asValueCurrent[0] == null)||(asValueCurrent[0].trim().length() == 0)) return sValueIncoming;
	
		String sValueCurrent = asValueCurrent[0];

		// Example with current "a" and incoming "b": prefix gives "b;a", append gives "a;b", and
		// any other mode, such as "replace", gives "b".
		if(sMode.equalsIgnoreCase(S_MODE_PREFIX)){
			return sValueIncoming + ";" + sValueCurrent;
		}else if(sMode.equalsIgnoreCase(S_MODE_APPEND)){
			return sValueCurrent + ";" + sValueIncoming;
		}else{
			return sValueIncoming;
		}//end if
			
	}//end getParamValueToSet

	public String getMode(){
	
		String sMode = getParamValue(S_MODE_PARAM);
		// A null or blank mode defaults to new, so the incoming value replaces the current one.
		if((sMode == null)||(sMode.trim().length() == 0)) sMode = S_MODE_NEW;
		
		return sMode;
	
	}//end getMode
		
	public String getNIFMetaDataRootURI(){
		return getParamValue(S_NIFMETADATAROOTURI_PARAM);
	}//end getNIFMetaDataRootURI

	/**
	 * Returned by getParamValuesToSet when neither paramvalue nor paramvalues is set.
	 */
	private static final String[] AS_EMPTY = new String[0];
	private static final String S_EMPTY = "";
	
	//params
	private static final String S_MODE_PARAM = "mode";
	private static final String S_PLUGINPATH_PARAM = "pluginpath";
	private static final String S_PLUGINID_PARAM = "pluginid";
	private static final String S_PARAMNAME_PARAM = "paramname";
	private static final String S_PARAMVALUES_PARAM = "paramvalues";
	private static final String S_PARAMVALUE_PARAM = "paramvalue";
	private static final String S_NIFMETADATAROOTURI_PARAM = "nifmatadatarooturi";
	private static final String S_NIFMETADATAENTRYNAME_PARAM = "nifmatadataentryname";


	/**
	 * All value, location and mode parameters are optional; only the plugin path, plugin id and
	 * parameter name are checked as required.
	 */
	private static final String[] AS_OPTIONAL_PARAMS = {
	S_PARAMVALUES_PARAM,
	S_PARAMVALUE_PARAM,
	S_NIFMETADATAROOTURI_PARAM,
	S_NIFMETADATAENTRYNAME_PARAM,
	S_MODE_PARAM
	};

	private static final String[] AS_REQUIRED_PARAMS = {
	S_PLUGINPATH_PARAM,
	S_PLUGINID_PARAM,
	S_PARAMNAME_PARAM
	};

	//modes
	private static final String S_MODE_NEW = "new";
	private static final String S_MODE_REMOVE = "remove";
	private static final String S_MODE_PREFIX = "prefix";
	private static final String S_MODE_APPEND = "append";


	private static final String className = "ModifyNIFPlugin";
}//end ModifyNIFPlugin
