package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Keeps the NIF registry (.nifregistry) of installed products and PAKs.
 *
 * To add an object:
 * 1. Pass the object to addRegistryEntryToNIFRegistry and commit to add it to the registry.
 *
 * To remove an object:
 * 1. Pass the object to removeRegistryEntryFromNIFRegistry and commit to remove it from the registry.
 *
 * To modify an object:
 * 1. Remove the old object and add the new object.
 */
@SuppressWarnings("unchecked")
public class NIFRegistry {

   /**
    * Use this method to get or initialize/create the singleton for NIFRegistry
    * from the default .nifregistry file.
    *
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws IOException
    * @throws FileNotFoundException
    * @throws URISyntaxException
    */
   public static NIFRegistry getNIFRegistryInstance() throws FileNotFoundException, SecurityException, IOException,
         ParserConfigurationException, SAXException, URISyntaxException {
      return getNIFRegistryInstance(null, S_NIFREGISTRY_FILE_NAME);
   }

   /**
    * This method will respect the sUserHomePath where to create the NIFRegistry parent path.
    *
    * @param sUserHomePath
    * @param sNIFRegistryFileName
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws IOException
    * @throws FileNotFoundException
    * @throws URISyntaxException
    */
   public static NIFRegistry getNIFRegistryInstance(String sUserHomePath, String sNIFRegistryFileName) throws FileNotFoundException,
         SecurityException, IOException, ParserConfigurationException, SAXException, URISyntaxException {
      InputStream inputStreamThis = null;

      //Construct the final nifregistry file name first.

      m_fileNIFRegistryFile = new File(getNIFRegistryPath(sUserHomePath, sNIFRegistryFileName));
   
      // A missing file is not an error. A null stream makes parseInputStream keep the document
      // already loaded, or create an empty one if there is none.
      if (m_fileNIFRegistryFile.exists()) {
         inputStreamThis = new FileInputStream(m_fileNIFRegistryFile);
      }

      // Every call re-reads the file into the one shared instance, so anyone already holding the
      // instance sees the reloaded entries.
      if (m_nifregSingleton == null) {
         m_nifregSingleton = new NIFRegistry(inputStreamThis);
      } else {
         m_nifregSingleton.parseInputStream(inputStreamThis);
      }

      // The stream is closed here because this method opened it. The InputStream overload leaves
      // closing to its caller.
      if (inputStreamThis != null) inputStreamThis.close();

      return m_nifregSingleton;
   }

   /**
    * Get or initialize the singleton for NIFRegistry from the given input stream.
    */
   public static NIFRegistry getNIFRegistryInstance(InputStream inputstream) throws IOException, ParserConfigurationException,
         SAXException, URISyntaxException {

      //There is no file associated with this NIFRegistry.
      m_fileNIFRegistryFile = null;

      // The stream is not closed here; the caller owns it. A null stream keeps the current
      // document.
      if (m_nifregSingleton == null) {
         m_nifregSingleton = new NIFRegistry(inputstream);
      } else {
         m_nifregSingleton.parseInputStream(inputstream);
      }

      return m_nifregSingleton;
   }

   /**
    * This gets the file path to .nifregistry file in absolute path format
    * by calling m_fileNIFRegistryFile.getAbsolutePath().
    * @return The file path of .nifregistry if this NIFRegistry is backed up by a .nifregistry
    * file; null otherwise.
    */
   public String getNIFRegistryFilePath() {
      // null when the registry was loaded from a stream.
      if (m_fileNIFRegistryFile != null) {
         return m_fileNIFRegistryFile.getAbsolutePath();
      } else {
         return null;
      }
   }

   /**
   *
   * Query the NIFRegistry to find out all the PAKs that have this offering Id assigned in the NIFRegistry.
   *
   * @param sOffering
   * @return an array of String(s) that represent PAK Name(s).
   */
   @Deprecated
   public String[] getPAKNameArrayByOffering(String sOffering) throws ParserConfigurationException, SAXException, URISyntaxException {
      return getPAKNameArrayByOfferingLocationAndOffering(sOffering, null);
   }

   /**
    * Query the NIFRegistry to find out all the PAKs that have this offering location assigned in the NIFRegistry.
    *
    * @param sOfferingLocationPath
    * @return an array String(s) that represent PAK Name(s).
    *
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    */
   @Deprecated
   public String[] getPAKNameArrayByOfferingLocation(String sOfferingLocationPath) throws ParserConfigurationException, SAXException, URISyntaxException {
      return getPAKNameArrayByOfferingLocationAndOffering(null, sOfferingLocationPath);
   }

   /**
    * Query the NIFRegistry to find out all the PAKs that have this offering assigned
    * and this offering location assigned in the NIFRegistry.
    *
    * @param sOffering
    * @param sOfferingLocationPath
    * @return an array String(s) that represent PAK Name(s).
    *
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    */
   @Deprecated
   public String[] getPAKNameArrayByOfferingLocationAndOffering(String sOffering,
         String sOfferingLocationPath) throws ParserConfigurationException,
         SAXException, URISyntaxException {
      NIFRegistryOfferingEntry nifroeThis = null;
      NIFRegistryPAKEntry[] anifrpe = null;
      String[] asPAKNameReturned = null;
      int i = 0;
      int nnifrpeReturnedSize = 0;

      // The template carries only the offering Id and the location, and either may be null.
      nifroeThis = new NIFRegistryOfferingEntry(sOffering, sOfferingLocationPath, null, null);

      anifrpe = getPAKArrayForThisProduct(nifroeThis);

      // getPAKArrayForThisProduct returns an empty array rather than null, so the length can be
      // read directly.
      nnifrpeReturnedSize = anifrpe.length;
      asPAKNameReturned = new String[nnifrpeReturnedSize];
      for (i=0; i<nnifrpeReturnedSize; i++) {
         asPAKNameReturned[i] = anifrpe[i].getNIFPackageName();
      }

      return asPAKNameReturned;

   }

   /**
    * Query the NIFRegistry to find all the <offeringLocationURI> in which this offering is installed in.
    * @param sCurrentOffering
    * @return an array of URIs of offering locations this offering is installed in.
    * @throws SAXException
    * @throws ParserConfigurationException
    * @throws URISyntaxException
    */
   protected URI[] getOfferingLocationURIArrayByOffering(String sCurrentOffering) throws ParserConfigurationException, SAXException, URISyntaxException {
      NIFRegistryOfferingEntry nifroeTemp = null;
      NIFRegistryOfferingEntry[] anifroe = null;
      NIFRegistryOfferingEntry[] anifroeReturned = null;
      URI[] auriOfferingLocationReturned = null;

      Vector vnifroeReturned = new Vector();
      int nnifroeReturnedSize = 0;

      // Only the offering Id is set in the template; location, version and last visited stay null.
      nifroeTemp = new NIFRegistryOfferingEntry(sCurrentOffering, (URI) null, (String) null, (String) null);

      anifroe = getAllInstalledProducts();

      for (NIFRegistryOfferingEntry element : anifroe) {
    	  NIFRegistryOfferingEntry nifroe = element;

         if (nifroe.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
            vnifroeReturned.add(nifroe);
         }
      }

      nnifroeReturnedSize = vnifroeReturned.size();
      anifroeReturned = new NIFRegistryOfferingEntry[nnifroeReturnedSize];
      auriOfferingLocationReturned = new URI[nnifroeReturnedSize];

      for (int i=0; i<nnifroeReturnedSize; i++) {
         anifroeReturned[i] = (NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i);
         auriOfferingLocationReturned[i] = anifroeReturned[i].getOfferingLocationURI();
      }

      return auriOfferingLocationReturned;
   }

   /**
    * Query the NIFRegistry to find all the offering locations in which this offering is installed in.
    * @param sCurrentOffering
    * @return an array of offering locations in String format in which this offering is installed.
    * @throws SAXException
    * @throws ParserConfigurationException
    * @throws URISyntaxException
    */
   public String[] getOfferingLocationStringArrayByOffering(String sCurrentOffering) throws ParserConfigurationException, SAXException, URISyntaxException {
      URI[] auriOfferingLocationThisOffering = getOfferingLocationURIArrayByOffering(sCurrentOffering);
      String[] asOfferingLocation = new String[auriOfferingLocationThisOffering.length];

      for (int i=0; i<auriOfferingLocationThisOffering.length; i++) {
         // Each URI becomes a platform file path, in the same order as the URIs.
         asOfferingLocation[i] = URIUtils.convertURIPathToPlatformFilePath(auriOfferingLocationThisOffering[i]);
      }

      return asOfferingLocation;
   }

   /**
   *
   * Query the NIFRegistry to get a list of offering(s) that have the same
   * URI specified as their <offeringLocationURI>.
   *
   * @param uriOfferingLocation
   * @return an array of product offering Ids.
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    */
   @Deprecated
   public String[] getOfferingArrayByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException,
         SAXException, URISyntaxException {

      NIFRegistryOfferingEntry nifroeTemp = null;
      NIFRegistryOfferingEntry[] anifroe = null;
      String[] asOfferingReturned = null;

      Vector vnifroeReturned = new Vector();
      int nnifroeReturnedSize = 0;

      nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation, null, null);
      anifroe = getAllInstalledProducts();
      for (NIFRegistryOfferingEntry element : anifroe) {
         if (element.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
            vnifroeReturned.add(element);
         }
      }

      nnifroeReturnedSize = vnifroeReturned.size();
      asOfferingReturned = new String[nnifroeReturnedSize];

