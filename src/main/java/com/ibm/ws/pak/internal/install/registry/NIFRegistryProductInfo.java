/*
 * Holds the five text fields of one product block: name, id, version, build date and build level.
 * The constructor stores them through the setters, and each field can be changed later.
 * NIFRegistryProductFile passes empty strings, not nulls, for fields missing from a block.
 */
package com.ibm.ws.pak.internal.install.registry;

/**
 * This class represents what is contained in a single product section of a product file. 
 */
public class NIFRegistryProductInfo {
	
	/**
	 * buildDate and buildLevel receive the block's date and level attribute text as is, without
	 * any parsing.
	 */
	public NIFRegistryProductInfo(String name, String id, String version,
			String buildDate, String buildLevel) {
		setName(name);
		setId(id);
		setVersion(version);
		setBuildDate(buildDate);
		setBuildLevel(buildLevel);
	}

	public void setName(String name) {
		m_sName = name;
	}
	
	public String getName() {
		return m_sName;
	}
	
	public void setId(String id) {
		m_sId = id;
	}

	public String getId() {
		return m_sId;
	}
	
	public void setVersion(String version) {
		m_sVersion = version;
	}
	
	public String getVersion() {
		return m_sVersion;
	}
	
	public void setBuildDate(String buildDate) {
		m_sBuildDate = buildDate;
	}

	public String getBuildDate() {
		return m_sBuildDate;
	}

	public void setBuildLevel(String buildLevel) {
		m_sBuildLevel = buildLevel;
	}
	
	public String getBuildLevel() {
		return m_sBuildLevel;
	}
	
    private String m_sName = null;
    
    private String m_sId = null;
    
    private String m_sVersion = null; 
    
    private String m_sBuildDate = null;
    
    private String m_sBuildLevel = null;
}
