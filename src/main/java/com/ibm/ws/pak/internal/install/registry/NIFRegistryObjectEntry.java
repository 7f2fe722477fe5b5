package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Attributes are kept in insertion order. Params are keyed by their own "name" attribute, and each
 * value is a Vector of attribute Hashtables, one per param element with that name.
 */
public class NIFRegistryObjectEntry {
	//A registry entry (ex. NIFRegistryOfferingEntry) is comprised of a name and a set of attributes (and the the objects params)
	//ex. <offering name="IBM Session Initiation Protocol Extension" nativeLocationPath="file:///ROOT">
	//the attribute NIFRegistryObjectName = "offering"
	//the attributes are name & nativeLocationPath with matching attribute values


	public NIFRegistryObjectEntry(){
		//default contructor
	}

	/**
	 * Expects an element node. DOM returns null from getAttributes for other node types.
	 */
	public NIFRegistryObjectEntry(Node nodeObjectEntry){
		m_sNIFRegistryObjectName = nodeObjectEntry.getNodeName();
		NamedNodeMap namednodemapAttributes = nodeObjectEntry.getAttributes();
		int nNumberOfAttributes = namednodemapAttributes.getLength();
		for(int i=0; i<nNumberOfAttributes; i++){
			String sAttribName = namednodemapAttributes.item(i).getNodeName();
			String sAttribValue = namednodemapAttributes.item(i).getNodeValue();
			m_linkedhashmapAttributes.put(sAttribName, sAttribValue);
		}
		setLinkedHashMapParamsForThisNode(nodeObjectEntry);
	}

	public void addThisNIFRegistryEntryToThisDocument(Node nodeParent) throws ParserConfigurationException{
		Element elementThisRegistryEntry = null;
		if(!m_linkedhashmapAttributes.isEmpty()){
			// The attributes are copied into a Hashtable, which rejects null names and values.
			elementThisRegistryEntry = SimpleXMLParser.addNestedElement(m_sNIFRegistryObjectName, null, new Hashtable(m_linkedhashmapAttributes),nodeParent);
		}

		if(!m_linkedhashmapParams.isEmpty()){
			Iterator iteratorParamsNames = m_linkedhashmapParams.keySet().iterator();
			while(iteratorParamsNames.hasNext()){
				String sParamName = (String)iteratorParamsNames.next();
				Object oParamAttributes = m_linkedhashmapParams.get(sParamName);
				// This is an exact class check, so a Vector subclass would take the Hashtable
				// branch.
				if(oParamAttributes.getClass().getName().equals(Vector.class.getName())){
					Vector vectorParamAttributes = (Vector)oParamAttributes;
					Iterator iteratorParamAttributesVector = vectorParamAttributes.iterator();
					while(iteratorParamAttributesVector.hasNext()){
						Hashtable hashtableAttributes = (Hashtable)iteratorParamAttributesVector.next();
						SimpleXMLParser.addNestedElement("param", null,hashtableAttributes, elementThisRegistryEntry);
					}
				}else{
					Hashtable hashtableAttributes = (Hashtable)oParamAttributes;
					SimpleXMLParser.addNestedElement("param", null,hashtableAttributes, elementThisRegistryEntry);
				}
			}
		}
	}

	//This method will take a registry node element and return true if all the attributes in this
	//NIFRegistryEntry matchs the attributes in this node
	public boolean doesThisNodeRepresentThisRegistryEntry(Node nodeThis){
		// Node attributes that this entry lacks are ignored, so an entry with no attributes
		// matches any node. A missing node attribute never matches.
		Map mapRegistryAttributes = getAttributesMap();
		Iterator itRegistryAttributeNames = mapRegistryAttributes.keySet().iterator();
		while (itRegistryAttributeNames.hasNext()){
			String sAttributeNameFromRegistryEntry = (String)itRegistryAttributeNames.next();
			String sAttributeValueFromRegistryEntry = getAttribute(sAttributeNameFromRegistryEntry);
			String sAttributeValueFromNode = SimpleXMLParser.getNodeAttributeValue(nodeThis,sAttributeNameFromRegistryEntry);
			if(sAttributeValueFromNode!=null && sAttributeValueFromNode.equals(sAttributeValueFromRegistryEntry)){
				continue;
			}else{
				return false;
			}
		}
		return true;
	}

