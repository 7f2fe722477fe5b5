package com.ibm.ws.pak.internal.utils.componentactions;

import java.util.Hashtable;
import java.util.regex.Pattern;

// - - -
// * This is the list of constants used by the componentized repository objects.
// - - -
public class ComponentizedRepositoryConstants
{
  /**
   * ComponentLocater looks for <component>/files.list to decide which repository holds a
   * component.
   */
  public static final String S_FILE_LIST_FILE_NAME = "files.list";
  
  // - -
  // - Used by "ComponentMapRepositoryParser.java"
  // - -
	public static final Pattern PATTERN_COMPONENT_MAP_FILE_NAMES = Pattern.compile( "^componentmap\\.(.*?)\\.xml$" );
  // - - - - - - - - - - - - S E T   T H E   R E G E X   F O R   C O M P O N E N T S   - - - - - - - - - - - -
	// ? When this regex is compiled use the DOTALL flag or else the componentnames with line endings      ?
	// ? will fail the regular expression matching.                                                        ?
	// ? * We get the name from the "<component>" element lines                                            ?
  public static final Pattern PATTERN_COMPONENT_LIST = Pattern.compile( "<component>\\s*(.*?)\\s*</component>", Pattern.DOTALL );
  /**
   * The group holds the name without the whitespace that the \s* on each side of the lazy capture
   * absorbs.
   */
  public static final int N_COMPONENT_NAME_GROUP = 1;
  // - - - - - - - - - - - - S E T   T H E   R E G E X   F O R   C O M P O N E N T S   - - - - - - - - - - - -
  
  // - -
  // - Used by "ComponentMapParser.java"
  // - -
	public static final Pattern PATTERN_TO_APPEND_TO_COMPONENT_MAP = Pattern.compile( "^\\s*</feature>\\s*$", Pattern.MULTILINE );
  /**
   * Parts 1 and 2 wrap the component name and then write the matched </feature> line back, one tab
   * in.
   */
  public static final String S_APPEND_TO_COMPONENT_MAP_1 = "\t\t<component>";
  public static final String S_APPEND_TO_COMPONENT_MAP_2 = "</component>\n\t</feature>";

	  
  // - -
  // - Used by "ComponentMapParser.java"
  // - -
  public static final Pattern PATTERN_FEATURE_ID = Pattern.compile( "<feature\\s*id=\"(.*?)\">" );
  /**
   * The group is the double-quoted id text. \s* also accepts <featureid="..."> with no space.
   */
  public static final int N_FEATURE_ID_GROUP = 1;

  
  // - -
  // - * Example of the empty componentfiles.list file format
  // -     <?xml version="1.0" encoding="UTF-8"?>
  // -     <componentfiles componentname="component1"/>
  public static final String S_EMPTY_FILES_LIST_FILE_1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<componentfiles componentname=\"";
  /**
   * Concatenated as part 1 + component name + part 2 to give the empty listing shown above.
   */
  public static final String S_EMPTY_FILES_LIST_FILE_2 = "\"/>";
  public static final int N_DEFAULT_FILES_LIST_PERMISSIONS = 644;
  
  
  public static final String S_FILES_LIST_FILE_ELEMENT_NAME = "file";
  public static final String S_FILES_LIST_RELATIVE_PATH_ELEMENT_NAME = "relativepath";
  public static final String S_FILES_LIST_CHECKSUM_ELEMENT_NAME = "checksum";
  public static final String S_FILES_LIST_HEADER_ELEMENT_NAME = "componentfiles";
  public static final String S_COMPONENT_NAME_ATTRIBUTE_NAME = "componentname";
  /**
   * Resolves to "componentfiles/file".
   */
  public static final String S_FILES_LIST_FILE_ACTION_PATH = S_FILES_LIST_HEADER_ELEMENT_NAME + "/" + S_FILES_LIST_FILE_ELEMENT_NAME;
  
  /**
   * Every add or replace action, including the symlink ones, maps to remove. Any other key returns
   * null from Hashtable.get.
   */
  public static final Hashtable HASHTABLE_MAP_UPDATE_ACTION_TO_V6_FULL_UNINSTALL_ACTION = new Hashtable();
  static
  {
    HASHTABLE_MAP_UPDATE_ACTION_TO_V6_FULL_UNINSTALL_ACTION.put
    ( "add"
    , "remove"
    );
    HASHTABLE_MAP_UPDATE_ACTION_TO_V6_FULL_UNINSTALL_ACTION.put
    ( "addsymlink"
    , "remove"
    );
    HASHTABLE_MAP_UPDATE_ACTION_TO_V6_FULL_UNINSTALL_ACTION.put
    ( "replacesymlink"
    , "remove"
    );
    HASHTABLE_MAP_UPDATE_ACTION_TO_V6_FULL_UNINSTALL_ACTION.put
    ( "replace"
    , "remove"
    );
  }
}
