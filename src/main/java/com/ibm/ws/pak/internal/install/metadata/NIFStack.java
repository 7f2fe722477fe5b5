/*
 * Keeps an in-memory copy of the maintenance stack XML as a Vector of NIFPackageEntry objects held
 * in static fields, so all callers share one process-wide stack. open() resolves the stack file in
 * a backup repository directory, parses each maintenance-stack/maintenance node into an entry, and
 * sorts the entries by their order value. Most other methods read or change that Vector and assume
 * open() has already run. Lookups walk the Vector either from the lowest index or, where the
 * newest entry should win, from the highest. Changes stay in memory until commit() renumbers the
 * orders to match Vector positions and writes the whole document back; close() then drops all
 * state.
 */
package com.ibm.ws.pak.internal.install.metadata;

import com.ibm.ws.pak.internal.utils.DependsOnUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.VersionUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Finds, sorts, extracts, and saves elements in the maintenance stack.
 **/
public class NIFStack
{
    /**
     * Opens the NIFStack.xml. Must be called before
     * calling any methods in this class, or else
     * you'll get an exception.
     *
     * @param fseUPDIBackupRepositoryDir
     * @param itb
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public static void open(FileSystemEntry fseUPDIBackupRepositoryDir, InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException
    {
     
        Logr.methodEntry(className, "open");
        // If the same directory is already loaded (by FileSystemEntry.equals), this returns
        // without re-reading, so in-memory changes not yet committed survive a repeated open.
        // reset() clears the cached directory to force a fresh read.
        if(m_fseBackupRepositoryDir != null && m_fseBackupRepositoryDir.equals(fseUPDIBackupRepositoryDir))
        {
            return;
        }
        m_fseBackupRepositoryDir = fseUPDIBackupRepositoryDir;
        // The file must be resolved before readStack(), which reads from m_fseStackXml. Sorting
        // runs after the read so that entries with missing or duplicate order values get
        // renumbered 0..n-1.
        m_fseStackXml = createStackXMLFileSystemEntry(m_fseBackupRepositoryDir, itb);
        readStack();
        sortStackElementContainer();
        m_fIsFeaturesSet = false;
        m_fIsOpen = true;
        Logr.methodExit(className, "open");
    }

    /**
     * Re-reads NIFStack.xml from the specified directory
     * and discards any other changes. Same as calling
     * open(fseBackupRepositoryDir).
     *
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static void reset(InstallToolkitBridge itb) throws IOException, ParserConfigurationException, SAXException
    {
        Logr.methodEntry(className, "reset");
        // When the stack is not open, nothing happens, since there is no directory to re-read
        // from.
        if(isOpen())
        {
            // Clear the cached directory so open() does not skip re-reading it
            FileSystemEntry fseBackupRepositoryDir = m_fseBackupRepositoryDir;
            m_fseBackupRepositoryDir = null;
            open(fseBackupRepositoryDir, itb);
        }
    }

    /**
     * Sets a parameter/value pair for a maintenance whose name exactly matches
     * the specified String. Commits the stack if the value changed.
     *
     * @param sTargetMaintenanceName
     * @param sTargetParam
     * @param sTargetValue
     * @throws ParserConfigurationException
     * @throws IOException
     */
    public static void setParamValue(String sTargetMaintenanceName, String sTargetParam, String sTargetValue) throws IOException, ParserConfigurationException
    {
        Logr.methodEntry(className, "setParamValue");

        // find() returns the entry with that name nearest the top of the stack. If no entry has
        // the name, this is a no-op and nothing is written.
        NIFPackageEntry nifpeTargetEntry = find(sTargetMaintenanceName);
        if(nifpeTargetEntry == null) // Nothing doing!
        {
            return;
        }
        String sExistingValue = nifpeTargetEntry.getParamValue(sTargetParam);
        // A missing param counts as a change. Setting the value a param already holds skips
        // commit(), so repeated calls with an unchanged value never rewrite the file.
        if(sExistingValue==null || !sExistingValue.equals(sTargetValue))
        {
            nifpeTargetEntry.setParam(sTargetParam, sTargetValue);
            commit();
        }
        Logr.methodExit(className, "setParamValue");
    }

    /**
     * Sets a parameter/value pair for a maintenance whose name
     * matches a specified regexp or which has the specified name
     */
    public static void setParamValue(String sTargetMaintenanceName,
                                     String sTargetParam,
                                     String sTargetValue,
                                     boolean fTreatMaintenanceNameAsARegexp) throws IOException, ParserConfigurationException
    {
        Logr.methodEntry(className, "setParamValue");
        // A false flag falls through to the exact-name overload, which also commits only on
        // change.
        if(!fTreatMaintenanceNameAsARegexp)
        {
            setParamValue(sTargetMaintenanceName, sTargetParam, sTargetValue);
            return;
        }
        // Pattern.matches needs the whole name to match: "abc.*" matches "abc1" but not "xabc1". A
        // malformed expression throws PatternSyntaxException from java.util.regex before anything
        // is changed.
        NIFPackageEntry [] anifpeTargetEntry = findAllEntriesWhoseNamesMatchThisRegrep(sTargetMaintenanceName);
        if(anifpeTargetEntry == null || anifpeTargetEntry.length == 0)
        {
            return;
        }
        // Every matching entry is updated first, then at most one commit() writes them all
        // together.
        boolean fNeedCommit = false;
    	NIFPackageEntry[] anifpeEntries = anifpeTargetEntry;
    	for (NIFPackageEntry element : anifpeEntries) {
            NIFPackageEntry nifpeThis = element;
            String sExistingValue = nifpeThis.getParamValue(sTargetParam);
            if(sExistingValue == null || !sExistingValue.equals(sTargetValue))
            {
            	nifpeThis.setParam(sTargetParam, sTargetValue);
            	fNeedCommit = true;
            }
        }
    	if(fNeedCommit)
    	{
    		commit();
    	}
    	Logr.methodExit(className, "setParamValue");
    }

