package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents an object model for reading and parsing the NIF Registry product files. The
 * properties/version directory of an install location contains installed product information in .product format files.
 * To use this class to access product information, at this point we take in
 * a valid WAS install location URI and return the list of product info instances
 * under this location.
 * Multiple method call with same install location URI will return the same
 * product info instances, however a refresh operation method call on this class
 * can reset the cached instances and refresh them with updated information.
 */
public class NIFRegistryDirectory
{

    /**
     *
     * @param uriInstallLocation
     * @return an instance of NIFRegistryDirectory object
     * Single point of entrance. It persists a map of URI and NIFRegistryDirectory object.
     * In order to actually load and parse .product files again, refreshCache(URI uriInstallLocation) static method must be called first.
     */
    public static NIFRegistryDirectory getNIFRegistryDirectoryInstance(URI uriInstallLocation,
                                                                       InstallToolkitBridge itb)
    {
        // Instances are cached per URI using URI equality, so "file:/opt/was" and "file:/opt/was/"
        // get separate entries. Once a location is cached, the bridge passed on later calls is
        // ignored and the stored one is kept.
        NIFRegistryDirectory nifrdReturn = null;

        if( uriInstallLocation == null)
            return null;

        nifrdReturn = (NIFRegistryDirectory)m_htProductInstanceByLocationURI.get(uriInstallLocation);
        if( nifrdReturn == null)
        {
            // The constructor parses the product files right away, so the first call for a
            // location does the filesystem reads.
            nifrdReturn = new NIFRegistryDirectory(uriInstallLocation, itb);
            m_htProductInstanceByLocationURI.put(uriInstallLocation, nifrdReturn);
        }
        return nifrdReturn;
    }

    /**
     *
     * @return The returned location URI from parsing method parameter
     */
    public URI getInstallLocationURI()
    {
        return m_uriInstallLocation;
    }

    /**
     *
     * @return InstallToolkitBridge instance or null
     */
    public InstallToolkitBridge getInstallToolkitBridge()
    {
        return m_itb;
    }

    /**
     *
     * @return product info instances as an array
     */
    public NIFRegistryProductInfo[] getProductInfoInstances()
    {
        // Returns the cached array itself, so a change made by a caller shows in later calls. It
        // is never null for an instance built by the constructor, because parse always returns an
        // array.
        return m_nifrpiProductInstances;
    }

    /**
     *
     * @param id
     * @return A matched NIFRegistryProductInfo object or null
     * The input parameter is case insensitive
     */
    public NIFRegistryProductInfo getProductInfo(String id)
    {

        if( m_nifrpiProductInstances == null)
            return null;

        for ( NIFRegistryProductInfo m_nifrpiProductInstance : m_nifrpiProductInstances )
        {
            // Matching ignores case, and the first matching product wins. A null id matches
            // nothing, so null is returned.
            if( m_nifrpiProductInstance.getId().equalsIgnoreCase(id))
                return m_nifrpiProductInstance;
        }
        return null;
    }

    /**
     *
     * @param id
     * @return true if the given id represents one of the installed product
     * The input parameter is case insensitive
     */
    public boolean isThisProductInstalled(String id)
    {
        NIFRegistryProductInfo p = getProductInfo(id);
        if( p == null)
            return false;
        return true;
    }

    /**
     *
     * @param id
     * @return a name string or null
     * The input parameter is case insensitive
     */
    public String getName(String id)
    {
        NIFRegistryProductInfo p = getProductInfo(id);
        if( p != null)
            return p.getName();
        return null;
    }

    /**
     *
     * @param id
     * @return a version string or null
     * The input parameter is case insensitive
     */
    public String getVersion(String id)
    {
        NIFRegistryProductInfo p = getProductInfo(id);
        if( p != null)
            return p.getVersion();
        return null;
    }

    /**
     *
     * @param id
     * @return a build date representation string
     * The input parameter is case insensitive
     */
    public String getBuildDate(String id)
    {
        NIFRegistryProductInfo p = getProductInfo(id);
        if( p != null)
            return p.getBuildDate();
        return null;
    }

    /**
     *
     * @param id
     * @return a build level string
     * The input parameter is case insensitive
     */
    public String getBuildLevel(String id)
    {
        NIFRegistryProductInfo p = getProductInfo(id);
        if( p != null)
            return p.getBuildLevel();
        return null;
    }

    /**
     *
     * @param uriInstallLocation
     * @return true if removal of this uri key from cached map succeeded or false otherwise
     * This method will invalidate a given install location URI's related Map entries (both URI and Object)
     * so next time when a getNIFRegistryDirectoryInstance method call with the same key URI input comes back,
     * we will have this Map updated.
     */
    public static boolean refreshCache(URI uriInstallLocation)
    {
        boolean fReturn = false;
        // Hashtable.remove throws NullPointerException on a null key, hence the null check. False
        // is returned when the URI is null or not cached.
        if( m_htProductInstanceByLocationURI != null && uriInstallLocation != null)
        {
            if( m_htProductInstanceByLocationURI.remove(uriInstallLocation) != null)
            {
                fReturn = true;
            }
            else
            {
                String sMsg = "Can not refresh cache with this URI: " + uriInstallLocation.toString();
                Logr.debug(sMsg);
            }

        }
        return fReturn;
    }