      for (int i=0; i<nnifroeReturnedSize; i++) {
         asOfferingReturned[i] = ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i)).getOffering();
      }


      return asOfferingReturned;
   }

   /**
    * Query the NIFRegistry to get the product offering of a WAS sandbox from the NIFRegistry that at this sandbox location folder.
    *
    * @param uriOfferingLocation
    * @return the product offering Id of this WAS sandbox that has this sandbox location.
    *
    */
    @Deprecated
    public String getWASSpecificOfferingByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException,
          SAXException, URISyntaxException, NIFException {

       NIFRegistryOfferingEntry nifroe = getInstalledWASSpecificProductByOfferingLocationURI(uriOfferingLocation);

       if (nifroe != null) {
          return nifroe.getOffering();
       } else {
          return null;
       }

    }

    protected String getMutuallyExclusiveOfferingByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException,
          SAXException, URISyntaxException, NIFException {

       NIFRegistryOfferingEntry nifroe = getInstalledMutuallyExclusiveOfferingByOfferingLocationURI(uriOfferingLocation);

       if (nifroe != null) {
          return nifroe.getOffering();
       } else {
          return null;
       }

    }

    /**
    *
    * Query the NIFRegistry to get a list of lastVisited string(s) that associate with the same offering location URI specified.
    *
    * @param uriOfferingLocation
    * @return an array of lastVisited strings.
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws URISyntaxException
    */
   @Deprecated
   public String[] getLastVisitedArrayByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException,
         SAXException, URISyntaxException {
      NIFRegistryOfferingEntry nifroeTemp = null;
      NIFRegistryOfferingEntry[] anifroe = null;
      String[] asLastVisitedReturned = null;

      Vector vnifroeReturned = new Vector();
      int nnifroeReturnedSize = 0;

      nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation, null, null);
      anifroe = getAllInstalledProducts();
      for (NIFRegistryOfferingEntry element : anifroe) {
         if (element.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
            vnifroeReturned.add(element);
         }
      }

      nnifroeReturnedSize = vnifroeReturned.size();
      asLastVisitedReturned = new String[nnifroeReturnedSize];
      for (int i=0; i<nnifroeReturnedSize; i++) {
         asLastVisitedReturned[i] = ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i)).getOfferingLastVisited();
      }

      return asLastVisitedReturned;
   }

    /**
     *
     * Query the NIFRegistry to get a lastVisited string that is associated with the same offering location URI and offering Id specified.
     * If no such offering exists, this method will return null; if more than one exists, a NIFException is thrown.
     *
     * @param uriOfferingLocation
     * @return the lastVisited string of the matching offering, or null.
    * @throws SAXException
    * @throws ParserConfigurationException
    * @throws URISyntaxException
     */
    @Deprecated
    public String getLastVisitedByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws ParserConfigurationException,
          SAXException, URISyntaxException, NIFException {
       NIFRegistryOfferingEntry nifroeTemp = null;
       NIFRegistryOfferingEntry[] anifroe = null;

       Vector vnifroeReturned = new Vector();
       int nnifroeReturnedSize = 0;

       nifroeTemp = new NIFRegistryOfferingEntry(sOffering, uriOfferingLocation, null, null);
       anifroe = getAllInstalledProducts();
       for (NIFRegistryOfferingEntry element : anifroe) {
          if (element.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
             vnifroeReturned.add(element);
          }
       }

       nnifroeReturnedSize = vnifroeReturned.size();
       String lastVisitedReturned = null;

       // No match gives null and one match gives its value. More matches throw NIFException naming
       // the normalized location and the offering Id.
       if (nnifroeReturnedSize == 0) {
          lastVisitedReturned = null;
       } else if (nnifroeReturnedSize == 1) {
          lastVisitedReturned = ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(0)).getOfferingLastVisited();
       } else {
          String stringArrayInput[] = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOffering};
          String infoText = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_OFFERING_REGISTERED_UNDER_SAME_OFFERING_LOCATION_AND_OFFERING_ID_ERROR_MSG, stringArrayInput);
          throw new NIFException(infoText);
       }

       return lastVisitedReturned;
    }

   /**
    *
    * Query the NIFRegistry to get a list of product version(s) that associate with the same offering location URI specified.
    *
    * @param uriOfferingLocation
    * @return an array of product versions.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws URISyntaxException
    */
   @Deprecated
   public String[] getVersionArrayByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException, SAXException, URISyntaxException {
      Vector vnifroeReturned = new Vector();
      int nnifroeReturnedSize = 0;

      NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation,
            null, null);
      NIFRegistryOfferingEntry[] anifroe = getAllInstalledProducts();
      for (NIFRegistryOfferingEntry element : anifroe) {
         if (element.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
            vnifroeReturned.add(element);
         }
      }

      nnifroeReturnedSize = vnifroeReturned.size();
      String[] asVersionReturned = new String[nnifroeReturnedSize];
      for (int i=0; i<nnifroeReturnedSize; i++) {
         asVersionReturned[i] = ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i)).getOfferingVersion();
      }

      return asVersionReturned;
   }

    /**
     *
     * Query the NIFRegistry to get the version string that is associated with the same offering location URI and offering Id specified.
    * If no such offering exists, this method will return null; if more than one exists, a NIFException is thrown.
     *
     * @param uriOfferingLocation
     * @return the product version in String format for the product offering with the offering Id and offering location specified.
    * @throws SAXException
    * @throws ParserConfigurationException
    * @throws URISyntaxException
     */
    @Deprecated
    public String getVersionByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws ParserConfigurationException,
          SAXException, URISyntaxException, NIFException {
       Vector vnifroeReturned = new Vector();
       int nnifroeReturnedSize = 0;

       NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(sOffering, uriOfferingLocation,
             null, null);
       NIFRegistryOfferingEntry[] anifroe = getAllInstalledProducts();
       for (NIFRegistryOfferingEntry element : anifroe) {
          if (element.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
             vnifroeReturned.add(element);
          }
       }

       nnifroeReturnedSize = vnifroeReturned.size();
       String versionReturned = null;

       // No match gives null and one match gives its version. More matches throw NIFException.
       if (nnifroeReturnedSize == 0) {
          versionReturned = null;
       } else if (nnifroeReturnedSize == 1) {
          versionReturned = ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(0)).getOfferingVersion();
       } else {
          String stringArrayInput[] = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOffering};
          String infoText = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_OFFERING_REGISTERED_UNDER_SAME_OFFERING_LOCATION_AND_OFFERING_ID_ERROR_MSG, stringArrayInput);
          throw new NIFException(infoText);
       }

       return versionReturned;
    }

    /**
     *
     * Query the NIFRegistry to get the product version of the WAS product registered at the offering location URI passed as an input parameter.
     * If no such WAS product exists at that offering location this method will
     * return null.
     *
     * @param uriOfferingLocation
     * @return the product version of the WAS product at that offering location, or null if it doesn't exist.
     *
     */
