/*
 * Holds one maintenance history entry: a package name, an integer order and an ordered list of
 * name/value params in which a name may repeat. An entry is built either from a DOM "maintenance"
 * node, taking its name and order attributes and its "param" children, or from a name and order,
 * and addToThisDocument writes it back in that same shape. Param order matters: lookups return the
 * first pair with a name, and pairs are written out in list order.
 */
package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.utils.NameValuePair;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NIFPackageEntry  {

    /**
     * Empty until a constructor sets it; the node constructor takes it from the "name" attribute.
     */
    private String m_sNIFPackageName = S_EMPTY;

    /**
     * Stays -1 only if no constructor sets it.
     */
    private int m_nOrder = -1;

    /**
     * May hold several pairs with the same name, for multi-valued params, so it is a list rather
     * than a map.
     */
    private Vector m_vnamevaluepairParams = new Vector();

    private static final String S_EMPTY = "";

    private final static String className = "NIFPackageEntry";

    /**
     * Constructor using a DOM Node
     * 
     * @param nodeNIFPackageEntry
     */
    public NIFPackageEntry(Node nodeNIFPackageEntry) {

        Logr.methodEntry(className, "nodeNIFPackageEntry");

        m_sNIFPackageName = SimpleXMLParser.getNodeAttributeValue(nodeNIFPackageEntry, "name");

        String sOrder = SimpleXMLParser.getNodeAttributeValue(nodeNIFPackageEntry, "order");

        // If the order attribute is not a decimal integer, parseInt throws NumberFormatException
        // and the entry is never built.
        m_nOrder = Integer.parseInt(sOrder);

        setDefinedParamsForThisNode(nodeNIFPackageEntry);

        Logr.methodExit(className, "nodeNIFPackageEntry");

    }

    /**
     * Constructor using a package name and order number
     * 
     * @param sNIFPackageName
     * @param nOrder
     */
    public NIFPackageEntry(String sNIFPackageName, int nOrder) {

        m_sNIFPackageName = sNIFPackageName;
        m_nOrder = nOrder;
    }

    public void addToThisDocument(Element elementParent) {

        Logr.methodEntry(className, "addToThisDocument");

        Hashtable hashtableAttributes = new Hashtable();

        hashtableAttributes.put("name", m_sNIFPackageName);
        hashtableAttributes.put("order", Integer.toString(m_nOrder));

        // Each param becomes a "param" child with name and value attributes, the shape
        // setDefinedParamsForThisNode reads back.
        Element elementThis = SimpleXMLParser.addNestedElement("maintenance", null,
            hashtableAttributes, elementParent);

        for (int i = 0; i < m_vnamevaluepairParams.size(); i++) {

            NameValuePair pairThis = (NameValuePair) m_vnamevaluepairParams.elementAt(i);

            addNestedElement(elementThis, pairThis.getName(), pairThis.getValue());
        }

        Logr.methodExit(className, "addToThisDocument");
    }

    /**
     * For a repeated name only the first pair's value is returned; returns null when no pair has
     * that name.
     */
    public String getParamValue(String sName) {

        for (int i = 0; i < m_vnamevaluepairParams.size(); i++) {

            NameValuePair pairThis = (NameValuePair) m_vnamevaluepairParams.elementAt(i);

            if (pairThis.getName().equals(sName)) return pairThis.getValue();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public void addParam(String sName, String sValue) {

        NameValuePair pair = new NameValuePair(sName, sValue);

        // Relies on NameValuePair's equals, so a pair equal to one already held is not added
        // again.
        if (m_vnamevaluepairParams.contains(pair))
        {
            return;
        }
        // A new pair goes in front of the first pair with the same name, or at the very front if
        // the name is new. Example: [a=1, b=2] plus b=3 gives [a=1, b=3, b=2], and then c=4 gives
        // [c=4, a=1, b=3, b=2].
        int nIndex=0;
        for (int i = 0; i < m_vnamevaluepairParams.size(); i++) {

            NameValuePair pairThis = (NameValuePair) m_vnamevaluepairParams.elementAt(i);

            if (pairThis.getName().equals(sName))
            {
                nIndex = i;
                break;
            }
        }
        m_vnamevaluepairParams.add(nIndex, pair);
    }
    
    /**
     * Changes only the value of the first pair with this name, in place, and leaves any later
     * pairs with that name as they are; a new name is appended at the end, not the front.
     */
    public void addParamOrReplaceParamValue(String sName, String sValue) {

        NameValuePair pair = new NameValuePair(sName, sValue);
        int nIndex=-1;
        for (int i = 0; i < m_vnamevaluepairParams.size(); i++) {

            NameValuePair pairThis = (NameValuePair) m_vnamevaluepairParams.elementAt(i);

            if (pairThis.getName().equals(sName))
            {
                nIndex = i;
                pairThis.setValue(sValue);
                return;
            }
        }
        if (nIndex==-1)
        {        
            m_vnamevaluepairParams.add(pair);
        }
    }    

    /** Search through the parameters of this entry and if a parameter
     * with the name equal to the input string exists, then update its
     * parameter value with the new input string.  If the parameter 
     * does not exist, then add its name and argument.  Note that this 
     * method should not be used with parameters that have a value of 
     * multiple strings.
     * 
     * @param sName
     * @param sValue
     */
    @SuppressWarnings("unchecked")
    public void updateOrAddParam( String sName, String sValue ) {
        
        int nIndex = -1;
        
        for ( int nI = 0; nI < m_vnamevaluepairParams.size(); nI++ ) {
            
            NameValuePair pairThis = (NameValuePair)m_vnamevaluepairParams.elementAt(nI);
            
            if ( pairThis.getName().equals(sName) ) {
                nIndex = nI;
                break;
            }
        }
        
        NameValuePair pair = new NameValuePair( sName, sValue );
        
        /* If the index has not changed, then this parameter has not yet been defined for this
         * entry.  Hence, insert the parameter into the vector at the start of parameters.*/
        if ( nIndex == -1 ) {
            
            m_vnamevaluepairParams.add(0,pair);
            
        } else {
            
            // Swaps in a new pair object at the first match, so any later pairs with the same name
            // stay in the list.
            m_vnamevaluepairParams.set(nIndex, pair);
        }
    }
    
    public int getOrder() {
        return m_nOrder;
    }

    public void setOrder(int nOrder) {
        m_nOrder = nOrder;
    }

    public String getNIFPackageName() {
        return m_sNIFPackageName;
    }

    public void setNIFPackageName(String sMaintenanceName) {
        m_sNIFPackageName = sMaintenanceName;
    }

    /**
     * Returns the list itself, so a caller's changes to it change this entry.
     */
    public Vector getParams() {
        return m_vnamevaluepairParams;
    }

    public void setParams(Vector vNameValuePairs) {
        m_vnamevaluepairParams = vNameValuePairs;
    }

    /**
     * Works like addParamOrReplaceParamValue: the first matching pair is updated in place;
     * otherwise the pair is appended.
     */
    public void setParam(String sParam, String sValue) {

        // Creates an empty list if setParams left it null.
        if (m_vnamevaluepairParams == null) m_vnamevaluepairParams = new Vector();

        for (int i = 0; i < m_vnamevaluepairParams.size(); i++) {

            NameValuePair nvpThis = (NameValuePair) (m_vnamevaluepairParams.elementAt(i));

            if (nvpThis.getName().equals(sParam)) {

                nvpThis.setValue(sValue);
                return;
            }

        }

        NameValuePair nvpNew = new NameValuePair(sParam, sValue);
        m_vnamevaluepairParams.add(nvpNew);
    }

    ///////////////////////////// private methods

    private void setDefinedParamsForThisNode(Node nodeThis) {

        // Pairs are added in document order with no duplicate check, unlike addParam, so the list
        // keeps what the file holds.
        Vector vnodesParams = SimpleXMLParser.getAllNamedChildNodes(nodeThis, "param");

        for (int i = 0; i < vnodesParams.size(); i++) {

            Node nodeParamThis = (Node) (vnodesParams.elementAt(i));

            String sParamName = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "name");
            String sParamValue = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "value");

            m_vnamevaluepairParams.add(new NameValuePair(sParamName, sParamValue));
        }

    }//end setDefinedParamsForThisNode()

    private void addNestedElement(Element elementThis, String sAttriName, String sAttriValue) {

        Hashtable hashtableParamThis = new Hashtable();

        hashtableParamThis.put("name", sAttriName);
        hashtableParamThis.put("value", sAttriValue);

        SimpleXMLParser.addNestedElement("param", null, hashtableParamThis, elementThis);
    }//end addNestedElement()

}
