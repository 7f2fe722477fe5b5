/*
 * Scans a directory for files named componentmap.<name>.xml and wraps each in a ComponentMapParser
 * at construction time. Queries then run across all of those parsers: the union of component
 * names, the union of feature ids, whether a feature is present, and adding a component to the map
 * that holds a given feature. The parser list is filled only by the constructor, so map files
 * added to the directory later are not seen by this object. A separate static method moves the
 * matching map files to another directory without building any parsers.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/*
 *
 * ..................................................................................
 * This is the container for the contents of the componentmaps directory which is
 * found in the componentized repository.  This object parses the componentmap XML
 * files and provides the methods needed for processing actions in the componentized
 * repositories.
 */
public class ComponentMapRepositoryParser
{
  /**
   * The directory is listed right away; an IOException from the listing escapes the constructor
   * and no object is built.
   */
  public ComponentMapRepositoryParser ( FileSystemEntry fseComponentMapRepositoryPath, InstallToolkitBridge itb ) throws IOException
  {
    initComponentmapsPresentInTheRepository( fseComponentMapRepositoryPath, itb );
  }


  /**
   * Copies the sorted set into a Vector, so the list comes out in alphabetical order with no
   * duplicates.
   */
  public Vector getTheListOfComponentsToInstallOrUninstall () throws IOException
  {
    return new Vector( getTheSetOfComponentsToInstallOrUninstall() );
  }


  public Vector getTheListOfFeaturesAlreadyInstalled () throws IOException
  {
    return new Vector( getTheSetOfFeaturesAlreadyInstalled() );
  }


  /**
   * Each map contributes its own names and the TreeSet merges them, e.g. maps holding {a,b} and
   * {b,c} give [a,b,c]; an IOException from any map aborts the whole call.
   */
  public Set getTheSetOfComponentsToInstallOrUninstall () throws IOException
  {
    // - -
    // - Currently the components to install and uninstall are
    // - collected from the componentmap files and returned.
    // - -
    Set setReturn = new TreeSet();
    ComponentMapParser cmpComponentMapThis;
    for ( int i=0; i < m_vcmpAllComponentMaps.size(); i++ )
    {
      cmpComponentMapThis = (ComponentMapParser) m_vcmpAllComponentMaps.elementAt( i );
      Set setOfComponentsInThisMap = cmpComponentMapThis.getSetOfComponentsInThisComponentMap();
      setReturn.addAll( setOfComponentsInThisMap );
    }
    return setReturn;
  }


  /**
   * Gathers every feature id found in every map file read at construction, merged and sorted the
   * same way as the component names.
   */
  public Set getTheSetOfFeaturesAlreadyInstalled () throws IOException
  {
    // - -
    // - We collect the list of features from the componentmap
    // - files here.
    // - -
    Set setReturn = new TreeSet();
    ComponentMapParser cmpComponentMapThis;
    for ( int i=0; i < m_vcmpAllComponentMaps.size(); i++ )
    {
      cmpComponentMapThis = (ComponentMapParser) m_vcmpAllComponentMaps.elementAt( i );
      Set setOfFeaturesInThisMap = cmpComponentMapThis.getSetOfFeaturesInThisComponentMap();
      setReturn.addAll( setOfFeaturesInThisMap );
    }
    return setReturn;
  }


  /**
   * Static, so it works on the raw directory rather than on a parsed instance. Each file keeps its
   * entry name under the destination root. Moves run one at a time, so a failure part way leaves
   * the earlier files already moved.
   */
  public static void moveAllComponentMapsInSourceRepositoryToDestinationRepository
    ( FileSystemEntry fseSourceComponentMapRepositoryPath
    , FileSystemEntry fseDestinationComponentMapRepositoryPath
    , InstallToolkitBridge itb
    ) throws IOException
  {
    Vector vfseAllComponentMaps = getTheListOfAllComponentMapsInTheRepository( fseSourceComponentMapRepositoryPath );
    for ( int i=0; i < vfseAllComponentMaps.size(); i++ )
    {
      FileSystemEntry fseOriginal = (FileSystemEntry) vfseAllComponentMaps.elementAt( i );
      FileSystemEntry fseDestination =
    	  new FileSystemEntry
    	    ( fseDestinationComponentMapRepositoryPath.getURI()
    	    , fseOriginal.getEntryName()
    	    , itb 
    	    );
      fseOriginal.moveTo( fseDestination );
    }

  }


