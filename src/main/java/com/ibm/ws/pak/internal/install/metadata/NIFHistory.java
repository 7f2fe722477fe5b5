package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * All state is static, so one history file can be open at a time in the process. Every method
 * below acts on that shared state, and none of it is synchronized.
 */
public class NIFHistory { 

	/**
	 * Holds the entries sorted by ascending order. After open(), each entry's Vector position and
	 * its order agree as 0..n-1. The field is null when no history is open.
	 */
	private static Vector m_vnifpeContainer = null;
	
	private static FileSystemEntry m_fseBackupRepositoryDir = null;
	private static FileSystemEntry m_fseHistoryXml = null; 
	private static boolean m_fIsOpen = false; 
	
	private final static String S_PATH_MAINTENANCE = "maintenance-history/maintenance"; 
	
    private final static String className="NIFHistory";
	
	/** Open the history file (NIFHistory.xml, or the legacy
	 * maintenanceHistory.xml if only that one exists).
	 * 
	 * If the same backup repository directory is already open,
	 * nothing is done. Otherwise the history file of the new
	 * directory is read and its entries are sorted by order.
	 * 
	 * @param fseUPDIBackupRepositoryDir
	 * @param itb 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static void open( FileSystemEntry fseUPDIBackupRepositoryDir, InstallToolkitBridge itb ) 
		throws IOException, ParserConfigurationException, SAXException
	{
		Logr.methodEntry(className, "open" );
	
		// Reopening the directory that is already open keeps the entries in memory, including
		// uncommitted changes, and does not re-read the file.
		if ( m_fseBackupRepositoryDir != null && m_fseBackupRepositoryDir.equals(fseUPDIBackupRepositoryDir)) {
			Logr.debug( "m_fseBackupRepositoryDir is null.");
            return;
		}
		m_fseBackupRepositoryDir = fseUPDIBackupRepositoryDir;
		m_fseHistoryXml = createHistoryXMLFileSystemEntry( m_fseBackupRepositoryDir, itb );
		// Cleared first so that a missing history file leaves no entries from a previously open
		// directory. The sort below turns null into an empty Vector, so the container is never
		// null after open().
		m_vnifpeContainer = null;
		
		readHistory();
		// Sorting renumbers the orders to 0..n-1. setToHighestOrder relies on this when it uses
		// the container size as the next order.
		sortHistoryElementContainer();
		m_fIsOpen = true;

		Logr.methodExit(className, "open" );
	}//end open()
	
	/** Move the given NIFPackageEntry to the end of the m_vnifpeContainer Vector,
	 * giving it the highest order. An existing entry with the same timestamp is
	 * removed first.
	 * @param nifpeEntry
	 */
	// TODO: This isn't quite thread safe....
	@SuppressWarnings("unchecked")
	public static void setToHighestOrder( NIFPackageEntry nifpeEntry ) {
		Logr.methodEntry(className, "setToHighestOrder" );
		
		/* The maintenance package being processed might appear in the
		 * current container as well as toward the front of the list.  If it appears
		 * then delete the entry from the list. */
		
		// TODO: This uses only the timestamp to identify the entry to be deleted
		// from the list.  Could more rigor be added to this check?  Is the time stamp
		// enough?
		
		String sTimeStamp = nifpeEntry.getParamValue("timestamp");
		
		// Requires an open history. The search runs from the end, so among entries sharing the
		// timestamp, the one with the highest order is removed.
		int nIndex = -1;
		for ( int nI = m_vnifpeContainer.size()-1; nI >= 0; nI-- ) {
			NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(nI);
			String sTimeStampThis = nifpeThis.getParamValue("timestamp");
			if ( sTimeStampThis.equals(sTimeStamp) )  {
				nIndex = nI;
				break;
			}
		}
		/* On finding an index position on our list where the matching element appears
		 * (I.e. the same timestamp), remove the element at/in this location. */
		if ( nIndex > -1 ) {
			m_vnifpeContainer.remove(nIndex);
			// The re-sort closes the gap left by the removal. For example, orders 0,1,2,3 with
			// index 1 removed become 0,1,2, so the entry below gets order 3.
			sortHistoryElementContainer();
		}
		
		/* In either case (that the element was in the list or not) set the order of this
		 * NIFPackageEntry to the total number of elements in the list. */
		nifpeEntry.setOrder(m_vnifpeContainer.size());
		
		/* In either case (that the element was in the list or not) add the new 
		 * NIFPackageEntry to the list. */
		m_vnifpeContainer.add( nifpeEntry );
		
		Logr.methodExit(className, "setToHighestOrder" );
	} 
	
