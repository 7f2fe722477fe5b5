package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Offering entry in the installation information file registry.
 */
public class NIFRegistryOfferingEntry extends NIFRegistryObjectEntry
{
    /**
     * Empty contructor. Any non-null attribute of this object is examined in
     * a compare.
     * 
     * @throws URISyntaxException
     */
    public NIFRegistryOfferingEntry() throws URISyntaxException
    {
        // With every field null the setters write no attributes and every compare skips each
        // field, so this entry used as a pattern matches any offering entry. The casts pick the
        // URI overload.
        this((String) null, (URI) null, (String) null, (String) null);
    }

    /**
     * Copy contructor.
     * 
     * @param nifroe - Offering entry to make copy from.
     */
    public NIFRegistryOfferingEntry(NIFRegistryOfferingEntry nifroe) throws URISyntaxException
    {

        // Only the four fields pass through the setters here, so the location is normalized again
        // in the copy.
        this(nifroe.getOffering(), nifroe.getOfferingLocationURI(), nifroe.getOfferingLastVisited(), nifroe.getOfferingVersion());
    }

    /**
     * Constructor that uses components to create an offering entry.
     * 
     * @param sOffering - Offering associated with this entry.
     * @param sOfferingLocation - Install location root associated with this entry.
     * @param sOfferingLastVisited - Date this offering entry was compared to the data processed when this method was called.
     * @param sOfferingVersion - Version of this offering.
     */
    public NIFRegistryOfferingEntry(String sOffering, String sOfferingLocation, String sOfferingLastVisited, String sOfferingVersion) throws URISyntaxException
    {
        // The string location is turned into a URI by the helper, and the URI constructor then
        // normalizes it once more.
        this(sOffering, NIFRegistryHelper.normalizeLocation(sOfferingLocation), sOfferingLastVisited, sOfferingVersion);
    }

    /**
     * Constructor that uses components to create an offering entry.
     * 
     * @param sOffering - Offering associated with this entry.
     * @param uriOfferingLocation - Install location root associated with this entry.
     * @param sOfferingLastVisited - Date this offering entry was compared to the data processed when this method was called.
     * @param sOfferingVersion - Version of this offering.
     */
    public NIFRegistryOfferingEntry(String sOffering, URI uriOfferingLocation, String sOfferingLastVisited, String sOfferingVersion) throws URISyntaxException
    {
        setNIFRegistryObjectName("product");
        setOfferingLocationURI(uriOfferingLocation);
        setOfferingLastVisited(sOfferingLastVisited);
        setOfferingVersion(sOfferingVersion);
        setOffering(sOffering);
    }