@Deprecated
    public String getWASSpecificVersionByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException,
          SAXException, URISyntaxException, NIFException {

       NIFRegistryOfferingEntry nifroe =
          getInstalledWASSpecificProductByOfferingLocationURI(uriOfferingLocation);

       if (nifroe != null) {
          return nifroe.getOfferingVersion();
       } else {
          return null;
       }

    }

    /**
    *
    * Query the NIFRegistry to get all the registered PAK entries.
    *
    * @return an array of NIFRegistryPAKEntry Objects
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    */
   @Deprecated
   public NIFRegistryPAKEntry[] getAllInstalledPAKs() throws ParserConfigurationException, SAXException, URISyntaxException {
      NIFRegistryPAKEntry[] anifrpe = null;

      // Reads the committed cache, not pending additions. The array follows document order and is
      // empty, never null, when no PAK is registered.
      int nNIFRegistryPAKEntrySize = m_linkedhashsetNIFRegistryPAKEntry.size();
      anifrpe = new NIFRegistryPAKEntry[nNIFRegistryPAKEntrySize];

      if (nNIFRegistryPAKEntrySize > 0) {
         int x = 0;
         Iterator itNIFRegistryPAKEntry = m_linkedhashsetNIFRegistryPAKEntry.iterator();
         while (itNIFRegistryPAKEntry.hasNext()) {
            anifrpe[x] =  (NIFRegistryPAKEntry) itNIFRegistryPAKEntry.next();
            x++;
         }
      }

      return anifrpe;
   }

   /**
    * Returns the products read from the registry document.
    * @return an array of NIFRegistryOfferingEntrys
    */
   public NIFRegistryOfferingEntry[] getAllInstalledProducts() {
      NIFRegistryOfferingEntry[] anifroe = null;

      // Same as getAllInstalledPAKs: committed products only, in document order, and an empty
      // array when there are none.
      int nNIFRegistryOfferingEntrySize = m_linkedhashsetNIFRegistryOfferingEntry.size();
      anifroe = new NIFRegistryOfferingEntry[nNIFRegistryOfferingEntrySize];

      if (nNIFRegistryOfferingEntrySize > 0) {
         int x = 0;
         Iterator itNIFRegistryOfferingEntry = m_linkedhashsetNIFRegistryOfferingEntry.iterator();
         while (itNIFRegistryOfferingEntry.hasNext()) {
            anifroe[x] =  (NIFRegistryOfferingEntry) itNIFRegistryOfferingEntry.next();
            x++;
         }
      }

      return anifroe;
   }

   /**
   *
   * Query the NIFRegistry to find out the PAK entry that has the PAK location URI.
   * If more than one PAK has the specified PAK location, a NIFException is thrown.
   *
   * @param uriPAKLocation
   * @return the NIFRegistryPAKEntry, or null if none matches
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws URISyntaxException
   */
   @Deprecated
   public NIFRegistryPAKEntry getInstalledPAKByPAKLocationURI(URI uriPAKLocation) throws ParserConfigurationException,
         SAXException, URISyntaxException, NIFException {
      NIFRegistryPAKEntry[] nifrpeAllInstalledPAKs = null;

      Vector vnifrpeReturned = new Vector();
      int nReturnedSize = 0;

      NIFRegistryPAKEntry nifrpeTemp = new NIFRegistryPAKEntry((String) null, uriPAKLocation, (String) null, (URI) null);
      nifrpeAllInstalledPAKs = getAllInstalledPAKs();

      for (NIFRegistryPAKEntry nifrpeAllInstalledPAK : nifrpeAllInstalledPAKs) {
         if (nifrpeAllInstalledPAK.doesThisPAKEntryHasTheseAttributes(nifrpeTemp)) {
            vnifrpeReturned.add(nifrpeAllInstalledPAK);
         }
      }

      nReturnedSize = vnifrpeReturned.size();
      // No match gives null and one match is returned. Several PAKs at one location throw
      // NIFException naming that location.
      if (nReturnedSize == 0) {
         return null;
      } else if (nReturnedSize == 1) {
         return (NIFRegistryPAKEntry) vnifrpeReturned.elementAt(0);
      } else {
         String infoText = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_PAK_REGISTERED_UNDER_SAME_PAK_LOCATION_ERROR_MSG, NIFRegistryHelper.normalizePathFromURI(uriPAKLocation));
         throw new NIFException(infoText);
      }

   }

   /**
    *
    * Query the NIFRegistry to find out the PAK entries that have the same name
    * and are registered under the same offering location.
    *
    * @param sPAKName and uriOfferingLocation
    * @return an array of NIFRegistryPAKEntry Objects
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    * @throws NIFException
    */
   @Deprecated
   public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKNameAndOfferingLocationURI(String sPAKName, URI uriOfferingLocation)
         throws ParserConfigurationException, SAXException, URISyntaxException, NIFException {
      NIFRegistryPAKEntry[] nifrpeAllInstalledPAKs = null;
      NIFRegistryPAKEntry[] aNIFRPEReturned = null;

      Vector vnifrpeReturned = new Vector();
      int nReturnedSize = 0;

      NIFRegistryPAKEntry nifrpeTemp = new NIFRegistryPAKEntry(sPAKName, (URI) null, (String) null, uriOfferingLocation);
      nifrpeAllInstalledPAKs = getAllInstalledPAKs();

      for (NIFRegistryPAKEntry nifrpeAllInstalledPAK : nifrpeAllInstalledPAKs) {
         if (nifrpeAllInstalledPAK.doesThisPAKEntryHasTheseAttributes(nifrpeTemp)) {
            vnifrpeReturned.add(nifrpeAllInstalledPAK);
         }
      }

      nReturnedSize = vnifrpeReturned.size();
      aNIFRPEReturned = new NIFRegistryPAKEntry[nReturnedSize];

      for (int i=0; i<nReturnedSize; i++) {
         aNIFRPEReturned[i] = (NIFRegistryPAKEntry) vnifrpeReturned.elementAt(i);
      }

      return aNIFRPEReturned;
   }



   @Deprecated
   public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKName(String sPAKName) throws ParserConfigurationException, SAXException, URISyntaxException {
      NIFRegistryPAKEntry[] nifrpeAllInstalledPAKs = null;
      NIFRegistryPAKEntry[] aNIFRPEReturned = null;

      Vector vnifrpeReturned = new Vector();
      int nReturnedSize = 0;

      NIFRegistryPAKEntry nifrpeTemp = new NIFRegistryPAKEntry(sPAKName, (URI) null, (String) null, (URI) null);
      nifrpeAllInstalledPAKs = getAllInstalledPAKs();

      for (NIFRegistryPAKEntry nifrpeAllInstalledPAK : nifrpeAllInstalledPAKs) {
         if (nifrpeAllInstalledPAK.doesThisPAKEntryHasTheseAttributes(nifrpeTemp)) {
            vnifrpeReturned.add(nifrpeAllInstalledPAK);
         }
      }

      nReturnedSize = vnifrpeReturned.size();
      aNIFRPEReturned = new NIFRegistryPAKEntry[nReturnedSize];

      for (int i=0; i<nReturnedSize; i++) {
         aNIFRPEReturned[i] = (NIFRegistryPAKEntry) vnifrpeReturned.elementAt(i);
      }

      return aNIFRPEReturned;
   }

   /**
    * Query the NIFRegistry to find out all the products registered
    * under this offering location.
    *
    * @param uriOfferingLocation
    * @return
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    */
   @Deprecated
   public NIFRegistryOfferingEntry[] getInstalledProductArrayByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException,
         SAXException, URISyntaxException {
      NIFRegistryOfferingEntry[] nifroeAllInstalledProducts = null;
      NIFRegistryOfferingEntry[] aNIFROEReturned = null;
      Vector vNIFRegistryOfferingEntryReturned = new Vector();
      int nReturnedSize = 0;

      NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation, null, null);
      nifroeAllInstalledProducts = getAllInstalledProducts();

      for (NIFRegistryOfferingEntry nifroeAllInstalledProduct : nifroeAllInstalledProducts) {
         if (nifroeAllInstalledProduct.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
            vNIFRegistryOfferingEntryReturned.add(nifroeAllInstalledProduct);
         }
      }

      nReturnedSize = vNIFRegistryOfferingEntryReturned.size();
      aNIFROEReturned = new NIFRegistryOfferingEntry[nReturnedSize];

      for (int i=0; i<nReturnedSize; i++) {
         aNIFROEReturned[i] = (NIFRegistryOfferingEntry) vNIFRegistryOfferingEntryReturned.elementAt(i);
      }

      return aNIFROEReturned;
   }

   /**
    *
    * Query the NIFRegistry to find out if this offering has already been
    * installed at the same location.
    *
    * @param sOffering
    * @param uriOfferingLocation
    * @return an NIFRegistryOfferingEntry Object, or null if none matches
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    * @throws NIFException
    */
   @Deprecated
   public NIFRegistryOfferingEntry getInstalledProductByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws ParserConfigurationException, SAXException,
         URISyntaxException, NIFException {
      NIFRegistryOfferingEntry nifroeTemp = null;
      NIFRegistryOfferingEntry[] nifroeAllInstalledProducts = null;
      Vector vnifroeReturned = new Vector();

      int nnifroeReturnedSize = 0;

      nifroeTemp = new NIFRegistryOfferingEntry(sOffering, uriOfferingLocation,
            null, null);

      nifroeAllInstalledProducts = getAllInstalledProducts();
      for (NIFRegistryOfferingEntry nifroeAllInstalledProduct : nifroeAllInstalledProducts) {
         if (nifroeAllInstalledProduct.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
            vnifroeReturned.add(nifroeAllInstalledProduct);
         }
      }

      nnifroeReturnedSize = vnifroeReturned.size();
      // No match gives null and one match is returned. More matches throw NIFException naming the
      // location and offering Id.
      if (nnifroeReturnedSize == 0) {
         return null;
      } else if (nnifroeReturnedSize == 1) {
         return (NIFRegistryOfferingEntry) vnifroeReturned.elementAt(0);
      } else {
         String stringArrayInput[] = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOffering};
         String infoText = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_OFFERING_REGISTERED_UNDER_SAME_OFFERING_LOCATION_AND_OFFERING_ID_ERROR_MSG, stringArrayInput);
         throw new NIFException(infoText);
      }

   }

   /**
    * Query the NIFRegistry to get the installed WAS-specific product
    * registered at the URI of offering location.
    *
    * If more than one WAS product is registered there, a NIFException is thrown.
    *
    * @param uriOfferingLocation
    * @return an NIFRegistryOfferingEntry Object of a WAS-specific product with the same offering location specified
    *    or null if no such WAS-specific product is found in the NIFRegistry
    *
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    * @throws NIFException
    */

   @Deprecated
   public NIFRegistryOfferingEntry getInstalledWASSpecificProductByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException, SAXException, URISyntaxException,
         NIFException {
      NIFRegistryOfferingEntry[] nifroeThisOfferingLocation = getInstalledProductArrayByOfferingLocationURI(uriOfferingLocation);
      Vector vnifroeReturned = new Vector();

      for (NIFRegistryOfferingEntry element : nifroeThisOfferingLocation) {
         NIFRegistryOfferingEntry nifroe = element;
         String sOffering = nifroe.getOffering();
         // Which Ids count as WAS offerings is decided by NIFRegistryHelper.isWASOfferingID.
         if (NIFRegistryHelper.isWASOfferingID(sOffering)) {
            vnifroeReturned.add(nifroe);
         }
      }

      int nnifroeReturnedSize = vnifroeReturned.size();

       if (nnifroeReturnedSize == 0) {
          return null;
       } else if (nnifroeReturnedSize == 1) {
          return (NIFRegistryOfferingEntry) vnifroeReturned.elementAt(0);
       } else {
          // Joins the matching offering Ids with ", " for the message. For example, three matches
          // give "A, B, C".
          String sOfferingIDList = "";
          for (int i=0; i<nnifroeReturnedSize; i++) {
             if (i < nnifroeReturnedSize - 1) {
                sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i)).getOffering() + ", ";
             } else {
                sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i)).getOffering();
             }
          }

          String stringArrayInput[] = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOfferingIDList};
          String infoText = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_WAS_INSTANCE_REGISTERED_UNDER_SAME_OFFERING_LOCATION_ERROR_MSG_KEY, stringArrayInput);
          throw new NIFException(infoText);
       }

   }

   protected NIFRegistryOfferingEntry getInstalledMutuallyExclusiveOfferingByOfferingLocationURI(URI uriOfferingLocation) throws ParserConfigurationException, SAXException, URISyntaxException,
         NIFException {
      NIFRegistryOfferingEntry[] nifroeThisOfferingLocation = getInstalledProductArrayByOfferingLocationURI(uriOfferingLocation);
      Vector vnifroeReturned = new Vector();

      for (NIFRegistryOfferingEntry element : nifroeThisOfferingLocation) {
         NIFRegistryOfferingEntry nifroe = element;
         String sOffering = nifroe.getOffering();
         // Uses the fixed list AS_MUTUALLY_EXCLUSIVE_OFFERING_ID, compared without regard to case.
         if (isMutuallyExclusiveOfferingID(sOffering)) {
            vnifroeReturned.add(nifroe);
         }
      }

      int nnifroeReturnedSize = vnifroeReturned.size();

       if (nnifroeReturnedSize == 0) {
          return null;
       } else if (nnifroeReturnedSize == 1) {
          return (NIFRegistryOfferingEntry) vnifroeReturned.elementAt(0);
       } else {
          // For example, matches "ND" and "BASE" give "ND, BASE".
          String sOfferingIDList = "";
          for (int i=0; i<nnifroeReturnedSize; i++) {
             if (i < nnifroeReturnedSize - 1) {
                sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i)).getOffering() + ", ";
             } else {
                sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry) vnifroeReturned.elementAt(i)).getOffering();
             }
          }

          String stringArrayInput[] = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOfferingIDList};
          String infoText = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_WAS_INSTANCE_REGISTERED_UNDER_SAME_OFFERING_LOCATION_ERROR_MSG_KEY, stringArrayInput);
          throw new NIFException(infoText);
       }

   }

   /**
   *
   * Query the NIFRegistry to find out all the PAKs that belong to this product entry in the NIFRegistry.
   *
   * @param nifroeProduct
   * @return an array of NIFRegistryPAKEntry Objects.
   *
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws URISyntaxException
   */
   @Deprecated
   public NIFRegistryPAKEntry[] getPAKArrayForThisProduct(NIFRegistryOfferingEntry nifroeProduct)
         throws ParserConfigurationException, SAXException, URISyntaxException {
      NIFRegistryPAKEntry[] anifrpeInstalledPAKS = getAllInstalledPAKs();
      Vector vnifrpeToBeReturned = new Vector();
      int nnifrpeToBeReturnedSize = 0;
      NIFRegistryPAKEntry[] anifrpeToBeReturned = null;

      // No product means no PAKs.
      if (nifroeProduct == null) {
         return new NIFRegistryPAKEntry[0];
      }

      // Logged after the null check, since getOffering needs a product.
      Logr.debug("getPAKArrayForThisProduct: offering: " + nifroeProduct.getOffering());

      for (NIFRegistryPAKEntry element : anifrpeInstalledPAKS) {
         if (element.isThisPAKEntryAssociatedWithThisOffering(nifroeProduct)) {
            vnifrpeToBeReturned.add(element);
         }
      }

      nnifrpeToBeReturnedSize = vnifrpeToBeReturned.size();
      anifrpeToBeReturned = new NIFRegistryPAKEntry[nnifrpeToBeReturnedSize];
      for (int i=0; i<nnifrpeToBeReturnedSize; i++) {
         anifrpeToBeReturned[i] = (NIFRegistryPAKEntry) vnifrpeToBeReturned.elementAt(i);
      }

      return anifrpeToBeReturned;
   }

   /**
   *
   * Query the NIFRegistry to find out all the products that have this PAK installed.
   *
   * @param nifrpePAK
   * @return an array of NIFRegistryOfferingEntry Objects.
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws URISyntaxException
   */
    @Deprecated
    public NIFRegistryOfferingEntry[] getProductArrayThatHaveThisPAK(NIFRegistryPAKEntry nifrpePAK)
          throws ParserConfigurationException, SAXException, URISyntaxException {
        NIFRegistryPAKEntry[] anifrpeInstalledPAKs = null;
        NIFRegistryOfferingEntry[] anifroeInstalledProducts = null;

       // A HashSet keeps a product reached through several PAKs only once. Unlike the other
       // queries, its order is not the registry order.
       HashSet hashsetnifroeMatched = new HashSet();
       int nnifroeToBeReturnedSize = 0;

       NIFRegistryOfferingEntry[] anifroeToBeReturned = null;

      anifrpeInstalledPAKs = getAllInstalledPAKs();
        anifroeInstalledProducts = getAllInstalledProducts();

        for (NIFRegistryPAKEntry anifrpeInstalledPAK : anifrpeInstalledPAKs) {
           if (anifrpeInstalledPAK.doesThisPAKEntryHasTheseAttributes(nifrpePAK)) {
              for (NIFRegistryOfferingEntry anifroeInstalledProduct : anifroeInstalledProducts) {
                 // The template is built from this PAK's offering Id and offering location; the
                 // other fields stay null.
                 NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(anifrpeInstalledPAK.getOffering(),
                       anifrpeInstalledPAK.getOfferingLocationURI(), null, null);

                 if (anifroeInstalledProduct.doesThisOfferingEntryHasTheseAttributes(nifroeTemp)) {
                    hashsetnifroeMatched.add(anifroeInstalledProduct);
                    // Stops at the first product matching this PAK's offering Id and location.
                    break;
                 }
              }
           }
        }

       nnifroeToBeReturnedSize = hashsetnifroeMatched.size();
       anifroeToBeReturned = new NIFRegistryOfferingEntry[nnifroeToBeReturnedSize];
       Iterator iteratornifroeMatched = hashsetnifroeMatched.iterator();
       int nIndex = 0;
       while (iteratornifroeMatched.hasNext()) {
          anifroeToBeReturned[nIndex] = (NIFRegistryOfferingEntry) iteratornifroeMatched.next();
          nIndex++;
       }

       return anifroeToBeReturned;
    }

   /**
    * This method returns the whole NIFRegistry Document.
    * @return
    */
    public Document getNIFRegistryDocument() {
      return m_documentSingleton;
    }

    /**
     *
     * @param nifregEntry
     */
    public void addRegistryEntryToNIFRegistry(Object nifregEntry) {
      // Additions are only queued; commitNIFRegistry writes them. An equal entry added twice is
      // kept once, and call order is the order of writing. null is ignored. Commit casts each
      // entry to NIFRegistryObjectEntry, so any other type fails at commit.
      if (nifregEntry != null) m_linkedhashsetNIFRegistryAllEntryToBeAdded.add(nifregEntry);
    }

    /**
     *
     * @param nifregEntry
     */
    public void removeRegistryEntryFromNIFRegistry(Object nifregEntry) {
      // Removals are only queued. Commit applies them before any addition, whatever the call
      // order.
      if (nifregEntry != null) m_linkedhashsetNIFRegistryAllEntryToBeRemoved.add(nifregEntry);
    }

    /**
    * Marks the current offering entry to be added to the NIFRegistry, replacing the
    * entry registered with the same offering Id and offering location, if any.
    * Nothing is done if the current offering has no version.
    */
    public void performInstallMaintenanceAddFeature(NIFRegistryOfferingEntry nifroeCurrent) throws ParserConfigurationException, SAXException, URISyntaxException,
         NIFException {

      // A null version queues nothing, and the registered entry is left untouched.
      if (nifroeCurrent.getOfferingVersion() == null) {
         Logr.debug("Skip performInstallMaintenanceAddFeature.  Offering version is null.");
         return;
      }

       // More than one registered match throws NIFException before anything is queued.
       NIFRegistryOfferingEntry nifroeFromNIFRegistry = getInstalledProductByOfferingLocationURIAndOffering(nifroeCurrent.getOffering(),
             nifroeCurrent.getOfferingLocationURI());

       if (nifroeFromNIFRegistry != null) {
          //This feature was installed before: remove the registered product and add the current one again.
          removeRegistryEntryFromNIFRegistry(nifroeFromNIFRegistry);
       }

       addRegistryEntryToNIFRegistry(nifroeCurrent);

    }

   /**
    * Points the PAK entries just installed, and the registered PAK entries of the owning offering,
    * to the new offering Id.
    *
    * @param owningOffering
    * @param sNewOfferingID
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    */
    protected void modifyOfferingFromPaksJustInstalled(NIFRegistryOfferingEntry owningOffering, String sNewOfferingID) throws URISyntaxException,
          ParserConfigurationException, SAXException {
       NIFRegistryPAKEntry nifrpeNew = null;

       //Go over all the NIFRegistryEntries to be added to see which one is a PAK entry.
       //Iterate over a copy because the set is changed in the loop.
       Iterator itEntriesJustInstalled = ((LinkedHashSet) m_linkedhashsetNIFRegistryAllEntryToBeAdded.clone()).iterator();
       while (itEntriesJustInstalled.hasNext()) {
          NIFRegistryObjectEntry currentObjectEntry = (NIFRegistryObjectEntry) itEntriesJustInstalled.next();
          // Pending entries are picked by element name. Each "pak" entry is swapped for a copy
          // carrying the new offering Id, which moves it to the end of the pending order. The loop
          // walks a clone because the live set is changed inside it.
          if (currentObjectEntry.getNIFRegistryObjectName().equals("pak")) {
             m_linkedhashsetNIFRegistryAllEntryToBeAdded.remove(currentObjectEntry);
             nifrpeNew = new NIFRegistryPAKEntry((NIFRegistryPAKEntry) currentObjectEntry);

             //Set the new offering to the NIFRegistryPAKEntry.
             nifrpeNew.setOffering(sNewOfferingID);

             //Add the new NIFRegistryPAKEntry to m_linkedhashsetNIFRegistryAllEntryToBeAdded
             //in place of the old one.
             m_linkedhashsetNIFRegistryAllEntryToBeAdded.add(nifrpeNew);

             Logr.debug("modifyOfferingFromPaksJustInstalled: replace just installed pak with PAKURI: " + nifrpeNew.getBackupPakLocationURI());
             Logr.debug("modifyOfferingFromPaksJustInstalled: replace just installed pak with Offering: " + nifrpeNew.getOffering());
             Logr.debug("modifyOfferingFromPaksJustInstalled: replace just installed pak with install location: " + nifrpeNew.getOfferingLocationPath());
          }
       }

       //Set aside all the entries to be added, and put them back afterwards.

       LinkedHashSet linkedhashsetClone = null;

       // The pending additions are set aside so that the re-pointed registered PAKs below are
       // queued first. The set-aside entries are appended after them once the loop is done.
       if (!m_linkedhashsetNIFRegistryAllEntryToBeAdded.isEmpty()) {
         linkedhashsetClone = (LinkedHashSet) m_linkedhashsetNIFRegistryAllEntryToBeAdded.clone();
         m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
       }

      // A null owningOffering yields no PAKs here, so only the just-installed PAKs are re-pointed.
      NIFRegistryPAKEntry[] nifrpeThisProduct = getPAKArrayForThisProduct(owningOffering);
      for (NIFRegistryPAKEntry element : nifrpeThisProduct) {
         // A PAK already queued for removal is left alone, so it is not queued again under the new
         // offering Id.
         if (!m_linkedhashsetNIFRegistryAllEntryToBeRemoved.contains(element)) {
            removeRegistryEntryFromNIFRegistry(element);

            Logr.debug("modifyOfferingFromPaksJustInstalled: Remove pak with PAKURI: " + element.getBackupPakLocationURI());
            Logr.debug("modifyOfferingFromPaksJustInstalled: Remove pak with Offering: " + element.getOffering());
            Logr.debug("modifyOfferingFromPaksJustInstalled: Remove pak with install location: " + element.getOfferingLocationPath());

            nifrpeNew = new NIFRegistryPAKEntry(element);

            //we set the new offering to the NIFRegistryPAKEntry.
            nifrpeNew.setOffering(sNewOfferingID);

            addRegistryEntryToNIFRegistry(nifrpeNew);

            Logr.debug("modifyOfferingFromPaksJustInstalled: Add pak with PAKURI: " + nifrpeNew.getBackupPakLocationURI());
            Logr.debug("modifyOfferingFromPaksJustInstalled: Add pak with Offering: " + nifrpeNew.getOffering());
            Logr.debug("modifyOfferingFromPaksJustInstalled: Add pak with install location: " + nifrpeNew.getOfferingLocationPath());
         }
      }

      if ((linkedhashsetClone != null) && !linkedhashsetClone.isEmpty()) {
         m_linkedhashsetNIFRegistryAllEntryToBeAdded.addAll(linkedhashsetClone);
      }
    }

    /**
     * Passing null makes performUpgrade look up the single WAS product at the current offering
     * location.
     */
    @Deprecated
    public void performUpgrade(NIFRegistryOfferingEntry nifroeCurrent) throws ParserConfigurationException,
    SAXException, URISyntaxException, NIFException {
       performUpgrade(nifroeCurrent, null);
    }

    /**
    *
    * @param nifroeCurrent
    * @throws ParserConfigurationException
    * @throws SAXException
    * @throws URISyntaxException
    * @throws NIFException
    */
    public void performUpgrade(NIFRegistryOfferingEntry nifroeCurrent, NIFRegistryOfferingEntry nifroeInstalled) throws ParserConfigurationException,
          SAXException, URISyntaxException, NIFException {
       NIFRegistryOfferingEntry nifroeInstalledAndRegistered = null;
       NIFRegistryOfferingEntry nifroeUpgraded = null;

       // With an installed entry given, the registered product is looked up by that entry's
       // offering Id and location. Otherwise the WAS product at nifroeCurrent's location is used.
       // Either lookup throws NIFException when more than one entry matches.
       if (nifroeInstalled != null) {
          //Get the installed/registered product that has been upgraded now.
          nifroeInstalledAndRegistered = getInstalledProductByOfferingLocationURIAndOffering(nifroeInstalled.getOffering(), nifroeInstalled.getOfferingLocationURI());

          if (nifroeInstalledAndRegistered != null) {
             Logr.debug("performUpgrade: nifroeInstalledAndRegistered.offering: " + nifroeInstalledAndRegistered.getOffering());
             Logr.debug("performUpgrade: nifroeInstalledAndRegistered.version: " + nifroeInstalledAndRegistered.getOfferingVersion());
             Logr.debug("performUpgrade: nifroeInstalledAndRegistered.offeringlocation: " + nifroeInstalledAndRegistered.getOfferingLocationPath());
          }
       } else {
          //Just get the installed/registered WAS product at the current offering location URI.
          nifroeInstalledAndRegistered = getInstalledWASSpecificProductByOfferingLocationURI(nifroeCurrent.getOfferingLocationURI());
       }

       LinkedHashSet linkedhashsetClone = null;

       // Same set-aside rule as in modifyOfferingFromPaksJustInstalled: the re-pointed PAKs are
       // queued ahead of the additions already pending.
       if (!m_linkedhashsetNIFRegistryAllEntryToBeAdded.isEmpty()) {
         linkedhashsetClone = (LinkedHashSet) m_linkedhashsetNIFRegistryAllEntryToBeAdded.clone();
         m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
       }

          //Replace all the PAKs associated with the nifroeInstalledAndRegistered product.
          NIFRegistryPAKEntry[] nifrpeThisProduct = getPAKArrayForThisProduct(nifroeInstalledAndRegistered);
          // A null nifroeInstalledAndRegistered yields no PAKs, so only the product itself is
          // queued below.
          for (NIFRegistryPAKEntry element : nifrpeThisProduct) {
             if (!m_linkedhashsetNIFRegistryAllEntryToBeRemoved.contains(element)) {
                removeRegistryEntryFromNIFRegistry(element);
                Logr.debug("performUpgrade: Remove pak with Offering: " + element.getOffering());
                Logr.debug("performUpgrade: Remove pak with install location: " + element.getOfferingLocationPath());

                NIFRegistryPAKEntry nifrpeThis = new NIFRegistryPAKEntry(element);

                //Point the PAK entry at the current offering.
                nifrpeThis.setOffering(nifroeCurrent.getOffering());
                addRegistryEntryToNIFRegistry(nifrpeThis);
                Logr.debug("performUpgrade: Add pak with Offering: " + nifrpeThis.getOffering());
                Logr.debug("performUpgrade: Add pak with install location: " + nifrpeThis.getOfferingLocationPath());
             }
          }

          if ((linkedhashsetClone != null) && !linkedhashsetClone.isEmpty()) {
             m_linkedhashsetNIFRegistryAllEntryToBeAdded.addAll(linkedhashsetClone);
          }
          //Now replace the product itself.
          if (nifroeInstalledAndRegistered != null) {
             // Only the offering Id comes from nifroeCurrent. Every other field of the queued
             // product is taken from the entry built from the registered one.
             nifroeUpgraded = new NIFRegistryOfferingEntry(nifroeInstalledAndRegistered);
             //Set the new offering to the NIFRegistryOfferingEntry.
             nifroeUpgraded.setOffering(nifroeCurrent.getOffering());              
             removeRegistryEntryFromNIFRegistry(nifroeInstalledAndRegistered);
             Logr.debug("performUpgrade: Remove product with Offering: " + nifroeInstalledAndRegistered.getOffering());
             Logr.debug("performUpgrade: Remove product with install location: " + nifroeInstalledAndRegistered.getOfferingLocationPath()); 
          } else {
             // With nothing registered, nifroeCurrent itself is queued as a new product.
             nifroeUpgraded = nifroeCurrent;
          }

          //Deal with the product
          addRegistryEntryToNIFRegistry(nifroeUpgraded);
          Logr.debug("performUpgrade: Add product with Offering: " + nifroeUpgraded.getOffering());
          Logr.debug("performUpgrade: Add product with install location: " + nifroeUpgraded.getOfferingLocationPath());

    }

    /**
     * Marks this product and all its PAK entries for removal.
     * @param nifroeThis
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws URISyntaxException
     */
    public void purgeRegistryEntriesOfThisProduct(NIFRegistryOfferingEntry nifroeThis) throws ParserConfigurationException, SAXException, URISyntaxException {
       if (nifroeThis == null) return;

       NIFRegistryPAKEntry[] nifrpeOfThisProduct = getPAKArrayForThisProduct(nifroeThis);

       // The PAKs are queued ahead of the product, and commit removes them in this order.
       for (NIFRegistryPAKEntry element : nifrpeOfThisProduct) {
          removeRegistryEntryFromNIFRegistry(element);
       }

       removeRegistryEntryFromNIFRegistry(nifroeThis);

    }
    
    /**
     * Purge all obsolete registry entries whose pak backups do not exist in the file system. 
     * 
     * @param nifroeThis
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws URISyntaxException
     */
    public void purgeNotExistingRegistryEntriesOfThisProduct(NIFRegistryOfferingEntry nifroeThis) throws ParserConfigurationException, SAXException, URISyntaxException {
       if (nifroeThis == null) return;

       NIFRegistryPAKEntry[] nifrpeOfThisProduct = getPAKArrayForThisProduct(nifroeThis);
       
       // The number of entries that are still valid, 
       // that is, entries whose PAK backup files exist in the file system.
       int numOfEntries = nifrpeOfThisProduct.length;
       
       // Because numOfEntries starts at the array length, a product with no PAK entries at all is
       // queued for removal.
       for (NIFRegistryPAKEntry element : nifrpeOfThisProduct) {
         try{
   		  FileSystemEntry fsePak = new FileSystemEntry(element.getBackupPakLocationURI(), null);
   		  if(!fsePak.exists()) {
   			  removeRegistryEntryFromNIFRegistry(element);
   			  numOfEntries--;
   		  }
         } catch (IOException e) {
   		  // An IOException ends the scan. Removals already queued stay queued, and the product
   		  // itself is not removed.
   		  Logr.debug(e.getMessage());
   		  return;
         }
       }

       // If all entries have become invalid, remove the product as well.  
       if (numOfEntries == 0) {
          removeRegistryEntryFromNIFRegistry(nifroeThis);
       }
    }

    /**
     * Applies the pending removals and additions to the registry document.
     */
    public void commitNIFRegistry() throws ParserConfigurationException, SAXException, URISyntaxException {

       // Removals are applied before additions. A modification is queued as a removal of the old
       // entry plus an addition of the new one, and a removal finds its node by matching against
       // the document. If additions ran first, that match could land on the node just added.
       Iterator iteratorThis = m_linkedhashsetNIFRegistryAllEntryToBeRemoved.iterator();

       while (iteratorThis.hasNext()) {
          removeRegistryEntryFromDocument((NIFRegistryObjectEntry) iteratorThis.next());
       }

       iteratorThis = m_linkedhashsetNIFRegistryAllEntryToBeAdded.iterator();
       while (iteratorThis.hasNext()) {
          addRegistryEntryToDocument((NIFRegistryObjectEntry) iteratorThis.next());
       }

       // Both pending sets are cleared once applied, so a second commit with no new changes leaves
       // the document as it is.
       m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
       m_linkedhashsetNIFRegistryAllEntryToBeRemoved.clear();

       // The cached entry sets that every query reads are rebuilt only here and in
       // parseInputStream. Queued additions and removals therefore stay invisible to queries until
       // commit.
       updateRegistryEntriesLinkedHashSetFromDocument();
    }

    /**
    *
    * @return true if this NIFRegistry has uncommitted changes.
    */
    public boolean hasRegistryChangedSinceLastCommit() {
      // Only the pending sets are checked, not whether the document differs from the file on disk.
      if(m_linkedhashsetNIFRegistryAllEntryToBeRemoved.isEmpty() && m_linkedhashsetNIFRegistryAllEntryToBeAdded.isEmpty()) return false;
      else return true;
    }

    /**
     * Use this method to reset the NIFRegistry document and clear all its entries. 
     */
    public void resetNIFRegistry() {
      // The document is static and shared. After this, parseInputStream(null) creates a fresh
      // empty document.
      resetNIFRegistryDocument();
      m_linkedhashsetNIFRegistryAllEntry.clear();
      m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
      m_linkedhashsetNIFRegistryAllEntryToBeRemoved.clear();
      m_linkedhashsetNIFRegistryOfferingEntry.clear();
      m_linkedhashsetNIFRegistryPAKEntry.clear();      
    }

    /**
    *
    * Use this method to set the NIFRegistry document to null.
    * A subsequent parse without an input stream will then create a new document.
    */
    public void resetNIFRegistryDocument() {
      // Until a later parse creates one, no document backs the registry.
      m_documentSingleton = null;
    }

