package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * PAK entry in the installation information file registry.
 */
public class NIFRegistryPAKEntry extends NIFRegistryObjectEntry
{
    /**
     * Empty contructor. Any non-null attribute of this object is examined in
     * a compare.
     * 
     * @throws URISyntaxException
     */
    public NIFRegistryPAKEntry() throws URISyntaxException
    {
        // All fields null, so no attributes are written and every compare skips each field; the
        // casts select the URI overload.
        this((String) null, (URI) null, (String) null, (URI) null);
    }

    /**
     * Copy contructor.
     * 
     * @param nifrpe - PAK entry to make copy from.
     */
    public NIFRegistryPAKEntry(NIFRegistryPAKEntry nifrpe) throws URISyntaxException
    {

        // Only the four fields pass through the setters here, so both locations are normalized
        // again in the copy.
        this(nifrpe.getNIFPackageName(), nifrpe.getBackupPakLocationURI(), nifrpe.getOffering(), nifrpe.getOfferingLocationURI());
    }

    /**
     * Constructor that uses components to create a PAK entry. The offering
     * location is normalized into a URI.
     * 
     * @param sNIFPackageName - NIF package name associated with this PAK entry.
     * @param uriBackupPakLocationURI - Location of backup PAK associated with
     *            this PAK entry.
     * @param sOffering - Offering associated with this PAK entry.
     * @param sOfferingLocation - Install location root associated with this PAK
     *            entry.
     */
    public NIFRegistryPAKEntry(String sNIFPackageName, URI uriBackupPakLocationURI, String sOffering, String sOfferingLocation) throws URISyntaxException
    {
        // Only the install location arrives as a string and is turned into a URI here; the backup
        // location is already a URI.
        this(sNIFPackageName, uriBackupPakLocationURI, sOffering, NIFRegistryHelper.normalizeLocation(sOfferingLocation));
    }

    /**
     * Constructor that uses components to create a PAK entry.
     * 
     * @param sNIFPackageName - NIF package name associated with this PAK entry.
     * @param uriBackupPakLocationURI - Location of backup PAK associated with
     *            this PAK entry.
     * @param sOffering - Offering associated with this PAK entry.
     * @param uriOfferingLocationURI - Install location root associated with this
     *            PAK entry.
     */
    public NIFRegistryPAKEntry(String sNIFPackageName, URI uriBackupPakLocationURI, String sOffering, URI uriOfferingLocationURI) throws URISyntaxException
    {
        // Null arguments leave their field null and write no attribute, which is how a partial
        // entry serves as a compare pattern.
        setNIFRegistryObjectName("pak");
        setNIFPackageName(sNIFPackageName);
        setBackupPakLocationURI(uriBackupPakLocationURI);
        setOfferingLocationURI(uriOfferingLocationURI);
        setOffering(sOffering);
    }

    /**
     * Constructor that builds a NIFRegistryPAKEntry object out of the provided
     * dom element.
     * 
     * @param nodePAKEntry - Top level node, that represents this pak to create
     *            this instance of NIFRegistryPAKEntry out of.
     */
    public NIFRegistryPAKEntry(Node nodePAKEntry) throws URISyntaxException
    {
        // The superclass reads the node; fields are then taken straight from the attribute map, so
        // locations from the file are not normalized.
        super(nodePAKEntry);
        updateMemberVariablesFromRawData();
    }

    /**
     * Methods returns the NIF package name associated with this entry.
     * 
     * @return String Containing the NIF package name associated with this entry.
     */
    public String getNIFPackageName()
    {
        return m_sNIFPackageName;
    }

    /**
     * Method sets the NIF package name associated with this entry.
     */
    public void setNIFPackageName(String sNIFPackageName)
    {
        m_sNIFPackageName = sNIFPackageName;
        // A null name leaves any earlier name attribute in place.
        if (m_sNIFPackageName != null)
            setAttribute("name", m_sNIFPackageName);
    }

