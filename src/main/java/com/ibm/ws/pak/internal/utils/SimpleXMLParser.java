package com.ibm.ws.pak.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides XML processing utilities that allow easier, and more robust handling of XML documents.
 */

public class SimpleXMLParser {
    /**
     * This is null only until a constructor sets it. The Document constructor keeps whatever
     * reference it is given, including null.
     */
    private Document m_document=null;
    private static final String S_PATH_SEPARATOR="/";
    private static final String S_EMPTY="";
    
    //additional constants for use with the TransformerFactory and Transformer
    private static final String S_UTF_8="UTF-8";
    private static final String S_YES="yes";
    private static final String S_NO="no";
    /**
     * Apache-derived transformers, including the JDK default, understand this output property.
     * Because it is namespace-qualified, setOutputProperty does not throw on transformers that do
     * not know it.
     */
    private static final String S_INDENT_AMOUNT="{http://xml.apache.org/xslt}indent-amount";
    private static final String S_N_INDENT_AMOUNT="4";
    //end additional constants for use with the TransformerFactory and Transformer
    
    /**
     * Constructor that creates a SimpleXMLParser on an existing document.  All document processing will be relative to this document, so node names should not include
     * the starting document element.
     * @param document The Document to be processed by the XML parser.
     */
    public SimpleXMLParser(Document document){
        m_document = document;
    }
    
    /**
     * Constructor that reads a file from disk and creates a SimpleXMLParser from its contents.  The file is parsed with Comments ignored.
     * @param fileXMLDocument The File to be read from disk and processed by the SimpleXMLParser.
     * @throws ParserConfigurationException Thrown if a DocumentBuilder can not be created which satisfies the configuration requested.
     * @throws SAXException Thrown if any parse errors occur when parsing the file.
     * @throws IOException Thrown if any I/O errors occur when reading the file.
     */
    public SimpleXMLParser(File fileXMLDocument) throws ParserConfigurationException, SAXException, IOException{
        //Parse the document with comments ignored unless otherwise specified by this constructor
        this(fileXMLDocument,true);
    }
    
    /**
     * Constructor that reads in file passed and creates a SimpleXMLParser from its contents.
     * @param fileXMLDocument The File to be read from disk and processed by the SimpleXMLParser.
     * @param bIgnoreComments Determines whether Comments in the document should be ignored or not.  If comments are NOT ignored (i.e. bIgnoreComments=false) then nodes
     * will be created for each Comment.  If Comments are ignored, no nodes will be created for the comments present in the XML Document.
     * @throws ParserConfigurationException Thrown if a DocumentBuilder can not be created which satisfies the configuration requested.
     * @throws SAXException Thrown if any parse errors occur when parsing the file.
     * @throws IOException Thrown if any I/O errors occur when reading the file.
     */
    public SimpleXMLParser(File fileXMLDocument, boolean bIgnoreComments) throws ParserConfigurationException, SAXException, IOException{
        //Create a Document Builder based onwhether we want Comments contained in the parsed document or not as specified by the bIgnoreComments parameter
        DocumentBuilder documentbuilder = getDocumentBuilder(bIgnoreComments);
        FileInputStream fileinputstream = new FileInputStream(fileXMLDocument);
        m_document = documentbuilder.parse(fileinputstream);
        fileinputstream.close();
    }
    
    /**
     * Constructor that uses an InputStream to read its contents and creates a SimpleXMLParser.  The InputStream is parsed with Comments ignored.
     * @param inputstream The InputStream that will be read and processed by the SimpleXMLParser.
     * @throws ParserConfigurationException Thrown if a DocumentBuilder can not be created which satisfies the configuration requested.
     * @throws SAXException Thrown if any parse errors occur when parsing the XML document in the InputStream.
     * @throws IOException Thrown if any I/O errors occur when reading the InputStream.
     */
    public SimpleXMLParser(InputStream inputstream) throws ParserConfigurationException, SAXException, IOException{
        //Parse the document with comments ignored unless otherwise specified by this constructor
        this(inputstream,true);
    }
    
