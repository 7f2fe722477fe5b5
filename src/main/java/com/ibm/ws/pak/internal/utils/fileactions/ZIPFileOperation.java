package com.ibm.ws.pak.internal.utils.fileactions;

import java.net.URI;

/**
 * This class contains information required to perform update on ZIP file.
 */
public class ZIPFileOperation {
	/**
	 * File URI of the ZIP to be updated.
	 */
	private URI m_uriTargetFile = null;
	
	/**
	 * Target file entry (relative path to the ZIP file) in the ZIP file.
	 * For ZIP operation (S_OPERATION_ZIP_ADD) where a file is being added in
	 * a new directory, the target entry name would include the path leading
	 * to the folder in which the file will be added. For example, if file "tmp\README"
	 * is directly being added to the ZIP's root, the target entry name will be
	 * "tmp\README", not just "README".
	 */	
	private String m_sEntryName = null;
	 
	/**
	 * File operation that needs to be performed on the specified file in installable unit.
	 */
	private String m_sOperation = null;
	
	/**
	 * File URI of the ZIP file that contains the source file.
	 */
	private URI m_uriSourceFile = null;
	
	/**
	 * Entry name of the source file in the ZIP file.
	 */
	private String m_sSourceEntryName = null;
	
	/**
	 * Operation names for m_sOperation. They are the same strings as the zip-remove, zip-add and
	 * zip-replace action IDs.
	 */
	public static final String S_OPERATION_ZIP_REMOVE = "zip-remove"; //$NON-NLS-1$
	
	public static final String S_OPERATION_ZIP_ADD = "zip-add"; //$NON-NLS-1$

	public static final String S_OPERATION_ZIP_REPLACE = "zip-replace"; //$NON-NLS-1$
	
	/**
	 * Values are stored as given, without checks, so any of them may be null. The class has no
	 * setters, so an instance never changes after construction.
	 */
	public ZIPFileOperation(URI uriTargetFile, String sEntryName, String sOperation,
			URI uriSourceFile, String sSourceEntryName) {
		
		m_uriTargetFile = uriTargetFile;
		m_sEntryName    = sEntryName;
		m_sOperation    = sOperation;
		m_uriSourceFile = uriSourceFile;
		m_sSourceEntryName = sSourceEntryName;
	}
	
	public URI getTargetFile() {
		return m_uriTargetFile;
	}
	
	public String getEntryName(){	
		return m_sEntryName;
	}
	
	public String getOperation(){
		return m_sOperation;
	}
	
	public URI getSourceFile() {
		return m_uriSourceFile;
	}
	
	public String getSourceEntryName() {
		return m_sSourceEntryName;
	}	
}
