package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.net.URI;
import java.net.URISyntaxException;

public class NIFRegistryHelper
{

    /**
     * This method attempts to determine if two URIs point to the same physical location or not. It will consult Windows filesystem case
     * insensitivity policies and do a comparison of the input URIs and return a true/false value indicating such. It assumes
     * unix installs are 'case sensitive' location while Windows installs are 'case insensitive' location. OS400 locations are compared
     * case-insensitively, except for the part below a leading /qopensys/ which is compared case-sensitively
     * @param uriSource - A location URI to compare with the next parameter
     * @param uriTarget - A location URI to compare with the previous parameter
     * @return boolean - true if these URIs do point to the same physical location, false otherwise
     */
    public static boolean AreTheseURIsPointToSameLocation(URI uriSource, URI uriTarget)
    {
        // Null on either side, even on both, counts as different locations.
        if(uriSource == null || uriTarget == null)
        {
            return false;
        }

        // windows file paths are case insensitive
        if(PlatformConstants.isCurrentPlatformWindows() && !PlatformConstants.isOS400Install())
        {
            // Only getPath() is compared, so scheme and host are ignored. A trailing '/' matters:
            // "/a" and "/a/" differ.
            return uriSource.getPath().equalsIgnoreCase( uriTarget.getPath() );
        }

        // OS400 URIs are matched ignoring case, except that when both paths are under the leading /QOPENSYS/ portion,
        // that portion is stripped off and the rest is matched case sensitively
        else if(PlatformConstants.isOS400Install())
        {
            // first special case if both are in QOPENSYS
            if(uriSource.getPath().toLowerCase().startsWith(S_OS400_CASESENSITIVE_PATH_QOPENSYS) && uriTarget.getPath().toLowerCase().startsWith(S_OS400_CASESENSITIVE_PATH_QOPENSYS))
            {
                // The prefix test is on the lowercased path, but the cut uses only the prefix
                // length of 10. "/QOpenSys/Was" and "/qopensys/was" leave "Was" and "was", which
                // differ.
                String sSourceChildPath = uriSource.getPath().substring(S_OS400_CASESENSITIVE_PATH_QOPENSYS.length());
                String sTargetChildPath = uriTarget.getPath().substring(S_OS400_CASESENSITIVE_PATH_QOPENSYS.length());
                // want case-sensitive comparisons now that both paths have been normalized as descendants of /qopensys
                return sSourceChildPath.equals(sTargetChildPath);
            }
            // might not know these, so just do a case-insensitive compare still, for non-qopensys install roots
            else
            {
                // Reached when at most one path is under /qopensys/. The whole path is then
                // compared ignoring case.
                return uriSource.getPath().equalsIgnoreCase( uriTarget.getPath() );
            }
        }

        // unix installs are case sensitive
        else
        {
            // Whole path, compared case-sensitively.
            return uriSource.getPath().equals( uriTarget.getPath() );
        }
    }

    /**
     * Just as with AreTheseURIsPointToSameLocation, but implemented at the path level rather than the URI level.
     */
    public static boolean areThesePathsPointToTheSameLocation( String sourcePath, String targetPath, InstallToolkitBridge itb ) throws URISyntaxException
    {
        // Both paths are converted through the bridge, then compared under the same platform rules
        // as URIs.
        URI sourceURI = URIUtils.convertPathToURI( sourcePath, itb );
        URI targetURI = URIUtils.convertPathToURI( targetPath, itb );
        
        return AreTheseURIsPointToSameLocation( sourceURI, targetURI );
    }

    /**
     *
     * @param uriLocation
     * @return a URI normalized for current WAS local product offering
     * @throws URISyntaxException
     * Generally, URI passed in should be file: scheme. For OS400 installs, a file: scheme URI is built from the
     * path of the given URI, appending a '/' if there isn't one at the end of the path.
     * Otherwise, or if the URI is null, the same URI is returned.
     */
    