    /**
     * Constructor that uses an InputStream to read its contents and creates a SimpleXMLParser.
     * @param inputstream The InputStream that will be read and processed by the SimpleXMLParser.
     * @param bIgnoreComments Determines whether Comments in the document should be ignored or not.  If comments are NOT ignored (i.e. bIgnoreComments=false) then nodes
     * will be created for each Comment.  If Comments are ignored, no nodes will be created for the comments present in the XML Document.
     * @throws ParserConfigurationException Thrown if a DocumentBuilder can not be created which satisfies the configuration requested.
     * @throws SAXException Thrown if any parse errors occur when parsing the XML document in the InputStream.
     * @throws IOException Thrown if any I/O errors occur when reading the InputStream.
     */
    public SimpleXMLParser(InputStream inputstream, boolean bIgnoreComments) throws ParserConfigurationException, SAXException, IOException{
        //Create a Document Builder based onwhether we want Comments contained in the parsed document or not as specified by the bIgnoreComments parameter
        DocumentBuilder documentbuilder = getDocumentBuilder(bIgnoreComments);
        // The stream is not closed here, so closing it stays with the caller. The File
        // constructor, by contrast, opens and closes its own stream.
        m_document = documentbuilder.parse(inputstream);
    }
    
    /**
     * Constructor that builds a SimpleXMLParser from an XML formatted String.  The String is parsed with ignored Comments.
     * @param sXMLDocument An XML formatted String that will be used as the XML Document to be parsed.
     * @throws ParserConfigurationException Thrown if a DocumentBuilder can not be created which satisfies the configuration requested.
     * @throws SAXException Thrown if any parse errors occur when parsing the XML String.
     * @throws IOException Thrown if any I/O errors occur when parsing the XML String.
     */
    public SimpleXMLParser(String sXMLDocument) throws ParserConfigurationException, SAXException, IOException{
        //Parse the document with comments ignored unless otherwise specified by this constructor
        this(sXMLDocument,true);
    }
    
    /**
     * Constructor that builds a SimpleXMLParser from an XML formatted String.
     * @param sXMLDocument An XML formatted String that will be used as the XML Document to be parsed.
     * @param bIgnoreComments Determines whether Comments in the document should be ignored or not.  If comments are NOT ignored (i.e. bIgnoreComments=false) then nodes
     * will be created for each Comment.  If Comments are ignored, no nodes will be created for the comments present in the XML Document.
     * @throws ParserConfigurationException Thrown if a DocumentBuilder can not be created which satisfies the configuration requested.
     * @throws SAXException Thrown if any parse errors occur when parsing the XML String.
     * @throws IOException Thrown if any I/O errors occur reading the XML String.
     */
    public SimpleXMLParser(String sXMLDocument, boolean bIgnoreComments) throws ParserConfigurationException, SAXException, IOException{
        //Create a Document Builder based onwhether we want Comments contained in the parsed document or not as specified by the bIgnoreComments parameter
        DocumentBuilder documentbuilder = getDocumentBuilder(bIgnoreComments);
        //Convert the string to an InputSource for parsing
        m_document = documentbuilder.parse(new InputSource(new StringReader(sXMLDocument)));
    }
    
    /**
     * Create a new empty document.
     * @return A Document with no contents.
     * @throws ParserConfigurationException Thrown if a DocumentBuilder can not be created which satisfies the configuration requested.
     */
    public static Document createNewDocument() throws ParserConfigurationException{
        //Create a Document Builder
        DocumentBuilder documentbuilderNew = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // The new document has no document element. The first addNestedElement call with it as
        // parent supplies one.
        return documentbuilderNew.newDocument();
    }
    