    /**
     * Methods returns the backup PAK location path associated with this entry.
     * 
     * @return String Containing the backup PAK location path associated with
     *         this entry.
     */
    public String getBackupPakLocationPath()
    {
        return URIUtils.convertURIPathToPlatformFilePath(m_uriBackupPakLocationURI);
    }

    /**
     * Methods returns the backup PAK location URI associated with this entry.
     * 
     * @return URI Containing the backup PAK location URI associated with this
     *         entry.
     */
    URI getBackupPakLocationURI()
    {
        return m_uriBackupPakLocationURI;
    }

    /**
     * Method sets the backup PAK location associated with this entry.
     */
    public void setBackupPakLocationURI(URI uriBackupPakLocationURI) throws URISyntaxException
    {
        // The field and the paklocationuri attribute both hold the normalized form.
        m_uriBackupPakLocationURI = NIFRegistryHelper.normalizeLocationURI(uriBackupPakLocationURI);
        if (m_uriBackupPakLocationURI != null)
            setAttribute("paklocationuri", m_uriBackupPakLocationURI.toString());
    }

    /**
     * Methods returns the offering location path associated with this entry.
     * 
     * @return String Containing the offering location path associated with this
     *         entry.
     */
    public String getOfferingLocationPath()
    {
        return URIUtils.convertURIPathToPlatformFilePath(m_uriOfferingLocationURI);
    }

    /**
     * Methods returns the offering location URI associated with this entry.
     * 
     * @return URI Containing the offering location URI associated with this
     *         entry.
     */
    URI getOfferingLocationURI()
    {
        return m_uriOfferingLocationURI;
    }

    /**
     * Sets the offering location for this backup PAK entry.
     */
    public void setOfferingLocationURI(URI uriOfferingLocation) throws URISyntaxException
    {
        m_uriOfferingLocationURI = NIFRegistryHelper.normalizeLocationURI(uriOfferingLocation);
        if (m_uriOfferingLocationURI != null)
            setAttribute("installrooturi", m_uriOfferingLocationURI.toString());
    }

    /**
     * Methods returns the offering associated with this entry.
     * 
     * @return String Containing the offering associated with this entry.
     */
    public String getOffering()
    {
        return m_sOffering;
    }

    /**
     * Sets the offering for this backup PAK entry.
     */
    public void setOffering(String sOffering)
    {
        m_sOffering = sOffering;
        if (m_sOffering != null)
            setAttribute("productid", m_sOffering);
    }

    /**
     * Checks if this PAK entry has all the additional attributes as were specified
     * in the nifrpeThis input. If String attribute of the input is set to null, it
     * is ignored. Only String attributes that have non-null values are evaluated.
     * 
     * @param nifrpeThis containing a NIFRegistryPAKEntry instance used for the
     *            compare.
     * @return True if this PAK entry has all the additional attributes as those
     *         specified in the nifrpeThis PAK entry.
     */
    public boolean doesThisPAKEntryHasTheseAttributes(NIFRegistryPAKEntry nifrpeThis)
    {
        // Flags start true so any field null on either side is skipped; only fields present on
        // both entries must agree.
        setCompareFlags(true);
        return comparePAKEntry(nifrpeThis);
    }