    public static URI normalizeLocationURI(URI uriLocation) throws URISyntaxException
    {
        // Only OS400 installs are rebuilt. Elsewhere the URI is returned unchanged, with no
        // trailing '/' added.
        if(uriLocation != null && PlatformConstants.isOS400Install())
        {
            String sPathLocation = uriLocation.getPath();
            Logr.debug("Path location in normalizeLocation: " + sPathLocation);
            if(!sPathLocation.endsWith(S_LINUX_FILE_SEPARATOR_STRING))
            {
                sPathLocation += S_LINUX_FILE_SEPARATOR_STRING;
            }
            URI uriCurrentLocation = new URI("file", S_EMPTY, sPathLocation, null, null);
            return uriCurrentLocation;
        }
        else
        {
            return uriLocation;
        }
    }

    /**
     *
     * @param sLocation
     * @return a file scheme URI normalized for the current local OS
     * @throws URISyntaxException
     * Generally, String passed in should be a location on local OS. The current design
     * handling of a given String input is to translate a OS dependent location into a generic
     * absolute path for URI representation. However, if the String is not pointing to a location on the local OS, the results can differ
     * including: an invalid URI, a URI that represents an invalid location, or can result in an URISyntaxException
     */
    public static URI normalizeLocation(String sLocation) throws URISyntaxException
    {
        if(sLocation != null)
        {
            String sPathLocation = sLocation.replace(S_WINDOWS_FILE_SEPARATOR, S_LINUX_FILE_SEPARATOR);
            Logr.debug("Path location in normalizeLocation: " + sPathLocation);
            if(!sPathLocation.startsWith(S_LINUX_FILE_SEPARATOR_STRING))
            {
                sPathLocation = S_LINUX_FILE_SEPARATOR_STRING + sPathLocation;
            }
            if(!sPathLocation.endsWith(S_LINUX_FILE_SEPARATOR_STRING))
            {
                sPathLocation += S_LINUX_FILE_SEPARATOR_STRING;
            }
            URI uriCurrentLocation = new URI("file", S_EMPTY, sPathLocation, null, null);
            return uriCurrentLocation;
        }
        else
        {
            return null;
        }
    }

    /**
     *
     * @param sPath
     * @return A File path String with '/' separators and a leading and trailing '/'
     * The current design handling of a given String input is to translate a OS dependent path into a generic
     * absolute path for URI representation.
     */
    public static String normalizePath(String sPath)
    {
        // Null and "" are returned unchanged. Otherwise "a\b" becomes "/a/b/".
        if(sPath != null && !sPath.equals(S_EMPTY))
        {
            sPath = sPath.replace(S_WINDOWS_FILE_SEPARATOR, S_LINUX_FILE_SEPARATOR);
            Logr.debug("Path location in normalizeLocation: " + sPath);
            
            if(!sPath.startsWith(S_LINUX_FILE_SEPARATOR_STRING)){
                sPath = S_LINUX_FILE_SEPARATOR_STRING + sPath;
            }
            if(!sPath.endsWith(S_LINUX_FILE_SEPARATOR_STRING)){
                sPath += S_LINUX_FILE_SEPARATOR_STRING;
            }
          
        }
        return sPath;
    }

    /**
     *
     * @param sPath
     * @return A File path String with '/' separators and no trailing '/' (unless the path is just "/")
     */
    public static String normalizePathNoEndingSlash(String sPath)
    {
        if(sPath != null && !sPath.equals(S_EMPTY))
        {
            sPath = sPath.replace(S_WINDOWS_FILE_SEPARATOR, S_LINUX_FILE_SEPARATOR);
            Logr.debug("Path location in normalizeLocation: " + sPath);
            // Removes at most one trailing '/' and adds no leading '/'. "C:\x\" gives "C:/x", and
            // "/" stays "/".
            if(sPath.length() > 1 && sPath.endsWith(S_LINUX_FILE_SEPARATOR_STRING))
            {
                sPath = sPath.substring(0, sPath.length() - 1);
            }
        }
        return sPath;
    }

