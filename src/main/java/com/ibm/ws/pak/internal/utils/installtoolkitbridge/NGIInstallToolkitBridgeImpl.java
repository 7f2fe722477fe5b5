package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

import com.ibm.io.file.NativeFile;
import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * The NGI implmentation of the interface for files utils to access
 * the functionality provided by the  install toolkit
 */

public class NGIInstallToolkitBridgeImpl implements InstallToolkitBridgeImpl {
	private boolean isJNIInitialized = false;
	
	private void initializeJNINativeLibrary (String sJNILibraryPath) {
		// The guard is an instance field, so each new bridge calls initializeLibrary again.
		if (isJNIInitialized) {
			return;
		}
		NativeFile.initializeLibrary(new File(sJNILibraryPath), null, true);
		Logr.debug("Native file function is initialized : " + NativeFile.isNativeFileFunctionalityAvailable());
		isJNIInitialized = true;
	}
	//constructor
    public NGIInstallToolkitBridgeImpl(Properties properties) {
        m_properties = properties;
    	initializeJNINativeLibrary(NIFConstants.getJNILib());
    }
    
    //--- Partition related APIs    
    
    /** Returns the amount of free space on the partition */
    public long getPartitionFreeSpace(String sPartitionName) throws InstallToolkitBridgeException {
        try {
        	NativeFile nf =new NativeFile(new File(sPartitionName));	        
        	return nf.getFreeSpace();
        }
        catch(Exception e) {
            Logr.warn(className, "getPartitionFreeSpace", e.getMessage(), e);
            throw new InstallToolkitBridgeException(e);
        }
    }
    
    /** returns the name of the partition an absolute path belongs to*/
    public String getPartitionName(String sAbsolutePath, String[] aPartitionNames) throws InstallToolkitBridgeException {    	
    	String sPartitionFound = "";
    	try {
    		// Resolving symlinks first means a linked path is matched against the partition it
    		// really lives on.
    		String sPathToUseForQuery = new File(sAbsolutePath).getCanonicalPath(); //using canonical path instead of just the absolute path to support symlinks
    		// The prefix test below compares against partition names using '/' separators.
    		sPathToUseForQuery = convertToUnixSlash(sPathToUseForQuery);    		
	    	for (String aPartitionName : aPartitionNames) {
	    		// A partition matches when the query's prefix of the same length equals it
	    		// canonically. Empty names are skipped, since they would match every path. The
	    		// longest match wins: for "/opt/app" with "/" and "/opt", the result is "/opt". If
	    		// nothing matches, "" is returned.
	    		if ((sPathToUseForQuery.length() >= aPartitionName.length()) && 
	    			(aPartitionName.length() > 0) &&
	    			(new File((sPathToUseForQuery.substring (0, aPartitionName.length()))).getCanonicalPath().equals (aPartitionName))) {
	    			
	    				//this partition name is a prefix of the query
	    				if (aPartitionName.length() > sPartitionFound.length()) {
	    					//found a longer match, keep the most specific partition
	    					sPartitionFound = aPartitionName;
	    				}    			
	    		}
	    	}
	    	return sPartitionFound;
    	}
    	catch(Exception e) {
    		Logr.warn(className, "getPartitionName", e.getMessage(), e);
    		throw new InstallToolkitBridgeException(e);
    	}
    }
    
    /** returns a list of partitions available on the machine */
    public String[] getPartitionNames() throws InstallToolkitBridgeException {
        try {
	        
	        // Each file system root becomes one entry, in the order NativeFile returns them.
	        NativeFile fs[] = NativeFile.getFileSystems();
	        String[] sa_FilenSystem = new String[fs.length];
	        for( int i=0; i<fs.length; i++ ) {
	            sa_FilenSystem[i] = fs[i].getPath();
	        }
	        return sa_FilenSystem;
        }catch(Exception e) {
            Logr.warn(className, "getPartitionNames", e.getMessage(), e);
            throw new InstallToolkitBridgeException(e);
        }
    }
    
    
    //---Permission related APIs
    