	//Get the NIFRegistryObject's name
	public String getNIFRegistryObjectName(){
		return m_sNIFRegistryObjectName;
	}

	//Set the NIFRegistryObject's name
	protected void setNIFRegistryObjectName(String sObjectName){
		m_sNIFRegistryObjectName = sObjectName;
	}

	//Get the attribute value
	protected String getAttribute(String sAttribName){
		return (String)m_linkedhashmapAttributes.get(sAttribName);
	}

	//Set the attribute value, this method will add a new attribute if not exist
	protected void setAttribute(String sAttribName, String sAttribValue){
		m_linkedhashmapAttributes.put(sAttribName, sAttribValue);
	}

	//Delete the attribute value
	protected String removeAttribute(String sAttribName){
		// The attribute must exist. remove returns null for an absent name, and calling toString
		// on that throws.
		return m_linkedhashmapAttributes.remove(sAttribName).toString();
	}

	//Get a map of the attributes
	protected Map getAttributesMap(){
		return m_linkedhashmapAttributes;
	}

	//Set an entire map of the attributes
	protected void SetAttributesMap(Map mapAttributes){
		// Merges into the existing attributes. Existing names are overwritten and other names are
		// kept.
		m_linkedhashmapAttributes.putAll(mapAttributes);
	}

	//Get all the Param values with this name for this entry
	protected Hashtable[] getParameterValues(String sParamName){
		Object oParamValues = m_linkedhashmapParams.get(sParamName);
		if(oParamValues!=null){
			// Returns the stored Hashtables themselves, not copies. Returns null, not an empty
			// array, when the name is absent.
			Vector vParamValue = (Vector)oParamValues; //always stored as a vector
			int nNumOfParamWithThisName = vParamValue.size();
			Hashtable[] ahashtableReturn = new Hashtable[nNumOfParamWithThisName];
			for(int i=0; i<nNumOfParamWithThisName; i++){
				ahashtableReturn[i]=(Hashtable)vParamValue.elementAt(i);
			}
			return ahashtableReturn;
		}else{
			return null;
		}
	}

	//Add a param value, creating the parameter if it does not exist
	protected boolean addParameterValue(String sParamName, Hashtable hashtableParamAttributes){
		return addThisParamAttributesToExistingAttributes(m_linkedhashmapParams, sParamName, hashtableParamAttributes);
	}

	//Update a param value
	protected boolean updateParameterValue(String sParamName, Hashtable hashtableAttributesSource, Hashtable hashtableAttributesTarget){
		return updateThisParamAttributesFromExistingAttributes(m_linkedhashmapParams, sParamName, hashtableAttributesSource, hashtableAttributesTarget);
	}

	//Remove a particular param value, the entire vector will be removed if all the attributes are removed
	protected boolean removeParameterValue(String sParamName, Hashtable hashtableParamAttributes){
		return removeThisParamAttributesFromExistingAttributes(m_linkedhashmapParams, sParamName, hashtableParamAttributes);
	}

	//Put the param name and attributes into the linkedhashmap passed in
	private boolean addThisParamAttributesToExistingAttributes(LinkedHashMap linkedhashmapParams, String sParamName, Hashtable hashtableParamAttributes){
		// A null name is rejected. Params read from a node whose name lookup yields null are
		// therefore dropped.
		if(sParamName!=null){
			Vector vAttributes = new Vector();
			Object oExistingAttributes = linkedhashmapParams.get(sParamName);
			if(oExistingAttributes!=null){
				// The existing Vector is appended in place. The same attributes added twice are
				// stored twice.
				vAttributes = (Vector)oExistingAttributes;
				vAttributes.add(hashtableParamAttributes);
			}else{
				vAttributes.add(hashtableParamAttributes);
			}
			linkedhashmapParams.put(sParamName,vAttributes);
			return true;
		}else
			return false;
	}

