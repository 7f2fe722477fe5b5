package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class is responsible for updating an existing NIF Plugin and is a little different than AddNIFPlugin and RemoveNIFPlugin. UpdateNIFPlugin can take calls
 * in four different modes which are new, add, remove, and prefix. 'New' is pretty much the same as what AddNIFPlugin does. Meaning, you will lose any existing parameter value within the NIF.
 * When using the 'add' mode, it appends the parameter value it is given to the existing parameter values, separated by a ';', before setting the
 * parameter values back on the NIF. This ensures we don't blow away any parameters that someone else may have injected to a given NIF. When you use
 * the 'remove' mode, it expands the existing params into a vector. It then does a linear search in this vector, and removes an existing
 * parameter if it is found. The 'prefix' mode will take the new value and will add it to the FRONT of the existing list.
 *
 */
public class UpdateNIFPlugin extends ModifyNIFMetaDataPlugin
{

	/**
	*
	* @return the MetadataFileSystemEntry that is to be modified in getMetaDataFileSystemEntry. If an existing NIF is not found, returns null.
	* @throws IOException
	* @throws URISyntaxException
	* Looks for an existing NIF to update in each of the ';' separated primary paths.
	*/
	@Override
	public FileSystemEntry getMetaDataFileSystemEntry() throws IOException, URISyntaxException
	{
	    Logr.methodEntry(className, "getMetaDataFileSystemEntry");
	
	    // Paths are tried in the order given, and the first one that already holds the NIF wins.
	    String[] asTestURIs = StringUtils.tokenize(getParamValue(S_PATHTOPRIMARY_PARAM), ";");
	    
	    for(String sTestURI : asTestURIs)
	    {
	        FileSystemEntry fse = new FileSystemEntry(new URI(sTestURI), getParamValue(S_METADATANAME_PARAM), getInstallToolkitBridge());
	        if(fse.exists())
	            return fse;
	    }
	
	    Logr.debug("UpdateNIFPlugin.getMetaDataFileSystemEntry : Cannot find " + getParamValue(S_PATHTOPRIMARY_PARAM));
	    // Null means none of the listed paths has the NIF. modifyMetaData then creates it under
	    // the first path.
	    return null;
	}

	/**
	* @return this plugins list of Required parameters. So basically, these pluginpath, pluginid, paramname, pathtoprimary, metadataname and mode
	*/
	@Override
	protected String[] getRequiredParams()
	{
	    return AS_REQUIRED_PARAMS;
	}

	/**
	* @return this plugins list of optional parameters which are paramvalues and paramvalue
	*/
	@Override
	protected String[] getOptionalParams()
	{
	    return AS_OPTIONAL_PARAMS;
	}

	/**
	* Depending on the mode, this modifyMetaData method performs differently.
	* --- If mode is 'new' --- the given param value replaces the value of the param of the plugin identified by pluginpath and pluginid.
	* --- If mode is 'add' --- this collects the current set of params and appends this param value to it
	* ------ Then it sets the values back
	* --- If mode is 'remove' --- this collects the current set of params, searches for the given param and removes it
	* ------ Then it sets the value back.
	* --- If mode is 'prefix' --- this collects the current set of params and prepends the given new param value at the front of the list
	*/
	@Override
	protected void modifyMetaData(Document documentThis) throws NIFException
	{
	    Logr.methodEntry(className, "modifyMetaData");
	
	    // Only the modes other than 'new' need the current value. In 'new' mode
	    // m_sCurrentParamValues stays null and is never read, because paramvalue is returned on
	    // its own. An unknown mode also reads the current value.
	    if( getMode() != MODE_NEW )
	    {
	        SimpleXMLParser sxpParser = new SimpleXMLParser(documentThis);
	
	        // find the plugin node and read the current value of the named param
	        Vector vnodeContainer = sxpParser.getNodes( getParamValue(S_PLUGINPATH_PARAM) );
	        // Only the first node matched by pluginpath is read. pluginpath must match at least
	        // one node, because elementAt(0) throws on an empty vector.
	        Node nodeThis =(Node)vnodeContainer.elementAt(0);
	        m_sCurrentParamValues = getParamValueForThisNode(nodeThis, getParamValue(S_PARAMNAME_PARAM) );
	    }
	    Logr.methodExit(className, "modifyMetaData");
	    transformNIFDocument( documentThis );    
	}