  public boolean isThisFeaturePresent ( String sFeatureID )
  {
    ComponentMapParser cmpComponentMapThis;
    for ( int i=0; i < m_vcmpAllComponentMaps.size(); i++ )
    {
      cmpComponentMapThis = (ComponentMapParser) m_vcmpAllComponentMaps.elementAt( i );
      try
      {
        // The first map whose feature id matches ends the search; later maps are not read.
        if ( cmpComponentMapThis.getFeatureID().equals( sFeatureID ) )
        {
          return true;
        }
      }
      catch ( IOException ioe ) {} // - -  We will consider an exception the same as not finding the file.
    }
    return false;
  }


  /**
   * Only the first map whose feature id matches gets the component. If none matches, the call
   * returns without change, and unlike isThisFeaturePresent an IOException here reaches the
   * caller.
   */
  public void addComponentToThisComponentMap ( String sFeatureID, String sComponentName ) throws IOException
  {
    ComponentMapParser cmpComponentMapThis;
    for ( int i=0; i < m_vcmpAllComponentMaps.size(); i++ )
    {
      cmpComponentMapThis = (ComponentMapParser) m_vcmpAllComponentMaps.elementAt( i );
      if ( cmpComponentMapThis.getFeatureID().equals( sFeatureID ) )
      {
        cmpComponentMapThis.addComponent( sComponentName );
        return;
      }
    }
  }


  /**
   * Uses the same file-name filter as the constructor, e.g. "componentmap.core.xml" matches but
   * "componentmap.xml" does not, because the pattern needs a second dot before "xml".
   */
  private static Vector getTheListOfAllComponentMapsInTheRepository ( FileSystemEntry fseComponentMapRepositoryPath ) throws IOException
  {
    FileSystemEntry [] afseAllFilesFoundInTheComponentMapRepository = fseComponentMapRepositoryPath.getDirectoryEntries();
    Vector vfseComponentMapFilesFound = new Vector();
    for ( FileSystemEntry element : afseAllFilesFoundInTheComponentMapRepository )
    {
    	
      String sFileNameThis = element.getEntryName();
      if  ( ComponentizedRepositoryConstants.PATTERN_COMPONENT_MAP_FILE_NAMES.matcher( sFileNameThis ).matches() )
      {
        vfseComponentMapFilesFound.add( element );
      }
    }
    return vfseComponentMapFilesFound;
  }


  /**
   * Files whose names fail the pattern are ignored; each match becomes a parser whose contents are
   * not read until first queried.
   */
  private void initComponentmapsPresentInTheRepository ( FileSystemEntry fseComponentMapRepositoryPath, InstallToolkitBridge itb ) throws IOException
  {
    FileSystemEntry [] afseAllFilesFoundInTheComponentMapRepository = fseComponentMapRepositoryPath.getDirectoryEntries();
    for ( FileSystemEntry element : afseAllFilesFoundInTheComponentMapRepository )
    {
      String sFileNameThis = element.getEntryName();
      if  ( ComponentizedRepositoryConstants.PATTERN_COMPONENT_MAP_FILE_NAMES.matcher( sFileNameThis ).matches() )
      {
        m_vcmpAllComponentMaps.add( new ComponentMapParser( element, itb ) );
      }
    }
  }


  /**
   * Holds ComponentMapParser objects in directory-listing order; it is final and is appended to
   * only during construction.
   */
  private final Vector m_vcmpAllComponentMaps = new Vector();

}