	/** Add a NIFPackageEntry list of input parameters and return the entry.
	 * The order of the entry is one above the highest existing order.
	 * 
	 * @param sName
	 * @param vsAPARs
	 * @param vsSupercedesapars
	 * @param vsSupercedes
	 * @param vsTargetproductids
	 * @param vsTargetsubproductids
	 * @param sBuilddate
	 * @param sAutouninstallable
	 * @param sIsbackuppackage
	 * @param sIsofficialfix
	 * @param sInfo
	 * @param sStatus
	 * @param sFilename
	 * @param sAction
	 * @param sUninstallableByUPDI
	 * @param sWasinstalledasprimary
	 * @param sPackagetype
	 * @param sWasinstalledasmaintenance
	 * @param sPayloadid
	 * @param sPakversion
	 * @param sIsenablingifix
	 * @param sUritoreinstall
	 * @param sDependson
	 * @param sTargetOSandArchs
	 * @return the added NIFPackageEntry
	 */
	@SuppressWarnings("unchecked")
	public static NIFPackageEntry addToHighestOrder( String sName,
														Vector vsAPARs, 
														Vector vsSupercedesapars, 
														Vector vsSupercedes, 
														Vector vsTargetproductids, 
														Vector vsTargetsubproductids, 
														String sBuilddate, 
														String sAutouninstallable, 
														String sIsbackuppackage,
														String sIsofficialfix, 
														String sInfo, 
														String sStatus, 
														String sFilename, 
														String sAction,
														String sUninstallableByUPDI,
														String sWasinstalledasprimary,
														String sPackagetype,
														String sWasinstalledasmaintenance,
														String sPayloadid,
														String sPakversion,
														String sIsenablingifix,
														String sUritoreinstall,
														String sDependson,
														String sTargetOSandArchs
														) {
		Logr.methodEntry(className, "addToHighestOrder" );

		
		//Create the new entry with the next order number
		int nOrder = getNextAvailableOrder();
		// The order is the highest existing order plus one, or 0 for an empty history. The entry
		// is appended below, so it ends up last.
		NIFPackageEntry nifpeEntry = new NIFPackageEntry( sName, nOrder); 
		
		//Set the list params into the entry.
		for (int i=0;i<vsAPARs.size();i++)
		{
			// The Vector arguments must be non-null. addParam puts each later value of a name in
			// front of the earlier ones, so APARs A then B are stored as B, A.
			nifpeEntry.addParam("apar", (String)vsAPARs.elementAt(i));					
		}
		
		
		for (int i=0;i<vsSupercedes.size();i++)
		{
			nifpeEntry.addParam("supercedes", (String)vsSupercedes.elementAt(i));
		}
		for (int i=0;i<vsSupercedesapars.size();i++)
		{
			nifpeEntry.addParam("supercedesapars", (String)vsSupercedesapars.elementAt(i));
		}
	
		for (int i=0;i<vsTargetproductids.size();i++)
		{
			nifpeEntry.addParam("targetproductid", (String)vsTargetproductids.elementAt(i));
		}
	
		for (int i=0;i<vsTargetsubproductids.size();i++)
		{
			nifpeEntry.addParam("targetsubproductid", (String)vsTargetsubproductids.elementAt(i));
		}
		//Set the rest of the scalar params into the entry.

		String sTimestamp = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ssZ" ).format( Calendar.getInstance().getTime()) ;
		
		// The timestamp has one-second resolution plus the zone offset. setToHighestOrder
		// identifies entries by this value alone, so two entries added within the same second
		// share it.
		nifpeEntry.addParam("timestamp", sTimestamp);
		// These scalar params are added even when null. The ones below are added only when
		// non-null.
		nifpeEntry.addParam("action",sAction);
		nifpeEntry.addParam("filename",sFilename);
		nifpeEntry.addParam("status",sStatus);
		nifpeEntry.addParam("info",sInfo);
		nifpeEntry.addParam("isofficialfix",sIsofficialfix);
		nifpeEntry.addParam("isbackuppackage",sIsbackuppackage);            	
		nifpeEntry.addParam("autouninstallable",sAutouninstallable) ;
		nifpeEntry.addParam("builddate",sBuilddate);
		
		if (sUninstallableByUPDI!=null)
		{
			nifpeEntry.addParam("uninstallablebyupdi",sUninstallableByUPDI);
		}
		if (sWasinstalledasprimary!=null)
		{
			nifpeEntry.addParam("wasinstalledasprimary",sWasinstalledasprimary);
		}
			
		if (sPackagetype!=null)
		{
			nifpeEntry.addParam("packagetype",sPackagetype);
		}
		if (sWasinstalledasmaintenance!=null)
		{
			nifpeEntry.addParam("wasinstalledasmaintenance",sWasinstalledasmaintenance);
		}
			
		if (sPayloadid!=null)
		{
			nifpeEntry.addParam("payloadid",sPayloadid);
		}
		if (sPakversion!=null)
		{
			nifpeEntry.addParam("pakversion",sPakversion);
		}
		if (sIsenablingifix!=null)
		{
			nifpeEntry.addParam("isenablingifix",sIsenablingifix);
		}
		if (sUritoreinstall!=null)
		{
			nifpeEntry.addParam("uritoreinstall",sUritoreinstall);
		}
		if (sDependson!=null)
		{
			nifpeEntry.addParam("dependsOn",sDependson);
		}
		if (sTargetOSandArchs!=null)
		{
			nifpeEntry.addParam("targetOSandArchs",sTargetOSandArchs);
		}
		//Add the entry to the list
		m_vnifpeContainer.add(nifpeEntry);
		
		Logr.methodExit(className, "addToHighestOrder" );
		
		

	// This is the entry just created, since add() appends it.
	return (NIFPackageEntry)m_vnifpeContainer.lastElement();
} //end addToHighestOrder()
	