	//Update param name and attributes in the linkedhashmap passed in
	private boolean updateThisParamAttributesFromExistingAttributes(LinkedHashMap linkedhashmapParams, String sParamName, Hashtable hashtableAttributesSource, Hashtable hashtableAttributesTarget){
		if(sParamName!=null){
			Vector vAttributes = new Vector();
			Object oExistingAttributes = linkedhashmapParams.get(sParamName);
			if(oExistingAttributes!=null){
				vAttributes = (Vector)oExistingAttributes;
				// indexOf compares Hashtable contents, so only the first equal occurrence is
				// replaced. For example, [{a=1},{a=1}] becomes [{a=2},{a=1}].
				int nIndexThisAttrib = vAttributes.indexOf(hashtableAttributesSource);
				if(nIndexThisAttrib>-1){
					vAttributes.setElementAt(hashtableAttributesTarget, nIndexThisAttrib);
					linkedhashmapParams.put(sParamName,vAttributes);
					return true;
				}else
					return false;
			}else
				return false;
		}else
			return false;
	}

	//Remove param name and attributes from the linkedhashmap passed in
	private boolean removeThisParamAttributesFromExistingAttributes(LinkedHashMap linkedhashmapParams, String sParamName, Hashtable hashtableParamAttributes){
		if(sParamName!=null){
			Vector vAttributes = new Vector();
			Object oExistingAttributes = linkedhashmapParams.get(sParamName);
			if(oExistingAttributes!=null){
				vAttributes = (Vector)oExistingAttributes;
				// Removes only the first equal occurrence. The method returns true whenever the
				// name exists, even if no element matched.
				vAttributes.remove(hashtableParamAttributes);
				if(!vAttributes.isEmpty()){
					linkedhashmapParams.put(sParamName,vAttributes);
				}else{
					// An emptied name is removed so that getParameterValues returns null for it.
					linkedhashmapParams.remove(sParamName);
				}
				return true;
			}else
				return false;
		}else
			return false;
	}

	//Return a Hashtable of params attributes for a particular node
	private Hashtable getAttributesFromParamNode(Node nodeParamThis){
		Hashtable hashtableAttributesThisParamNode = new Hashtable();
		NamedNodeMap namednodemapAttributesThisParamNode = nodeParamThis.getAttributes();
		int nNumberOfAttributes = namednodemapAttributesThisParamNode.getLength();
		for(int i=0; i<nNumberOfAttributes; i++){
			String sAttribName = namednodemapAttributesThisParamNode.item(i).getNodeName();
			String sAttribValue = namednodemapAttributesThisParamNode.item(i).getNodeValue();
			// The param's own "name" attribute is included in the Hashtable as well.
			hashtableAttributesThisParamNode.put(sAttribName,sAttribValue);
		}
		return hashtableAttributesThisParamNode;
	}

	//Set the linkedhashmapParams var to the Params for this entry
	private void setLinkedHashMapParamsForThisNode(Node nodeThis){
		Vector vnodesParams = SimpleXMLParser.getAllNamedChildNodes(nodeThis,"param");
		for(int i=0; i<vnodesParams.size(); i++){
			Node nodeParamThis = (Node)vnodesParams.elementAt(i);
			String sParamName = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "name");
			Hashtable hashtableParamNodeAttributes = getAttributesFromParamNode(nodeParamThis);
			addThisParamAttributesToExistingAttributes(m_linkedhashmapParams, sParamName, hashtableParamNodeAttributes);
		}
	}

	private String m_sNIFRegistryObjectName = null;
	private final LinkedHashMap m_linkedhashmapAttributes = new LinkedHashMap();
	private final LinkedHashMap m_linkedhashmapParams = new LinkedHashMap();
}