    /**
     * This method will simply call clear() on cached map
     */
    public static void refreshAllCache()
    {
        // Clears every location. Instances already handed out keep their old product arrays.
        m_htProductInstanceByLocationURI.clear();
    }

    private NIFRegistryDirectory(URI uriInstallLocation, InstallToolkitBridge itb)
    {
        setInstallLocationURI(uriInstallLocation);
        setInstallToolkitBridge(itb);
        // parse never throws. Errors are logged and yield an empty or partial array.
        m_nifrpiProductInstances = parse( uriInstallLocation );
    }

    private void setInstallLocationURI(URI uriInstallLocation)
    {
        m_uriInstallLocation = uriInstallLocation;
    }

    private void setInstallToolkitBridge(InstallToolkitBridge itb)
    {
        m_itb = itb;
    }

    private NIFRegistryProductInfo[] parse(URI uriInstallLocation)
    {
        Vector vProductInfo = new Vector();

        try
        {
            URI uriNormalizedInstallLocation = normalizeDirectoryURI(uriInstallLocation);

            // load all product entries directly under S_RELATIVE_PATH_TO_VERSION_DIRECTORY subdir
            URI uriVersionLocation = composeURI(uriNormalizedInstallLocation, S_RELATIVE_PATH_TO_VERSION_DIRECTORY);
            FileSystemEntry[] afseAllProductFiles = getAllProductFSEDirectlyUnderDir(uriVersionLocation);

            if( afseAllProductFiles != null)
            {
                for ( FileSystemEntry afseAllProductFile : afseAllProductFiles )
                {
                    // One file can hold several products. They are flattened in directory listing
                    // order.
                    NIFRegistryProductFile nifrpfThis = new NIFRegistryProductFile(afseAllProductFile );
                    for ( NIFRegistryProductInfo element : nifrpfThis.getProductInfoArray() )
                    {
                        vProductInfo.add(element);
                    }
                }
            }
        }
        catch(URISyntaxException e)
        {
            Logr.warn(className, "parse", e.getMessage(), e);
        }

        // On a URISyntaxException, the products collected up to that point are still returned.
        return (NIFRegistryProductInfo[])vProductInfo.toArray(new NIFRegistryProductInfo[vProductInfo.size()]);
    }

    private FileSystemEntry[] getAllProductFSEDirectlyUnderDir(URI uriDirectory)
    {
        Vector vfseProductFile = new Vector();
        try
        {
            if( uriDirectory != null)
            {
                FileSystemEntry fseDirectory = new FileSystemEntry(uriDirectory, getInstallToolkitBridge());
                // Only direct children are listed, and subdirectories are not searched. The suffix
                // test is case-sensitive, so "x.PRODUCT" is skipped.
                FileSystemEntry[] afseEntries = fseDirectory.getEntriesDirectlyUnderThisDir();
                // iterate over all the entries
                for ( FileSystemEntry afseEntry : afseEntries )
                {
                    // want something like .product files
                    if( afseEntry.getEntryName().endsWith(S_PRODUCT_FILE_EXTENSION)){
                        // and want no directories
                        if( !afseEntry.isDirectory())
                            vfseProductFile.add(afseEntry);
                    }
                }
            }
        }
        catch(IOException e)
        {
            Logr.warn(className, "getAllProductFSEDirectlyUnderDir", e.getMessage(), e);
        }
        // An IOException yields an empty array rather than an error.
        return (FileSystemEntry[])vfseProductFile.toArray(new FileSystemEntry[vfseProductFile.size()]);
    }

    private URI normalizeDirectoryURI(URI uriDirectory) throws URISyntaxException
    {
        if( uriDirectory != null)
        {
            String sURIDirectoryString = uriDirectory.toString();
            // "file:/opt/was" becomes "file:/opt/was/". A URI already ending in '/', or a null
            // one, is returned as is.
            if(!sURIDirectoryString.endsWith("/")){
                // create a new URI with a trailing '/'
                sURIDirectoryString = uriDirectory.toString() + "/";
                return new URI(sURIDirectoryString);
            }
        }
        return uriDirectory;
    }

    private URI composeURI(URI uriParent, String sPathName) throws URISyntaxException
    {
        // make 100% sure our parent is known to end in trailing '/' !!
        URI uriNormalizedParent = normalizeDirectoryURI(uriParent);

        // The normalized parent makes plain concatenation safe: "file:/opt/was" plus
        // "properties/version" gives "file:/opt/was/properties/version".
        String sURIReturn = uriNormalizedParent.toString() + sPathName;
        return new URI(sURIReturn);
    }


    private final String className = "NIFRegistryDirectory";
    private URI m_uriInstallLocation = null;
    private InstallToolkitBridge m_itb = null;
    private NIFRegistryProductInfo[] m_nifrpiProductInstances = null;
    /**
     * Shared by all callers. Entries leave only through refreshCache or refreshAllCache.
     */
    private static Hashtable m_htProductInstanceByLocationURI = new Hashtable();
    private static String S_RELATIVE_PATH_TO_VERSION_DIRECTORY = "properties/version";
    private static String S_PRODUCT_FILE_EXTENSION = ".product";
}