	   /** Add a single NIF entry param
     * @param sParamName
     * @param sParamValue
     *
     */
    public static void addParamEntryToHighestOrderElement(String sParamName, String sParamValue)
    {
        Logr.methodEntry(className, "addParamEntryToHighestOrderElement" );
        // Requires an open history. With no entries, the param is dropped without notice.
        if (m_vnifpeContainer.size()==0)
        {
            return;
        }
        // The last element has the highest order because the container is kept sorted and new
        // entries are appended.
        NIFPackageEntry element = (NIFPackageEntry)m_vnifpeContainer.lastElement();
//      since there are some parameters that might have more than one value
        element.addParam(sParamName,sParamValue);
        Logr.methodExit(className, "addParamEntryToHighestOrderElement" );
   } 

	/** Update a single NIF entry param with params from the highest order element
	 * @param sParamName
	 * @param sParamValue
	 */
	public static void updateParamEntryOfHighestOrderElement( String sParamName, String sParamValue ) {
		Logr.methodEntry(className, "updateParamEntryOfHighestOrderElement" );
		if (m_vnifpeContainer.size()==0)
		{
			return;
		}
		NIFPackageEntry nifpe = (NIFPackageEntry)m_vnifpeContainer.lastElement();
		// Replaces only the first param with this name. Further values of a multi-valued param
		// stay.
		nifpe.updateOrAddParam(sParamName, sParamValue);
		Logr.methodExit(className, "updateParamEntryOfHighestOrderElement" );
	} //end updateParamEntryOfHighestOrderElement()
	
	/**
	 * Peform a linear search through the NIFPackageEntry elements to find the one with the highest order.
	 * Return the order of the entry with the highest order plus one.
	 * @return int
	 */
	public static int getNextAvailableOrder() {
		
		Logr.methodEntry(className, "getNextAvailableOrder" );
		// Starting at -1 makes an empty history yield order 0.
		int nHighest = -1;
		
		for ( int nI = 0; nI < m_vnifpeContainer.size(); nI++ ) {
			int nOrderThis = ((NIFPackageEntry)m_vnifpeContainer.elementAt(nI)).getOrder() ;
			if ( nOrderThis > nHighest ) nHighest = nOrderThis;
		}
		
		Logr.methodExit(className, "getNextAvailableOrder" );
		
		return nHighest + 1;
	}
	