    /** Set Permissions Values */
    public void setPermissions(String sFilePath, int nPermissions) throws InstallToolkitBridgeException {
        try {
        	NativeFile nf =new NativeFile(new File(sFilePath));
	        // The permissions are read as decimal digits, so 755 gives user 7, group 5, world 5.
	        // An octal literal 0755 (decimal 493) would give 4, 9, 3.
	        int nUserPermission =nPermissions/ 100;
	        int nGroupPermission =(nPermissions- 100*nUserPermission)/ 10;
	        int nWorldPermission =nPermissions- 100*nUserPermission- 10*nGroupPermission;
	        nf.setUserPermissions( nUserPermission );
	        nf.setGroupPermissions( nGroupPermission );
	        nf.setWorldPermissions( nWorldPermission );
        }
        catch(Exception e) {
            Logr.warn(className, "setPermissions", e.getMessage(), e);
            throw new InstallToolkitBridgeException(e);
        }        
    }
   
    /** Get Permissions Values */
    public int getPermissions(String sFilePath) throws InstallToolkitBridgeException {
    	try {
    	 NativeFile nf =new NativeFile(new File(sFilePath));
    	 // This is the inverse of setPermissions, so user 6, group 4, world 4 gives 644.
    	 return (100*nf.getUserPermissions())+ (10*nf.getGroupPermissions())+ nf.getWorldPermissions();
    	}
    	catch(Exception e) {
            Logr.warn(className, "getPermissions", e.getMessage(), e);
            throw new InstallToolkitBridgeException(e);
        }
    }

    /** Log message in the engine */
    public void log(int nLevel, String sMessage) {
    	// The level is ignored and every message goes to standard output.
    	System.out.println(sMessage);
    }    
    
    
//  - Macro resolution APIs

    /** Resolve a macro in the engine */
    public String resolveMacro(String sMacroID, String sMacroText, org.w3c.dom.Document documentPluginDefinitions) {
        Logr.methodEntry(className, "resolveMacro");
    	// The first four characters are dropped unchecked, so "ITB:J" gives "J". An ID shorter
    	// than four characters throws.
    	String sISMPMacroName = sMacroID.substring(("ITB:").length());
    	Logr.debug("sMacroID :" + sMacroID);
    	Logr.debug("sMacroText :" + sMacroText);
    	
    	// Trimming before any lookup keeps surrounding whitespace out of property keys and paths.
    	sMacroText = sMacroText.trim();
    	//resolve macro independently of contents of m_properties
    	if (sISMPMacroName.equals(J_RESOLVER)) {
    		//system property.
    		Logr.methodReturn(className, "resolveMacro", System.getProperty(sMacroText));
    		// Returns null if the system property is not set.
    		return System.getProperty(sMacroText);
    	}
    	else if (sISMPMacroName.equals(N_RESOLVER)) {
    		// return the canonical path.
    		try {
	    		Logr.methodReturn(className, "resolveMacro", new File(sMacroText).getCanonicalPath());
	    		return new File(sMacroText).getCanonicalPath();
    		}
    		catch (IOException e) {
    			//use the path as given instead
    			Logr.methodReturn(className, "resolveMacro", sMacroText);
    			// The trimmed text is returned when the path cannot be canonicalized.
    			return sMacroText;
    		}
    	}
    	else //default case - resolve macro using m_properties
    	{
    		if (sISMPMacroName.equals(PSA_RESOLVER)) {
    			//strip the whitespace following the first comma
    			int index = sMacroText.indexOf(COMMA);
    			// The pre-increment keeps the comma in the first part, so "a, b" becomes "a,b".
    			// With no comma, indexOf gives -1, the index becomes 0, and the text is unchanged.
    			String sNewMacroText =sMacroText.substring(0, ++index).concat(sMacroText.substring(index).trim());
    			sMacroText = sNewMacroText;
    		}
	        // assume macrotext is a property.
	    	Logr.methodReturn(className, "resolveMacro", m_properties.getProperty(sMacroText));
	    	// Unknown resolver names also land here. Returns null when the key is absent.
	    	return m_properties.getProperty(sMacroText);
    	}
    }

    //-- private 
    
    private String convertToUnixSlash(String sPath){
    	String sReturn = sPath;
    	// Paths are only rewritten on platforms whose separator is not '/'.
    	if (File.separatorChar != C_UNIX_SLASH) {
    		sReturn = sReturn.replace(File.separatorChar, C_UNIX_SLASH);
    	}
    	return sReturn;
    }
    

    //- Data members
    private Properties m_properties = null;
    private static final char COMMA = ',';
    private static final char  C_UNIX_SLASH = '/';
    private static final String J_RESOLVER = "J";
    private static final String N_RESOLVER = "N";
	private static final String PSA_RESOLVER = "PSA";
	
    private static final String className = "NGIInstallToolkitBridgeImpl";
}