	/**
	* Loads the existing NIF (or a clone of the plugin definition), modifies the DOM document and saves it back
	*/
	@Override
	protected void modifyMetaData() throws IOException, URISyntaxException, NIFException, ParserConfigurationException, SAXException
	{
	    Logr.methodEntry(className, "modifyMetaData");
	    
	    // The no-op check runs before any lookup, so in that mode nothing is read or written.
	    if ( getParamValue(S_MODE_PARAM).equals(S_NO_OP) ) //don't process if provided no-op
	    	return;
	    
	    FileSystemEntry fseMaintenanceMetaDataTo = getMetaDataFileSystemEntry();
	    // Falls back to the first ';' separated path, so a new NIF is written there.
	    if(fseMaintenanceMetaDataTo == null)
	        fseMaintenanceMetaDataTo = new FileSystemEntry(new URI(StringUtils.tokenize(getParamValue(S_PATHTOPRIMARY_PARAM), ";")[0]), getParamValue(S_METADATANAME_PARAM), getInstallToolkitBridge());
	
	    Document documentThis = null;
	    
	    // test to see if we are replacing an existing NIF that was found before
	    if(fseMaintenanceMetaDataTo.exists())
	    {
	        // Works on a deep copy of the parsed document, and that copy is then written over the
	        // file.
	        documentThis = (Document)XMLUtils.getSimpleXMLParserFromFileSystemEntry(fseMaintenanceMetaDataTo).getDocument().cloneNode(true);
	    }
	    else
	    {
	        // not replacing existing NIF, clone NIF definition XML
	         documentThis = (Document)getPluginDefinitionDocument().cloneNode(true); 
	    }
	    modifyMetaData(documentThis);
	
	    // The existing file is removed first, and then the whole document is written fresh.
	    if(fseMaintenanceMetaDataTo.exists())
	        fseMaintenanceMetaDataTo.delete();
	    XMLUtils.saveDocument(documentThis, fseMaintenanceMetaDataTo);
	    Logr.methodExit(className, "modifyMetaData");
	}

	private void transformNIFDocument(Document document) throws NIFException
	{
	    Logr.methodEntry(className, "transformNIFDocument");
	
	    try
	    {
	        // actually set the values to the proper param node under proper plugin node in the NIF
	        String[] asParamValues = getParamValuesToSet();
	
	        // Add, prefix and remove pass a single element holding the whole ';' joined list.
	        // Rollback passes one element per value.
	        NIFPlugin.setPluginParamInThisDocument(document, getParamValue(S_PLUGINPATH_PARAM), getParamValue(S_PLUGINID_PARAM), getParamValue(S_PARAMNAME_PARAM), asParamValues);
	    }
	    catch(SAXException e){ throw new NIFException(e); }
	
	    Logr.methodExit(className, "transformNIFDocument");
	}
	
	/**
	 * paramvalue takes precedence over paramvalues. If paramvalue is set but the mode is unknown,
	 * the first block returns nothing and paramvalues is used. If neither is set, an empty array
	 * is returned.
	 */
	private String[] getParamValuesToSet()
	{
	    // if param value is used for sucessful operation
	    if(getParamValue(S_PARAMVALUE_PARAM) != null)
	    {
	    	if(getMode() == MODE_NEW)
	    	{
	    		return new String[] {getParamValue(S_PARAMVALUE_PARAM)};
	    	}
	    	else if(getMode() == MODE_ADD)
	    	{
	    		// Appends after the current list, so current "a;b" and value "c" give "a;b;c".
	    		// With no existing param the current value is "", which gives ";c".
	    		return new String[] {m_sCurrentParamValues + ";" + getParamValue(S_PARAMVALUE_PARAM)};
	    	}
	    	else if(getMode() == MODE_PREFIX)
	    	{
	    		// Same as add but in front, so current "a;b" and value "c" give "c;a;b".
	    		return new String[] {getParamValue(S_PARAMVALUE_PARAM)+ ";" + m_sCurrentParamValues};
	    	}
	    	else if(getMode() == MODE_REMOVE)
	    	{
	    		// get the param value we are looking for
		        String sParamValue = getParamValue(S_PARAMVALUE_PARAM);
		
		        // get the vector of elements based on the expanded existing params
		        Vector vElements = getExpandedParams(m_sCurrentParamValues);
		
		        // iterate over this vector of elements, looking for the existing element that we want to remove
		        for(int i = 0; i < vElements.size(); i++)
		        {
		            String sCurrentParamValue = vElements.elementAt(i).toString();
		
		            // did we find the one we are looking for, obviously we then remove it
		            if(sCurrentParamValue.equals(sParamValue))
		                vElements.removeElementAt(i--);
		        }
		
		        // we need to reset this value up with the value without the one we just removed - so this protects us
		        // in the case that we are removing the only element left in the vect
		        m_sCurrentParamValues = S_EMPTY;
		
		        // iterate over the vector of elements and very carefully add them to a single string separated by a ';' for each item - though no trailing ';'
		        for(int i = 0; i < vElements.size(); i++)
		        {
		            // Joins without a trailing ';', so ["a", "c"] becomes "a;c". An emptied vector
		            // leaves the "" set by the reset above.
		            if(i == (vElements.size() - 1))
		                m_sCurrentParamValues += vElements.elementAt(i).toString();
		            else
		                m_sCurrentParamValues += (vElements.elementAt(i).toString() + ";");
		        }
	
		        return new String[] { m_sCurrentParamValues };
	    		
	    	}
	    }
	
	    // else param[s] value is used for rollback operations
	    if(getParamValue(S_PARAMVALUES_PARAM) != null)
	        return StringUtils.getCollectionAsStringArray( getExpandedParams(getParamValue(S_PARAMVALUES_PARAM)) );
	
	    return AS_EMPTY;
	}