    /**
     * Adds an element and its attributes to the XML Document subtree with the specified parent Node.  If the parent does not have a last
     * child that is a Text node, then this element will be added at its end.  If the last child is of Text type, then the element will be
     * inserted before that Text node.  The method returns the created Element so that additional modification can be performed.
     * @param sElementName The name of the Node Element to be added.
     * @param sElementValue An optional value to associate with the Element.  If the value is null then it will not be
     * added for this element.
     * @param hashtableAttributes An optional Hash Table of attributes (name value pairs) to associate with the Element.  If this paramter is null,
     * no attributes will be added.  The toString value of each attribute name and value is used.
     * @param nodeParent The Node that the Element is to be added to as a child.
     * @return The added Element Node.
     */
    public static Element addNestedElement(String sElementName, String sElementValue, Hashtable hashtableAttributes, Node nodeParent){
        Document documentThis = null;
        
        // A Document's own owner document is null. When the parent is the Document, it must be
        // used directly to create the element, as when adding the root to a document from
        // createNewDocument.
        if(nodeParent.getNodeType()==Node.DOCUMENT_NODE){
            documentThis = (Document)nodeParent;
        }else{
            documentThis = nodeParent.getOwnerDocument();
        }
        
        //Create the Element that will be added to the nodeParent.
        Element elementThis = documentThis.createElement(sElementName);
        
        //Add a text node for the passed Element Value if it exists.
        if(sElementValue!=null){
            setNodeText(elementThis,sElementValue);
        }
        
        //Add all of the attributes that were passed for the Element by looping through the Hashtable.
        if(hashtableAttributes!=null){
            Enumeration enumerationAttributeNames = hashtableAttributes.keys();
            while(enumerationAttributeNames.hasMoreElements()){
                // Keys must be Strings, because each value is fetched with the key's string form
                // and a key of another type would find no value. Attributes are added in Hashtable
                // enumeration order, which is unspecified.
                String sAttributeName = enumerationAttributeNames.nextElement().toString();
                String sAttributeValue = hashtableAttributes.get(sAttributeName).toString();
                elementThis.setAttribute(sAttributeName,sAttributeValue);
            }
        }
        
        // The element should be inserted before the last child text node (for format)
        // only if there is a child text node.
        if(nodeParent.hasChildNodes()&&nodeParent.getLastChild().getNodeType()==Node.TEXT_NODE){
            //Insert the new Element before the last Text child of nodeParent by getting the last child of nodeParent and inserting the new element before it.
            nodeParent.insertBefore(elementThis,nodeParent.getLastChild());
        }else{
            //Add the Element Node as a child to nodeParent because a last child was either non-existent or was not of Text type.
            nodeParent.appendChild(elementThis);
        }
        return elementThis;
    }
    
    /**
     * Provides the Document currently set for the SimpleXMLParser.  The Document may be then further manipulated using W3C XML DOM methods.
     * @return Document to be used to access and manipulate Nodes in the parsed XML Document using the W3C DOM methods.
     */
    public Document getDocument(){
        // This is the same Document the parser searches, so DOM changes made through it are seen
        // by getNodes.
        return m_document;
    }
    
    /**
     * Provides the String value of a Node's text.  This is the concatenated value of the Node's Text and CDATA children, including the text
     * of Entity Reference children.  Text of nested Element children is not included.  For an Attribute Node without children, its value is returned.
     * @param nodeThis The Node who is to be provided.
     * @return The String value of a Node's text or an empty String, in the occassion that there is no text value.
     */
    public static String getNodeText(Node nodeThis){
        String
        sReturn=S_EMPTY;
        
        //Add up each of the values of the Node and its Text, Character Data and Entity Reference children.
        NodeList nodelistChildren = nodeThis.getChildNodes();
        
        // Depending on the DOM implementation, Attr nodes may or may not expose their value as
        // child Text nodes. When there are none, the node value is the whole value.
        if(nodelistChildren.getLength()==0&&nodeThis.getNodeType()==Node.ATTRIBUTE_NODE){
            return nodeThis.getNodeValue();
        }else{
            for(int i=0;i<nodelistChildren.getLength();i++){
                Node nodeChildThis = nodelistChildren.item(i);
                
                // Values are appended in document order, and comments, processing instructions and
                // nested element text are skipped. A Text "a" followed by a CDATA "b" gives "ab".
                if(nodeChildThis.getNodeType()==Node.TEXT_NODE||nodeChildThis.getNodeType()==Node.CDATA_SECTION_NODE){
                    sReturn=sReturn+nodeChildThis.getNodeValue();
                }
                
                // Recursing into an entity reference picks up its Text and CDATA replacement
                // content, and nested entity references are followed the same way.
                if(nodeChildThis.getNodeType()==Node.ENTITY_REFERENCE_NODE){
                    sReturn=sReturn+getNodeText(nodeChildThis);
                }
                
            }
        }
        return sReturn;
    }
    