	public static void commitAndClose() throws IOException, ParserConfigurationException
	{
    Logr.methodEntry(className, "commitAndClose" );
    // commit must run first, because close clears the container and the target file.
    commit();
    close();
    Logr.methodExit(className, "commitAndClose" );
	}
	
	/** Save all the NIFPackageEntrys held in m_vnifpeContainer
	 * to the NIFHistory file. The order in which Elements are added
	 * to the document is the order of the Vector.
	 * 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static void commit() throws IOException, ParserConfigurationException {
		
		Logr.methodEntry( className, "commit" );
		
		// Nothing is written when no history is open, for example after close().
		if ( m_vnifpeContainer == null ) {
			Logr.debug( "m_vnifpeContainer is null.");
			return;
		}
		
		Document documentThis = SimpleXMLParser.createNewDocument();
		
		Element elementRoot = 
			SimpleXMLParser.addNestedElement( "maintenance-history", null, null, documentThis);
		
		for ( int nI=0; nI<m_vnifpeContainer.size(); nI++ ) {
			
			NIFPackageEntry mseElementThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(nI);
			// Orders are renumbered from Vector position, so the file always holds 0..n-1 in
			// document order.
			mseElementThis.setOrder(nI);
			mseElementThis.addToThisDocument(elementRoot);
		}
		
		// Writes to whichever file open() chose, so a legacy maintenanceHistory.xml is rewritten
		// under its own name.
		XMLUtils.saveDocument(documentThis, m_fseHistoryXml, true);
		
		Logr.methodExit( className, "commit" );
	}//end commit()
	
	
	public static void close() {
		
		Logr.methodEntry(className, "close" );
		
		// Clearing the directory means a later open() of the same directory re-reads the file.
		m_fseBackupRepositoryDir = null;
		m_fseHistoryXml = null;
		m_vnifpeContainer = null;
		m_fIsOpen = false;
		
		Logr.methodExit( className, "close" );
	}//end close()
	
	
	public static Vector getNIFHistory(){
		// Returns the live container, not a copy. Changes made by the caller change what commit()
		// writes.
		return m_vnifpeContainer;
	}
	/**Read the existing m_fseHistoryXml file and
	 * save the Elements to the m_vnifpeContainer Vector.
	 * 
	 * Note: The file does not have to exist, or if it does
	 * the elements need not be ordered.
	 * 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static void readHistory() 
		throws IOException, ParserConfigurationException, SAXException {
		
		Logr.methodEntry(className, "readHistory");
		
		// With no file, the container is left as it was. open() has already set it to null.
		if (!m_fseHistoryXml.exists() ) {
			Logr.debug( m_fseHistoryXml.getAbsolutePath()+" does not exist.");
			return;
		}
		
		m_vnifpeContainer = new Vector();
		
		SimpleXMLParser sxpParser = null;
		
		sxpParser = XMLUtils.getSimpleXMLParserFromFileSystemEntry( m_fseHistoryXml ) ;
		// Reads only maintenance elements under the maintenance-history root. Their order
		// attributes are kept as found and may have gaps or duplicates until sorted.
		Vector vnodeContainer = sxpParser.getNodes(S_PATH_MAINTENANCE);
		for (int i=0; i< vnodeContainer.size(); i++) {	
			Node nodeThis = (Node)vnodeContainer.elementAt(i);
			m_vnifpeContainer.addElement(new NIFPackageEntry(nodeThis));
		};//next i
		
		Logr.methodExit(className, "readHistory" );
	}//end readHistory()
	
	/** Return a Vector of maintenance names for entries with the payload id equal to
	 * the input payload id.  The comparison can be regular expression based or not
	 * depending on the value of the input boolean parameter.  The method returns an
	 * empty Vector if no history is loaded or the input payload id is null or empty. 
	 * 
	 * @param sPayloadid
	 * @param fIsRegExp
	 * @return Vector of String (maintenance names)
	 */
	public static Vector findMaintenanceNamesFromPayloadid( String sPayloadid, boolean fIsRegExp) {
		
		String sMethodName = "findMaintenanceNamesFromPayloadid";
		Logr.methodEntry(className, sMethodName);
		
		Vector vsReturn = new Vector();
		
		// No open history, a null payload id or a blank payload id gives an empty result.
		if ( m_vnifpeContainer  == null || sPayloadid == null || sPayloadid.trim().length() == 0 ) {
			return vsReturn;
		}
		
		Pattern pattern = null;
		// Compiled once for all entries. An invalid expression throws PatternSyntaxException.
		if ( fIsRegExp && sPayloadid != null ) pattern = Pattern.compile(sPayloadid);
		
		for (int nI=0; nI<m_vnifpeContainer.size(); nI++) {
			
			NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(nI);
			String sPayloadidThis = nifpeThis.getParamValue("payloadid");
			String sMaintenanceNameThis = nifpeThis.getNIFPackageName();
			
			// Entries without a payloadid param, or with a blank one, never match.
			if ( sPayloadidThis == null || sPayloadidThis.trim().length() <= 0 ) continue;
			
			if ( fIsRegExp ) {
				Matcher match = pattern.matcher(sPayloadidThis);
				// matches() requires the whole payload id to match, not a substring.
				if ( match.matches()) {
					vsReturn.add(sMaintenanceNameThis);
				}//end if
			} else if ( sPayloadid.equals(sPayloadidThis)) {
				vsReturn.add(sMaintenanceNameThis);
			}//end if
		}//next nI
		Logr.methodExit(className, sMethodName);
		return vsReturn;
	}//end findMaintenanceNamesFromPayloadid()
	