    /**
     *
     * @param uriInput
     * @return A File path String from the path of the URI, normalized as with normalizePath; on Windows
     * (unless an OS400 remote install) the leading '/' is dropped and '\' separators are used. Null if the URI or its path is null.
     */
    public static String normalizePathFromURI(URI uriInput)
    {
        String sPath = S_EMPTY;
        
        // A null URI or null path returns null. Otherwise the initial S_EMPTY is always replaced.
        if(uriInput != null && uriInput.getPath() != null)
        {
            if(PlatformConstants.isCurrentPlatformWindows() && !PlatformConstants.isOS400RemoteInstall())
	        {
                // Drops the leading '/' that normalizePath adds and restores '\' separators, so
                // "/C:/IBM/WAS" gives "C:\IBM\WAS\".
                sPath = normalizePath(uriInput.getPath()).substring(1).replace(S_LINUX_FILE_SEPARATOR, S_WINDOWS_FILE_SEPARATOR);
	        }
            else
            {
                sPath = normalizePath(uriInput.getPath());
            }
        }
        else
        {
            return null;
        }
        return sPath;
    }

    /**
     * 
     * @param sID
     * @return true or false
     */
    public static boolean isWASOfferingID( String sID ){

        // "ND" or "BASE" or "BASETRIAL" or "EXPRESS" or "EXPRESSTRIAL", ignoring case
        if( S_OFFERING_ID_ND.equalsIgnoreCase(sID)
            || S_OFFERING_ID_BASE.equalsIgnoreCase(sID)
            || S_OFFERING_ID_BASETRIAL.equalsIgnoreCase(sID)
            || S_OFFERING_ID_EXPRESS.equalsIgnoreCase(sID)
            || S_OFFERING_ID_EXPRESSTRIAL.equalsIgnoreCase(sID)
            ){
            // A null id never matches. embeddedEXPRESS and the other IDs below are not counted.
            return true;
        }
        return false;
    }
    
    /**
     * 
     * @param id
     * @return a normalized id, trial to nontrial product ID string is returned, otherwise the same id is returned.
     */
    public static String normalizedTrialToNonTrialProductID( String id ){
        if( S_OFFERING_ID_BASETRIAL.equalsIgnoreCase(id)){
            // Returns the uppercase constant whatever the input case, so "basetrial" gives "BASE".
            // Other ids come back unchanged, case included.
            return S_OFFERING_ID_BASE;
        }
        else if(S_OFFERING_ID_EXPRESSTRIAL.equalsIgnoreCase(id))
        {
            return S_OFFERING_ID_EXPRESS;
        }
        return id;
    }

    private static final String S_EMPTY = "";    
    private static final char S_WINDOWS_FILE_SEPARATOR = '\\';
    private static final char S_LINUX_FILE_SEPARATOR = '/';
    private static final String S_LINUX_FILE_SEPARATOR_STRING = "/";
    /**
     * Kept lowercase because it is compared against lowercased paths. Its length, 10, sets how
     * much is cut off before the case-sensitive compare.
     */
    private static final String S_OS400_CASESENSITIVE_PATH_QOPENSYS = "/qopensys/";
    
    public static final String S_OFFERING_ID_ND = "ND";
    public static final String S_OFFERING_ID_BASE= "BASE";
    public static final String S_OFFERING_ID_BASETRIAL = "BASETRIAL";
    public static final String S_OFFERING_ID_EXPRESS = "EXPRESS";
    public static final String S_OFFERING_ID_EXPRESSTRIAL = "EXPRESSTRIAL";
    public static final String S_OFFERING_ID_EMBEDDED_EXPRESS = "embeddedEXPRESS";
    public static final String S_OFFERING_ID_CLIENT = "CLIENT";
    public static final String S_OFFERING_ID_PLUGIN = "PLG";
    public static final String S_OFFERING_ID_IHS = "IHS";
    public static final String S_OFFERING_ID_XD = "XD";
    public static final String S_OFFERING_ID_PME = "PME";
    public static final String S_OFFERING_ID_WBI = "WBI";
    public static final String S_OFFERING_ID_JDK = "JDK";
    public static final String S_OFFERING_ID_NDDMZ = "NDDMZ";
    public static final String S_OFFERING_ID_ZPMT = "ZPMT";

}