    /**
     * Sets the value for the Node specified by the node parameter.  This is done by first removing all children from the node.  Then by adding a Text node
     * for the new value as the Node's only child.
     * @param nodeThis The Node who's value is to be set.
     * @param sText The String representing the Node's value to be set that will be added to this node as a child Text node.
     */
    public static void setNodeText(Node nodeThis, String sText){
        //Remove each of the children, last first, as the node list is live
        NodeList nodelistChildren = nodeThis.getChildNodes();
        
        // Removing in ascending order would shift later children down and skip them. With three
        // children, removing index 0 and then index 1 leaves the original middle child behind.
        for(int i=nodelistChildren.getLength()-1;i>=0;i--){
            Node nodeChildThis = nodelistChildren.item(i);
            nodeThis.removeChild(nodeChildThis);
        }
        //Create a Text node for the new value using the createTextNode method of the Document
        Node node=nodeThis.getOwnerDocument().createTextNode(sText);
        //Add the Text node as the only Child for the specified Node
        nodeThis.appendChild(node);
    }
    
    /**
     * Provides the value of a named attribute for a specified Node.
     * @param nodeThis The Node who's named attribute is to be returned.
     * @param sAttributeName The String name representing the attribute serving as the
     * source for the attribute value.
     * @return The String representing the value of the attribute, if it exists for the Node.  If it does not exist, null will be returned.
     */
    public static String getNodeAttributeValue(Node nodeThis, String sAttributeName){
        //Get the Named Node Map collection representing attributes for this Node
        NamedNodeMap namednodemapAttributes = nodeThis.getAttributes();
        //Get the Node representing the attribute
        Node nodeAttribute = namednodemapAttributes.getNamedItem(sAttributeName);
        //Extract the attribute value from the Node if the attribute was present
        if(nodeAttribute!=null){
            return getNodeText(nodeAttribute);
        }
        
        // An absent attribute gives null, while a present attribute with an empty value gives "",
        // so callers can tell the two apart.
        return null;
    }
    
    /**
     * Gets the name value map of all the attributes in the subject node.
     * 
     * @param nodeThis	the subject node.
     * 
     * @return	the attribute map, or a null reference if the node has no attribute map.
     */
    public static Hashtable getAttriNameAndValueMap(Node nodeThis) {
    	NamedNodeMap map = nodeThis.getAttributes();
    	
    	// getAttributes is null for every node type other than Element, such as Text or Document
    	// nodes.
    	if (map == null) {
    		return null;
    	}
    	
    	Hashtable htReturn = new Hashtable();
    	int nLength = map.getLength();
    	
    	for (int i = 0; i < nLength; i++) {
    		// Attribute names in a NamedNodeMap are unique, so no entry overwrites another.
    		htReturn.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
    	}
    	
    	return htReturn;
    }
    
    /**
     * Sets the value for a named attribute of the Node.  If the attribute does not already exist it will be created.  Nodes that are not
     * Elements are left unchanged.
     * @param nodeThis The Node who's named attribute is to be set.
     * @param sAttributeName The String name of the attribute to be associated with the provided attribute value.
     * @param sAttributeValue The String value of the attribute.
     */
    public static void setNodeAttributeValue(Node nodeThis, String sAttributeName, String sAttributeValue){
        // Non-Element nodes are ignored without any error, so the attribute is silently not set
        // for them.
        if(nodeThis.getNodeType()!=Node.ELEMENT_NODE){
            return;
        }
        Element elementThis = (Element)nodeThis;
        //Set the Attribute value by passing in the attribute name and the attribute value.  If the attribute does not exist, it will be added.
        elementThis.setAttribute(sAttributeName,sAttributeValue);
    }
    