//	 ******************** protected methods
    
    @SuppressWarnings("unchecked")
    protected NIFRegistry(InputStream inputstreamNIFRegistry) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
      parseInputStream(inputstreamNIFRegistry);
    }
    
    /**
     * Initialize or reinitialize the NIFRegistry from the given .nifregistry input stream.
     * Without an input stream, a new empty registry document is created if none exists yet.
     * @param inputstream is the input stream of the .nifregistry
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws URISyntaxException
     */
    protected void parseInputStream(InputStream inputstream) throws IOException, ParserConfigurationException, SAXException, URISyntaxException {
    	
		  if (inputstream != null) {
		     SimpleXMLParser sxpNIFRegistryFile = null;
		     // Parsing replaces the shared document. Entries queued but not yet committed stay
		     // pending and are applied to the new document on commit.
		     sxpNIFRegistryFile = new SimpleXMLParser(inputstream, false);
		     m_documentSingleton = sxpNIFRegistryFile.getDocument();
		  } else {
		     // Without a stream, an existing document is kept. resetNIFRegistryDocument must run
		     // first to start from an empty one.
		     if (m_documentSingleton == null) {
		        m_documentSingleton = SimpleXMLParser.createNewDocument();
		        SimpleXMLParser.addNestedElement("nifregistry", null, null, m_documentSingleton);
		        Comment commentThis = (Comment) m_documentSingleton.createComment("NIFRegistry - Do not delete!");
		        // The root element is the last child at this point, so the comment is placed ahead
		        // of it in the file.
		        m_documentSingleton.insertBefore(commentThis, m_documentSingleton.getLastChild());
		     }
		   }
		
		   if (m_documentSingleton.getDocumentElement().hasChildNodes()) {
		      updateRegistryEntriesLinkedHashSetFromDocument();
         }   
    	
    }

    @SuppressWarnings("unchecked")
    protected void addRegistryEntryToDocument(NIFRegistryObjectEntry nifregEntry) throws ParserConfigurationException, SAXException, URISyntaxException {
      Node nodeNIFRegistryRoot = m_documentSingleton.getDocumentElement();
      nifregEntry.addThisNIFRegistryEntryToThisDocument(nodeNIFRegistryRoot);
    }

    /**
     * if this nifre is associated with a node, then the node will be returned if a node can be found; otherwise, null will
     * be returned.
     * @param nifre
     * @throws URISyntaxException
     */
    protected Node getNodeFromThisRegistryEntry(NIFRegistryObjectEntry nifre) throws URISyntaxException {
      Node nodeNIFRegistryRoot = m_documentSingleton.getDocumentElement();

      String sRegistryElementName = nifre.getNIFRegistryObjectName();
      // Only children of the root with the entry's element name are searched, and the first one
      // that represents the entry is returned. One removal therefore deletes at most one node,
      // even when equal nodes exist.
      Vector vnodeRegistryEntry = SimpleXMLParser.getAllNamedChildNodes(nodeNIFRegistryRoot, sRegistryElementName);

      for (Object objectRegistryEntry : vnodeRegistryEntry) {
         Node nodeRegistryEntry = (Node) objectRegistryEntry;
         if (nifre.doesThisNodeRepresentThisRegistryEntry(nodeRegistryEntry)) {
   
            return nodeRegistryEntry;
         }
      }

      return null; //if you are here, then obviously no node that was checked matches nifre.
    }

    protected void removeRegistryEntryFromDocument(NIFRegistryObjectEntry nifregEntry) throws ParserConfigurationException, SAXException, URISyntaxException {
      Node nodesToBeRemoved = null;
      Node nodeTextNode = null;
      Node nodeNIFRegistryRoot = m_documentSingleton.getDocumentElement();

      if (nodeNIFRegistryRoot == null) {
         return;
      }

      if (!nodeNIFRegistryRoot.hasChildNodes()) {
         return;
      } else {
         nodesToBeRemoved = getNodeFromThisRegistryEntry(nifregEntry);

         if (nodesToBeRemoved != null) {  //only removal if node exist
            // The preceding sibling must be read before removeChild, because a detached node no
            // longer has siblings. Dropping the whitespace text node in front of the entry keeps
            // blank lines from piling up in the file after repeated removes and adds.
            nodeTextNode = nodesToBeRemoved.getPreviousSibling();
            nodeNIFRegistryRoot.removeChild(nodesToBeRemoved);
            if (nodeTextNode != null && nodeTextNode.getNodeType() == Node.TEXT_NODE) {
               nodeNIFRegistryRoot.removeChild(nodeTextNode); //remove the preceding text node
            }
         }
      }
    }
    
    protected void updateRegistryEntriesLinkedHashSetFromDocument() throws URISyntaxException {
      Vector vnodesEntries = new Vector();
      
      Element elementNIFRegistryRoot = m_documentSingleton.getDocumentElement();
      vnodesEntries.addAll(SimpleXMLParser.getChildElements(elementNIFRegistryRoot));

      //reload all the registry entry sets from the document.
      m_linkedhashsetNIFRegistryAllEntry.clear();
      m_linkedhashsetNIFRegistryPAKEntry.clear();
      m_linkedhashsetNIFRegistryOfferingEntry.clear();

      Iterator iteratorNIFREgistryEntries = vnodesEntries.iterator();
      while (iteratorNIFREgistryEntries.hasNext()) {
         Node nodeThis = (Node) iteratorNIFREgistryEntries.next();
         // "pak" and "product" elements go to their own sets as well as the all-entry set. Any
         // other element is kept only in the all-entry set. All sets follow document order, since
         // LinkedHashSet keeps insertion order.
         if (nodeThis.getNodeName().equals("pak")) {
            NIFRegistryPAKEntry nifrpe = new NIFRegistryPAKEntry(nodeThis);
            m_linkedhashsetNIFRegistryPAKEntry.add(nifrpe);
            m_linkedhashsetNIFRegistryAllEntry.add(nifrpe);

            Logr.debug("name" + ": " + nifrpe.getNIFPackageName() + "\n" +
                  "paklocationuri" + ": " + nifrpe.getBackupPakLocationURI() + "\n" +
                  "productid" + ": " + nifrpe.getOffering() + "\n" +
                  "installrooturi" + ": " + nifrpe.getOfferingLocationURI());
         } else if (nodeThis.getNodeName().equals("product")) {
            NIFRegistryOfferingEntry nifroe = new NIFRegistryOfferingEntry(nodeThis);
            m_linkedhashsetNIFRegistryOfferingEntry.add(nifroe);
            m_linkedhashsetNIFRegistryAllEntry.add(nifroe);

            Logr.debug("productid" + ": " + nifroe.getOffering() + "\n" +
            "installrooturi" + ": " + nifroe.getOfferingLocationURI() + "\n" +
            "lastvisited" + ": " + nifroe.getOfferingLastVisited() + "\n" +
            "version" + ": " + nifroe.getOfferingVersion());
         } else {
            //Any other element is kept as a generic registry entry.
            NIFRegistryObjectEntry nifre = new NIFRegistryObjectEntry(nodeThis);
            m_linkedhashsetNIFRegistryAllEntry.add(nifre);
         }
      }
    }
   
    protected boolean isMutuallyExclusiveOfferingID(String sID) {
       boolean bFound = false;

       for (int i=0; (i<AS_MUTUALLY_EXCLUSIVE_OFFERING_ID.length) && !bFound; i++) {
          // Matching ignores case, so "base" matches "BASE". A null sID never matches.
          if (AS_MUTUALLY_EXCLUSIVE_OFFERING_ID[i].equalsIgnoreCase(sID)) {
             bFound = true;
          }
       }

       return bFound;
    }


