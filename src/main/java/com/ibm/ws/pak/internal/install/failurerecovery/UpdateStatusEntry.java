/*
 * Keeps a persistable record of a maintenance package update as a tree. Each node holds a table of
 * string attributes (mode, timestamp, URIs and the lists still to run or clean) and an ordered
 * list of UpdateStatusStage children; a node with no stages is a leaf standing for one package.
 * parse reads a node and its stages from an XML node, and buildNode writes them back as a
 * "package" element, so the attribute keys used here are what gets stored. To record work, a
 * caller first opens a stage with initializeAsCurrentStage and then adds packages to it with
 * initializeThisPackageInCurrentStage. setMode updates a matching leaf and makes each parent's
 * mode the highest-priority mode of its stages, while the mark methods shrink the to-do lists that
 * isFailed and hasBeenRecovered read back.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Instances sort by compareTo with the latest timestamp first, and each one is either a leaf for a
 * single package or a parent whose stages hold further entries.
 */
public class UpdateStatusEntry implements Comparable
{
    // ******************* Constructors *******************
    public UpdateStatusEntry(String sFileName, String sMaintenanceName, String sUritoreinstall, String sUritouninstall, boolean fIsprimary)
    {
        // Starts from an empty table, so the puts below fill a new leaf that has no stages and no
        // current stage.
        this(new Hashtable());
        Logr.methodEntry(className,"UpdateStatusEntry");
        // Hashtable refuses null values, so a null file name, maintenance name or URI throws
        // NullPointerException here or in the puts that follow.
        getAttributes().put("maintenancefilename", sFileName); 
        Logr.debug("maintenancefilename : "+sFileName);
        getAttributes().put("maintenancename", sMaintenanceName); 
        Logr.debug("maintenancename : "+sMaintenanceName);
        getAttributes().put("uritoreinstall", sUritoreinstall);
        Logr.debug("uritoreinstall : "+sUritoreinstall);
        getAttributes().put("uritouninstall", sUritouninstall); 
        Logr.debug("uritouninstall : "+sUritouninstall);
        // Each new leaf starts in "init", which isFailedMode treats as success and which has
        // priority 1 in findHighestMode.
        getAttributes().put("mode", "init"); 
        Logr.debug("mode : "+"init");
        getAttributes().put("timestamp", NIFConstants.getCurrentTimestamp());
        Logr.debug("timestamp : "+NIFConstants.getCurrentTimestamp());
        // Stored as the text "true" or "false", because every attribute value is a string that
        // buildNode writes into XML.
        getAttributes().put("isprimary", new Boolean(fIsprimary).toString()); 
        Logr.debug("isprimary : "+((Boolean)new Boolean(fIsprimary)).toString().toString());
    }
	