    private static NIFPackageEntry[] findAllEntriesWhoseNamesMatchThisRegrep(String sNameRegrep)
    {
        Logr.methodEntry(className, "findAllEntriesWhoseNamesMatchThisRegrep");
        // Returns an empty array, never null, both when the stack has not been read and when it is
        // empty.
        if(m_vnifpeContainer == null || m_vnifpeContainer.size() == 0)
        {
            return new NIFPackageEntry[0];
        }
        Vector vnifpeReturn = new Vector();
        for(int i=0; i<m_vnifpeContainer.size(); i++)
        {
        	NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            String sNameThis = nifpeThis.getNIFPackageName();
            if(Pattern.matches(sNameRegrep, sNameThis))
            {
                vnifpeReturn.add(nifpeThis);
            }
        }
        Logr.methodExit(className, "findAllEntriesWhoseNamesMatchThisRegrep");
        return (NIFPackageEntry[])vnifpeReturn.toArray(new NIFPackageEntry[vnifpeReturn.size()]);
    }

    /**
     * Gets the filename of the primary PAK with the highest 'order' param.
     * A primary PAK is one whose wasinstalledasprimary param is
     * missing or not false.
     *
     * @return the value of the 'filename' param if it can be found,
     *         null otherwise
     */
    public static String getFilenameOfHighestPrimaryPAK()
    {
        Logr.methodEntry(className, "getFilenameOfHighestPrimaryPAK");
        // Sorting first makes Vector index follow order, so walking down from the last index finds
        // the highest-order primary entry first.
        sortStackElementContainer();
        for(int i=m_vnifpeContainer.size()-1; i>=0; i--)
        {
        	NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            String sIsPrimary = nifpeThis.getParamValue("wasinstalledasprimary");
            // A missing wasinstalledasprimary param counts as primary. Otherwise only the string
            // "false" in any case excludes the entry; for example "FALSE" is skipped while "no"
            // counts as primary. The returned filename is itself null when the chosen entry has no
            // filename param.
            if(sIsPrimary == null)
            {
            	Logr.methodReturn(className, "getFilenameOfHighestPrimaryPAK", nifpeThis.getParamValue("filename"));
                return nifpeThis.getParamValue("filename");
            }
            // Else, check if isPrimary == false
            // Have to do String compare below, because of how it's rendered
            // in the xml
            if(!sIsPrimary.equalsIgnoreCase(Boolean.FALSE.toString()))
            {
            	Logr.methodReturn(className, "getFilenameOfHighestPrimaryPAK", nifpeThis.getParamValue("filename"));
                return nifpeThis.getParamValue("filename");
            }
        }
        Logr.methodReturn(className, "getFilenameOfHighestPrimaryPAK", null);
        return null;
    }

    /**
     * Gets the filename of the Maintenance Primary PAK with the highest 'order' param.
     * A Maintenance Primary PAK is one whose wasinstalledasprimary and
     * wasinstalledasmaintenance params are each missing or not false.
     *
     * @return the value of the 'filename' param if it can be found,
     *         null otherwise
     */
    public static String getFilenameOfHighestMaintenancePrimaryPAK()
    {
        Logr.methodEntry(className, "getFilenameOfHighestMaintenancePrimaryPAK");
        // Sorting first makes the downward walk run from highest order to lowest.
        sortStackElementContainer();
        for(int i=m_vnifpeContainer.size()-1; i>=0; i--)
        {
        	NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            String sIsPrimary = nifpeThis.getParamValue("wasinstalledasprimary");
            // Both flags must be either missing or something other than "false" (ignoring case).
            // An entry that is primary but whose wasinstalledasmaintenance is "false" is passed
            // over, and the search moves to the next lower entry.
            if(sIsPrimary == null || !sIsPrimary.equalsIgnoreCase(Boolean.FALSE.toString()))
            {
            	String sIsInstalledAsMaintenance = nifpeThis.getParamValue("wasinstalledasmaintenance");
            	if(sIsInstalledAsMaintenance == null || !sIsInstalledAsMaintenance.trim().equalsIgnoreCase("false"))
            	{
            		Logr.methodReturn(className, "getFilenameOfHighestMaintenancePrimaryPAK", nifpeThis.getParamValue("filename"));
            		return nifpeThis.getParamValue("filename");
            	}
            }
        }
        Logr.methodReturn(className, "getFilenameOfHighestMaintenancePrimaryPAK", null);
        return null;
    }


    /**
     * Checks whether the specified feature is recorded anywhere in the stack.
     */
    public static boolean isFeatureInStack(String sFeatureId)
    {
     
        Logr.methodEntry(className,"isFeatureInStack");
        // Checks all entries regardless of offering and compares feature ids by exact string
        // equality.
        boolean b = findAllFeaturesInStack().contains(sFeatureId);
        Logr.methodReturn(className, "isFeatureInStack", new Boolean(b).toString());
        return b;
    }