	public static boolean isOpen() {
		return m_fIsOpen;
	}
	
	/**
	 * Selection sort by order, O(n²), that renumbers the entries 0..n-1 so gaps and duplicates
	 * vanish. For example, orders 5,2,2,9 become 2→0, 2→1, 5→2, 9→3, and equal orders keep their
	 * Vector order. A null container becomes an empty Vector.
	 */
	@SuppressWarnings("unchecked")
	private static void sortHistoryElementContainer() {
		
		Logr.methodEntry(className, "sortHistoryElementContainer" );
		
		Vector vmseContainer = new Vector();

		while ( m_vnifpeContainer != null && m_vnifpeContainer.size() > 0 ) {
			
			NIFPackageEntry mseNextElement = extractNextElement();
			mseNextElement.setOrder(vmseContainer.size());
			vmseContainer.add( mseNextElement );
		}
		
		m_vnifpeContainer = vmseContainer;
		
		Logr.methodExit(className, "sortHistoryElementContainer" );
	}//end sortHistoryElementContainer()
	
	private static NIFPackageEntry extractNextElement() {
		
		Logr.methodEntry(className, "extractNextElement" );
		// Requires a non-empty container. Only a strictly smaller order replaces the candidate, so
		// the earliest of equal orders is taken first.
		NIFPackageEntry mseNextElement = (NIFPackageEntry)m_vnifpeContainer.elementAt(0);
		int nNextOrder = mseNextElement.getOrder();
		int nNextIndex = 0;
		
		for (int nI=1; nI<m_vnifpeContainer.size(); nI++ ) {
			
			NIFPackageEntry mseThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(nI);
			
			if ( mseThis.getOrder() < nNextOrder ) {
				
				mseNextElement = mseThis;
				nNextOrder = mseNextElement.getOrder();
				nNextIndex = nI;
			}//end if
		}//next nI
		
		m_vnifpeContainer.removeElementAt(nNextIndex);
		
		Logr.methodExit(className, "extractNextElement" );
		
		return mseNextElement;
	}//end extractNextElement()
	
	private static FileSystemEntry createHistoryXMLFileSystemEntry( FileSystemEntry fseUPDIBackupRepositoryDir, InstallToolkitBridge itb )
	throws IOException
	{
	    Logr.methodEntry(className, "createHistoryXMLFileSystemEntry" );
		
		FileSystemEntry fseHistory = new FileSystemEntry(  fseUPDIBackupRepositoryDir.getURI(), "NIFHistory.xml", itb );
		FileSystemEntry fseHistoryLegacy = new FileSystemEntry( fseUPDIBackupRepositoryDir.getURI(), "maintenanceHistory.xml" , itb );
 
		// NIFHistory.xml wins when both files exist. If neither exists, the new name is used, so
		// commit() writes NIFHistory.xml.
		if ( ! fseHistory.exists() && fseHistoryLegacy.exists())
		    return fseHistoryLegacy;
		else
		    return fseHistory;
	}//end createHistoryXMLFileSystemEntry()
	
}