    /**
     * Provides The Vector of Nodes corresponding to the relative (under and below the provided parent Node) path defined by the nodeRelativePath parameter.
     * @param nodeParent Parent node who's children are under and below are to be searched for matching nodes to return in the vector.  The node given as a parent itself will
     * not be checked for a match.
     * @param sNodeRelativePath The String representing a path of nodes (single name to several names separated by the path separator) that will be used to find node elements that
     * can be directly accessed under the provided parent Node.
     * @return The Vector of all nodes found.  The Vector is empty if no Nodes were found.
     */
    public static Vector getRelativeNodes(Node nodeParent, String sNodeRelativePath){
        //Store the parsed String tokens of the nodeRelativePath in a Vector
        Vector vsParentNodeNames = new Vector();
        // StringTokenizer drops empty segments, so "a//b" and "/a/b/" both mean "a/b". A path with
        // no segments, such as "" or "/", skips the loop, and the result holds nodeParent itself
        // rather than being empty.
        StringTokenizer st=new StringTokenizer(sNodeRelativePath,S_PATH_SEPARATOR);//Tokenize the path String by S_PATH_SEPARATOR and store the tokens in a string array.
        
        while(st.hasMoreTokens()){
            vsParentNodeNames.add(st.nextToken());
        }
        
        //Create a Vector that will hold all of the children during the search (this enables more than one child node to be searched for when multiple children have
        //the same name).  Initialize the Vector with the one child passed in nodeParent.
        Vector vnodesCurrentChildren = new Vector(Arrays.asList(new Node[]{nodeParent}));
        //Perform the search for each level of parent node in the parentNodes string array, down to and including the child node level.
        for(int i=0;i<vsParentNodeNames.size();i++){
            //Get current child based on the index
            String sChildNodeThis = vsParentNodeNames.elementAt(i).toString();
            //Get all nodes with the name specified as a child of the currentChild Node.  Once this has been performed for each level, this vector will represent the
            //end result containing the nodes matching the defined search path.
            vnodesCurrentChildren = getAllNamedChildNodes(vnodesCurrentChildren,sChildNodeThis);
        }
        return vnodesCurrentChildren;
    }
    
    /**
     * Provides The Vector of Nodes corresponding to the path defined by the nodePath parameter.
     * @param sNodePath The String representing a path of nodes (single name to several names separated by the path separator) that will be used to find node elements that
     * can be directly accessed.
     * @return The Vector of all nodes found.  The Vector is empty if no Nodes were found.
     */
    public Vector getNodes(String sNodePath){
        // The search starts at the Document node, so the first path segment must name the document
        // element itself. For <root><a/></root>, "root/a" finds a, while "a" finds nothing.
        return getRelativeNodes(m_document,sNodePath);
    }
    
    /**
     * Returns all child elements as a Vector (in the order in which they are found as they appear in the XML document) where the parent is the
     * Node that is passed to this method.
     * @param nodeParent The Node who's children are to be searched through to find all element nodes.
     * @return A the Vector representing all child Element nodes of nodeParent in the order they are found as they appear in the XML document.
     * If no child Element nodes exist an empty Vector will be returned.
     */
    public static Vector getChildElements(Node nodeParent){
        //Get all children of the passed Node.
        NodeList nodelistChildren = nodeParent.getChildNodes();
        //Create the Vector that will be used to hold all of the children nodes of Element type that were found.
        Vector velementsChildren = new Vector();
        
        //Element children of this node are found by looping through the List of child nodes and keeping those of type Node.ELEMENT_NODE.
        for(int i=0;i<nodelistChildren.getLength();i++){
            Node nodeThis = nodelistChildren.item(i);
            if(nodeThis.getNodeType()==Node.ELEMENT_NODE){
                velementsChildren.add(nodeThis);
            }
        }
        return velementsChildren;
    }
    
    /**
     * Returns the Vector of all Nodes present as children of the passed Node nodeParent that have the same name as this parameter, sChildNodeName.  If this child cannot
     * be found an empty Vector will be returned.
     * @param nodeParent Parent node who's children are under and below are to be searched for matching nodes to return in the vector.  The node given as a parent itself will
     * not be checked for a match.
     * @param sChildNodeName The String name of the child Node to be searched for.
     * @return A Vector containing the found children.  The returned Vector will be empty if the child node was not found.
     */
    public static Vector getAllNamedChildNodes(Node nodeParent, String sChildNodeName){
        // Attribute, text and other node types end the search with no matches, so a path cannot
        // step past them.
        if(nodeParent.getNodeType()!=Node.ELEMENT_NODE&&nodeParent.getNodeType()!=Node.DOCUMENT_NODE){//Do not select any nodes because nodeParent is not an Element nor is it the Document (ROOT).
            return new Vector();
        }
        
        //Get node list containing all of the node children with the specified nodename under the node.
        NodeList nodelistChildren = null;
        
        if(nodeParent.getNodeType()==Node.ELEMENT_NODE){
            //Cast the Node to Element so that the method getElementsByTagName may be called.
            Element elementParent = (Element)nodeParent;
            // getElementsByTagName searches every descendant, not just children, so each step
            // scans the whole subtree and the parent test below trims the result to direct
            // children. The DOM name "*" matches any tag, so a "*" path segment selects all child
            // elements.
            nodelistChildren = elementParent.getElementsByTagName(sChildNodeName);
        }else{
            //Cast the Node to Document so that the method getElementsByTagName may be called.
            Document documentParent = (Document)nodeParent;
            nodelistChildren = documentParent.getElementsByTagName(sChildNodeName);
        }
        
        //Put the found nodes in a Vector for return
        Vector vnodesReturn = new Vector();
        
        //Add all nodes that were found. A parent and child relationship must exist.
        for(int i=0;i<nodelistChildren.getLength();i++){
            Node nodeChildThis = nodelistChildren.item(i);
            // The identity comparison keeps only direct children. A same-named grandchild is
            // reached only through its own parent in a later path step.
            if(nodeChildThis.getParentNode()==nodeParent){
                vnodesReturn.add(nodeChildThis);
            }
        }
        return vnodesReturn;
    }
    
