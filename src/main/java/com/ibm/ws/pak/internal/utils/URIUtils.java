package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Utilities that take install toolkit paths and convert them to URIs, FSEs.
 */

public class URIUtils {
	
	// Windows file separator
	private static final char S_WINDOWS_FILE_SEPARATOR = '\\';
	// Linux file separator
	private static final char S_LINUX_FILE_SEPARATOR = '/';
	
	/**
	 * This name is passed to the logger as the source of warnings.
	 */
	private static final String className = "URIUtils";
	
    /**
     * Converts a Nif path String to An installtoolkit URI.
     * @param sPath	A path.
     * @param itb	The installtoolkitbridge object.
     * @return	a valid URI, or null if the file system entry could not be created.
     * @throws URISyntaxException If the path could not be converted to a valid URI
     */
    public static URI convertPathToURI(String sPath, InstallToolkitBridge itb)
    throws URISyntaxException {

        String sResolvedPath;
        
        // is it a simple file path (does it seem to have any FSE type info in it)?
        int nIndex = sPath.indexOf("#");
        // Only the first '#' splits the path, so the parent part never contains '#' and its
        // recursive call always resolves through the macro. Later '#' characters stay in the entry
        // path: "p#x#y" gives parent "p" and entry "x#y".
        if (nIndex < 0) {
            // Resolve the path using the $NIFURI macro.
            sResolvedPath = null;
            // The path is wrapped in macro syntax for the resolver. The resolved string must be a
            // legal URI, or the URI constructor throws URISyntaxException.
            sResolvedPath = MacroResolver.resolveMacro("$NIFURI{"+sPath+"}",itb,null);
            return new URI(sResolvedPath);
        }

        // it is a FSE URI.  Recurse to get the info needed to create the FSE.
        String sEntryPath = sPath.substring(nIndex + 1);
        String sParentPath = sPath.substring(0, nIndex);
        
        URI uriParent = convertPathToURI(sParentPath, itb);
        
        try {
            FileSystemEntry fse = new FileSystemEntry(uriParent, sEntryPath, itb);
            return fse.getURI();
        } catch (IOException e) {
        	// An IOException while building the entry is logged and becomes a null return. A
        	// URISyntaxException from the parent conversion, by contrast, propagates to the
        	// caller.
        	Logr.warn(className, "convertPathToURI", e.getMessage(), e);
        	return null;
        }
    }
    
    /**
     * Converts a path String to a file system uri that resolves against the default target machine.
     * @param sPath	A path.
     * @param itb	The installtoolkitbridge object.
     * @return	a valid URI.
     * @throws URISyntaxException If the path could not be converted to a valid URI
     */
    public static URI convertPathToDefaultTargetMachineFSURI(String sPath, InstallToolkitBridge itb)
    throws	URISyntaxException {
        
        String sResolvedPath;
        
        // resolve the path to the default target machine using the $NIFDEFFSTARGETURI macro.
        sResolvedPath=MacroResolver.resolveMacro("$NIFDEFFSTARGETURI{"+sPath+"}",itb,null);
        return new URI(sResolvedPath);      
    }
    
    /**
     * Converts a path String to a file system uri that resolves against the default Source machine.
     * @param sPath	A path.
     * @param itb	The installtoolkitbridge object.
     * @return	a valid URI.
     * @throws URISyntaxException If the path could not be converted to a valid URI
     */
    public static URI convertPathToDefaultSourceMachineFSURI(String sPath, InstallToolkitBridge itb)
    throws	URISyntaxException {
        
        String sResolvedPath;
        
        // resolve the path to the default source machine using the $NIFDEFFSSOURCEURI macro.
        sResolvedPath=MacroResolver.resolveMacro("$NIFDEFFSSOURCEURI{"+sPath+"}",itb,null);
        return new URI(sResolvedPath);
    }

    /**
     * Converts a path to a FSE
     * @param sPath	A path.
     * @param itb	The installtoolkitbridge object.
     * @return	a valid FSE.
     * @throws IOException If the FSE could not be created.
     * @throws URISyntaxException Thrown if the path could not be converted to a URI
     */
    public static FileSystemEntry convertPathToFSE(String sPath, InstallToolkitBridge itb)
    throws IOException, URISyntaxException {

        // For a '#' path, the URI comes from one FileSystemEntry and a second entry is built from
        // it here. A null URI from a logged IOException is passed on unchanged.
        URI uriPath = convertPathToURI(sPath,itb);
        return new FileSystemEntry(uriPath,itb);
    }
    
    /**
     * Converts a path to a FSE using the default target resolver
     * @param sPath	A path.
     * @param itb	The installtoolkitbridge object.
     * @return	a valid FSE.
     * @throws IOException If the FSE could not be created.
     * @throws URISyntaxException Thrown if the path could not be converted to a URI
     */
    public static FileSystemEntry convertPathToDefaultTargetMachineFSE(String sPath, InstallToolkitBridge itb)
    throws IOException, URISyntaxException {
        
        URI uriPath = convertPathToDefaultTargetMachineFSURI(sPath,itb);
        return new FileSystemEntry(uriPath,itb);
    }
    
    /**
     * Converts a path to a FSE using the default Source resolver
     * @param sPath	A path.
     * @param itb	The installtoolkitbridge object.
     * @return	a valid FSE.
     * @throws IOException If the FSE could not be created.
     * @throws URISyntaxException Thrown if the path could not be converted to a URI
     */
    public static FileSystemEntry convertPathToDefaultSourceMachineFSE(String sPath, InstallToolkitBridge itb)
    throws IOException, URISyntaxException {
        
        URI uriPath = convertPathToDefaultSourceMachineFSURI(sPath,itb);
        return new FileSystemEntry(uriPath,itb);
    }

    /**
     * Returns a file path that represents the URI's path in a platform legal value for creating a file.
     * On Windows (other than OS400 installs) the leading slash is removed and the separator characters are replaced by backslashes
     * (e.g if URI's path is /C:/Foo/Bar the returned path would be C:\Foo\Bar).  A trailing slash is removed.
     * @param uriLocation	A valid URI.
     * @return	The path from URI's in a platform legal format, or null if uriLocation is null.
     */
   
    public static String convertURIPathToPlatformFilePath(URI uriLocation){      
		// uriLocation must be hierarchical, since getPath is null for opaque URIs such as
		// "mailto:x". getPath is percent-decoded, so "%20" yields a space. Only one trailing slash
		// is removed: "/C:/Foo/Bar/" gives "C:\Foo\Bar" on Windows and "/C:/Foo/Bar" elsewhere.
		if (uriLocation != null) {
			// Get the path of the URI.
			String sPath = uriLocation.getPath();
			
			// Remove trailing slash on path if it has one.
			if (sPath.endsWith("/"))
				sPath = sPath.substring(0, sPath.length() - 1);
			
			// if Windows and not OS400 virtual file system, remove leading slash and replace '/' with '\'
			if (PlatformConstants.isCurrentPlatformWindows() && ! PlatformConstants.isOS400Install() )
				return sPath.substring(1).replace(S_LINUX_FILE_SEPARATOR,S_WINDOWS_FILE_SEPARATOR);
			else 
				return sPath;			
		}else
			return null;

    }
    
}