//	 ************************ static methods

    public static boolean canCurrentUserAccessRootNIFRegistry(String sNIFRegistryFileName) {
      boolean fIsWriteable = false;

      String sNIFRegistryPathForRootUser = getNIFRegistryPathForRootUser(sNIFRegistryFileName);
      try {
         Logr.debug("RegistryPathForRoot: " + sNIFRegistryPathForRootUser);
         File fileNIFRegistryPathForRootUser = new File(sNIFRegistryPathForRootUser);
         fIsWriteable = isThisFileWriteable(fileNIFRegistryPathForRootUser);
         String sSeparator = " : ";
         Logr.debug("This user has writeable access to file: " +
               fileNIFRegistryPathForRootUser.getAbsolutePath() + sSeparator + fIsWriteable);
      } catch (Exception e) {
         fIsWriteable = false;
      }

      return fIsWriteable;
      
    }

    public static String getNIFRegistryPathForNonRootUser(String sNIFRegistyFileName) {
      // For example, user.home "/home/u" gives "/home/u/.ibm/.nif" as the parent, then
      // "/home/u/.ibm/.nif/.nifregistry" with the default name.
      String sUserHome = NIFRegistryHelper.normalizePathNoEndingSlash(System.getProperty(S_USER_HOME));
      String sNIFRegistryParent = sUserHome + "/.ibm/.nif";

      Logr.debug("Non-root NIFRegistry parent: " + sNIFRegistryParent);

      sNIFRegistryParent += ("/" + sNIFRegistyFileName);
      return sNIFRegistryParent;
    }

    public static String getNIFRegistryPathForRootUser(String sNIFRegistryFileName) {
      String sNIFRegistryParent = null;


      // On Windows the parent is the system root itself, without S_NIFREGISTRY_RELATIVEPATH.
      // Elsewhere it is, for example, "/opt" + "/.ibm/.nif", giving "/opt/.ibm/.nif/.nifregistry"
      // with the default name.
      if (PlatformConstants.isCurrentPlatformWindows()) {
         sNIFRegistryParent = getSystemRootOnWindows();
      } else if (PlatformConstants.getCurrentPlatform() == 1) {
         sNIFRegistryParent = S_NIFREGISTRY_PARENT_AIX_FORROOT  + S_NIFREGISTRY_RELATIVEPATH;
      } else {
         sNIFRegistryParent = S_NIFREGISTRY_PARENT_UNIX_FORROOT + S_NIFREGISTRY_RELATIVEPATH;
      }

      Logr.debug("Root NIFRegistry parent: " + sNIFRegistryParent);

      String sReturn = "";
      sReturn = sNIFRegistryParent + "/" + sNIFRegistryFileName;
      return sReturn;
    }

    public static String getNIFRegistryPath(String sUserHome, String sNIFRegistryFileName) {
       // The OS/400 location is checked first and applies even when sUserHome is given.
       if (PlatformConstants.isCurrentPlatformOS400() || PlatformConstants.isOS400Install()) {
           return (S_NIFREGISTRY_PARENT_OS400 + "/" + sNIFRegistryFileName);
       }

       //A user who can write to the root NIFRegistry location is treated as root.
       String sRegistryPathForNonRoot;
       File fileNIFRegistry;

       // An explicit home skips the root check. For "/home/u/" and the default name, the result is
       // "/home/u/.ibm/.nif/.nifregistry".
       if (sUserHome != null) {
          sUserHome = NIFRegistryHelper.normalizePathNoEndingSlash(sUserHome);
          return (sUserHome + S_NIFREGISTRY_RELATIVEPATH + "/" + sNIFRegistryFileName);
       } else {
          boolean isRoot = canCurrentUserAccessRootNIFRegistry(sNIFRegistryFileName);
          // Even for root, an existing per-user file under user.home wins over the root file. The
          // root path is used only when that file is absent or checking it throws.
          if (isRoot) {
             Logr.debug("root user");
             //for root, always search the non-root NIFRegistry file first.
             sRegistryPathForNonRoot = getNIFRegistryPathForNonRootUser(sNIFRegistryFileName);
             try {
                fileNIFRegistry = new File(sRegistryPathForNonRoot);
                if (fileNIFRegistry.exists()) {
                   Logr.debug("Use the non-root nifregistry.");
                   return sRegistryPathForNonRoot;
                } else {
                   Logr.debug("Use the root nifregistry.");
                   return getNIFRegistryPathForRootUser(sNIFRegistryFileName);
                }
             } catch (Exception e) {
                Logr.debug("Use the root nifregistry due to exception.");
                return getNIFRegistryPathForRootUser(sNIFRegistryFileName);
             }
          } else {
             sRegistryPathForNonRoot = getNIFRegistryPathForNonRootUser(sNIFRegistryFileName);
             return sRegistryPathForNonRoot;
          }
       }
    }

    public static String getVistaVFSWindowsPath() {
       String sVistaVFSWindowsPath = null;

       String sSystemDrive = getWindowsSystemEnv(S_SYSTEM_DRIVE);
       String sSystemRoot = getWindowsSystemEnv(S_SYSTEM_ROOT);
       String sSystemLocalAppData = getWindowsSystemEnv(S_LOCALAPPDATA);

       // If any of the three variables cannot be read, null is returned.
       if ((sSystemDrive != null) && (sSystemRoot != null) && (sSystemLocalAppData != null)) {
          //skip the drive and the separator after it
          String sWindowsDirName = sSystemRoot.substring(sSystemDrive.length()+1);
          sVistaVFSWindowsPath = sSystemLocalAppData + "/" + S_VIRTUAL_STORE + "/" + sWindowsDirName;
          sVistaVFSWindowsPath = NIFRegistryHelper.normalizePathNoEndingSlash(sVistaVFSWindowsPath);
       }

       return sVistaVFSWindowsPath;
    }

    /**
    * On Windows OS Only
    * @return the absolute path to the first root directory that doesn't start with A or B;
    * if there is none, the last root directory listed.
    */
    protected static String getFirstAvailableSystemDriveRootDirectory() {
       File[] aFileRoots = File.listRoots();
       String sRootAbsolutePath = null;

       for (File aFileRoot : aFileRoots) {
     	  
          sRootAbsolutePath = aFileRoot.getAbsolutePath();
          // Roots starting with "A" or "B" are skipped. If every root does, the loop ends on the
          // last root listed, and that root is returned.
          if (sRootAbsolutePath.startsWith(S_DRIVE_A) || sRootAbsolutePath.startsWith(S_DRIVE_B)) {
             continue;
          } else {
             break;
          }
     

       }

       sRootAbsolutePath = NIFRegistryHelper.normalizePathNoEndingSlash(sRootAbsolutePath);
       return sRootAbsolutePath;
    }

    /**
    * On Windows OS Only
    * @return the system root in String.
    */
    protected static String getSystemRootOnWindows() {

       // The system root is computed once and kept in a static field, so later calls do not run
       // the command again. The environment variable is tried first, then the first drive root.
       if (m_sSystemRootOnWindows == null) {
          //try to get the system root using the environment variable.
          m_sSystemRootOnWindows = getWindowsSystemEnv(S_SYSTEM_ROOT);

          if (m_sSystemRootOnWindows == null) {
             //root is still null, then fall back to the first available system drive letter.
             m_sSystemRootOnWindows = getFirstAvailableSystemDriveRootDirectory();
          }
       }

       return NIFRegistryHelper.normalizePathNoEndingSlash(m_sSystemRootOnWindows);
    }

    /**
    * Reads an environment variable by echoing it through cmd, falling back to
    * a Cygwin-style echo if cmd cannot be run.
    * @param sEnvName
    * @return
    */
    protected static String getWindowsSystemEnv(String sEnvName) {
       String line;
       Process p = null;
       String sSystemEnv = null;
       InputStreamReader isr = null;
       BufferedReader brCommandResult;
       String cmdWindows = "cmd /c echo ";
       String cmdCygWin = "echo ";
       String macroWindows = "%";
       String macroCynWin = "$";
       String cmdToBeExecuted;
       String cmdInputParams = macroWindows + sEnvName + macroWindows;
       cmdToBeExecuted = cmdWindows + cmdInputParams;

       Logr.debug("command is: " + cmdToBeExecuted);

       try {
          // The value is read by echoing the variable through cmd. An unset variable is echoed
          // back unchanged, for example "%SYSTEMROOT%", which is why the output is compared with
          // cmdInputParams below.
          p = Runtime.getRuntime().exec(cmdToBeExecuted);
       } catch (IOException e) {
          // If cmd cannot be started, the variable is echoed again in the "$NAME" form. An empty
          // line, or the unexpanded "$NAME" itself, is treated as unset.
          cmdInputParams = macroCynWin + sEnvName;
          cmdToBeExecuted = cmdCygWin + cmdInputParams;
          Logr.debug("command is: " + cmdToBeExecuted);
          try {
             p = Runtime.getRuntime().exec(cmdToBeExecuted);
             isr = new InputStreamReader(p.getInputStream());
             brCommandResult =  new BufferedReader(isr);

             if (((line = brCommandResult.readLine()) == null) || line.equals("") || line.equals(cmdInputParams)) {
                isr.close();
                return null;
             }
             isr.close();
             sSystemEnv = line;
          } catch (IOException e2) {
             return null;
          }
       }

       try {
          //Read the output of the command; an unset variable is echoed back unchanged.
          if (sSystemEnv == null) {
              isr = new InputStreamReader(p.getInputStream());
              brCommandResult =  new BufferedReader(isr);

              // Only the first line of output is read. An empty line or the unexpanded variable
              // leaves the result null.
              if (((line = brCommandResult.readLine()) != null) && !line.equals("") && !line.equals(cmdInputParams)) {
                 sSystemEnv = line;
              }
           }

           Logr.debug("Value of system env variable: " + sEnvName +
                " is: " + sSystemEnv);

           isr.close();
        } catch (IOException e) {
           return null;
        }

       return NIFRegistryHelper.normalizePathNoEndingSlash(sSystemEnv);
    }

    /**
     * The current milliseconds as a decimal string, used to make test file and directory names
     * unique.
     */
    protected static String getTimeStamp() {
      return Long.toString(System.currentTimeMillis());
    }
    
    private static boolean canMakeDirsInThisPath(File dir) {
       try {
          // The test directory is a sibling of dir, named after dir plus "_" and the current
          // milliseconds. For example ".nif" gives ".nif_12345", so the name does not clash with
          // an existing entry.
          String sDirName = dir.getName() + "_"  + getTimeStamp();
          String sTestDirPath = dir.getParent() + File.separator + sDirName;
          Logr.debug("Dir Orig Path: " + sTestDirPath);
          File testDir = new File(sTestDirPath);

          //Try to create a test directory next to the given path.
          if (testDir.mkdirs()) {
             // On Vista with UAC, a write to a protected folder can be redirected into the user's
             // VirtualStore and still report success. A successful mkdirs alone therefore does not
             // show root access at this location.
             if (PlatformConstants.isCurrentPlatformWindowsVista()) { //for Vista only
                
                //Look for the test directory in the VirtualStore folder.
                String sVistaVFSFilePath = getVistaVFSWindowsPath();
                String sDirResultPath = sVistaVFSFilePath + File.separator + sDirName;
                File fileNewDir = new File(sDirResultPath);

                Logr.debug("Dir Result Path: " + sDirResultPath);

                if (fileNewDir.exists()) {
                   //if the dir was redirected to the user's VirtualStore, then this is a non-root
                   //user.
                   Logr.debug("This is a non-root user with UAC on.");
                   // mkdirs may also have created missing parents. deleteIfItIsAnEmptyDir walks
                   // upward, removing each directory while it is empty.
                   deleteIfItIsAnEmptyDir(testDir);
                   return false;
                } else {
                   //if the dir was created in place where it should, this user is obviously a root
                   Logr.debug("This is a root user.");
                   deleteIfItIsAnEmptyDir(testDir);
                   return true;
                }
             } else { //for non-Vista
                Logr.debug("CanMakeDirsInThisPath returns true on NON-VISTA.");
                deleteIfItIsAnEmptyDir(testDir);
                return true;
             }
          } else { //can not make directories
             Logr.debug("CanMakeDirsInThisPath returns false.");
             return false;
          }

       } catch (SecurityException e) {
          return false;
       }

    }
    
    // recursively delete the dir & parent dirs if they are empty dirs
    private static void deleteIfItIsAnEmptyDir(File fileCurrentDir) {
      // listFiles returns null for a path that does not exist or is not a directory, which ends
      // the walk. A non-empty directory also ends it.
      File[] children = fileCurrentDir.listFiles();
      if ((children != null) && (children.length == 0)) {
         fileCurrentDir.delete();
         deleteIfItIsAnEmptyDir(fileCurrentDir.getParentFile());
      }
    }
    
    private static boolean isThisPathWritable(File dir) {
       try {

          // Creating and deleting a temp file in dir is the test. Any IOException or
          // SecurityException counts as not writable.
          File fTemp = File.createTempFile("_write_", "_test_", dir);
          fTemp.delete();

          return true;

       } catch (IOException e) {

          return false;

       } catch (SecurityException e) {

          return false;

       }
    }
        
    private static boolean isThisFileWriteable(File testFile) {

       Logr.debug("isThisFileWriteable.entry: testFilePath: " + testFile.getAbsolutePath());

       try {
          if (PlatformConstants.isCurrentPlatformWindows()) {  //For Windows only
             // On Windows, a missing registry file is judged by whether a sibling test directory
             // can be made at its location, not by walking up to an existing parent.
             if (!testFile.exists()) {
                return canMakeDirsInThisPath(testFile);
             }
          }

          //goes from the end of the absolute path up to a valid path that
          //already exists.

          while (!testFile.exists()) {
             testFile = testFile.getParentFile();
          }

          // For an existing directory the temp-file test decides. For an existing file, the
          // platform checks below decide.
          if (testFile.isDirectory()) {
             return isThisPathWritable(testFile);
          } else {
             if (PlatformConstants.isCurrentPlatformWindows()) {  //For Windows only
                if (PlatformConstants.isCurrentPlatformWindowsVista()) {  //for Vista only

                   // On Vista, a file named after the registry file plus "_" and the current
                   // milliseconds is created beside it. If the same name then shows up under the
                   // VirtualStore path, the write was virtualized and the user is not treated as
                   // root.
                   String sTestFilePathRealRoot = testFile.getAbsolutePath();
                   sTestFilePathRealRoot = sTestFilePathRealRoot + "_" + getTimeStamp();
                   Logr.debug("File Path to test if it's a real root user: " + sTestFilePathRealRoot);

                   File fileTestFileRealRoot = new File(sTestFilePathRealRoot);
                   String sMsg = null;

                   //the parent dir always exists at this point, no need to call mkdirs().
                   try {
                      if (fileTestFileRealRoot.createNewFile()) {

                         String sTestFileNameRealRoot = fileTestFileRealRoot.getName();
                         String sWindowsVFSWindowsPath = getVistaVFSWindowsPath();
                         String sWindowsVFSTestFilePath = sWindowsVFSWindowsPath + File.separator + sTestFileNameRealRoot;

                         File fileVFSFile = new File(sWindowsVFSTestFilePath);
                         if (!fileVFSFile.exists()) { //Real root user has been determined.
                            sMsg = "This is a real root user because the test file: " + sWindowsVFSTestFilePath +
                               " doesn't exist in VFS.";
                            Logr.debug(sMsg);
                            fileTestFileRealRoot.delete();
                            return true;
                         } else {
                            sMsg = "This is a non-root user with UAC on because the test file exists in VFS.";
                            Logr.debug(sMsg);
                            fileVFSFile.delete();
                            return false;
                         }
                      } else {
                         //The file exists before createNewFile() is called.
                         sMsg = "createNewFile method returns false. This is a non-root user with UAC off.";
                         Logr.debug(sMsg);
                         return false;
                      }
                   } catch (Exception e) {

                      sMsg = "Can not create file. This is a non-root user with UAC off.";
                      Logr.debug(sMsg);
                      return false;
                   }

                } else { //for non-Vista
                  FileOutputStream fileoutputstreamThisFile = null;

                  try {
                     //Opening the file for append tells if it can be written.
                     fileoutputstreamThisFile = new FileOutputStream(testFile, true);
                     fileoutputstreamThisFile.close();
                     return true;
                  } catch (FileNotFoundException e) {
                     return false;
                  } catch (IOException e) {
                     return false;
                  }
                }
             } else {
                // Outside Windows, File.canWrite decides.
                return testFile.canWrite();
             }
          }
       } catch (SecurityException e) {
          return false;
       }

    }
    
    /**
     * The one instance reused by every getNIFRegistryInstance call.
     */
    protected static NIFRegistry m_nifregSingleton = null;

    /**
     * Shared by all calls; the instance sets below cache its entries.
     */
    protected static Document m_documentSingleton = null;

    /**
     * null when the registry was loaded from a stream.
     */
    protected static File m_fileNIFRegistryFile = null;

    protected static String m_sSystemRootOnWindows = null;

    /**
     * Committed entries, rebuilt from the document on parse and on commit.
     */
    protected LinkedHashSet m_linkedhashsetNIFRegistryPAKEntry = new LinkedHashSet();
    protected LinkedHashSet m_linkedhashsetNIFRegistryOfferingEntry = new LinkedHashSet();
    protected LinkedHashSet m_linkedhashsetNIFRegistryAllEntry = new LinkedHashSet();

    /**
     * Pending changes held until commitNIFRegistry, which applies removals first and then clears
     * both sets.
     */
    protected LinkedHashSet m_linkedhashsetNIFRegistryAllEntryToBeAdded = new LinkedHashSet();
    protected LinkedHashSet m_linkedhashsetNIFRegistryAllEntryToBeRemoved = new LinkedHashSet();

    /**
     * Compared case-insensitively by isMutuallyExclusiveOfferingID.
     */
    protected static final String[] AS_MUTUALLY_EXCLUSIVE_OFFERING_ID = {"ND", "BASE", "BASETRIAL", "EXPRESS", "EXPRESSTRIAL", "embeddedEXPRESS", "NDDMZ"};

    protected static final String S_NIFREGISTRY_COMMENT = "NIFRegistry.doNotDeleteThisFileComment";

    protected static final String S_NIFREGISTRY_FILE_NAME = ".nifregistry";
    /**
     * Used as-is on OS/400, whatever the user home.
     */
    protected static final String S_NIFREGISTRY_PARENT_OS400 = "/QIBM/WAS/.ibm/.nif";
    /**
     * Appended to a user home, to "/opt" or to "/usr" to form the registry folder.
     */
    protected static final String S_NIFREGISTRY_RELATIVEPATH = "/.ibm/.nif";
    protected static final String S_NIFREGISTRY_PARENT_UNIX_FORROOT = "/opt";
    protected static final String S_NIFREGISTRY_PARENT_AIX_FORROOT = "/usr";

    private static final String S_USER_HOME = "user.home";

    private static final String S_UNDERSCORE = "_";
    private static final String S_DRIVE_A = "A";
    private static final String S_DRIVE_B = "B";
    private static final String S_SYSTEM_ROOT = "SYSTEMROOT";
    private static final String S_SYSTEM_DRIVE = "SYSTEMDRIVE";
    private static final String S_LOCALAPPDATA = "LOCALAPPDATA";
    private static final String S_VIRTUAL_STORE = "VirtualStore";

}