    /**
     * Constructor that builds a NIFRegistryOfferingEntry object out of the
     * provided dom element.
     * 
     * @param nodeOfferingEntry - Top level node, that represents this offering
     *            to create this instance of NIFRegistryOfferingEntry out of.
     */
    public NIFRegistryOfferingEntry(Node nodeOfferingEntry) throws URISyntaxException
    {
        // The superclass reads the node; fields are then filled straight from its attribute map
        // without the setters, so the location from the file is taken as written, not normalized.
        super(nodeOfferingEntry);
        updateMemberVariablesFromRawData();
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
     * Sets the offering for this offering entry.
     */
    public void setOffering(String sOffering)
    {
        m_sOffering = sOffering;
        // A null offering clears the field but leaves any attribute already written, so field and
        // attribute can then differ.
        if (m_sOffering != null)
            setAttribute("productid", m_sOffering);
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
     * Sets the offering location for this offering entry.
     */
    public void setOfferingLocationURI(URI uriOfferingLocation) throws URISyntaxException
    {
        // Both the field and the installrooturi attribute hold the normalized form.
        m_uriOfferingLocationURI = NIFRegistryHelper.normalizeLocationURI(uriOfferingLocation);
        if (m_uriOfferingLocationURI != null)
            setAttribute("installrooturi", m_uriOfferingLocationURI.toString());
    }

    /**
     * Returns the last time this offering entry has been updated as string.
     * 
     * @return String Containing the last time this offering entry has been
     *         updated as string.
     */
    public String getOfferingLastVisited()
    {
        return m_sOfferingLastVisited;
    }

    /**
     * Returns the last time this offering entry has been updated.
     * 
     * @return Date Containing the last time this offering entry has been
     *         updated.
     * @throws ParseException
     */
    public Date getOfferingLastVisitedDate() throws ParseException
    {
        // Expects year-month-day, a space, 24-hour time with seconds and an RFC 822 offset such as
        // -0500 with no separator before it; other text throws ParseException. A new formatter per
        // call means no SimpleDateFormat instance is shared between threads.
        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ")).parse(m_sOfferingLastVisited);
    }

    /**
     * Sets last time this offering entry has been updated as string.
     * 
     * @param offeringLastVisited Last time this offering entry has been updated
     *            as string.
     */
    public void setOfferingLastVisited(String offeringLastVisited)
    {
        m_sOfferingLastVisited = offeringLastVisited;
        if (m_sOfferingLastVisited != null)
            setAttribute("lastvisited", m_sOfferingLastVisited);
    }

    /**
     * Returns the last version of this offering entry.
     * 
     * @return String Containing the last version as string of this offering
     *         entry.
     */
    public String getOfferingVersion()
    {
        return m_sOfferingVersion;
    }

    /**
     * Sets the version for this offering entry.
     * 
     * @param offeringVersion Version.
     */
    public void setOfferingVersion(String offeringVersion)
    {
        m_sOfferingVersion = offeringVersion;
        if (m_sOfferingVersion != null)
            setAttribute("version", m_sOfferingVersion);
    }

    /**
     * Checks if this offering entry has all the additional attributes as were
     * specified in the nifroeThis input. If String attribute of the input is set
     * to null, it is ignored. Only String attributes that have non-null values are
     * evaluated.
     * 
     * @param nifroeThis containing a NIFRegistryOfferingEntry instance used
     *            for the compare.
     * @return True if this offering entry has all the attributes as those
     *         specified in the nifroeThis offering entry.
     */
    public boolean doesThisOfferingEntryHasTheseAttributes(NIFRegistryOfferingEntry nifroeThis)
    {
        /* Set up the compare of the latest visited separately */
        String sOfferingLastVisited = nifroeThis.getOfferingLastVisited();
        // Flags start true so a field that is null on either side counts as a match; lastvisited
        // is compared here because compareOfferingEntry never looks at it.
        setCompareFlags(true);
        boolean bSameOfferingLastVisited = true;
        if (sOfferingLastVisited != null && m_sOfferingLastVisited != null)
            bSameOfferingLastVisited = m_sOfferingLastVisited.equals(sOfferingLastVisited);

        return compareOfferingEntry(nifroeThis) & bSameOfferingLastVisited;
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
            /* Create an NIFRegistryOfferingEntry out of node data */
            String sOffering = SimpleXMLParser.getNodeAttributeValue(nodeEntry, "productid");
            // If the installrooturi value is null or not a valid URI, new URI throws and the catch
            // below returns false.
            String sOfferingLocationURI = SimpleXMLParser.getNodeAttributeValue(nodeEntry, "installrooturi");
            URI uriOfferingLocationURI = new URI(sOfferingLocationURI);
            String sOfferingVersion = SimpleXMLParser.getNodeAttributeValue(nodeEntry, "version");
            // The node entry is the receiver of equals, so its offering, location and version must
            // all be non-null for a match; lastvisited is passed as null and never affects this
            // check.
            NIFRegistryOfferingEntry nifroeThisNode = new NIFRegistryOfferingEntry(sOffering, uriOfferingLocationURI, null, sOfferingVersion);

            /* Return whether the current instance is equal to the node instance */
            return nifroeThisNode.equals(this);
        }
        catch (Exception e)
        {
            Logr.warn(className, "doesThisNodeRepresentThisRegistryEntry", e.getMessage(), e);
        }
        return false;
    }

    /**
     * Checks two offering entries.
     * 
     * @param nifroeOffering containing a NIFRegistryOfferingEntry instance used
     *            for the compare.
     * @return Returns true only if these two offering entries have the same
     *         offering's and same location specifiers. Returns false otherwise.
     */
    public boolean equals(Object nifroeOffering)
    {
        // Callers must pass a NIFRegistryOfferingEntry; any other type makes the cast throw
        // ClassCastException.
        NIFRegistryOfferingEntry nifroeOfferingThis = (NIFRegistryOfferingEntry) nifroeOffering;

        /* Search all attributes */
        setCompareFlags(false);

        // With flags false, a flag only turns true when both entries have that field, so equality
        // needs offering, location and version all present on both sides and matching; lastvisited
        // is ignored.
        return compareOfferingEntry(nifroeOfferingThis);
    }

    /**
     * Gets a hash code value for this offering entry object built from the
     * offering and the lower-cased install location path.
     * 
     * @return Interger representing a mostly-unique value for a list.
     */
    public int hashCode()
    {
        // Example: offering "X" with location path "/Opt/App" hashes the string "X/opt/app".
        // Version and lastvisited are left out and the path is lower-cased, so entries differing
        // only there hash alike. Changing the offering or location while the entry sits in a
        // hashed collection changes its hash.
        if (m_sOffering != null && m_uriOfferingLocationURI != null)
        {
            String sHashString = m_sOffering + m_uriOfferingLocationURI.getPath().toLowerCase();
            return sHashString.hashCode();
        }
        // Used when the offering or the location is null.
        return super.hashCode();
    }

    /**
     * Updates the member variables based on the raw data in this instance.
     * 
     * @throws URISyntaxException
     */
    protected void updateMemberVariablesFromRawData() throws URISyntaxException
    {
        // Attribute keys other than the four below are ignored and a missing key leaves its field
        // null. An installrooturi value that is not a valid URI throws URISyntaxException out of
        // the node constructor.
        Map mapAttribute = getAttributesMap();
        Iterator iteratorAttribNameSet = mapAttribute.keySet().iterator();
        while (iteratorAttribNameSet.hasNext())
        {
            String sAttribName = (String) iteratorAttribNameSet.next();
            if (sAttribName.equals("productid"))
                m_sOffering = (String) mapAttribute.get(sAttribName);
            else if (sAttribName.equals("installrooturi"))
                m_uriOfferingLocationURI = new URI((String) mapAttribute.get(sAttribName));
            else if (sAttribName.equals("lastvisited"))
                m_sOfferingLastVisited = (String) mapAttribute.get(sAttribName);
            else if (sAttribName.equals("version"))
                m_sOfferingVersion = (String) mapAttribute.get(sAttribName);

        }
    }

    /**
     * Compares the two offering entries based on compare flags. Should only be
     * used by methods comparing two offering entries.
     * 
     * @param nifroeInput An instance of an offering entry to compare with.
     * @return True if the current instance and the input instance are both
     *         offering entries that match. Otherwise, false.
     */
    protected boolean compareOfferingEntry(NIFRegistryOfferingEntry nifroeInput)
    {
        /* Get the offering entry attributes */
        String sOffering = nifroeInput.getOffering();
        // Each flag is changed only when both entries have a value; otherwise it keeps what
        // setCompareFlags gave it, true for the attribute check and false for equals.
        URI uriOfferingLocationURI = nifroeInput.getOfferingLocationURI();
        String sOfferingVersion = nifroeInput.getOfferingVersion();

        /* Check if we want to compare the attributes */
        if (sOffering != null && getOffering() != null)
            m_bSameOffering = getOffering().equals(sOffering);
        if (uriOfferingLocationURI != null && m_uriOfferingLocationURI != null)
            m_bSameOfferingLocation = NIFRegistryHelper.AreTheseURIsPointToSameLocation(m_uriOfferingLocationURI, uriOfferingLocationURI);
        if (sOfferingVersion != null && m_sOfferingVersion != null)
            m_bSameOfferingVersion = m_sOfferingVersion.equals(sOfferingVersion);

        /* Return the result of the compare */
        return m_bSameOffering & m_bSameOfferingLocation & m_bSameOfferingVersion;
    }

    /**
     * Sets all compare flags.
     * 
     * @param bFlag to set all compare flags to.
     */
    protected void setCompareFlags(boolean bFlag)
    {
        // The flags are fields of this entry, so every compare overwrites them and their values
        // reflect only the most recent compare.
        m_bSameOfferingLocation = m_bSameOffering = m_bSameOfferingVersion = bFlag;
    }

    /**
     * Class name used for tracing.
     */
    private final String className = "NIFRegistryOfferingEntry";

    /* Member variables added to offering registry entry */
    private String m_sOffering = null;
    private URI m_uriOfferingLocationURI = null;
    private String m_sOfferingLastVisited = null;
    private String m_sOfferingVersion = null;

    /* booleans used for comparing offering entries */
    private boolean m_bSameOffering = true;
    private boolean m_bSameOfferingLocation = true;
    private boolean m_bSameOfferingVersion = true;
}