    /**
     * Returns the Vector of all Nodes present as children of the passed Node nodeParent that have the same name as the parameters contained in the
     * String array asChildNodeNames.
     * @param nodeParent Parent node who's children are under and below are to be searched for matching nodes to return in the vector.  The node given as a parent itself will
     * not be checked for a match.
     * @param asChildNodeNames The String name array of the child Node to be searched for.
     * @return The Vector representing all node children found matching the names given.  If not children are found, the returned Vector will be empty.
     */
    public static Vector getAllNamedChildNodes(Node nodeParent, String[] asChildNodeNames){
        //Put the found nodes in a Vector for return
        Vector vnodesReturn = new Vector();
        
        //For each method get the children and add them to the vector to be returned
        for(int i=0;asChildNodeNames!=null&&i<asChildNodeNames.length;i++){
            // Results are grouped by name in array order, not in document order: names {"b","a"}
            // on <p><a/><b/></p> give [b, a]. A name listed twice yields its nodes twice.
            vnodesReturn.addAll(getAllNamedChildNodes(nodeParent,asChildNodeNames[i]));
        }
        return vnodesReturn;
    }
    
    /**
     * Deletes the children specified by the nodes parameter from the nodeParent.
     * @param nodeParent Node (parent) containing the children that will be removed.
     * @param vnodes A Vector representing the Nodes (children) that will be deleted from the parent (nodeParent).
     */
    public static void deleteChildNodes(Node nodeParent, Vector vnodes){
        //Loop through the nodes in the parameter and remove them from the parent.
        for(int i=0; i<vnodes.size(); i++){
            // Each node must be a child of nodeParent, otherwise removeChild throws a
            // DOMException. Nodes removed before that point stay removed.
            nodeParent.removeChild((Node)vnodes.elementAt(i));
        }
    }
    
    
    /**
     * Provides an XML String representation of the node based on the output format properties provided using the method's input parameters.
     * @param fAddXMLHeader boolean indicating whether the document declaration, "<?xml version="1.0"?>", should be
     * added at the beginning of the XML String that is returned or not.
     * @param node The Node who's XML representation as a String is to be returned.  This Node and all its children Nodes are to be included in the XML
     * String returned.
     * @throws TransformerConfigurationException Thrown when the Transformer cannot be created.
     * @throws TransformerException Thrown when an error occurs during the transformation.
     * @throws UnsupportedEncodingException Thrown when the encoding specified is not supported by the JVM.                                                                                      
     * @return The String representation of the subject Node and all its children Nodes in XML format based on the output properties defined by the parameters given.
     */
    public static String getNodeAsXML(Node node, boolean fAddXMLHeader) throws TransformerConfigurationException, TransformerException, UnsupportedEncodingException{
        // A new factory and transformer are made on every call, so concurrent calls share no
        // Transformer state.
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        ByteArrayOutputStream bytearrayoutputstreamResult = new ByteArrayOutputStream();
        DOMSource domsource = new DOMSource(node);
        StreamResult streamresult = new StreamResult(bytearrayoutputstreamResult);
        transformer.setOutputProperty(OutputKeys.INDENT,S_YES);
        // The declared encoding must match the charset used to decode the bytes at the end.
        // Changing one without the other garbles non-ASCII text.
        transformer.setOutputProperty(OutputKeys.ENCODING,S_UTF_8);
        transformer.setOutputProperty(S_INDENT_AMOUNT,S_N_INDENT_AMOUNT);
        // The declaration setting is made explicitly both ways, so the output does not depend on a
        // transformer's default. When emitted, the declaration names UTF-8.
        if(!fAddXMLHeader){
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,S_YES);
        }else{
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,S_NO);
        }
        //Transform the Node to XML.
        transformer.transform(domsource,streamresult);
        //Return the converted stream of bytes
        return bytearrayoutputstreamResult.toString(S_UTF_8);
    }
    
    
    /**
     * Gathers all children Nodes contained in a Vector of the Node parameters using the specified node name (sChildNode).
     * @param vnodesParent The Vector of Node parents whose children are to be searched and added.
     * @param sChildNodeName The name of the child node to be searched for.
     * @return The Vector representing all children (the actual nodes) found that match the name.
     */
    private static Vector getAllNamedChildNodes(Vector vnodesParent, String sChildNodeName){
        //Put the found nodes in a Vector for return
        Vector vnodesReturn = new Vector();
        
        //For each method get the children and add them to the vector to be returned
        for(int i=0;i<vnodesParent.size();i++){
            // Matches are concatenated parent by parent, so they keep document order only within
            // each parent's group.
            Node nodeParentThis = (Node)vnodesParent.elementAt(i);
            vnodesReturn.addAll(getAllNamedChildNodes(nodeParentThis,sChildNodeName));
        }
        return vnodesReturn;
    }
    
    /**
     * Provides a pre-configured DocumentBuilder to be used to parse a XML document.
     * The DocumentBuilder object may then further be used as required to process the XML document.
     * @param bIgnoreComments Determines whether Comments in the document should be ignored or not.  If Comments are NOT ignored (i.e. bIgnoreComments=false) then nodes
     * will be created for each Comment.  If Comments are ignored, no nodes will be created for the comments present in the XML Document.
     * @return A preconfigured DocumentBuilder that may be used to parse a XML document.  An XML document may then be parsed by the DocumentBuilder to create a Document representation of it
     * in a DOM
     * @throws FactoryConfigurationError Thrown by the newInstance() call on the DocumentBuilderFactory to create the DocumentBuilder if the implementation is not availabe or cannot be instantiated.
     * @throws ParserConfigurationException Thrown by the newDocumentBuilder() call on the DocumentBuilderFactory if a DocumentBuilder cannot be created which satisfies the configuration requested.
     */
    private DocumentBuilder getDocumentBuilder(boolean bIgnoreComments) throws FactoryConfigurationError, ParserConfigurationException{
        DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory.newInstance();
        
        //Do not resolve external entities or load external DTDs
        documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Each setFeature call throws ParserConfigurationException if the factory cannot support
        // the feature, so an unsupported name makes every parsing constructor fail rather than
        // being ignored.
        documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This is an Apache Xerces feature name, honoured by Xerces-based factories, including the
        // one bundled with the JDK.
        documentbuilderfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Coalescing turns CDATA sections into text and merges them with neighbouring text. In
        // parsed documents getNodeText therefore normally sees a single Text child, and its CDATA
        // branch matters for documents built through the DOM.
        documentbuilderfactory.setCoalescing(true);
        // Only internal entities can be expanded, since external ones are switched off above.
        // Expanded references leave no EntityReference nodes, so getNodeText's recursion applies
        // to documents built by other means.
        documentbuilderfactory.setExpandEntityReferences(true);
        //Set whether comments should be ignored or not depending on the value of the parameter.
        documentbuilderfactory.setIgnoringComments(bIgnoreComments);
        // Under JAXP this setting takes effect only when the parser validates against a DTD, and
        // validation is never enabled here. Indentation whitespace between elements is therefore
        // kept as Text nodes. addNestedElement depends on such a trailing Text node to place new
        // elements before the parent's closing indentation.
        documentbuilderfactory.setIgnoringElementContentWhitespace(true);
        
        DocumentBuilder documentbuilder = documentbuilderfactory.newDocumentBuilder();
        
        return documentbuilder;
    }
    
};