    /**
     * Checks to see the supplied node represents this NIFRegistryEntry object and
     * returns true if it does.
     * 
     * @param nodeEntry containing a node that represents a NIFRegistryEntry.
     * @return True if the supplied node representing a NIFRegistryEntry object
     *         represents the current object. Will return true iff the supplied
     *         node represents an identical NIFRegistryEntry.
     */
    public boolean doesThisNodeRepresentThisRegistryEntry(Node nodeEntry)
    {
        try
        {
            /* Create NIFRegistryPAKEntry out of node data and return compare */
            String sPAKName = SimpleXMLParser.getNodeAttributeValue(nodeEntry, "name");
            // Both paklocationuri and installrooturi must be valid URIs; a null or malformed value
            // makes new URI throw and the method return false.
            String sPAKLocationURI = SimpleXMLParser.getNodeAttributeValue(nodeEntry, "paklocationuri");
            URI uriPAKLocationURI = new URI(sPAKLocationURI);
            String sOffering = SimpleXMLParser.getNodeAttributeValue(nodeEntry, "productid");
            String sOfferingLocationURI = SimpleXMLParser.getNodeAttributeValue(nodeEntry, "installrooturi");
            URI uriOfferingLocationURI = new URI(sOfferingLocationURI);
            // The node entry is the receiver of equals, so all four of its fields and this entry's
            // must be non-null and match.
            NIFRegistryPAKEntry nifrpeThisNode = new NIFRegistryPAKEntry(sPAKName, uriPAKLocationURI, sOffering, uriOfferingLocationURI);
            return nifrpeThisNode.equals(this);
        }
        catch (Exception e)
        {
            Logr.warn(className, "doesThisNodeRepresentThisRegistryEntry", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Checks to see if this PAK entry is associated with the given offering or
     * not.
     * 
     * @param nifroeThis containing a NIFRegistryOfferingEntry instance used for
     *            the check.
     * @return True if this PAK entry is associated with the offering specified in
     *         the nifroeThis offering entry.
     */
    public boolean isThisPAKEntryAssociatedWithThisOffering(NIFRegistryOfferingEntry nifroeThis) throws URISyntaxException
    {
        // A null offering entry counts as not associated rather than matching everything.
        if (nifroeThis == null)
            return false;

        /* Create NIFRegistryPAKEntry for comparision and return the compare result */
        NIFRegistryPAKEntry nifrpeTemp = new NIFRegistryPAKEntry(null, null, nifroeThis.getOffering(), nifroeThis.getOfferingLocationURI());
        // The pattern entry above leaves name and backup location null, so only offering and
        // install location are compared, and each of those is skipped too if null on either side;
        // an offering entry with neither set matches every PAK entry.
        return doesThisPAKEntryHasTheseAttributes(nifrpeTemp);
    }

    /**
     * Checks two PAK entries for equality.
     * 
     * @param nifrpePAK containing a NIFRegistryPAKEntry instance used for the
     *            compare.
     * @return Returns true only if these two PAK entries have the same PAK names,
     *         same location specifiers and associated with the same offering.
     *         Returns false otherwise.
     */
    public boolean equals(Object nifrpePAK)
    {
        NIFRegistryPAKEntry nifrpePAKThis = (NIFRegistryPAKEntry) nifrpePAK;

        /* Compare PAK name, locations and associated offering */
        setCompareFlags(false);

        // With flags false, each of name, backup location, install location and offering must be
        // non-null on both entries and match.
        return comparePAKEntry(nifrpePAKThis);
    }

    /**
     * Gets a hash code value for this PAK entry object built from the NIF
     * package name and the lower-cased install location path.
     * 
     * @return Interger representing a mostly-unique value for a hash table.
     */
    public int hashCode()
    {
        // Example: name "core" with install path "/Opt/App" hashes "core/opt/app". Backup location
        // and offering are left out and the path is lower-cased; changing the name or install
        // location while the entry sits in a hashed collection changes its hash.
        if (m_sNIFPackageName != null && m_uriOfferingLocationURI != null)
        {
            String sHashString = m_sNIFPackageName + m_uriOfferingLocationURI.getPath().toLowerCase();
            return sHashString.hashCode();
        }
        // Used when the name or the install location is null.
        return super.hashCode();
    }

    /**
     * Updates the member variables based on the raw data in this instance.
     * 
     * @throws URISyntaxException
     */
    protected void updateMemberVariablesFromRawData() throws URISyntaxException
    {
        // Keys other than these four are ignored and absent keys leave fields null; an invalid
        // paklocationuri or installrooturi throws URISyntaxException from the node constructor.
        Map mapAttribute = getAttributesMap();
        Iterator iteratorAttribNameSet = mapAttribute.keySet().iterator();
        while (iteratorAttribNameSet.hasNext())
        {
            String sAttribName = (String) iteratorAttribNameSet.next();
            if (sAttribName.equals("name"))
                m_sNIFPackageName = (String) mapAttribute.get(sAttribName);
            else if (sAttribName.equals("paklocationuri"))
                m_uriBackupPakLocationURI = new URI((String) mapAttribute.get(sAttribName));
            else if (sAttribName.equals ("productid"))
                m_sOffering = (String) mapAttribute.get(sAttribName);
            else if (sAttribName.equals("installrooturi"))
                m_uriOfferingLocationURI = new URI((String) mapAttribute.get(sAttribName));
        }
    }

    /**
     * Members containing the PAK name, backup PAK location, install location root
     * (a.k.a. offering location) and associated offering.
     */
    protected String m_sNIFPackageName = null;
    /**
     * These fields are protected, so a subclass assigning them directly bypasses the setters: no
     * normalization and no attribute update.
     */
    protected URI m_uriBackupPakLocationURI = null;
    protected URI m_uriOfferingLocationURI = null;
    protected String m_sOffering = null;

    /**
     * Compares the two PAK entries based on compare flags. Should only be used by
     * methods comparing two NIF registry PAK entries.
     * 
     * @param nifrpeInput An instance of a PAK entry to compare with.
     * @return True if the current instance and the input instance are both PAK
     *         entries that match. Otherwise, false.
     */
    private boolean comparePAKEntry(NIFRegistryPAKEntry nifrpeInput)
    {
        /* Get the PAK entry attributes */
        String sPAKNameInput = nifrpeInput.getNIFPackageName();
        // Each flag is overwritten only when both entries have that field; otherwise it keeps the
        // value from setCompareFlags, true for the attribute check and false for equals.
        URI uriBackupPakLocationURIInput = nifrpeInput.getBackupPakLocationURI();
        URI uriOfferingLocationURIInput = nifrpeInput.getOfferingLocationURI();
        String sOfferingInput = nifrpeInput.getOffering();

        /* Check if we want to compare the attributes */
        if (sPAKNameInput != null && m_sNIFPackageName != null)
            m_bSamePAKName = m_sNIFPackageName.equals(sPAKNameInput);
        if (uriBackupPakLocationURIInput != null && m_uriBackupPakLocationURI != null)
            m_bSameBackupPAKLocation = NIFRegistryHelper.AreTheseURIsPointToSameLocation(m_uriBackupPakLocationURI, uriBackupPakLocationURIInput);
        if (uriOfferingLocationURIInput != null && m_uriOfferingLocationURI != null)
            m_bSameOfferingLocation = NIFRegistryHelper.AreTheseURIsPointToSameLocation(m_uriOfferingLocationURI, uriOfferingLocationURIInput);
        if (sOfferingInput != null && m_sOffering != null)
            m_bSameOffering = m_sOffering.equals(sOfferingInput);

        /* Return the result of the compare. */
        return m_bSameOfferingLocation & m_bSamePAKName & m_bSameBackupPAKLocation & m_bSameOffering;
    }

    /**
     * Sets all compare flags.
     * 
     * @param bFlag to set all compare flags to.
     */
    private void setCompareFlags(boolean bFlag)
    {
        // Flags are fields of this entry, so each compare overwrites them; their values reflect
        // only the latest compare.
        m_bSamePAKName = m_bSameBackupPAKLocation = m_bSameOfferingLocation = m_bSameOffering = bFlag;
    }

    /* booleans used for comparing PAK entries */
    private boolean m_bSamePAKName = true;
    private boolean m_bSameBackupPAKLocation = true;
    private boolean m_bSameOfferingLocation = true;
    private boolean m_bSameOffering = true;

    /**
     * Class name used for tracing.
     */
    private final String className = "NIFRegistryPAKEntry";
}
