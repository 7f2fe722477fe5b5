/*
 * Reads a componentmap XML file with regular expressions rather than an XML parser. It reports the
 * feature ids and component names in the file, and it can append a new component entry before a
 * closing feature tag. The file text is read once, on first use, and cached in a field that every
 * query reuses. addComponent writes the edited text back and then reloads the cache so later
 * queries see the new entry.
 */
package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;

  /*
  *
  * ..................................................................................
  * This is the component map object used to read the componentmap XML files found
  * in the components directory of the componentized repository.
  */
  public class ComponentMapParser
  {
    /**
     * Does no I/O; the file is first read by whichever query runs first, and the bridge argument
     * is not kept.
     */
    public ComponentMapParser ( FileSystemEntry fseComponentMapPath, InstallToolkitBridge itb )
    {
      m_fseComponentMapPath = fseComponentMapPath;
    }


    public String getFeatureID () throws IOException
    {
      // - - - - -
      // - Get the componentmap file contents into memory and
      // - find the feature ID for this feature.
      // - - - - -
      String sComponentMapContents = getComponentMapContents();
      // Only the first <feature id="..."> tag counts, so a map with several features reports the
      // id of the earliest one, e.g. "core" for <feature id="core">.
      Matcher matcherFeatureID = ComponentizedRepositoryConstants.PATTERN_FEATURE_ID.matcher( sComponentMapContents );
      if ( matcherFeatureID.find() )
      {
        return matcherFeatureID.group( ComponentizedRepositoryConstants.N_FEATURE_ID_GROUP );
      }
      // Reached when the text holds no feature tag in that exact form, so callers get null rather
      // than an exception.
      return null;
    }


    public void addComponent ( String sComponentName ) throws IOException
    {
      //- - - - -
      // - If the component exists we are done.  Otherwise we will add
      // - the component to the feature, appending it after the last
      // - component for this feature.
      // - - - - -
      if ( getSetOfComponentsInThisComponentMap().contains( sComponentName ) )
      {
        return;
      }
      
      String sComponentMapContents = getComponentMapContents();
      // The pattern is anchored per line under MULTILINE and matches a line holding only
      // </feature> and whitespace. replaceFirst edits only the first such line, so in a map with
      // several features the component lands in the first one. If no line matches, the text is
      // written back unchanged.
      Matcher matcherAppender = ComponentizedRepositoryConstants.PATTERN_TO_APPEND_TO_COMPONENT_MAP.matcher( sComponentMapContents );
      sComponentMapContents =
        matcherAppender.replaceFirst
          ( ComponentizedRepositoryConstants.S_APPEND_TO_COMPONENT_MAP_1
          + sComponentName
          + ComponentizedRepositoryConstants.S_APPEND_TO_COMPONENT_MAP_2
          );
      // Writes the edited in-memory text to the map file; the cache still holds the old text until
      // the refresh on the next line.
      m_fseComponentMapPath.writeUTF8( sComponentMapContents, false );
      refreshComponentMapContents();
    }


    /**
     * The TreeSet sorts names and collapses duplicates. DOTALL plus the \s* around the group lets
     * a name split across lines be read trimmed, e.g. "<component>\n web \n</component>" yields
     * "web".
     */
    public Set getSetOfComponentsInThisComponentMap () throws IOException
    {
      String sComponentMapContents = getComponentMapContents();
      Matcher matcherComponents = ComponentizedRepositoryConstants.PATTERN_COMPONENT_LIST.matcher( sComponentMapContents );
      Set setComponents = new TreeSet();
      while ( matcherComponents.find() )
      {
        String sComponentNameThis = matcherComponents.group( ComponentizedRepositoryConstants.N_COMPONENT_NAME_GROUP );
        setComponents.add( sComponentNameThis );
      }
      return setComponents;
    }


    /**
     * Unlike getFeatureID, this collects every feature id in the file, sorted and without
     * duplicates.
     */
    public Set getSetOfFeaturesInThisComponentMap () throws IOException
    {
      String sComponentMapContents = getComponentMapContents();
      Matcher matcherComponents = ComponentizedRepositoryConstants.PATTERN_FEATURE_ID.matcher( sComponentMapContents );
      Set setComponents = new TreeSet();
      while ( matcherComponents.find() )
      {
        String sComponentNameThis = matcherComponents.group( ComponentizedRepositoryConstants.N_FEATURE_ID_GROUP );
        setComponents.add( sComponentNameThis );
      }
      return setComponents;
    }


    private String getComponentMapContents () throws IOException
    {
      // A null cache means not yet read or just invalidated; otherwise the stored text is returned
      // with no file access.
      if ( m_sComponentMapContents == null )
      {
        m_sComponentMapContents = m_fseComponentMapPath.getContents();
      }
      return m_sComponentMapContents;
    }


    private void refreshComponentMapContents () throws IOException
    {
      // Clearing first forces getComponentMapContents to reread from disk, and the eager reload
      // makes any IOException surface here rather than on a later query.
      m_sComponentMapContents = null;
      getComponentMapContents();
    }


    private FileSystemEntry m_fseComponentMapPath = null;
    private String m_sComponentMapContents = null;
  }
