package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>
 * The UpdateStatusStage class represents the info stored per stage in the
 * failureRecovery/updateStatus.xml file. You can use this class to keep track
 * of the progress of an update in the xml file.
 * <p>
 */

public class UpdateStatusStage {

	private static final String className = "UpdateStatusStage";

	/**
	 * This method finds the supported stages in the updateStatusStage file. This
	 * is used by the parser.
	 * 
	 * @param nodeStageParent
	 *            the parent node of the stages
	 * @return returns all of the recognized stages under a parent node.
	 */
	public static Vector parseStages(Node nodeStageParent) {
		Logr.methodEntry(className, "parseStages");
		// Only children named one of the six stage names are read as stages. Other children are
		// ignored, and a null result counts as none.
		Vector vnodeStages = SimpleXMLParser
				.getAllNamedChildNodes(nodeStageParent, AS_ALL_STATGES);
		Vector vussStages = new Vector();
		for (int i = 0; vnodeStages != null && i < vnodeStages.size(); i++) {
			Node nodeStage = (Node) vnodeStages.elementAt(i);
			vussStages.add(parse(nodeStage));
		}
		return vussStages;
	}

	/**
	 * This method returns the first initialized entry for the given
	 * maintenance name found among the entries of this stage
	 */
	public UpdateStatusEntry findTheInitializedEntry(String sMaintenanceName) {
		Logr.methodEntry(className, "findTheInitializedEntry");
		// The first match in entry order wins.
		for (int i = 0; i < m_vuseEntries.size(); i++) {
			UpdateStatusEntry useEntryThis = (UpdateStatusEntry) m_vuseEntries
					.elementAt(i);
			UpdateStatusEntry useEntryFound = useEntryThis
					.findTheInitializedEntry(sMaintenanceName);
			if (useEntryFound != null) return useEntryFound;
		}
		return null;
	}

	/**
	 * This method finds the mode in this stage
	 */

	public String getMode() {
		Logr.methodEntry(className, "getMode");
		// Each entry contributes one mode and the highest is returned. An empty stage passes a
		// zero-length array.
		Vector vsModes = new Vector();
		// Gather all of the modes from its entries, pick the highest one
		for (int i = 0; i < m_vuseEntries.size(); i++) {
			UpdateStatusEntry useEntry = (UpdateStatusEntry) m_vuseEntries
					.elementAt(i);
			vsModes.add(useEntry.getMode());
		}
		return UpdateStatusEntry.findHighestMode((String[]) vsModes
				.toArray(new String[vsModes.size()]));
	}

	/**
	 * This method sets the mode of the given maintenance package on the
	 * entries of this stage.
	 */
	public void setMode(String sMaintenanceName, String sMode) {
		Logr.methodEntry(className, "setMode");
		// Every entry receives the call; which entries match the name is decided by
		// UpdateStatusEntry.
		for (int i = 0; i < m_vuseEntries.size(); i++) {
			UpdateStatusEntry useEntry = (UpdateStatusEntry) m_vuseEntries
					.elementAt(i);
			useEntry.setMode(sMaintenanceName, sMode);
		}
	}

	/**
	 * This method parses the stage
	 */
	public static UpdateStatusStage parse(Node nodeThis) {
		Logr.methodEntry(className, "parse");
		// The stage name is the element tag. A name outside AS_ALL_STATGES is still written by
		// buildNode but is skipped by parseStages on the next read.
		String sStageName = nodeThis.getNodeName();
		Vector vNodes = SimpleXMLParser.getChildElements(nodeThis);
		Vector vuseEntries = new Vector();
		// Every child element becomes an entry, whatever its tag.
		for (int i = 0; vNodes != null && i < vNodes.size(); i++) {
			vuseEntries.add(UpdateStatusEntry.parse((Node) vNodes.elementAt(i)));
		}
		return new UpdateStatusStage(sStageName, vuseEntries);
	}

	/**
	 * Constructor for a stage.
	 */
	public UpdateStatusStage(String sStageName, Vector vusePackages) {
		m_sStageName = sStageName;
		m_vuseEntries = vusePackages;
		// Null becomes an empty vector, so the loops below need no null checks.
		if (m_vuseEntries == null) m_vuseEntries = new Vector();
	}

	/**
	 * This method initializes information on the package in this stage
	 */
	public void initializeThisPackage(String sFileName, String sMaintenanceName,
			String sUritoreinstall, String sUritouninstall,
			boolean fIsprimary) {
		Logr.methodEntry(className, "initializeThisPackage");
		m_useCurrentEntry = new UpdateStatusEntry(sFileName, sMaintenanceName,
				sUritoreinstall, sUritouninstall, fIsprimary);
		// Entries are appended, never replaced. Calling this twice for the same package adds two
		// entries.
		m_vuseEntries.add(m_useCurrentEntry);
	}

	/**
	 * This method finds if this stage is failed or not
	 */
	public boolean isFailed() {
		Logr.methodEntry(className, "isFailed");
		for (int i = 0; i < m_vuseEntries.size(); i++) {
			UpdateStatusEntry usePackage = (UpdateStatusEntry) m_vuseEntries
					.elementAt(i);
			if (usePackage.isFailed()) return true;
		}
		return false;
	}

	/**
	 * This method finds the failed package in this stage
	 */
	public UpdateStatusEntry getFailedPackage() {
		Logr.methodEntry(className, "getFailedPackage");
		for (int i = 0; i < m_vuseEntries.size(); i++) {
			UpdateStatusEntry useThis = (UpdateStatusEntry) m_vuseEntries
					.elementAt(i);
			if (useThis.isFailed()) return useThis;
		}
		return null;
	}

	/**
	 * This method builds the XML node of this stage under the given root node
	 */
	public void buildNode(Node nodeRoot) {
		Element elementStage = SimpleXMLParser.addNestedElement(getStageName(),
				null, null, nodeRoot);
		Vector vuseAllPackages = getAllPackages();
		for (int i = 0; vuseAllPackages != null && i < vuseAllPackages.size(); i++) {
			UpdateStatusEntry useThis = (UpdateStatusEntry) vuseAllPackages
					.elementAt(i);
			useThis.buildNode(elementStage);
		}
	}

	/**
	 * This method gets the stage name.
	 */
	public String getStageName() {
		return m_sStageName;
	}

	/**
	 * This method sets the stage name.
	 */
	public void setStageName(String sStageName) {
		m_sStageName = sStageName;
	}

	/**
	 * This method returns all the update status entries in this stage
	 */
	public Vector getAllPackages() {
		// This returns the live vector, so changes to it change this stage.
		return m_vuseEntries;
	}

	/**
	 * This method adds a package to this stage.
	 */
	public void addPackage(UpdateStatusEntry usePackage) {
		m_vuseEntries.add(usePackage);
	}

	private String m_sStageName = null;
	private Vector m_vuseEntries = null;
	private UpdateStatusEntry m_useCurrentEntry = null;
	private final static String[] AS_ALL_STATGES = {"preinstall", "install",
			"postinstall", "preuninstall", "uninstall", "postuninstall"} ;
}