    public static boolean isNIFPackage1InstalledBeforeNIFPackage2(String sNIFPackage1, String sNIFPackage2)
    {
     
        Logr.methodEntry(className,"isNIFPackage1InstalledBeforeNIFPackage2");
        // Positions come from the current Vector order, and an absent name gives -1. For example,
        // package1 absent (-1) and package2 at index 0 gives true, while both absent (-1 < -1)
        // gives false.
        int nIndex1 = getIndexOf(sNIFPackage1);
        int nIndex2 = getIndexOf(sNIFPackage2);
        Logr.methodReturn(className, "isNIFPackage1InstalledBeforeNIFPackage2", new Boolean(nIndex1 < nIndex2).toString());
        if(nIndex1 < nIndex2)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets params, ensures that the NIFPackageEntry with
     * the specified name is the one with the highest order.
     *
     * @return the element created or updated.
     */
    public static NIFPackageEntry setAndEnsureItWithHighestOrder(String sName,  // 1
                                                    String sTargetproductids,  // 2
                                                    String sTargetsubproductids,  // 3
                                                    String sIsofficialfix,  // 4
                                                    String sApars,  // 5
                                                    String sIsbackuppackage,  // 6
                                                    String sIscopyjdkrequired,  // 7
                                                    String sAutouninstallable,  // 8
                                                    String sBuilddate,  // 9
                                                    String sSupercedes,  // 10
                                                    String sSupercedesapars,  // 11
                                                    String sHasprofileupdates,  // 12
                                                    String sInfo,  // 13
                                                    String sFilename,  // 14
                                                    String sUninstallableByUPDI,  // 15
                                                    String sWasinstalledasprimary,
                                     				String sPackagetype,
                                    				String sWasinstalledasmainetance,
													String sPayloadid,
													String sPakversion,
													String sIsenablingifix,
													String sUritoreinstall,
													String sDependson,
													String sTargetOSandArchs,
													String sProductType,
													String sCommonComponentRequires)
    {
        Logr.methodEntry(className, "setAndEnsureItWithHighestOrder");
        // Entries are matched by exact name, and the first match by index wins. A matched entry
        // keeps its existing params; the values passed in are applied only when a new entry is
        // created below.
        for(int i=0; i<m_vnifpeContainer.size(); i++)
        {
            NIFPackageEntry meEntryThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            String sNameThis = meEntryThis.getNIFPackageName();
            if(sName.equals(sNameThis))
            {
                // Make sure what we're updating has the highest order
                meEntryThis.setOrder(m_vnifpeContainer.size());
                sortStackElementContainer(); // Just for safety.
                return meEntryThis;
            }
        }
        // A new entry starts with order equal to the current size and is appended last, so it
        // becomes the highest-order element. Only non-null arguments are stored as params.
        NIFPackageEntry meEntry = new NIFPackageEntry(sName, m_vnifpeContainer.size());
        if(sTargetproductids != null)
        {
            meEntry.addParam("targetproductids", sTargetproductids);
        }
        if(sTargetsubproductids != null)
        {
            meEntry.addParam("targetsubproductids", sTargetsubproductids);
        }
        if(sIsofficialfix != null)
        {
            meEntry.addParam("isofficialfix", sIsofficialfix);
        }
        if(sApars != null)
        {
            meEntry.addParam("apars", sApars);
        }
        if(sIsbackuppackage != null)
        {
            meEntry.addParam("isbackuppackage", sIsbackuppackage);
        }
        if(sIscopyjdkrequired != null)
        {
            meEntry.addParam("iscopyjdkrequired", sIscopyjdkrequired);
        }
        if(sAutouninstallable != null)
        {
            meEntry.addParam("autouninstallable", sAutouninstallable);
        }
        if(sBuilddate != null)
        {
            meEntry.addParam("builddate", sBuilddate);
        }
        if(sSupercedes != null)
        {
            meEntry.addParam("supercedes", sSupercedes);
        }
        if(sSupercedesapars != null)
        {
            meEntry.addParam("supercedesapars", sSupercedesapars);
        }
        if(sHasprofileupdates != null)
        {
            meEntry.addParam("hasprofileupdates", sHasprofileupdates);
        }
        if(sInfo != null)
        {
            meEntry.addParam("info", sInfo);
        }
        if(sFilename != null)
        {
            meEntry.addParam("filename", sFilename);
        }
        if(sUninstallableByUPDI != null)
        {
            meEntry.addParam("uninstallablebyupdi", sUninstallableByUPDI);
        }
        if(sWasinstalledasprimary != null)
        {
        	meEntry.addParam("wasinstalledasprimary", sWasinstalledasprimary);
        }
        if(sPackagetype != null)
        {
        	meEntry.addParam("packagetype", sPackagetype);
        }
        
        if(sWasinstalledasmainetance != null)
        {
        	meEntry.addParam("wasinstalledasmaintenance", sWasinstalledasmainetance);
        }
        if(sPayloadid != null)
        {
        	meEntry.addParam("payloadid", sPayloadid);
        }
        if(sPakversion != null)
        {
        	meEntry.addParam("pakversion", sPakversion);
        }
		if(sProductType != null)
		{
			meEntry.addParam("producttype", sProductType);

		}
		if(sIsenablingifix != null)
		{
			meEntry.addParam("isenablingifix", sIsenablingifix);
		}
		if(sUritoreinstall != null)
		{
			meEntry.addParam("uritoreinstall", sUritoreinstall);
		}
		if(sDependson != null)
		{
			// Stored under the mixed-case key "dependsOn", which is the key the dependency lookups
			// below tokenize.
			meEntry.addParam("dependsOn", sDependson);
		}
		if(sTargetOSandArchs != null)
		{
			meEntry.addParam("targetOSandArchs", sTargetOSandArchs);
		}
		if(sCommonComponentRequires != null)
		{
			meEntry.addParam("commonComponentRequires", sCommonComponentRequires);
		}
        // The new entry is only added in memory; a later commit() is needed to persist it.
        m_vnifpeContainer.add(meEntry);
        Logr.methodExit(className, "setAndEnsureItWithHighestOrder");
        return meEntry;
    }


    /**
     * Adds the specified param for the highest order element
     * 
     * @param sParamName 
     * @param sParamValue
     */
	public static void addParamEntryToHighestOrderElement(String sParamName, String sParamValue)
	{
	    Logr.methodEntry(className, "addParamEntryToHighestOrderElement");
	    // On an empty stack there is no element to update, so the param is silently dropped.
	    if(m_vnifpeContainer.size() == 0)
	    {
	        return;
	    }
	    // The last Vector element is the highest-order one only while the Vector is sorted, as it
	    // is after open(), setAndEnsureItWithHighestOrder() or any other method that sorts.
	    NIFPackageEntry nifpe = (NIFPackageEntry)m_vnifpeContainer.lastElement();
	    nifpe.addParam(sParamName, sParamValue);
	    Logr.methodExit(className, "addParamEntryToHighestOrderElement");
	}
	
	public static boolean isElementAlreadyThere(NIFPackageEntry nifpeElement)
	{
	    Logr.methodEntry(className, "isElementAlreadyThere");
	    // Matching is by NIFPackageName only; the other params of the given entry play no part.
	    int nIndex = getIndexOf(nifpeElement);
	    if(nIndex == -1)
	    {
	        return false;
	    }
	    return true;
	}

	public static boolean isElementAlreadyThere(String sNIFPackageName)
	{
	    Logr.methodEntry(className, "isElementAlreadyThere");
	    int nIndex = getIndexOf(sNIFPackageName);
	    if(nIndex == -1)
	    {
	        return false;
	    }
	    return true;
	}
	
	public static boolean isEntryUninstallableByUPDI(String sFilename)
	{
		Logr.methodEntry(className, "isEntryUninstallableByUPDI");
		// Scans from the lowest index, so the first entry whose filename param equals the argument
		// decides the answer.
		for(int i=0; i<m_vnifpeContainer.size(); i++)
		{
			NIFPackageEntry mseThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
			String sFilenameThis =mseThis.getParamValue("filename");
			if(sFilenameThis != null && sFilenameThis.equals(sFilename))
			{
				// Nothing set?  Well, then assume it's uninstallable by UPDI
				String sUninstallableByUPDI = mseThis.getParamValue("uninstallablebyupdi");
				// A missing flag means true. Otherwise new Boolean(String) is true only for "true"
				// in any case, so "yes" or "1" gives false.
				if(sUninstallableByUPDI == null)
				{
					return true;
				}

				// The value is stored as a String in the xml
	            return (new Boolean(sUninstallableByUPDI)).booleanValue();
			}
		}
		// No entry found: treat it as uninstallable.
		Logr.methodExit(className, "isEntryUninstallableByUPDI");
		// A filename with no matching entry also reports true.
		return true;
	}
	

    /**
     * Given the filename of the primary PAK, finds the maintenance name.
     *
     * @param sFilename
     * @return the maintenance name parameter, if found.  Otherwise, null
     */
    public static String getMaintenanceName(String sFilename)
    {
        Logr.methodEntry(className, "getMaintenanceName");
        // Searching from the top means the newest entry with that filename supplies the name.
        for(int i=m_vnifpeContainer.size()-1; i>=0; i--)
        {
            NIFPackageEntry mseThis = (NIFPackageEntry) m_vnifpeContainer.elementAt(i);
            String sFilenameThis =
            mseThis.getParamValue("filename");
            if(sFilenameThis != null && sFilenameThis.equals(sFilename))
            {
            	Logr.methodReturn(className, "getMaintenanceName", mseThis.getNIFPackageName());
                return mseThis.getNIFPackageName();
            }
        }
        Logr.methodReturn(className, "getMaintenanceName", null);
        return null;
    }

     /**
     * Returns the element whose NIFPackageName is also the specified sNIFPackageName,
     * else null if it can't be found.
     *
     * @param sNIFPackageName
     * @return
     */
    public static NIFPackageEntry getElementWithThisNIFPackageName(String sNIFPackageName)
    {
        Logr.methodEntry(className, "getElementWithThisNIFPackageName");
    	// This searches from the lowest index, while find() searches from the top. If two entries
    	// share a name, the two methods can return different entries.
    	for(int i=0; i<m_vnifpeContainer.size(); i++)
    	{
    		NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
    		if(nifpeThis.getNIFPackageName().equals(sNIFPackageName))
    		{
    			return nifpeThis;
    		}
    	}
    	Logr.methodExit(className, "getElementWithThisNIFPackageName");
    	return null;
    }

	public static void remove(String sNIFPackageName)
	{
	    Logr.methodEntry(className, "remove");
	    // Only the first entry with the name is removed. Remaining orders are left with a gap
	    // until the next sort or commit() renumbers them.
	    if(isElementAlreadyThere(sNIFPackageName))
	    {
	        int nIndex = getIndexOf(sNIFPackageName);
	        m_vnifpeContainer.removeElementAt(nIndex);
	    }
	    Logr.methodExit(className, "remove");
	}
	
	public static Vector getAllNIFStackElements()
	{
	    // Returns the live Vector, not a copy, so edits made through it change the stack and the
	    // next commit(). Sorting replaces this field with a new Vector and empties the old one, so
	    // a reference held across any sorting call ends up empty.
	    return m_vnifpeContainer;
	}

    /**
     * Gets the next available order for packages.
     *
     * @return
     */
    public static int getNextAvailableOrder()
    {
     
        Logr.methodEntry(className, "getNextAvailableOrder");
        // Starting at -1 makes an empty stack return 0. For orders 0, 4, 2 the result is 5.
        int nHighest = -1;
        for(int i=0; i<m_vnifpeContainer.size(); i++)
        {
            int nOrderThis = ((NIFPackageEntry)m_vnifpeContainer.elementAt(i)).getOrder();
            if(nOrderThis > nHighest)
            {
                nHighest = nOrderThis;
            }
        }
        Logr.methodExit(className, "getNextAvailableOrder");
        return nHighest + 1;
    }

    /**
     * Calls commit() then close()
     *
     */
    public static void commitAndClose() throws IOException, ParserConfigurationException
    {
     
        Logr.methodEntry(className,"commitAndClose");
        // commit() must run before close(), because close() nulls the target file and the entry
        // Vector.
        commit();
        close();
        Logr.methodExit(className, "commitAndClose");
    }

    /**
     * Saves NIFStack.xml to disk.
     *
     */
    public static void commit() throws ParserConfigurationException, IOException
    {
     
        Logr.methodEntry(className,"commit");

        // A closed stack writes nothing, and the existing file on disk is left as it is.
        if(m_vnifpeContainer==null)
        {
            return;
        }
        Document documentThis = SimpleXMLParser.createNewDocument();
        Element elementRoot = SimpleXMLParser.addNestedElement("maintenance-stack", null, null, documentThis);
        // Fix order
        for(int i=0; i<m_vnifpeContainer.size(); i++)
        {
            NIFPackageEntry nifpeElementThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            // Order is rewritten from Vector position, not from the old order values. For example,
            // removing the middle of orders 0, 1, 2 saves the two remaining entries as 0 and 1.
            nifpeElementThis.setOrder(i);
            nifpeElementThis.addToThisDocument(elementRoot);
        }
        // Writes to the file chosen at open(), which is the legacy maintenanceStack.xml when only
        // that file existed.
        XMLUtils.saveDocument(documentThis, m_fseStackXml, true);
        Logr.methodExit(className,"commit");
    }

    public static void close()
    {
        Logr.methodEntry(className, "close");
        // Clearing the directory means the next open() re-reads even the same directory. The
        // features flag ends up true here but is reset to false by open().
        m_fseBackupRepositoryDir = null;
        m_fseStackXml = null;
        m_vnifpeContainer = null;
        m_fIsFeaturesSet = true;
        m_fIsOpen = false;
        Logr.methodExit(className, "close");
    }

    public static boolean isOpen()
    {
        return m_fIsOpen;
    }

    public static boolean isFeaturesSet()
    {
        return m_fIsFeaturesSet;
    }

    public static void setFeatures(String sFeatures)
    {
        Logr.methodEntry(className, "setFeatures");
        // Always update the highest order element
        addParamEntryToHighestOrderElement("features", sFeatures);
        m_fIsFeaturesSet = true;
        Logr.methodExit(className, "setFeatures");
    }

    /**
     * Finds all TEMP iFixes for the specified product.
     * For principles on finding which products match,
     * see getAllTempIfixNamesForTheseProducts()
     * 
     * @param sProductId
     * @return
     */
    public static Vector getAllTempIfixNamesForThisProduct(String sProductId)
    {
        Logr.methodEntry(className, "getAllTempIfixNamesForThisProduct");
        // A single id behaves as a ;-delimited list with one token.
        return getAllTempIfixNamesForTheseProducts(sProductId);
    }

    /**
     * Finds all TEMP iFixes for the specified products.
     * A TEMP iFix is an entry with autouninstallable==true and
     * isofficialfix!=true whose target product IDs share at least
     * one token with the specified ;-delimited products.
     * 
     * @param sProductIds - products on which we want to rollback iFixes
     * @return the names of the matching entries
     */
    public static Vector getAllTempIfixNamesForTheseProducts(String sProductIds)
    {
        Logr.methodEntry(className, "getAllTempIfixNamesForTheseProducts");
        Vector vsTempIfixEntries = new Vector();

        for(int i=0; i<m_vnifpeContainer.size(); i++)
        {
            NIFPackageEntry nifeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            // new Boolean(String) yields true only for "true" in any case, so a missing param
            // counts as false.
            boolean fIsIfix = new Boolean(nifeThis.getParamValue("autouninstallable")).booleanValue();
            String sTargetProductIds = nifeThis.getParamValue("targetproductids");
            // Entries without targetproductids never apply. For example, targets "A;B" with
            // requested "B;C", autouninstallable "true" and isofficialfix absent is collected.
            boolean fIsApplicable = (sTargetProductIds!=null &&
                          StringUtils.doesTheseStringsShareTokens(sTargetProductIds, sProductIds, ";"));
            boolean fIsOfficialFix = new Boolean(nifeThis.getParamValue("isofficialfix")).booleanValue();
            if(fIsIfix && fIsApplicable && !fIsOfficialFix)
            {
                vsTempIfixEntries.add(nifeThis.getNIFPackageName());
            }
        }
        Logr.methodExit(className, "getAllTempIfixNamesForTheseProducts");
        return vsTempIfixEntries;
    }

	public static boolean isThisMaintenanceInstalledAsAFixpack(String sMaintenance)
	{
		Logr.methodEntry(className, "isThisMaintenanceInstalledAsAFixpack");
		// find() uses the topmost entry with this name. An unknown name reports false.
		NIFPackageEntry nifpeEntry = find(sMaintenance);
		if(nifpeEntry == null)
		{
			return false;
		}
		String sPackagetype=nifpeEntry.getParamValue("packagetype");
		// These three package types are compared ignoring case and count as fixpacks regardless of
		// other params.
		if(sPackagetype!=null &&
			(sPackagetype.equalsIgnoreCase("FIXPACK") ||
			  sPackagetype.equalsIgnoreCase("REFRESHPACK") ||
				sPackagetype.equalsIgnoreCase("JDKFIXPACK")))
		{
			return true;
		}
		String sAutoUninstallable = nifpeEntry.getParamValue("autouninstallable");
		Logr.methodExit(className, "isThisMaintenanceInstalledAsAFixpack");
		// Any other entry counts as a fixpack unless autouninstallable is "true" (any case); a
		// missing flag therefore returns true.
		if(new Boolean(sAutoUninstallable).booleanValue())
		{
			return false;	
		}
		else
		{
			return true;	
		}
	}
	
	/**
	 * Returns true if a primary PAK (other than an enabling iFix) that shares
	 * target product and target subproduct tokens with the specified
	 * maintenance sits above it in the stack.
	 * 
	 * @param sMaintenance
	 * @return
	 */
	public static boolean isTherePrimaryMaintenanceInstalledOnTopOfThisMaintenance(String sMaintenance)
	{
		Logr.methodEntry(className, "isTherePrimaryMaintenanceInstalledOnTopOfThisMaintenance");
		// After sorting, walking down by index visits entries from the highest order to the
		// lowest.
		sortStackElementContainer(); // ensure order set
		NIFPackageEntry nifpeEntry = find(sMaintenance);
		if(nifpeEntry == null)
		{
			return false;
		}

		String sTargetProductIds =
			nifpeEntry.getParamValue("targetproductids");
		String sTargetSubproductIds =
			nifpeEntry.getParamValue("targetsubproductids");

		// If either target list of the given maintenance is missing or blank, nothing can share
		// tokens with it, so this returns false without scanning.
		if(sTargetProductIds == null || sTargetProductIds.trim().equals("")
		   || sTargetSubproductIds == null || sTargetSubproductIds.trim().equals(""))
		{
			return false;	
		}
		// Walk from the highest order down to the specified maintenance
		for(int i=m_vnifpeContainer.size()-1; i>=0; i--)
		{
			NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
			// Reached the specified maintenance: nothing matching sits above it
			if(nifpeThis.getNIFPackageName().equals(sMaintenance))
			{
				return false;	
			}

			// Skip entries not installed as primary, and enabling iFixes
			String sWasInstalledAsPrimary = nifpeThis.getParamValue("wasinstalledasprimary");
			// A missing or empty flag treats the entry as primary, and in that case isenablingifix
			// is not checked. Only a set flag that parses as false, or a set flag together with
			// isenablingifix "true", skips the entry.
			if(sWasInstalledAsPrimary != null && !sWasInstalledAsPrimary.equals(""))
			{
				if((new Boolean(sWasInstalledAsPrimary)).booleanValue() == false ||
					(new Boolean(nifpeThis.getParamValue("isenablingifix"))).booleanValue() == true)
				{
					continue;
				}
			}

			// ...and the same parents...
			String sTargetProductIdsThis = nifpeThis.getParamValue("targetproductids");
			String sTargetSubproductIdsThis = nifpeThis.getParamValue("targetsubproductids");

	
			// ...then we find it.
			if(!StringUtils.doesTheseStringsShareTokens(sTargetProductIds, sTargetProductIdsThis, ";") ||
				 !StringUtils.doesTheseStringsShareTokens(sTargetSubproductIds, sTargetSubproductIdsThis, ";"))
			{
				continue;
			}
			else
			{
				return true;
			}
		}
		Logr.methodExit(className, "isTherePrimaryMaintenanceInstalledOnTopOfThisMaintenance");
		return false;
	}
	

	public static String getPakversionOfPayload(String sPayloadid)
	{
	    Logr.methodEntry(className, "getPakversionOfPayload");
	    return getPakversionOfPayload(m_vnifpeContainer, sPayloadid);
	}

	public static String getPakversionOfPayload(Vector vnifpeContainer, String sPayloadid)
	{
	    Logr.methodEntry(className, "getPakversionOfPayload");
	    if(vnifpeContainer == null)
	    {
	        Logr.debug("getPakversionOfPayload : vnifpeContainer == null");
	        Logr.methodReturn(className, "getPakversionOfPayload", "0.0.0.0");
	        return "0.0.0.0";
	    }
		// Scanning from the top returns the pakversion of the newest entry with this payload id.
		// That value is null if the entry lacks a pakversion param.
		for(int i=vnifpeContainer.size()-1; i>=0; i--)
		{
			NIFPackageEntry nifpeThis = (NIFPackageEntry) vnifpeContainer.elementAt(i);
			String sPayloadidThis =nifpeThis.getParamValue("payloadid");
            if(sPayloadidThis != null && sPayloadidThis.equals(sPayloadid))
            {
                Logr.methodReturn(className, "getPakversionOfPayload", nifpeThis.getParamValue("pakversion"));
                return nifpeThis.getParamValue("pakversion");
            }
		}
		Logr.methodReturn(className, "getPakversionOfPayload", "0.0.0.0");
		return "0.0.0.0";
	}
	
	public static String getMaintenanceNameOfPayload(String sPayloadid)
	{
		Logr.methodEntry(className, "getMaintenanceNameOfPayload");
		String s = getMaintenanceNameOfPayload(m_vnifpeContainer, sPayloadid);
		Logr.methodReturn(className, "getMaintenanceNameOfPayload", s);
		return s;
	}
	
	public static String getMaintenanceNameOfPayload(Vector vnifpeContainer, String sPayloadid)
	{
		Logr.methodEntry(className, "getMaintenanceNameOfPayload");
		// Searches from the top, so the newest entry with the payload id wins. No match gives ""
		// rather than null.
		for(int i=vnifpeContainer.size()-1; i>=0; i--)
		{
			NIFPackageEntry nifpeThis = (NIFPackageEntry) vnifpeContainer.elementAt(i);
			String sPayloadidThis =nifpeThis.getParamValue("payloadid");
            if(sPayloadidThis != null && sPayloadidThis.equals(sPayloadid))
            {
                Logr.methodReturn(className, "getMaintenanceNameOfPayload", nifpeThis.getNIFPackageName());
                return nifpeThis.getNIFPackageName();
            }
		}
		Logr.methodReturn(className, "getMaintenanceNameOfPayload", "");
		return "";
	}
	
	public static Vector findFeaturePackDependenciesOnThisPayloadidAndPakversion(
	    String sPayloadidToBeChecked, String sPakversionToBeChecked
	)
	{
		Logr.methodEntry(className, "findFeaturePackDependenciesOnThisPayloadidAndPakversion");

		Vector vsNIFPackageOtherPaksDependOn = new Vector();
		// Each dependsOn param is split on ";" into tokens, and each token on ":" into a payload
		// id and version params, for example "p:1.0". Tokens without exactly two parts are
		// ignored, enabling iFixes are skipped, and an entry is added once per matching token.
		for(int i=m_vnifpeContainer.size()-1; i>=0; i--)
		{
			NIFPackageEntry nifpeThis = (NIFPackageEntry) m_vnifpeContainer.elementAt(i);
			String [] asDepends = StringUtils.convertStringToTokenArray(
			    nifpeThis.getParamValue("dependsOn"), ";");
			for(int x=0; asDepends!=null && x<asDepends.length; x++)
			{
				String [] asADependency = StringUtils.convertStringToTokenArray(asDepends[x], ":");
				if(asADependency.length == 2
					&& asADependency[0].equals(sPayloadidToBeChecked)
					&& VersionUtils.isVersionAcceptableToTheseVersionParams(sPakversionToBeChecked, asADependency[1])
					&& !(new Boolean(nifpeThis.getParamValue("isenablingifix"))).booleanValue() )
				{
					vsNIFPackageOtherPaksDependOn.add(nifpeThis);
				}
			}
		}

		// Didn't find anything?  Then, nothing depends on this one.
		if(vsNIFPackageOtherPaksDependOn.size() == 0)
		{
			// Returns null rather than an empty Vector when nothing matches.
			return null;
		}
		Logr.methodExit(className, "findFeaturePackDependenciesOnThisPayloadidAndPakversion");
		return vsNIFPackageOtherPaksDependOn;
	}
	
	public static String [] findAllDependenciesOnThisPayloadid(String sPayloadidToBeChecked)
	{
		Logr.methodEntry(className, "findAllDependenciesOnThisPayloadid");

		Vector vsPakversionsOtherPaksDependOn = new Vector();
		for(int i=m_vnifpeContainer.size()-1; i>=0; i--)
		{
			NIFPackageEntry nifpeThis = (NIFPackageEntry) m_vnifpeContainer.elementAt(i);
			String [] asDepends = StringUtils.convertStringToTokenArray(
			    nifpeThis.getParamValue("dependsOn"), ";");
			for(int x=0; asDepends!=null && x<asDepends.length; x++)
			{
				// Each dependsOn token is parsed by DependsOnUtils. The comparing string of each
				// token naming this payload id is collected, from the newest entry down.
				String sPayloadidThis = DependsOnUtils.getPayloadid(asDepends[x]);
                if(sPayloadidThis != null && sPayloadidThis.equals(sPayloadidToBeChecked))
                {
					String sComparingStringThis = DependsOnUtils.getComparingString(asDepends[x]);
					vsPakversionsOtherPaksDependOn.add(sComparingStringThis);
                }
			}
		}

		// Didn't find anything?  Then, nothing depends on this one.
		if(vsPakversionsOtherPaksDependOn.size() == 0)
		{
			// When nothing depends on the payload, a single default version string is returned
			// instead of an empty array.
			return new String [] {"<0.0.0.0"};
		}
		Logr.methodExit(className, "findAllDependenciesOnThisPayloadid");
		return (String[])vsPakversionsOtherPaksDependOn.toArray(
		    new String[vsPakversionsOtherPaksDependOn.size()]);
	}

    public static boolean checkStackDependency(
        String sPayloadidToBeChecked, String sPakversionsRequired, Vector vnifpeContainer)
    {
        Logr.methodEntry(className, "checkStackDependency");
        String sVersionFound = getPakversionOfPayload(vnifpeContainer,
            sPayloadidToBeChecked);
        Logr.methodExit(className, "checkStackDependency");
        return VersionUtils.isVersionAcceptableToTheseVersionParams(sVersionFound,
            sPakversionsRequired);
    }

	private static int getIndexOf(NIFPackageEntry nifpeElement)
	{
	  	// Compares by name only and returns the first index; -1 means no entry has that name.
	  	for(int i=0; i<m_vnifpeContainer.size(); i++)
	    {
	        NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
	        if(nifpeElement.getNIFPackageName().equals(nifpeThis.getNIFPackageName()))
	        {
	            return i;
	        }
	    }
	    return -1; // couldn't find it
	}

    private static int getIndexOf(String sNIFPackageName)
    {
        for(int i=0; i<m_vnifpeContainer.size(); i++)
        {
            NIFPackageEntry mseThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            if(mseThis.getNIFPackageName().equals(sNIFPackageName))
            {
                return i;
            }
        }
        return -1; // couldn't find it
    }

    private static NIFPackageEntry find(String sNIFPackageName)
    {
        Logr.methodEntry(className, "find");
        // Searches from the top so that, among entries sharing a name, the newest one is returned.
        for(int i=m_vnifpeContainer.size()-1; i>=0; i--)
        {
            NIFPackageEntry mseThis = (NIFPackageEntry) m_vnifpeContainer.elementAt(i);
            if(mseThis.getNIFPackageName().equals(sNIFPackageName))
            {
                return mseThis;
            }
        }
        Logr.methodExit(className, "find");
        return null;
    }

    private static FileSystemEntry createStackXMLFileSystemEntry(FileSystemEntry fseUPDIBackupRepositoryDir, InstallToolkitBridge itb)throws IOException
    {
        Logr.methodEntry(className, "createStackXMLFileSystemEntry");
        // Both candidate files sit in the same directory. The legacy name is used only when
        // NIFStack.xml is absent and the legacy file exists; otherwise NIFStack.xml is used even
        // if neither exists, so the first commit creates it.
        FileSystemEntry fseStack = new FileSystemEntry(fseUPDIBackupRepositoryDir.getURI(), "NIFStack.xml", itb);
        FileSystemEntry fseStackLegacy = new FileSystemEntry(fseUPDIBackupRepositoryDir.getURI(), 
                "maintenanceStack.xml", itb);
        if(!fseStack.exists() && fseStackLegacy.exists()) // fall back
        {
            return fseStackLegacy;
        }
        return fseStack;
    }

    private static void readStack() throws IOException, ParserConfigurationException, SAXException
    {
        Logr.methodEntry(className, "readStack");

        // The Vector is created before the existence check, so a missing file yields an empty
        // stack instead of null.
        m_vnifpeContainer = new Vector();
        if(!m_fseStackXml.exists()) {
            return;
        }
        SimpleXMLParser sxpParser = null; 
        sxpParser = XMLUtils.getSimpleXMLParserFromFileSystemEntry(m_fseStackXml);

        // Read in the file
        Vector vnodeContainer = sxpParser.getNodes(S_PATH_MAINTENANCE);
        for(int i=0; i<vnodeContainer.size(); i++)
        {
            Node nodeThis = (Node)vnodeContainer.elementAt(i);
            m_vnifpeContainer.addElement(new NIFPackageEntry(nodeThis));
        }

        Logr.methodExit(className, "readStack");
    }

    /**
     * Sorts the Stack so that smallest order is first.
     *
     */
    private static void sortStackElementContainer()
    {
        Logr.methodEntry(className, "sortStackElementContainer");

        // Load sorted list from m_vnifpeContainer
        Vector vmseContainer = new Vector();

        while(m_vnifpeContainer != null && m_vnifpeContainer.size() > 0)
        {
            NIFPackageEntry mseNextElement = extractNextElement();
			// Set the order here to remove missing or duplicate ord attrs.
            mseNextElement.setOrder(vmseContainer.size());
            vmseContainer.add(mseNextElement);
        }
        m_vnifpeContainer = vmseContainer;
        Logr.methodExit(className, "sortStackElementContainer");
    }

    private static NIFPackageEntry extractNextElement()
    {
        Logr.methodEntry(className, "extractNextElement");
        // Precondition: the container is non-empty. The strict less-than keeps the earliest entry
        // among equal orders, so ties keep their existing relative order.
        NIFPackageEntry mseNextElement =
                (NIFPackageEntry)m_vnifpeContainer.elementAt(0);
        int nNextOrder = mseNextElement.getOrder();
        int nNextIndex = 0;
        for(int i=1; i<m_vnifpeContainer.size(); i++)
        {
            NIFPackageEntry nifpeThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            if(nifpeThis.getOrder() < nNextOrder)
            {
                mseNextElement = nifpeThis;
                nNextOrder = mseNextElement.getOrder();
                nNextIndex = i;
            }
        }
        m_vnifpeContainer.removeElementAt(nNextIndex);
        Logr.methodExit(className, "extractNextElement");
        return mseNextElement;
    }
    
    /**
     * Finds all feature ids in this stack.  This will find /all/ features as they are 
     * encoded in maintenance Stack.
     * 
     * @return the stack features, empty if none
     */
    public static Vector findAllFeaturesInStack()
    {
        return findAllFeaturesInStackForThisOffering(null);
    }
    
    /**
     * Finds all feature ids in this stack for the specified offering.
     * 
     * @param sOffering
     * @return the stack features, empty if none
     */
    public static Vector findAllFeaturesInStackForThisOffering(String sOffering)
    {
        Logr.methodEntry(className, "findAllFeaturesInStackForThisOffering");
        
        Vector vsAllFeatures = new Vector();
        // Each matching entry's features param is split on ";". Duplicates are dropped, and ids
        // keep the order in which they are first seen.
        for(int i=0; i<m_vnifpeContainer.size(); i++)
        {
            NIFPackageEntry meThis = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
            if(isThisEntryForThisProduct(meThis, sOffering))
            {
	            String sFeaturesThis =
	                meThis.getParamValue("features");
	            if(sFeaturesThis != null)
	            {
	                StringTokenizer st = new StringTokenizer(sFeaturesThis, ";");
	                while(st.hasMoreTokens())
	                {
	                    String sFeatureId = st.nextToken();
	                    if(!vsAllFeatures.contains(sFeatureId))
	                    {
	                        vsAllFeatures.add(sFeatureId);
	                    }
	                }
	            }
            }
        }
        Logr.methodExit(className, "findAllFeaturesInStackForThisOffering");
        return vsAllFeatures;
    }
    
    /**
     * Will sync the feature entries in the installs with their corresponding feature entries in the maintenance stack.
     * 
     * @param vsComponentmapFeatures
     * @return true if the stack entries were updated
     */
    public static boolean syncFeaturesInRepositoryWithStack(Vector vsComponentmapFeatures)
    {
        Logr.methodEntry(className, "syncFeaturesInRepositoryWithStack");
        
    	// An empty installed list is always contained, so nothing changes and the method returns
    	// false.
    	Vector vsAllFeaturesInStack = findAllFeaturesInStack();
        String sInstalledFeatures = getStringRepresentation(vsComponentmapFeatures);
        // if the stack is missing some of the installed features...
        if(!vsAllFeaturesInStack.containsAll(vsComponentmapFeatures))
        {        
            // If any installed feature is missing from the stack, every entry's features param is
            // replaced with the full joined installed list. The change is in memory only until
            // commit().
            for(int i=0; i<m_vnifpeContainer.size(); i++)
            {
                NIFPackageEntry nifpe = (NIFPackageEntry)m_vnifpeContainer.elementAt(i);
                nifpe.updateOrAddParam("features", sInstalledFeatures);
	        }
            
            return true;
        }
        return false;
    }

	public static String getStringRepresentation(Vector vsTokens)
	{
		StringBuffer sb = new StringBuffer();
		// Joins the elements with ";" and no trailing separator, so [a, b, c] gives "a;b;c" and an
		// empty Vector gives "".
		for(int i=0; i<vsTokens.size(); i++)
		{
			sb = sb.append(vsTokens.elementAt(i));
			if(i < (vsTokens.size()-1))
			{
				sb = sb.append(";");
			}
		}
		return sb.toString();
	}
    
    private static boolean isThisEntryForThisProduct(NIFPackageEntry mseThis, String sOffering)
    {
        Logr.methodEntry(className, "isThisEntryForThisProduct");
        // A null or blank offering matches every entry.
        if (sOffering == null || sOffering.trim().equals(""))
        {
            return true;
        }
        
        String sTargetProductIds = mseThis.getParamValue("targetproductids");
        // An entry with missing, blank or "NA" targets matches any offering.
        if(sTargetProductIds != null && !sTargetProductIds.trim().equals("")
                && !sTargetProductIds.trim().equals("NA"))
        {
            // Wrapping both sides in ";" forces whole-token matches. For example, targets
            // "ND;BASE" become ";ND;BASE;", which contains ";BASE;" but not ";BAS;".
            if((new StringBuilder(";").append(sTargetProductIds.trim()).append(";").toString().indexOf(
                    new StringBuilder(";").append(sOffering.trim()).append(";").toString())) >= 0)
            {
                return true;
            }
            Logr.methodExit(className, "isThisEntryForThisProduct");
            return false;
        }
        return true;
    }

    /**
     * The stack entries, sorted by order after open(); null before open() and after close(), when
     * most methods here would throw NullPointerException.
     */
    private static Vector m_vnifpeContainer = null;
    /**
     * The directory currently loaded; open() compares against it to skip a redundant read.
     */
    private static FileSystemEntry m_fseBackupRepositoryDir = null;
    /**
     * The file that open() reads and commit() writes.
     */
    private static FileSystemEntry m_fseStackXml = null;
    private static boolean m_fIsOpen = false;
    /**
     * Set true by setFeatures() and close(), and false by open().
     */
    private static boolean m_fIsFeaturesSet = false;

    /**
     * XPath-like path that readStack() passes to the parser to select one node per stack entry.
     */
    private final static String S_PATH_MAINTENANCE = "maintenance-stack/maintenance";
    private final static String S_EMPTY = "";
    private static final String className = "NIFStack";
}