    /**
     * Keeps the given table itself rather than a copy, so later setAttribute or setMode calls
     * write into the caller's table; a null table is replaced lazily by getAttributes.
     */
    public UpdateStatusEntry(Hashtable htAttributes)
    {
        m_htAttributes = htAttributes;
        m_ussCurrentStage = null;
        m_ussCurrentStage = null;
        m_vussStages = new Vector();
    }
    /**
     * The rebuilt node has no current stage, so initializeThisPackageInCurrentStage does nothing
     * on it until initializeAsCurrentStage is called.
     */
    public static UpdateStatusEntry parse(Node nodeThis)
    {
        Hashtable htAttri = SimpleXMLParser.getAttriNameAndValueMap(nodeThis);
        UpdateStatusEntry frnThis = new UpdateStatusEntry(htAttri);
        // setStages turns a null result into an empty vector, in which case the parsed node is a
        // leaf.
        frnThis.setStages(UpdateStatusStage.parseStages(nodeThis));
        return frnThis;
    }
    /**
     * Each call appends a new empty stage and makes it current, even when a stage of the same name
     * already exists; findThisStage then only ever finds the first of those.
     */
    public void initializeAsCurrentStage(String sStage)
    {
        Logr.methodEntry(className,"initializeAsCurrentStage");
        m_ussCurrentStage = new UpdateStatusStage(sStage, new Vector());
        Logr.debug("Current stage : "+m_ussCurrentStage);
        m_vussStages.add(m_ussCurrentStage);
        Logr.methodExit(className,"initializeAsCurrentStage");
    }
    /**
     * Only the current stage is searched for the name, so a package already recorded in an earlier
     * stage is added again here, while a second call for the same name in the same stage is
     * ignored.
     */
    public void initializeThisPackageInCurrentStage(String sFileName, String sMaintenanceName, String sUritoreinstall, String sUritouninstall, boolean fIsprimary)
    {
        Logr.methodEntry(className,"initializeThisPackageInCurrentStage");
        // Without a prior initializeAsCurrentStage there is no stage to add to, so the call is
        // skipped without any error.
        if(m_ussCurrentStage == null)
        {
            Logr.debug("Current stage = null.");
            return;
        }
        UpdateStatusEntry useEntryFound = m_ussCurrentStage.findTheInitializedEntry(sMaintenanceName);
        if(useEntryFound != null)
        {
            Logr.debug("Found existing entry.");
            return;
        }
        m_ussCurrentStage.initializeThisPackage(sFileName, sMaintenanceName, sUritoreinstall, sUritouninstall, fIsprimary);
        Logr.debug("Initialize : "+sFileName+" , "+sMaintenanceName+" , "+sUritoreinstall+" , "+ sUritouninstall +" , "+fIsprimary);
        Logr.methodExit(className,"initializeThisPackageInCurrentStage");
    }
    /**
     * Looks only inside the stages and never at this node's own name, so on a leaf it always
     * returns false.
     */
    public boolean hasBeenInitialized(String sMaintenanceName)
    {
        Logr.methodEntry(className,"hasBeenInitialized");
        boolean hasBeenInitialized = findTheInitializedEntryFromStages(sMaintenanceName) != null;
        Logr.methodReturn(className,"hasBeenInitialized",new Boolean(hasBeenInitialized).toString());
        return hasBeenInitialized;
    }
    /**
     * Find the initialized entry for this package.
     * @param sMaintenanceName maintenance name for this package.
     * @return initialized entry; null if not found.
     */
    public UpdateStatusEntry findTheInitializedEntry(String sMaintenanceName)
    {
        Logr.methodEntry(className,"findTheInitializedEntry");
        //if this is a leaf node, compare maintenance name
        if(isThisALeafNode())
        {
            // A leaf needs a maintenancename attribute; when it is missing, this equals call
            // throws NullPointerException.
            if(getAttributeValue("maintenancename").equals(sMaintenanceName))
                return this; //found it
            else
                return null;
        }
        else
            //this is not a leaf node, look for it in stages
            return findTheInitializedEntryFromStages(sMaintenanceName);
    }
    /**
     * True while the stage vector is empty; the first initializeAsCurrentStage turns a leaf into a
     * parent.
     */
    public boolean isThisALeafNode()
    {return m_vussStages.isEmpty();}
    /**
     * This method sets the mode for the maintenance referred by sMaintenanceName.
     * 1. If this node is a leaf node,
     *      Then the mode is updated if the maintenance name matches.
     * 2. If this is not a leaf node,
     *      Then let all stages decide what their mode should be.
     *      The mode of this node becomes the stage mode with the highest priority:
     *      complete = 0
     *      init = 1
     *      installbackup = 3
     *      installupdate = 4
     *      installconfig = 5
     *      uninstallupdate = 6
     *      uninstallconfig = 7
     * @param sMaintenanceName maintenance name of the package
     * @param sMode new mode
     */
    public void setMode(String sMaintenanceName, String sMode)
    {
        Logr.methodEntry(className,"setMode");
        Logr.debug("Set mode for : "+sMaintenanceName + " , mode : "+sMode);
        if(isThisALeafNode())
        {
            // A leaf whose name does not match is left unchanged, and a leaf without a
            // maintenancename attribute throws NullPointerException here.
            if(getMaintenanceName().equals(sMaintenanceName))
                getAttributes().put("mode", sMode);
            return;
        }
        // Stages are updated before the recalculation below so that the new mode of the matching
        // package is already reflected in the stage modes.
        setModeOfStages(sMaintenanceName, sMode);
        // "calculate" mode
        String sModeStages = getModeOfStages();
        // Example: stage modes "complete" and "installupdate" give this node "installupdate",
        // priority 4 over 0. If every stage mode is null, findHighestMode returns null and
        // Hashtable.put throws NullPointerException.
        getAttributes().put("mode", sModeStages);
        Logr.methodExit(className,"setMode");
    }
    /**
     * Removes the package URI from the URIs still to be executed and flags this node
     * as modified. The mode is not changed.
     *
     * @param sURIPackage URI of the recovered package
     */
    public void markThisPackageRecovered(String sURIPackage)
    {
        Logr.methodEntry(className,"markThisPackageRecovered");
        Logr.debug("Mark this package to be recovered : "+sURIPackage);
        // Setting this flag is what makes hasBeenRecovered inspect the lists at all; nothing in
        // this class resets it to false.
        getAttributes().put("modified", Boolean.TRUE.toString());
        String sURIsToBeExecuted = (String)getAttributeValue("URIsOfPackagesToBeExecuted");
        // The URI is taken out of the ";"-separated list by StringUtils; once this list and both
        // cleaning lists are blank or missing, hasBeenRecovered returns true.
        getAttributes().put("URIsOfPackagesToBeExecuted", StringUtils.removeFirstOccurranceOfTokenFromString(sURIsToBeExecuted, sURIPackage, ";"));
        Logr.methodExit(className,"markThisPackageRecovered");
    }
    /**
     * Removes the maintenance name from the names still to be cleaned (backup removed)
     * and flags this node as modified.
     *
     * @param sMaintenanceName maintenance name of the cleaned package
     */
    public void markThisPackageNameCleaned(String sMaintenanceName)
    {
        Logr.methodEntry(className,"markThisPackageNameCleaned");
        Logr.debug("Mark this package name to be cleaned : "+sMaintenanceName);
        getAttributes().put("modified",Boolean.TRUE.toString());
        String sMaintenanceNamesToBeCleaned = (String)getAttributeValue("MaintenanceNamesOfPackagesToBeCleaned");
        getAttributes().put("MaintenanceNamesOfPackagesToBeCleaned", StringUtils.removeFirstOccurranceOfTokenFromString(sMaintenanceNamesToBeCleaned, sMaintenanceName, ";"));
        Logr.methodExit(className,"markThisPackageNameCleaned");
    }
    /**
     * Same pattern as markThisPackageNameCleaned, applied to URIsOfPackagesToBeCleaned, the third
     * list that hasBeenRecovered checks.
     */
    public void markThisURICleaned(String sURIPackage)
    {
        Logr.methodEntry(className,"markThisURICleaned");
        Logr.debug("Mark this uri to be cleaned : "+sURIPackage);
        getAttributes().put("modified",Boolean.TRUE.toString());
        String sURIsToBeCleaned = (String)getAttributeValue("URIsOfPackagesToBeCleaned");
        getAttributes().put("URIsOfPackagesToBeCleaned", StringUtils.removeFirstOccurranceOfTokenFromString(sURIsToBeCleaned, sURIPackage, ";"));
        Logr.methodExit(className,"markThisURICleaned");
    }
    /**
     * Collects one attribute from the packages of the named stage that pass the mode filter, in
     * stage order or in reverse. Blank or missing values are dropped, so the result can be shorter
     * than the number of matching packages. Example: values "u1", "", "u3" in stage order with
     * fReverseOrder true give {"u3", "u1"}.
     */
    public String[] findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(String sStageThis, String sAttrName, String[] asModesThese, boolean fWithTheseModes, boolean fReverseOrder, boolean fPrimaryOnly)
    {
        Logr.methodEntry(className,"findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes");
        UpdateStatusEntry[] auseEntries = findAllPackagesInThisStageWithOrWithoutTheseModes(sStageThis, asModesThese, fWithTheseModes);
        // A missing stage yields an empty array rather than null, so callers can loop over the
        // result directly.
        if(auseEntries == null)
            return new String[0];
        Vector vsAttriValues = new Vector();
        if(fReverseOrder)
        {
            for(int i=auseEntries.length-1; i>=0; i--)
            {
                if(fPrimaryOnly && !auseEntries[i].isprimary())
                    continue;
                String sValue = auseEntries[i].getAttributeValue(sAttrName);
                if(sValue != null && !sValue.trim().equals(S_EMPTY))
                    vsAttriValues.add(sValue);
            }
        }
        else
            for(UpdateStatusEntry useEntry : auseEntries)
            {
                if(fPrimaryOnly && !useEntry.isprimary())
                    continue;
                String sValue = useEntry.getAttributeValue(sAttrName);
                if(sValue != null && !sValue.trim().equals(S_EMPTY))
                    vsAttriValues.add(sValue);
            }
        return (String[])vsAttriValues.toArray(new String[vsAttriValues.size()]);
    }
    /**
     * With fWithTheseModes true it keeps packages whose mode is in asModeThese, and with false it
     * keeps all the others. Example: modes {"complete"} with false returns every package not yet
     * complete. Returns null, not an empty array, when the stage does not exist.
     */
    public UpdateStatusEntry[] findAllPackagesInThisStageWithOrWithoutTheseModes(String sStageThis, String[] asModeThese, boolean fWithTheseModes)
    {
        Logr.methodEntry(className,"findAllPackagesInThisStageWithOrWithoutTheseModes");
        UpdateStatusEntry[] auseEntries = findAllPackagesInThisStage(sStageThis);
        if(auseEntries == null)
            return null;
        Vector vuseEntriesForThisMode = new Vector();
        for(UpdateStatusEntry useEntry : auseEntries)
            if(StringUtils.isThisTokenInThisArray(useEntry.getMode(), asModeThese) == fWithTheseModes)
                vuseEntriesForThisMode.add(useEntry);
        return (UpdateStatusEntry[])vuseEntriesForThisMode.toArray(new UpdateStatusEntry[vuseEntriesForThisMode.size()]);
    }
    /**
     * Returns null when no direct stage has that name; otherwise a new array holding the stage's
     * packages in the stage's own order.
     */
    public UpdateStatusEntry[] findAllPackagesInThisStage(String sStageThis)
    {
        Logr.methodEntry(className,"findAllPackagesInThisStage");
        UpdateStatusStage ussStage = findThisStage(sStageThis);
        if(ussStage == null)
            return null;
        Vector vuseEntries = ussStage.getAllPackages();
        return (UpdateStatusEntry[])vuseEntries.toArray(new UpdateStatusEntry[vuseEntries.size()]);
    }
    /**
     * Only this node's own stages are searched, not stages nested below them; the first stage
     * whose name equals sStage wins, and a null sStage matches nothing.
     */
    public UpdateStatusStage findThisStage(String sStage)
    {
        Logr.methodEntry(className,"findThisStage");
        //check ALL stages
        Vector vussAllStages = getAllStages();
        if(vussAllStages == null)
            return null;
        for(int i = 0; i < vussAllStages.size(); i++)
        {
            UpdateStatusStage ussStageThis = (UpdateStatusStage)vussAllStages.elementAt(i);
            if(ussStageThis.getStageName().equals(sStage))
                return ussStageThis;
        }
        return null;
    }
    public boolean isInInstallBackupMode()
    {
        Logr.methodEntry(className,"isInInstallBackupMode");
        // Reads this node's own mode only; on a parent node that is the value last computed by
        // setMode.
        return "installbackup".equals((String)getAttributes().get("mode"));
    }
    public boolean isprimary()
    {return true;}
    public String getUritoreinstall()
    {return (String)getAttributes().get("uritoreinstall");}
    public String getUritouninstall()
    {return (String)getAttributes().get("uritouninstall");}
    public String getFileName()
    {return (String)getAttributes().get("maintenancefilename");}
    public String getMaintenanceName()
    {return (String)getAttributes().get("maintenancename");}
    public String getTimestamp()
    {return (String)getAttributes().get("timestamp");}
    /**
     * A node that has been recovered is not failed. Otherwise it is failed if its own
     * mode is a failed mode or any of its stages is failed.
     *
     * @return true if this node is failed
     */
    public boolean isFailed()
    {
        Logr.methodEntry(className,"isFailed");
        // if this node has been recovered, simply return false
        if(hasBeenRecovered())
        {
            Logr.methodReturn(className,"isFailed",Boolean.FALSE);
            return false;
        }
        //check my mode
        String sMode = getAttributeValue("mode");
        // Any mode other than "complete" or "init" counts as failed, so a node left in
        // "installupdate" is reported as failed unless it has been recovered.
        if(isFailedMode(sMode))
        {
            Logr.methodReturn(className,"isFailed",Boolean.TRUE);
            return true;
        }
        //check ALL stages recursively
        for(int i = 0; i < m_vussStages.size(); i++)
        {
            // Stages are checked in list order, and the first failed stage ends the scan.
            UpdateStatusStage ussStage = (UpdateStatusStage)m_vussStages.elementAt(i);
            if(ussStage.isFailed())
            {
                Logr.methodReturn(className,"isFailed",Boolean.TRUE);
                return true;
            }
        }
        //no failure
        Logr.methodReturn(className,"isFailed",Boolean.FALSE);
        return false;
    }
    /**
     * We put the check for the modification flag first. Since if this is not a modified node,
     * we don't have to check any more.
     *
     * @return true if nothing is left to be executed or cleaned
     */
    public boolean hasBeenRecovered()
    {
        Logr.methodEntry(className,"hasBeenRecovered");
        if(!hasBeenModified())
        {
            Logr.methodReturn(className,"hasBeenRecovered",Boolean.FALSE);
            return false;
        }
        //check URIs
        String sURIToBeExecuted = getAttributeValue("URIsOfPackagesToBeExecuted");
        // A missing list counts as finished in the same way as an empty or whitespace-only one;
        // the same holds for the two checks below.
        if(sURIToBeExecuted != null && !sURIToBeExecuted.trim().equals(S_EMPTY))
        {
            Logr.methodReturn(className,"hasBeenRecovered",Boolean.FALSE);
            return false;
        }
        String sURIToBeCleaned = getAttributeValue("URIsOfPackagesToBeCleaned");
        if(sURIToBeCleaned != null && !sURIToBeCleaned.trim().equals(S_EMPTY))
        {
            Logr.methodReturn(className,"hasBeenRecovered",Boolean.FALSE);
            return false;
        }
        String sMaintenanceNamesToBeCleaned = getAttributeValue("MaintenanceNamesOfPackagesToBeCleaned");
        if(sMaintenanceNamesToBeCleaned != null && !sMaintenanceNamesToBeCleaned.trim().equals(S_EMPTY))
        {
            Logr.methodReturn(className,"hasBeenRecovered",Boolean.FALSE);
            return false;
        }
        Logr.methodReturn(className,"hasBeenRecovered",Boolean.TRUE);
        return true;
    }
    public boolean hasBeenModified()
    {return new Boolean(getAttributeValue("modified")).booleanValue();}
    /**
     * Shall be called on a failed node only.
     * @return the first failed stage; null if none
     */
    public UpdateStatusStage getFailedStage()
    {
        //check ALL stages
        for(int i = 0; i < m_vussStages.size(); i++)
        {
            UpdateStatusStage ussStage = (UpdateStatusStage)m_vussStages.elementAt(i);
            // Unlike isFailed, this does not consult hasBeenRecovered, so it can still return a
            // stage from a node that isFailed reports as recovered.
            if(ussStage.isFailed())
                return ussStage;
        }
        return null;
    }
    public void setAttribute(String sAttr, String sValue)
    {getAttributes().put(sAttr, sValue);}
    public String getMode()
    {return (String)getAttributes().get("mode");}
    /**
     * Creates the table on first use, so a node built from a null table still works; every
     * attribute read and write in this class goes through here.
     */
    public Hashtable getAttributes()
    {
        if(m_htAttributes == null)
            m_htAttributes = new Hashtable();
        return m_htAttributes;
    }
    public String getAttributeValue(String sAttr)
    {return (String)getAttributes().get(sAttr);}
    /**
     * Returns the live vector, so changes made by a caller alter this node's stages and whether it
     * is a leaf.
     */
    public Vector getAllStages()
    {return m_vussStages;}
    public UpdateStatusStage getCurrentStage()
    {return m_ussCurrentStage;}
    /**
     * Replaces the stage list but leaves m_ussCurrentStage as it is.
     */
    public void setStages(Vector vussStages)
    {
        m_vussStages = vussStages;
        if(m_vussStages == null)
            m_vussStages = new Vector();
    }
    /**
     * Mirrors parse: the attributes become attributes of a new "package" element under nodeRoot,
     * and each stage writes itself inside that element in list order.
     */
    public void buildNode(Node nodeRoot)
    {
        Element elementPackageRoot = SimpleXMLParser.addNestedElement("package", null, getAttributes(), nodeRoot);
        Vector vussAllStages = getAllStages();
        for(int i = 0; i < vussAllStages.size(); i++)
        {
            UpdateStatusStage ussStage = (UpdateStatusStage)vussAllStages.elementAt(i);
            ussStage.buildNode(elementPackageRoot);
        }
    }
    /**
     * Compares the other entry's date to this one's, so sorting puts the latest timestamp first.
     * Example: this at 10:00 and the other at 11:00 gives a positive result, placing this after
     * the other. A non-UpdateStatusEntry argument throws ClassCastException, and an unparsable
     * timestamp is rethrown as a RuntimeException.
     */
    public int compareTo(Object obj)
    {
        UpdateStatusEntry useObj = (UpdateStatusEntry)obj;
        try
        {
            Date dateObj = NIFConstants.parseDateString(getTimestamp());
            Date dateThis = NIFConstants.parseDateString(useObj.getTimestamp());
            return dateThis.compareTo(dateObj);
        }
        catch(ParseException pe)
        {throw new RuntimeException(pe);}
    }
    /**
     * Null entries are skipped, and only a strictly higher priority replaces the current pick; an
     * empty or all-null array returns null. Each non-null mode compared must be a key of
     * HT_MODE_PRIORITY, otherwise intValue is called on null and throws NullPointerException.
     * Example: {"init", null, "installupdate", "complete"} gives "installupdate".
     */
    public static String findHighestMode(String[] asModes)
    {
        String sReturn = null;
        for(String sMode : asModes)
        {
            if(sMode == null)
                continue;
            if(sReturn == null)
                sReturn = sMode;
            else
            {
                int nPriorityCurrent = ((Integer)HT_MODE_PRIORITY.get(sReturn)).intValue();
                int nPriorityThis = ((Integer)HT_MODE_PRIORITY.get(sMode)).intValue();
                if(nPriorityThis > nPriorityCurrent)
                    sReturn = sMode;
            }
        }
        return sReturn;
    }
    /**
     * If the specified mode is not within the list of AS_SUCCESS_MODES, then mode is failed.
     */
    private boolean isFailedMode(String sMode)
    {
        if(StringUtils.isThisTokenInThisArray(sMode, AS_SUCCESS_MODES))
            return false;
        else
            return true;
    }
    /**
     * Returns the first match in stage order, so if two stages hold the same maintenance name, the
     * entry from the earlier stage wins.
     */
    private UpdateStatusEntry findTheInitializedEntryFromStages(String sMaintenanceName)
    {
        for(int i = 0; i < m_vussStages.size(); i++)
        {
            UpdateStatusStage ussStageThis = (UpdateStatusStage)m_vussStages.elementAt(i);
            UpdateStatusEntry useEntryThis = ussStageThis.findTheInitializedEntry(sMaintenanceName);
            if(useEntryThis != null)
                return useEntryThis;
        }
        return null;
    }
    /**
     * Stage modes are gathered in stage order; null modes are then ignored by findHighestMode.
     */
    private String getModeOfStages()
    {
        Vector vsModes = new Vector();
        for(int i = 0; i < m_vussStages.size(); i++)
        {
            UpdateStatusStage useStage = (UpdateStatusStage)m_vussStages.elementAt(i);
            vsModes.add(useStage.getMode());
        }
        return findHighestMode((String[])vsModes.toArray(new String[vsModes.size()]));
    }
    /**
     * Every stage is passed the name and the mode, not only the current stage.
     */
    private void setModeOfStages(String sMaintenanceName, String sMode)
    {
        for(int i = 0; i < m_vussStages.size(); i++)
        {
            UpdateStatusStage ussStage = (UpdateStatusStage)m_vussStages.elementAt(i);
            ussStage.setMode(sMaintenanceName,sMode);
        }
    }
    private static final String className = "UpdateStatusEntry";
    /**
     * String keys mapped to string values, written out as XML attributes by buildNode.
     */
    private Hashtable m_htAttributes = null;
    private Vector m_vussStages = null;
    /**
     * Stage that initializeThisPackageInCurrentStage adds to; null until initializeAsCurrentStage
     * is called, including on nodes made by parse.
     */
    private UpdateStatusStage m_ussCurrentStage = null;
    /**
     * Compared with trimmed values, so whitespace-only attributes count as empty.
     */
    private static final String S_EMPTY = "";
    /**
     * Ranks modes for findHighestMode, where a higher number wins: the uninstall modes outrank the
     * install modes, which outrank "init" and "complete". No mode has priority 2.
     */
    private static final Hashtable HT_MODE_PRIORITY = new Hashtable();
    static
    {
        HT_MODE_PRIORITY.put("complete", new Integer(0));
        HT_MODE_PRIORITY.put("init", new Integer(1));
        HT_MODE_PRIORITY.put("installbackup", new Integer(3));
        HT_MODE_PRIORITY.put("installupdate", new Integer(4));
        HT_MODE_PRIORITY.put("installconfig", new Integer(5));
        HT_MODE_PRIORITY.put("uninstallupdate", new Integer(6));
        HT_MODE_PRIORITY.put("uninstallconfig", new Integer(7));
    }
    /**
     * The only modes that isFailedMode treats as success; every other mode string counts as
     * failed, including one missing from HT_MODE_PRIORITY.
     */
    private static final String[] AS_SUCCESS_MODES = {"complete", "init"};
}