	/**
	* Looks under the current plugin node for its param node and retrieved the 'value' property associated with that node
	* @param nodeThis - the current plugin node interested in getting the param under
	* @param sParamNameThis - the name of the param we are interested in getting the parameter value of
	*/
	private String getParamValueForThisNode(Node nodeThis, String sParamNameThis)
	{
	    Vector vnodesParams = SimpleXMLParser.getAllNamedChildNodes(nodeThis, S_PARAM);
	
	    // iterate over the collection of param nodes, doing a linear search for the one we are interested in
	    for(int i = 0; i < vnodesParams.size(); i++)
	    {
	        Node nodeParamThis = (Node)vnodesParams.elementAt(i);
	        String sParamName = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, S_NAME);
	        String sParamValue = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, S_VALUE);
	
	        // we found the param we are looking for
	        if(sParamName.equals(sParamNameThis))
	            return sParamValue;
	    }
	
	    // A missing param reads as "", so add and prefix then start from an empty value.
	    return S_EMPTY;
	}

	/**
	* @return the mode of the current operation
	*/
	private int getMode()
	{
	    String sMode = getParamValue(S_MODE_PARAM);
	
	    // Mode strings are matched case-sensitively. Anything else, "no-op" included, maps to
	    // MODE_UNKNOWN.
	    if(sMode.equals(S_NEW_MODE))
	        return MODE_NEW;
	    else if(sMode.equals(S_ADD_MODE))
	        return MODE_ADD;
	    else if(sMode.equals(S_REMOVE_MODE))
	        return MODE_REMOVE;
	    else if(sMode.equals(S_PREFIX_MODE))
	        return MODE_PREFIX;
	    return MODE_UNKNOWN;
	}

	/**
	 * Stays null until modifyMetaData runs in a mode other than 'new'. Remove mode overwrites it
	 * with the rebuilt list.
	 */
	private String m_sCurrentParamValues = null;

	// -------------------------------------------------------------------------
	// String Resources
	// -------------------------------------------------------------------------
	private static final String S_EMPTY = "";
	private static final String S_PLUGINPATH_PARAM = "pluginpath";
	private static final String S_PLUGINID_PARAM = "pluginid";
	private static final String S_PARAMNAME_PARAM = "paramname";
	private static final String S_PARAMVALUES_PARAM = "paramvalues";
	private static final String S_PARAMVALUE_PARAM = "paramvalue";
	private static final String S_PATHTOPRIMARY_PARAM = "pathtoprimary";
	private static final String S_METADATANAME_PARAM = "metadataname";
	private static final String S_MODE_PARAM = "mode";
	private static final String S_PARAM = "param";
	private static final String S_NAME = "name";
	private static final String S_VALUE = "value";
	private static final String[] AS_EMPTY = new String[0];
	private static final String[] AS_OPTIONAL_PARAMS = { S_PARAMVALUES_PARAM, S_PARAMVALUE_PARAM };
	private static final String[] AS_REQUIRED_PARAMS = { S_PLUGINPATH_PARAM, S_PLUGINID_PARAM, S_PARAMNAME_PARAM, S_PATHTOPRIMARY_PARAM, S_METADATANAME_PARAM, S_MODE_PARAM };

	private static final String S_NEW_MODE = "new";
	private static final String S_ADD_MODE = "add";
	private static final String S_REMOVE_MODE = "remove";
	private static final String S_PREFIX_MODE = "prefix";
	
	private static final String S_NO_OP = "no-op";

	// -------------------------------------------------------------------------
	// Constants
	// -------------------------------------------------------------------------
	private static final int MODE_NEW = 1;
	private static final int MODE_ADD = 2;
	private static final int MODE_REMOVE = 3;
	private static final int MODE_PREFIX = 4;
	private static final int MODE_UNKNOWN = 0;	
	private static final String className = "UpdateNIFPlugin";
}
