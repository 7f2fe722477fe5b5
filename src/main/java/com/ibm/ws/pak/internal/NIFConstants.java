/*
 * Holds the string and number constants the engine shares: XML element paths below install-package
 * and other roots, framework resource file names, property and parameter keys, event type ids with
 * their data keys, stage and mode numbers, and return codes. Static helpers beside them keep
 * process-wide state: a Properties store reached through getProperty, setProperty and
 * removeProperty, and cached metadata, JNI library and backup paths. The metadata and JNI getters
 * fill their caches on first use from getPluginLocation, which asks the Eclipse runtime for this
 * plugin's bundle, so calling setMetadataDirectory or setJNILib first replaces that lookup. Other
 * helpers format and parse timestamps with one pattern, merge two return codes by priority, and
 * encode spaces in a path.
 */
package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * This contains various defines and enums.
 * 
 */
public class NIFConstants
{
   /* Constants used for NIF Cache definition*/
   public final static String S_PATH_CACHE_PLUGINS = "install-package/nif-cache";
   /**
    * Its literal value is repeated inside S_GLOBAL_CACHE_PLUGIN_DEFINITION as the cacheid
    * parameter value, so a change here has to be made in both places.
    */
   public final static String S_GLOBAL_CACHE_ID = "com.ibm.ws.pak.internal.GlobalCache";
   /**
    * Ready-made plugin XML: its install-package and nif-cache elements follow the
    * S_PATH_CACHE_PLUGINS path, the id and impl attributes use the names in
    * S_PLUGIN_ID_ATTRIBUTE_NAME and S_PLUGIN_IMPL_ATTRIBUTE_NAME, and the param element uses the
    * S_PARAM_* node and attribute names. The declared encoding is the same text as
    * S_UTF8_ENCODING.
    */
   public final static String S_GLOBAL_CACHE_PLUGIN_DEFINITION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><install-package><nif-cache id=\"nifcache\" impl=\"com.ibm.ws.pak.internal.NIFCachePlugin\"><param name=\"cacheid\" value=\"com.ibm.ws.pak.internal.GlobalCache\"/></nif-cache></install-package>";
   
   /**
    * Slash-separated element paths under the install-package root; each segment is an XML element
    * name, joined with the same '/' held in S_PLUGIN_PATH_SEPARATOR.
    */
   public final static String S_PATH_CONFIG_PLUGIN = "install-package/configure-product";
   public final static String S_PATH_PRIMARY_CONFIG_PLUGIN = "install-package/configure-satellites";
   public final static String S_PATH_COMPONENT_ACTIONS = "install-package/component-action";
   public final static String S_PATH_TO_UNINSTALLABLE_IFIXES_PLUGIN = "install-package/uninstallable-ifixes";
   public final static String S_PATH_UNINSTALL_IFIXES_PLUGIN = "install-package/uninstall-ifixes";
   public final static String S_PATH_APPLY_SATELLITES = "install-package/apply-satellites";
   public final static String S_PATH_DEPLOY_SATELLITES = "install-package/deploy-satellites";
   public final static String S_PATH_APPLY_SATELLITE = "install-package/apply-satellite";
   public final static String S_PATH_APPLY_MAINTENANCE = "install-package/apply-maintenance";
   /**
    * Three segments deep, unlike the two-segment paths around it, so it reaches product elements
    * nested inside applicable-products.
    */
   public final static String S_PATH_PRODUCT_PLUGINS = "install-package/applicable-products/product";
   public final static String S_PATH_PREUPDATE = "install-package/pre-update";
   public final static String S_PATH_POSTUPDATE = "install-package/post-update";
   /**
    * Relative segments with no install-package prefix, meant to be joined onto another path rather
    * than used from a root.
    */
   public final static String S_RELATIVE_PATH_PREREQ_PLUGINS = "prereq";
   public final static String S_RELATIVE_PATH_SIM_PLUGINS = "sim";
   /**
    * In the resource paths below this directory name is joined with a literal '/', while getJNILib
    * joins it with File.separatorChar.
    */
   public final static String S_DIR_FRAMEWORK = "framework";
   public final static String S_DIR_JNI_LIB = "jni";
   /**
    * Resolves to framework/filesystems.xml; the element path after it starts with filesystems,
    * this file's base name, and the same base-name match holds for the other *_DB_RESOURCE_PATH
    * constants and their element paths.
    */
   public final static String S_FS_PROVIDERS_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/filesystems.xml";
   public final static String S_PATH_FS_PROVIDERS = "filesystems/fsprovider-plugin";
   public final static String S_MACRO_RESOLVERS_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/macroresolvers.xml";
   public final static String S_PATH_MACRO_RESOLVERS = "macroresolvers/macroresolver";
   public final static String S_BOOTSTRAPPERS_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/bootstrappers.xml";
   /**
    * Sits between the bootstrappers file and its bootstrappers/bootstrap-plugin path; the element
    * path that starts with uninstallrules is S_PATH_FINDUNINSTALLABLEPAKS.
    */
   public final static String S_UNINSTALLS_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/uninstallrules.xml"; 
   public final static String S_PATH_BOOTSTRAPPERS = "bootstrappers/bootstrap-plugin";
   public final static String S_PATH_FINDUNINSTALLABLEPAKS = "uninstallrules/finduninstallablepaks-plugin";
   public final static String S_VERSION_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/version.xml";
   public final static String S_PATH_VERSION_PLUGINS = "version-plugins/version";
   public final static String S_LOGGERS_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/loggers.xml";
   public final static String S_PATH_LOGGERS = "loggers/logging-plugin";
   public final static String S_PLUGIN_IMPL_OVERRIDES_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/pluginimploverrides.xml";
   public final static String S_PATH_PLUGIN_IMPL_OVERRIDES = "pluginimploverrides/pluginimploverride";
   public final static String S_PLUGIN_PARAM_OVERRIDES_DB_RESOURCE_PATH = S_DIR_FRAMEWORK+"/pluginparamoverrides.xml";
   public final static String S_PATH_PLUGIN_PARAM_OVERRIDES = "pluginparamoverrides/pluginparamoverride";
   public final static String S_TARGET_MACHINE_DEFAULT_FS_SCHEME_PROPERTY = "targetdeffstype";
   public final static String S_SOURCE_MACHINE_DEFAULT_FS_SCHEME_PROPERTY = "sourcedeffstype";
   public static final String S_DISK_FS_TYPE = "file";
   public static final String S_DISK_FS_SCHEME = S_DISK_FS_TYPE+"://";
   public static final String S_I5OS_FS_TYPE = "i5osrf";
   public static final String S_I5OS_FS_SCHEME = S_I5OS_FS_TYPE+"://";
   public static final String S_TO_URI_MACRO_ID = "NIFURI";
   /**
    * Builds the macro opener $NIFURI{, so with S_NIF_URI_STOP a full macro reads $NIFURI{text}.
    * The '$', '{' and '}' are the same characters as C_MACRO_MARKER, C_MARKER_MACRO_TEXT_START and
    * C_MARKER_MACRO_TEXT_STOP, written here as literals.
    */
   public static final String S_NIF_URI_START = "$"+S_TO_URI_MACRO_ID+"{";
   public static final String S_NIF_URI_STOP = "}";
   public static final String S_TO_DEFAULT_URI_FOR_TARGET_MACHINE_MACRO_ID = "NIFDEFFSTARGETURI";
   /**
    * $NIFDEFFSTARGETURI{ and, below, $NIFDEFFSSOURCEURI{ follow the same pattern; all three macros
    * close with the same '}', so only the opener tells them apart.
    */
   public static final String S_NIF_DEFAULT_TARGET_FS_URI_START = "$"+S_TO_DEFAULT_URI_FOR_TARGET_MACHINE_MACRO_ID+"{";
   public static final String S_NIF_DEFAULT_TARGET_FS_URI_STOP = "}";
   public static final String S_TO_DEFAULT_URI_FOR_SOURCE_MACHINE_MACRO_ID = "NIFDEFFSSOURCEURI";
   public static final String S_NIF_DEFAULT_SOURCE_FS_URI_START = "$"+S_TO_DEFAULT_URI_FOR_SOURCE_MACHINE_MACRO_ID+"{";
   public static final String S_NIF_DEFAULT_SOURCE_FS_URI_STOP = "}";
   public static final String S_URI_PATH_SEPARATOR = "/";
   /**
    * Char forms for per-character scans; CHAR_FILE_SEPARATOR_WIN is a single backslash, the
    * doubled one is only Java escaping.
    */
   public static final char CHAR_URI_PATH_SEPARATOR = '/';
   public static final char CHAR_FILE_SEPARATOR_WIN = '\\';
   public static final String S_URI_SCHEME_DELIMITER = "://";
   public static final String S_FILE_ACTIONS_DB_RESOURCE_PATH=S_DIR_FRAMEWORK+"/fileactions.xml";
   public static final String S_FILE_ACTION_PROVIDERS_PATH = "file-actions/file-action";
   public static final String S_MAINTENANCE_PATH="maintenance";
   /**
    * Same '/' text as S_URI_PATH_SEPARATOR, kept as its own constant for plugin element paths.
    */
   public static final String S_PLUGIN_PATH_SEPARATOR = "/";
   public static final String S_PATH_TO_MAINTENANCE_INFO_PLUGIN = "install-package/information";
   public static final String S_PATH_TO_PREREQ_PLUGIN = "install-package/prereqs";
   /**
    * Macro syntax characters: a macro starts with '$', and its text lies between '{' and '}'.
    */
   public static final char C_MACRO_MARKER = '$';
   public static final char C_MARKER_MACRO_TEXT_START = '{';
   public static final char C_MARKER_MACRO_TEXT_STOP = '}';
   public static final String S_PLUGIN_ID_ATTRIBUTE_NAME = "id";
   public static final String S_PLUGIN_IMPL_ATTRIBUTE_NAME = "impl";
   public static final String S_PLUGIN_CACHE_ATTRIBUTE_NAME = "cache";
   
   public static final String S_PARAM_NODE_NAME = "param";
   public static final String S_PARAM_NAME_ATTRIBUTE_NAME = "name";
   public static final String S_PARAM_VALUE_ATTRIBUTE_NAME = "value";
   /**
    * Two-segment element path, componentfiles/file, with no install-package root in front of it.
    */
   public static final String S_FILES_LIST_FILE_PATH = "componentfiles/file";
   public static final String S_RELATIVE_PATH_KEY = "relativepath";
   public static final String S_PERMISSIONS_KEY = "permissions";
   public static final String S_CHECKSUMS_KEY = "checksum";
   public static final String S_INSTALL_OPERATION_KEY = "installoperation";
   public static final String S_FILE_ACTION_SOURCE_REPOSITORY_KEY = "sourcerepository";
   public static final String S_FILE_ACTION_INSTALL_LOCATION_KEY = "installlocation";
   public static final String S_FILE_ACTION_BACKUP_REPOSITORY_KEY = "backuprepository";
   public static final String S_REPOSITORY_KEY = "repository";
   public static final String S_FILES_LIST_KEY = "files.list";
   public static final String S_IS_BACKUP_OPERATION_KEY = "isbackupoperation";
   public static final String S_IS_CHECK_PERMISSIONS_NEEDED = "checkpermissions";
   
   /**
    * One store for the whole class loader, shared by every caller of the three static accessors
    * below; Properties extends Hashtable, so each single call is synchronized, but a get followed
    * by a set is not atomic.
    */
   private static Properties m_propertiesNIFGlobal = new Properties();
   
   /**
    * Returns null when the name was never set or has been removed; no default Properties are
    * given, so there is no fallback.
    */
   public static String getProperty(String sName)
   {
      return m_propertiesNIFGlobal.getProperty(sName);
   }
   
   /**
    * Hashtable.remove ignores a name that is not present and throws NullPointerException for a
    * null name.
    */
   public static void removeProperty(String sName)
   {
      m_propertiesNIFGlobal.remove(sName);
   }
   
   /**
    * Replaces any earlier value for the name; Hashtable rejects a null name or null value with
    * NullPointerException.
    */
   public static void setProperty(String sName, String sValue)
   {
      m_propertiesNIFGlobal.setProperty(sName, sValue);
   }
   
   /**
    * Hands the JVM working directory from getCurrentAppDirectory to URIUtils with the given
    * bridge; a URISyntaxException from that conversion reaches the caller.
    */
   public static URI getCurrentAppDirectoryURI(InstallToolkitBridge itb) throws URISyntaxException
   {
      return URIUtils.convertPathToDefaultSourceMachineFSURI(getCurrentAppDirectory(), itb);
   }
   
   /**
    * Same conversion for getMetadataDirectory, so it inherits that method's lazy lookup and can
    * trigger the bundle location query on first use.
    */
   public static URI getMetadataDirectoryURI(InstallToolkitBridge itb) throws URISyntaxException
   {
      return URIUtils.convertPathToDefaultSourceMachineFSURI(getMetadataDirectory(), itb);
   }
   
   /**
    * Reads the user.dir system property, the same name held in S_USER_DIR, at every call, so a
    * later System.setProperty of user.dir changes the result.
    */
   public static String getCurrentAppDirectory()
   {
      return System.getProperty("user.dir");
   }
   
   /**
    * Lazily fills the cached directory. A null, empty or whitespace-only value, whether never set
    * or set that way through setMetadataDirectory, makes this call query the plugin location
    * again; any other stored value is returned unchanged.
    */
   public static String getMetadataDirectory()
   {
      if (m_sMetadataDirectory == null || 
          m_sMetadataDirectory.trim().length() == 0)
      {
         // The bundle path from getPluginLocation becomes the cache; when that lookup fails it
         // returns null, so the field stays null and the next call tries again.
         m_sMetadataDirectory = getPluginLocation(S_PLUGIN_ID);
      }
      // Logs on every call, not only when the value is computed.
      Logr.debug("getMetadataDirectory() - Metadata Directory : "+m_sMetadataDirectory);
      return m_sMetadataDirectory;
   }
   
   public static String getJNILib()
   {
	   // Caches on null only, so unlike getMetadataDirectory an empty string stored by setJNILib
	   // is kept. Nothing is inserted before framework, so the plugin path has to end in a
	   // separator; the result is that path, then framework, File.separatorChar and jni, ending
	   // framework/jni on Unix-like systems and framework\jni on Windows.
	   if(m_sJNILib == null)
	       m_sJNILib = getPluginLocation(S_PLUGIN_ID)+S_DIR_FRAMEWORK+File.separatorChar+S_DIR_JNI_LIB;
	   return m_sJNILib;
   }
   
   public static void setJNILib(String sJNILib)
   {
	   // Overrides the cached JNI library path; passing null makes the next getJNILib call rebuild
	   // it from the plugin location.
	   m_sJNILib = sJNILib;
   }
   
   public static void setMetadataDirectory(String sMetadataDirectory)
   {
      // Stored as given; null or a blank string makes getMetadataDirectory look the directory up
      // again on its next call.
      m_sMetadataDirectory = sMetadataDirectory;
   }
   
   public static String getBackuppath()
   {
      // Plain stored value with no default: it stays null until setBackuppath is called.
      return m_sBackuppath;
   }
   
   public static void setBackuppath(String sBackuppath)
   {
      m_sBackuppath = sBackuppath;
   }
   
   public static final String getCurrentTimestamp()
   {
      // Uses the default time zone and locale; the pattern puts the RFC 822 offset, such as +0000,
      // straight after the seconds with no space. A new SimpleDateFormat per call keeps threads
      // from sharing one, since instances are not thread-safe.
      return new SimpleDateFormat(S_TIMESTAMP_FORMAT).format(Calendar.getInstance().getTime());
   }
   
   public static Date parseDateString(String s) throws ParseException
   {
      // Parses with the same pattern as getCurrentTimestamp, so that method's output reads back at
      // second precision; DateFormat.parse(String) throws ParseException when the start of the
      // text does not match and may ignore characters left after a match.
      return new SimpleDateFormat(S_TIMESTAMP_FORMAT).parse(s);
   }
   
   /**
    * Property name for the JVM working directory, the same literal that getCurrentAppDirectory
    * reads.
    */
   public static final String S_USER_DIR = "user.dir";
   public static final String S_INSTALL_SOURCE = "installSource";
   public static final String S_METADATA_DIR = "metadata.dir";
   /**
    * Comparison operator strings; the two-character forms begin with the one-character ones, so a
    * prefix match that tests > before >= would read >= as >.
    */
   public static final String S_EQUALS = "=";
   public static final String S_GREATER_THAN = ">";
   public static final String S_LESS_THAN = "<";
   public static final String S_GREATER_THAN_OR_EQUAL_TO = ">=";
   public static final String S_LESS_THAN_OR_EQUAL_TO = "<=";
   public static final String S_NONE = "none";
   /**
    * File action ids compared by value; the no-op id's value is nop, not the noop of the
    * constant's name.
    */
   public static final String S_FILE_ACTION_ID_ADD = "add";
   public static final String S_FILE_ACTION_ID_REMOVE = "remove";
   public static final String S_FILE_ACTION_ID_REPLACE = "replace";
   public static final String S_FILE_ACTION_ID_ADDSYMLINK = "addsymlink";
   public static final String S_FILE_ACTION_ID_REMOVESYMLINK = "removesymlink";
   public static final String S_FILE_ACTION_ID_REPLACESYMLINK = "replacesymlink";
   public static final String S_FILE_ACTION_ID_ZIP_ADD="zip-add";
   public static final String S_FILE_ACTION_ID_ZIP_REMOVE="zip-remove";
   public static final String S_FILE_ACTION_ID_ZIP_REPLACE="zip-replace";
   public static final String S_FILE_ACTION_ID_NOOP="nop";
   /**
    * Five characters: comma, tab, colon, semicolon and space. Passed to StringTokenizer as a
    * delimiter set, each one separates on its own and runs of them produce no empty tokens.
    */
   public static final String S_GENERIC_TOKEN_SEPARATORS = ",\t:; ";
   public static final String S_DEFAULT_LOG_FILE_NAME = "pakengine";
   public static final String S_DEFAULT_LOG_FILE_EXTENSION = ".log";
   /**
    * Concatenates to pakengine.log.
    */
   public static final String S_DEFAULT_LOG_FILE = S_DEFAULT_LOG_FILE_NAME+S_DEFAULT_LOG_FILE_EXTENSION;
   /**
    * Backing fields for the lazy getters and the setters above; they start null and are static, so
    * one value is shared across the class loader.
    */
   private static String m_sMetadataDirectory = null;
   private static String m_sJNILib = null;
   /**
    * 1024 * 1024 = 1,048,576 bytes; declared long, so an int multiplied by it is computed in long
    * arithmetic.
    */
   public static final long N_MEGABYTE = 1024*1024;
   private static String m_sBackuppath = null;
   /* Default timeout for NIF processes, in milliseconds. */
   public static int N_DEFAULT_PROCESS_TIME_OUT_TIME = 1800000; 
   /**
    * Not final, like N_DEFAULT_PROCESS_TIME_OUT_TIME just above, whose 1800000 ms is 1800 seconds
    * or 30 minutes, so any code can change these limits for the whole process.
    */
   public static int N_NIF_EVENT_UPPER_LIMIT = 10000;
   
   
   /**
    * Event type ids in this class are 1 to 7, 9 and 1000, all distinct; each type's string keys
    * for its event data are declared beside it.
    */
   public static final int N_COMPONENT_FILE_ACTION_EVENT_TYPE = 1;
   public static final String S_COMPONENT_FILE_ACTION_EVENT_FILE_RELATIVE_PATH = "FILE_RELATIVE_PATH";
   public static final String S_COMPONENT_FILE_ACTION_EVENT_FILE_NUMBER = "FILE_NUMBER";
   public static final String S_COMPONENT_FILE_ACTION_EVENT_TOTAL_FILES = "TOTAL_FILES";
   
   public static final int N_COMPONENT_ACTION_EVENT_TYPE = 2;
   public static final String S_COMPONENT_ACTION_EVENT_COMPONENT_FILE_ACTION = "COMPONENT_FILE_ACTION_EVENT";
   public static final String S_COMPONENT_ACTION_EVENT_COMPONENT_NAME = "COMPONENT_NAME";
   public static final String S_COMPONENT_ACTION_EVENT_COMPONENT_NUMBER = "COMPONENT_NUMBER";
   public static final String S_COMPONENT_ACTION_EVENT_TOTAL_COMPONENTS = "TOTAL_COMPONENTS";
   public static final String S_COMPONENT_ACTION_EVENT_BACKUP_FLAG = "BACKUP_FLAG";
   
   public static final int N_NIF_CONFIG_PLUGIN_EVENT_TYPE = 3;
   public static final String S_NIF_CONFIG_PLUGIN_EVENT_ACTION_NAME = "CONFIG_ACTION_NAME";
   public static final String S_NIF_CONFIG_PLUGIN_EVENT_PERCENT_COMPLETE = "CONFIG_PERCENT_COMPLETE";
   
   public static final String S_UPDI_LIB_DIR_RELATIVE_PATH="lib";
   public static final String S_BIN_DIR_RELATIVE_PATH="bin";
   
   /* Return codes for success, failure and partial success. */
   public static final int N_SUCCESS_CODE = 0;
   /**
    * Return codes run from 0 to 4; getTheReturnCodeOfHigherPriority ranks the first four when two
    * results are combined.
    */
   public static final int N_FAILURE_CODE = 1;
   public static final int N_PARTIAL_SUCCESS_CODE = 2;
   public static final int N_JDK_SUCCESS_CODE = 3;
   
   /* Return Code for prerequisite failure */
   public static final int N_PREREQ_FAILURE_CODE = 4; 
   
   /* These strings will be output to the console or to the 
    * logs upon completion of this operation. They can be 
    * used for console-based testing as they are flat ASCII 
    * and not subject to translation. */
   public static final String S_SUCCESS_STRING = "INSTCONFSUCCESS";
   /**
    * No one of the four markers is a substring of another, for example INSTCONFSUCCESS does not
    * occur inside INSTCONFPARTIALSUCCESS, so a log search for one marker never matches the others.
    */
   public static final String S_PARTIAL_SUCCESS_STRING = "INSTCONFPARTIALSUCCESS";
   public static final String S_FAILURE_STRING = "INSTCONFFAILED";
   public static final String S_JDKCOPY_SUCCESS_STRING = "INSTCONFJDKCOPYSUCCESS";
   
   /**
    * Two list separators; both ';' and ':' also appear in S_GENERIC_TOKEN_SEPARATORS.
    */
   public static final String S_PARAM_LIST_SEPARATOR = ";";
   public final static String S_PARAM_LIST_SEPARATOR_2ND=":";
   /**
    * '#' separator for zip file-system paths.
    */
   public final static String S_ZIPFILESYSTEM_PATH_SEPARATOR="#";
   /**
    * Extensions carry their leading dot, so they are appended directly to a base name.
    */
   public final static String S_MAINTENANCE_PACK_EXTENSION=".pak";
   public final static String S_MSL_EXTENSION=".msl";
   public final static String S_UPDI_VERSION_ENTITY_ID="updi";
   
   public final static int N_UPPER_LIMIT_TO_PUBLISH_FILE_ACTION_EVENTS=17;
   
   /**
    * Stack and history files each have a current and a legacy name; the root element names keep
    * the maintenance- prefix of the legacy file names.
    */
   public final static String S_STACK_XML_FILENAME = "NIFStack.xml";
   public final static String S_STACK_XML_FILENAME_LEGACY = "maintenanceStack.xml";
   public final static String S_STACK_ROOT_ELEMENT = "maintenance-stack";
   /**
    * Stack entries use maintenance as the per-package element with name and order attributes, and
    * the history block repeats the same three names.
    */
   public final static String S_STACK_ELEMENT_PACKAGE = "maintenance";
   public final static String S_STACK_ATTRIBUTE_NAME = "name";
   public final static String S_STACK_ATTRIBUTE_ORDER = "order";
   public final static String S_STACK_PARAM_FEATURES = "features";
   /**
    * The stack keys are plural, targetproductids and targetsubproductids, while the history
    * constants further down use singular names.
    */
   public final static String S_STACK_PARAM_TARGETPRODUCTIDS="targetproductids";
   public final static String S_STACK_PARAM_TARGETSUBPRODUCTIDS="targetsubproductids";
   public final static String S_STACK_PARAM_INFO = "info";
   public final static String S_STACK_PARAM_ISOFFICIALFIX="isofficialfix";
   public final static String S_STACK_PARAM_APARS="apars";
   public final static String S_STACK_PARAM_ISBACKUPPACKAGE="isbackuppackage";
   public final static String S_STACK_PARAM_ISCOPYJDKREQUIRED="iscopyjdkrequired";
   public final static String S_STACK_PARAM_AUTOUNINSTALLABLE="autouninstallable";
   public final static String S_STACK_PARAM_BUILDDATE="builddate";
   public final static String S_STACK_PARAM_SUPERCEDES="supercedes";
   /**
    * The supercedes spelling is part of the key value, so changing it would change which key is
    * read or written.
    */
   public final static String S_STACK_PARAM_SUPERCEDESAPARS="supercedesapars";
   public final static String S_STACK_PARAM_HASPROFILEUPDATES="hasprofileupdates";
   public final static String S_STACK_PARAM_FILENAME = "filename";
   public final static String S_STACK_PARAM_UNINSTALLABLEBYUPDI="uninstallablebyupdi";
   public final static String S_STACK_PARAM_WASINSTALLEDASPRIMARY="wasinstalledasprimary";
   public final static String S_STACK_PARAM_PACKAGETYPE="packagetype";
   public final static String S_STACK_PARAM_WASINSTALLEDASMAINTENANCE="wasinstalledasmaintenance";
   public final static String S_STACK_PARAM_PAYLOADID="payloadid";
   public final static String S_STACK_PARAM_PAKVERSION="pakversion";
   public final static String S_STACK_PARAM_PRODUCTTYPE="producttype";
   public final static String S_STACK_PARAM_ISENABLINGIFIX="isenablingifix";
   public final static String S_STACK_PARAM_URITOREINSTALL="uritoreinstall";
   
   /* Pak dependency info recorded in NIFHistory.xml/NIFStack.xml:
    * 	- "dependsOn" value indicates which NIF Metadata Version the Pak depends on. 
    * 	- "TargetOSandArchs" value is pairs of OSmma and archs the Pak is targeted on.
    * 	  The first archs is for Java fix, the 2nd is for native binaries fix
    * 	  For example: WINDOWS2000:<Implemented by according to JAVA SPEC>:IA32,ZOS64:<Java Level>:S390_64.
    */
   public final static String S_STACK_PARAM_DEPENDSON="dependsOn";
   /**
    * The history block repeats dependsOn and targetOSandArchs with the same values, while
    * commonComponentRequires appears only here.
    */
   public final static String S_STACK_PARAM_TARGETOSANDARCHS="targetOSandArchs";
   public final static String S_STACK_PARAM_COMMONCOMPONENTREQUIRES="commonComponentRequires";
   
   /**
    * Same install and uninstall text as the history actions, S_INSTALL, S_UNINSTALL and the
    * package event actions, so a comparison by value cannot tell these constants apart.
    */
   public final static String S_STACK_ACTION_INSTALL="install";
   public final static String S_STACK_ACTION_UNINSTALL="uninstall";
   
   public final static String S_HISTORY_XML_FILENAME = "NIFHistory.xml";
   public final static String S_HISTORY_XML_FILENAME_LEGACY = "maintenanceHistory.xml";
   public final static String S_HISTORY_ROOT_ELEMENT = "maintenance-history";
   public final static String S_HISTORY_ELEMENT_PACKAGE = "maintenance";
   public final static String S_HISTORY_ATTRIBUTE_NAME = "name";
   public final static String S_HISTORY_ATTRIBUTE_ORDER = "order";
   public final static String S_HISTORY_PARAM_FEATURE="feature";
   public final static String S_HISTORY_PARAM_COMPONENT="component";
   public final static String S_HISTORY_PARAM_ACTION="action";
   public final static String S_HISTORY_PARAM_STATUS="status";
   public final static String S_HISTORY_PARAM_FILENAME = "filename";
   public final static String S_HISTORY_PARAM_TIMESTAMP="timestamp";
   public final static String S_HISTORY_PARAM_INFO = "info";
   public final static String S_HISTORY_PARAM_ISOFFICIALFIX="isofficialfix";
   /**
    * Singular apar here, where the stack block uses apars.
    */
   public final static String S_HISTORY_PARAM_APAR="apar";
   public final static String S_HISTORY_PARAM_ISBACKUPPACKAGE="isbackuppackage";
   public final static String S_HISTORY_PARAM_AUTOUNINSTALLABLE="autouninstallable";
   public final static String S_HISTORY_PARAM_BUILDDATE="builddate";
   public final static String S_HISTORY_PARAM_SUPERCEDES="supercedes";
   /**
    * Named in the singular, but its value is supercedesapars, the same text as
    * S_STACK_PARAM_SUPERCEDESAPARS; lookups go by the value.
    */
   public final static String S_HISTORY_PARAM_SUPERCEDESAPAR="supercedesapars";
   public final static String S_HISTORY_PARAM_TARGETPRODUCTID="targetproductid";
   public final static String S_HISTORY_PARAM_TARGETSUBPRODUCTID="targetsubproductid";
   public final static String S_HISTORY_ACTION_INSTALL="install";
   public final static String S_HISTORY_ACTION_UNINSTALL="uninstall";
   public final static String S_HISTORY_STATUS_SUCCESS="success";
   /**
    * The partial status uses camel case, partialSuccess, unlike the all-lowercase action and
    * status values around it.
    */
   public final static String S_HISTORY_STATUS_PARTIALSUCCESS="partialSuccess";
   public final static String S_HISTORY_STATUS_FAILURE="failure";
   public final static String S_HISTORY_PARAM_UNINSTALLABLEBYUPDI="uninstallablebyupdi";
   public final static String S_HISTORY_PARAM_WASINSTALLEDASPRIMARY="wasinstalledasprimary";
   public final static String S_HISTORY_PARAM_WASINSTALLEDASMAINTENANCE="wasinstalledasmaintenance";
   public final static String S_HISTORY_PARAM_PAYLOADID="payloadid";
   public final static String S_HISTORY_PARAM_PAKVERSION="pakversion";
   /**
    * Pattern letters: yyyy year, MM month, dd day, HH hour from 0 to 23, mm minutes, ss seconds, Z
    * zone offset; MM and mm differ only by case. S_HISTORY_TIMESTAMP_FORMAT holds the same
    * pattern, and the timestamp helpers use this one.
    */
   public final static String S_TIMESTAMP_FORMAT="yyyy-MM-dd HH:mm:ssZ";
   public final static String S_HISTORY_TIMESTAMP_FORMAT="yyyy-MM-dd HH:mm:ssZ";
   public final static String S_HISTORY_PARAM_PACKAGETYPE="packagetype";
   public final static String S_HISTORY_PARAM_ISENABLINGIFIX="isenablingifix";
   public final static String S_HISTORY_PARAM_URITOREINSTALL="uritoreinstall";
   public final static String S_HISTORY_PARAM_DEPENDSON="dependsOn";
   public static final String S_HISTORY_PARAM_TARGETOSANDARCHS = "targetOSandArchs";
   
   /* Following are name and action keys to be consumed 
   ** during the Install/Uninstall events */
   public final static String S_NIFPACKAGE_EVENT_PACKAGE_NAME = "NIFPACKAGE_EVENT_NIF_NAME";
   /**
    * Keys for a package event's data; the action value is one of the two strings right after it.
    */
   public final static String S_NIFPACKAGE_EVENT_ACTION = "NIFPACKAGE_EVENT_ACTION";
   public final static String S_NIFPACKAGE_EVENT_ACTION_INSTALL = "install";
   public final static String S_NIFPACKAGE_EVENT_ACTION_UNINSTALL = "uninstall";
   /**
    * Declared after its keys, whereas the other event types come before theirs.
    */
   public static final int N_NIFPACKAGE_EVENT_TYPE = 4;

   /* To assist failure recovery */
   public final static String S_FAILURERECOVERY_FILENAME = "failurerecovery.xml";
   /**
    * Builds framework/failurerecovery.xml; both plugin paths below start with the
    * failure-recovery-plugins root element.
    */
   public final static String S_FAILURERECOVERY_XML_RESOURCE_PATH = S_DIR_FRAMEWORK+"/"+S_FAILURERECOVERY_FILENAME;
   public final static String S_FAILURERECOVERY_ROOT = "failure-recovery-plugins";
   public final static String S_FAILURERECOVERY_PATH_TO_FAILURERECOVERY_PLUGIN = S_FAILURERECOVERY_ROOT+"/failure-recovery";
   public final static String S_FAILURERECOVERY_PATH_TO_CLEANINGPACKAGES_PLUGIN = S_FAILURERECOVERY_ROOT+"/clean-packages";
   
   /* Returns the return code of higher priority of the two */
   public static int getTheReturnCodeOfHigherPriority(int nReturnCode_1, int nReturnCode_2)
   {
	   // Starts from the first code; only success, JDK success and partial success in the first
	   // slot can be replaced by the second, and any other first code, such as failure, is
	   // returned unchanged, so (1, 0) gives 1.
	   int nReturn = nReturnCode_1;
	   
	   // Success ranks lowest, so the second code wins whatever it is: (0, 2) gives 2 and (0, 0)
	   // gives 0.
	   if(nReturnCode_1 == N_SUCCESS_CODE)
	   {
		   nReturn = nReturnCode_2;
	   }
	   else if(nReturnCode_1 == N_JDK_SUCCESS_CODE)
	   {
		   // JDK success outranks only plain success: (3, 0) gives 3, while (3, 2) gives 2 and (3,
		   // 1) gives 1.
		   if(nReturnCode_2 == N_SUCCESS_CODE)
			   nReturn = nReturnCode_1;
		   else
			   nReturn = nReturnCode_2;
	   }
	   else if(nReturnCode_1 == N_PARTIAL_SUCCESS_CODE)
	   {
		   // Partial success yields only to failure: (2, 1) gives 1, while (2, 0) and (2, 3) give
		   // 2.
		   if(nReturnCode_2 == N_FAILURE_CODE)
			   nReturn = nReturnCode_2;
		   else
			   nReturn = nReturnCode_1;
	   }
	   
	   return nReturn;
   }
   
   /**
    * Two candidate element paths, apply-satellite first and apply-maintenance second.
    */
   public static final String[] S_POSSIBLE_NIF_PACKAGE_APPLICATION_PLUGIN_PATHS = new String[]{
   		S_PATH_APPLY_SATELLITE,
   		S_PATH_APPLY_MAINTENANCE
   		};
   
   public static final String S_UPDATESTATUS_FILENAME = "updateStatus.xml";
   /**
    * bk.updateStatus.xml: the status file name with a bk. prefix.
    */
   public static final String S_BK_UPDATESTATUS_FILENAME = "bk."+S_UPDATESTATUS_FILENAME;
   public static final String S_UPDATESTATUS_PATH_SEPARATOR = "/";
   public static final String S_UPDATESTATUS_NODE_ROOT = "update";
   public static final String S_UPDATESTATUS_NODE_PACKAGE = "package";
   public static final String S_UPDATESTATUS_NODE_SATELLITE = "satellite";
   /**
    * update/package: the root element and the package element joined with
    * S_UPDATESTATUS_PATH_SEPARATOR.
    */
   public static final String S_UPDATESTATUS_PATH_NODE_PACKAGE = S_UPDATESTATUS_NODE_ROOT+S_UPDATESTATUS_PATH_SEPARATOR+S_UPDATESTATUS_NODE_PACKAGE;
   public static final String S_UPDATESTATUS_ATTRIBUTE_MAINTENANCE_FILENAME = "maintenancefilename";
   public static final String S_UPDATESTATUS_ATTRIBUTE_MAINTENANCE_NAME = "maintenancename";
   public static final String S_UPDATESTATUS_ATTRIBUTE_MODE = "mode";
   public static final String S_UPDATESTATUS_ATTRIBUTE_ISPRIMARY = "isprimary";
   /**
    * Mode strings; S_UPDATESTATUS_MODE_INIT, declared further down, adds init to them.
    */
   public static final String S_UPDATESTATUS_MODE_INSTALLBACKUP = "installbackup";
   public static final String S_UPDATESTATUS_MODE_INSTALLUPDATE = "installupdate";
   public static final String S_UPDATESTATUS_MODE_INSTALLCONFIG = "installconfig";
   public static final String S_UPDATESTATUS_MODE_COMPLETE = "complete";
   public static final String S_UPDATESTATUS_MODE_UNINSTALLUPDATE = "uninstallupdate";
   public static final String S_UPDATESTATUS_MODE_UNINSTALLCONFIG = "uninstallconfig";
   
   public static final String S_FAILURERECOVERY_DIR_RECOVERED = "recovered";   
   
   public static final String S_UPDATESTATUS_ATTR_URITOREINSTALL = "uritoreinstall";
   public static final String S_UPDATESTATUS_ATTR_URITOUNINSTALL = "uritouninstall";
   public static final String S_UPDATESTATUS_ATTR_TIMESTAMP = "timestamp";
   public static final String S_UPDATESTATUS_ATTR_MODIFIED = "modified";
   /**
    * Mixed-case attribute names; XML attribute names are case-sensitive, so the exact
    * capitalisation has to be kept.
    */
   public static final String S_UPDATESTATUS_ATTR_MAINTENANCENAMESOFPACKAGESTOBECLEANED = "MaintenanceNamesOfPackagesToBeCleaned";
   public static final String S_UPDATESTATUS_ATTR_URISOFPACKAGESTOBEEXECUTED = "URIsOfPackagesToBeExecuted";
   public static final String S_UPDATESTATUS_ATTR_URISOFPACKAGESTOBECLEANED = "URIsOfPackagesToBeCleaned";
   public static final String S_UPDATESTATUS_ATTR_ISPRIMARY = "isprimary";
   
   /**
    * Stage strings; install and uninstall here share their text with several other constants.
    */
   public static final String S_UPDATESTATUS_STAGE_PREINSTALL="preinstall";
   public static final String S_UPDATESTATUS_STAGE_INSTALL="install";
   public static final String S_UPDATESTATUS_STAGE_POSTINSTALL="postinstall";
   public static final String S_UPDATESTATUS_STAGE_PREUNINSTALL="preuninstall";
   public static final String S_UPDATESTATUS_STAGE_UNINSTALL="uninstall";
   public static final String S_UPDATESTATUS_STAGE_POSTUNINSTALL="postuninstall";
   
   /* initial action */
   public static final String S_UPDATESTATUS_MODE_INIT = "init";
   
   /* if this package does not have a list of targetproductids, add the value into "targetproductids" of NIFHistory/Stack.xml */
   public static final String S_TARGETPRODUCTIDS_DEFAULT_VALUE="NA";
   /**
    * The NA default and the super value; the subproduct pair below holds the same two strings.
    */
   public static final String S_TARGETPRODUCTIDS_SUPER_VALUE="WAS";
   
   /* if this package does not have a list of targetsubproductids, add the value into "targetsubproductids" of NIFHistory/Stack.xml */
   public static final String S_TARGETSUBPRODUCTIDS_DEFAULT_VALUE="NA";
   public static final String S_TARGETSUBPRODUCTIDS_SUPER_VALUE="WAS";
   
   // ProductPlugin Tag Value
   public static final String S_PRODUCTPLUGIN_WAS_EXPRESSTRIAL = "EXPRESSTRIAL";
   /**
    * Tags are compared as exact uppercase strings; BASE is a prefix of BASETRIAL and EXPRESS of
    * EXPRESSTRIAL, so a startsWith test would mix them up.
    */
   public static final String S_PRODUCTPLUGIN_WAS_EXPRESS = "EXPRESS";
   public static final String S_PRODUCTPLUGIN_WAS_BASETRIAL = "BASETRIAL";
   public static final String S_PRODUCTPLUGIN_WAS_BASE = "BASE";
   
   /* Following Switch tells ITB should be used for resolving a macro */
   public static final String S_INSTALLTOOLKITBRIDGE_MACRO_PREFIX = "ITB:";
   
   /* The default algorithm used to compute checksums on the package include file contents */
   public final static String S_DEFAULT_CHECKSUM_ALGORITHM = "SHA";
   
   /* Platform type identifiers */
   public static final String S_PLATFORM_TYPE_UNKNOWN = "NA";
   /**
    * Lowercase platform ids, with NA for unknown, the same text as S_PACKAGETYPE_NA and the target
    * id defaults.
    */
   public static final String S_PLATFORM_TYPE_AIX = "aix";
   public static final String S_PLATFORM_TYPE_HPUX = "hpux";
   public static final String S_PLATFORM_TYPE_SOLARIS = "solaris";
   public static final String S_PLATFORM_TYPE_LINUX = "linux";
   public static final String S_PLATFORM_TYPE_WINDOWS = "windows";
   public static final String S_PLATFORM_TYPE_OS400 = "os400";
   public static final String S_PLATFORM_TYPE_ZOS = "zos";
   
   public static final int N_NIFINSTALLPLUGIN_EVENT_TYPE = 5;
   /**
    * The message and percent keys repeat across the install plugin, sim plugin and uninstall
    * package events, so the key alone does not show which event a value came from.
    */
   public static final String S_NIFINSTALLPLUGIN_EVENT_MESSAGE = "message";
   public static final String S_NIFINSTALLPLUGIN_EVENT_PERCENT = "percent";
   
   public static final int N_SIMPLUGIN_EVENT_TYPE = 9;
   public static final String S_SIMPLUGIN_EVENT_MESSAGE = "message";
   public static final String S_SIMPLUGIN_EVENT_PERCENT = "percent";
   
   public static final int N_FILEMODIFIED_EVENT_TYPE = 6;
   public static final String S_FILEMODIFIED_EVENT_FSEPATH = "fsePath";
   public static final String S_FILEMODIFIED_EVENT_CURRENTSIZE = "currentSize";
   
   /* Following are some system properties which are set before install */
   // 1) What is the current install type  - possible values NIFConstants.S_GUIMODE, NIFConstants.S_SILENTMODE 
   //    use the system property name S_SYSINSTALLTYPE to check for install type
   // 2) what is the current install mode - possible values NIFConstants.S_INSTALL, NIFConstants.S_UNINSTALL, NIFConstants.S_MAINTENANCE
   //   use the system property name S_SYSINSTALLMODE to check for install mode
   // 3) What type of process is executing - possible values NIFConstants.S_OS400REMOTE, NIFConstants.S_OS400NATIVE, NIFConstants.S_NONOS400
   //   use the system property name S_SYSPROCESSTYPE to check for process type
   // 4) is this OS400 or non OS400 - value possible values NIFConstants.S_OS400 or NIFConstants.S_NONOS400
   //   use the system property name S_SYSOS400ORNONOS400 to check if it is OS400 or non OS400
   public static final String S_SYSINSTALLTYPE = "com.ibm.was.install";
   /**
    * Read with System.getProperty, which returns null while a property is unset.
    */
   public static final String S_SYSINSTALLMODE = "com.ibm.was.install.mode";
   public static final String S_SYSPROCESSTYPE = "com.ibm.was.process.type";
   public static final String S_SYSOS400ORNONOS400 = "com.ibm.was.install.OS400orNonOS400";
   
   /**
    * Values for the system properties above; S_INSTALL and S_UNINSTALL share their text with
    * several action constants.
    */
   public static final String S_OS400NATIVE = "os400Native";
   public static final String S_OS400REMOTE = "os400Remote";
   public static final String S_NONOS400 = "nonOS400";
   public static final String S_OS400 = "OS400";
   public static final String S_GUIMODE = "guiMode";
   public static final String S_SILENTMODE = "silentMode";
   public static final String S_INSTALL = "install";
   public static final String S_UNINSTALL = "uninstall";
   public static final String S_MAINTENANCE = "maintenance";
   public final static String S_i5_JDK_LOCATION="i5osjdklocation";
   
   /**
    * Characters treated as invalid in paths; the Linux set also lists space, backslash and
    * parentheses, which the Windows set does not, and each doubled backslash or escaped quote in
    * the source is one character.
    */
   public final static String S_WINDOWS_INVALID_CHARS = "{}:;*?\"<>|%,=+&'#^!`$[]";
   public final static String S_LINUX_INVALID_CHARS = " {}`!&*()|:^;<>?\"\\,=+%'#$[]";
   public final static String S_ENABLE_DEBUG="com.ibm.was.install.enable.debug";
   
   public final static String S_LIB_DIR_RELATIVE_PATH="lib";
   public final static String S_HELP_ARG="-help";
   public final static String S_RESPONSE_FILE_ARG="-response";
   public final static String S_INSTALL_ARG="-install";
   public final static String S_PREREQCHK_ARG="-prereqchk";
   public final static String S_UNINSTALL_ARG="-uninstall";
   public final static String S_MANPKGINFO_ARG="-manpkginfo";
   public final static String S_ADDITIONALMANPKGINFO_ARG="-addmanpkginfo";
   public final static String S_PRODUCTINFO_ARG="-productinfo";
   /**
    * Unlike the switches around them these two have no leading '-', and their text equals
    * S_FILE_ACTION_INSTALL_LOCATION_KEY and S_INSTALL_PACKAGEPATH_PROPERTY.
    */
   public final static String S_INSTALOC_ARG="installlocation";
   public final static String S_INSTALPACKAGE_PATH_ARG="installpackagepath";
   public final static String S_VERBOSE_ARG="-verbose";
   public final static String S_P2Z_ARG="-pak2zip";
   public final static String S_SILENT_ARG="-silent";
   /**
    * Written with a literal framework/ instead of S_DIR_FRAMEWORK; both give the same text.
    */
   public final static String S_CMD_PROPERTIES_PATH="framework/standaloneCIE.properties";
   public final static String S_INSTALL_PACKAGEPATH_PROPERTY="installpackagepath";
   public final static String S_PLUGINPATH_PROPERTY="installpluginpath";
   public final static String S_I5HOSTNAME_PROPERTY="i5hostname";
   public final static String S_I5USERID_PROPERTY="i5userid";
   public final static String S_I5PASSWORD_PROPERTY="i5password";
   public final static String S_TARGETPRODUCTID_PROPERTY="targetproductids";
   public final static String S_TARGETSUBPRODUCTID_PROPERTY="targetsubproductids";
   public final static String S_TEMP_PROPERTY="temp";
   public final static String S_KEY_MODE_HELP = "StandaloneCIECommand.Help";
   /**
    * One key string: the comma is part of it, not a list separator.
    */
   public final static String S_PSA_INSTALLOCATION_KEY="wsglobalinstallconstantsProductBean.customProperties,installLocation";
   /**
    * Ends with '/', so file names append directly; S_UNINSTALL_PRIMARY_PAK_PATH spells out this
    * same directory literally rather than building on this constant.
    */
   public final static String S_BACKUP_DIR_RELATIVE_PATH="properties/version/nif/backup/";
   public final static String S_UNINSTALL_PRIMARY_PAK_PATH="properties/version/nif/backup/was.primary.pak";
   public final static String S_PSA_SATELLITE_KEY = "wsglobalinstallconstantsProductBean.satellitePackages";
   
   public final static int N_UNKNOWN_STAGE = 0;
   /**
    * Each stage is one more than the one before: pre-backup 1, post-backup 2, pre-install 3,
    * post-install 4, pre-uninstall 5, post-uninstall 6; inserting a stage mid-chain renumbers
    * every later one.
    */
   public final static int N_PRE_BACKUP_STAGE = N_UNKNOWN_STAGE + 1;
   public final static int N_POST_BACKUP_STAGE = N_PRE_BACKUP_STAGE + 1;
   public final static int N_PRE_INSTALL_STAGE = N_POST_BACKUP_STAGE + 1;
   public final static int N_POST_INSTALL_STAGE = N_PRE_INSTALL_STAGE + 1;
   public final static int N_PRE_UNINSTALL_STAGE = N_POST_INSTALL_STAGE + 1;
   public final static int N_POST_UNINSTALL_STAGE = N_PRE_UNINSTALL_STAGE + 1;
   
   public final static int N_UNKNOWN_MODE = 0;
   /**
    * Same chaining: new 1, add 2, remove 3, prefix 4, with unknown 0.
    */
   public final static int N_NEW_MODE = N_UNKNOWN_MODE + 1;
   public final static int N_ADD_MODE = N_NEW_MODE + 1;
   public final static int N_REMOVE_MODE = N_ADD_MODE + 1;
   public final static int N_PREFIX_MODE = N_REMOVE_MODE + 1;
   
   public final static String S_PROPERTY_KEY_INSTALLMODE = "installmode";
   
   /**
    * Install mode strings; install, installconfig and uninstallconfig repeat the text of update
    * status mode or action values.
    */
   public final static String S_INSTALLMODE_UNKNOWN = "unknown";
   public final static String S_INSTALLMODE_BACKUP = "backup";
   public final static String S_INSTALLMODE_INSTALL = "install";
   public final static String S_INSTALLMODE_INSTALLCONFIG = "installconfig";
   public final static String S_INSTALLMODE_UNINSTALLCONFIG = "uninstallconfig";
   public final static String S_INSTALLMODE_FINISHING = "finishing";
   
   public final static String S_NIFREGISTRY_FILENAME = "nifregistry.xml";
   /**
    * Builds framework/nifregistry.xml; the plugin path below is nifregistry-plugins/nifregistry.
    */
   public final static String S_NIFREGISTRY_FILENAME_XML_RESOURCE_PATH = S_DIR_FRAMEWORK+"/"+S_NIFREGISTRY_FILENAME;
   public final static String S_NIFREGISTRY_ROOT = "nifregistry-plugins";
   public final static String S_NIFREGISTRY_PATH_TO_S_NIFREGISTRY_PLUGIN = S_NIFREGISTRY_ROOT+"/nifregistry";
   public final static String S_NIFREGISTRY_ELEMENT = "nifregistry";
   /**
    * Element names for the registry; the attribute names after them give lastvisited and version
    * separate constants for products and for the registry element, with the same text.
    */
   public final static String S_PAKREGISTRY_ELEMENT = "pak";
   public final static String S_OFFERINGREGISTRY_ELEMENT = "product";
   public final static String S_PAK_NAME_ATTRIBUTE = "name";
   public final static String S_PAK_URI_ATTRIBUTE = "paklocationuri";
   public final static String S_OFFERING_ATTRIBUTE = "productid";
   public final static String S_OFFERING_LAST_VISITED_ATTRIBUTE = "lastvisited";
   public final static String S_OFFERING_VERSION_ATTRIBUTE = "version";
   public final static String S_PREREQ_OFFERING_ATTRIBUTE = "offering";
   public final static String S_NIFREGISTRY_LAST_VISITED_ATTRIBUTE = "lastvisited";
   public final static String S_NIFREGISTRY_VERSION_ATTRIBUTE = "version";
   public final static String S_NIFREGISTRY_INSTALLROOTURI_ATTRIBUTE = "installrooturi";
   
   /* Constants for properties added to the Properties member on Metadata 
    * when the Package is in a failure recovery mode. */
   public final static String S_IN_FAILURE_RECOVERY_MODE_SYSTEM_PROPERTY = "inFailureRecoveryMode";
   
   /*  Constants for Package Type */
   public static final String S_PACKAGETYPE_NA="NA";
   /**
    * Uppercase package type values; the -RP value starts with '-', unlike the others here.
    */
   public static final String S_PACKAGETYPE_IFIX="IFIX";
   public static final String S_PACKAGETYPE_FIXPACK="FIXPACK";
   public static final String S_PACKAGETYPE_JDKFIXPACK="JDKFIXPACK";
   public static final String S_PACKAGETYPE_REFRESHPACK="REFRESHPACK";
   public static final String S_PACKAGETYPE_GMFULL="GMFULL";
   public static final String S_PACKAGETYPE_CIPFULL="CIPFULL";
   public static final String S_PACKAGETYPE_COMMONCOMPONENT="COMMONCOMPONENT";
   public static final String S_PACKAGETYPE_REFRESHPACK_MDV_FORMAT="-RP";
   public static final String S_PRODUCT_ID_JDK = "JDK";
   public static final String S_PRODUCT_TYPE_FEP = "FEP";
   
   /* Names for installconfig PAKs */
   public final static String S_WASINSTALLCONFIGPAKNAME = "was.installconfig.pak";
   /**
    * Each name ends in .installconfig.pak, whose last part is S_MAINTENANCE_PACK_EXTENSION.
    */
   public final static String S_CLIENTINSTALLCONFIGPAKNAME = "client.installconfig.pak";
   public final static String S_PLGINSTALLCONFIGPAKNAME = "plg.installconfig.pak";
   public final static String S_IHSINSTALLCONFIGPAKNAME = "ihs.installconfig.pak";
   
   /* Component Action Warning Event */ 
   public static final int N_COMPONENTACTION_WARNING_EVENT_TYPE = 7;
   public static final String S_COMPONENTACTIONWARNINGEVENT_WARNING_MESSAGE = "WARNING_MESSAGE";
   
   /* These Constants are used for the Customized Control for ProductSelection panel in UPDI*/
   public static final String S_UPDI_PRODUCTSELECTION_CONTROLLER_PATH_TO_INVOKEMETHOD = "CustomizedPanelControl/Widget/InvokeMethods";
   /**
    * Type and value param names; the other panel-control blocks repeat the same text.
    */
   public static final String S_UPDI_PRODUCTSELECTION_CONTROLLER_PARAM_TYPE = "type";
   public static final String S_UPDI_PRODUCTSELECTION_CONTROLLER_PARAM_VALUE = "value";
   public static final String S_UPDI_PRODUCTSELECTION_CONTROLLER_ELEMENT_ADDITEM = "addItem";
   /* This Constant is used to indicate the UPDI maintenance panel to download the recommended fixes */
   public static final String S_UPDI_MAINTENANCESELECTION_FLAG_DOWNLOAD_RECOMMENDED_FIXES = "downloadRecommendFixesFlag";
   
   /* These Constants are used for the Customized Control for MaintenanceSelection panel in UPDI*/
   public static final String S_UPDI_MAINTENANCESELECTION_CONTROLLER_PATH_TO_INVOKEMETHOD = "CustomizedPanelControl/Widget/InvokeMethods";
   /**
    * Same path text as S_UPDI_PRODUCTSELECTION_CONTROLLER_PATH_TO_INVOKEMETHOD.
    */
   public static final String S_UPDI_MAINTENANCESELECTION_CONTROLLER_PARAM_TYPE = "type";
   public static final String S_UPDI_MAINTENANCESELECTION_CONTROLLER_PARAM_VALUE = "value";
   public static final String S_UPDI_MAINTENANCESELECTION_CONTROLLER_ELEMENT_SETTEXT = "setText";
   
   /* These Constants are used for the Customized Control for Multiple MaintenanceSelection panel in UPDI*/
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_PATH_TO_WIDGET= "CustomizedPanelControl/Widget";
   /**
    * The widget path is the InvokeMethods path minus its last segment, and the setSelected path
    * after these ids is relative to a widget.
    */
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_PARAM_ID = "id";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_PARAM_SEQUENCE = "sequence";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_PARAM_VALUE = "value";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_PARAM_REMOVEWIDGET = "removeThisWidget";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_ELEMENT_SETTEXT = "setText";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_ELEMENT_SETTOOLTIPTEXT = "setToolTipText";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_ELEMENT_SETENABLED = "setEnabled";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_ELEMENT_SETSELECTED = "setSelected";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_PATH_TO_SETSELECTED = "InvokeMethods/setSelected";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_CONTROLLER_ELEMENT_INVOKEMETHODS = "InvokeMethods";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_FLAG_REFRESHMULTIMAINTENANCECBs = "refreshMultipleMaintenanceCBs";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_OPT_IGNORESELECTIONVERIFICATION = "ignoreSelectionVerification";
   public static final String S_UPDI_MULTIPLEMAINTENANCESELECTION_OPT_GETALLMAINTENANCEFROMDIRECTORY = "getAllMaintenancePackagesFromDirectory";
   
   /* These Constants are used for the Customized Control for prereq panel in UPDI*/
   public static final String S_UPDI_PREREQ_OPT_DISABLENONBLOCKINGPREREQCHECKING = "disableNonBlockingPrereqChecking";
   /* These Constants are used for the Customized Control for Destination Selection panel in UPDI Installer*/
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_PARAM_ID = "id";
   /**
    * Same widget and InvokeMethods path text as the maintenance selection constants.
    */
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_PARAM_SEQUENCE = "sequence";
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_PATH_TO_WIDGET= "CustomizedPanelControl/Widget";
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_PATH_TO_INVOKEMETHOD = "CustomizedPanelControl/Widget/InvokeMethods";
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_PARAM_TYPE = "type";
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_PARAM_VALUE = "value";
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_ELEMENT_SETTEXT = "setText";
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_SELECTED_INSTALL_PATH="selectedInstallPath";
   public static final String S_UPDII_DESTINATIONSELECTION_CONTROLLER_SELECTED_INSTALL_PATH_VALUE="newinstallation";
   
   /* these are common to prereqs */  
   public static final String S_PREREQ_NEGATED = "Negated";
   /**
    * Prereq weights: default 0, minimum -1000, a gain of 75 for negation and equal losses of 100
    * for a product offering or OS mismatch.
    */
   public static final String S_PREREQ_WEIGHT = "weight";
   public static final int N_PREREQ_WEIGHT_DEFAULT = 0;
   public static final int N_PREREQ_WEIGHT_MIN_DEFAULT = -1000;
   public static final int N_PREREQ_WEIGHT_GAIN_IF_NEGATED = 75;
   public static final int N_PREREQ_WEIGHT_LOSS_IF_PRODUCT_OFFER_NOT_MATCH = 100;
   public static final int N_PREREQ_WEIGHT_LOSS_IF_OS_NOT_MATCH = 100;
   
   public final static int N_UNINSTALLPACKAGE_EVENT_TYPE = 1000;
   public final static String S_UNINSTALLPACKAGE_EVENT_MESSAGE="message";
   public final static String S_UNINSTALLPACKAGE_EVENT_PERCENT="percent";
   /**
    * Four dot-separated parts; the dependency-false value is this string with S_LESS_THAN in
    * front, written out literally.
    */
   public final static String S_DEFAULT_PAKVERSION="0.0.0.0";
   public final static String S_DEFAULT_PAKVERSION_DEPENDENCY_FALSE="<0.0.0.0";
   public final static String S_DOT = ".";
   /**
    * Standard Java charset name.
    */
   public final static String S_UTF8_ENCODING="UTF-8";
   public final static String S_PRODUCTIDOVERRIDE_PARAM="productidoverride";
   /* empty string and empty string array */
   public final static String S_EMPTY="";
   /**
    * Zero-length, so one shared instance has no elements that could be changed.
    */
   public final static String[] AS_EMPTY=new String[0];
   
   /* pak exec technology option to delete pak on exit */
   public static final String DELETE_ON_EXIT = "deleteOnExit";
   
   /* pak exec technology option to disable disk space check */
   public static final String DISABLE_DISKSPACE_CHECK="disableDiskSpaceCheck";

   
   /* Property added/removed from the pak Properties member
    * if the pak installer fails during a prerequisite check
    * while uninstalling. */
   public final static String S_PROPERTY_PREREQ_FAILED_ON_UNINSTALL = "prereqFailedOnUninstall";
   
   /* Plugin specification constants*/
   public static final String S_PLUGIN_ID = "com.ibm.ws.pak.internal";
   /**
    * Class name passed to Logr.warn in getPluginLocation.
    */
   private static final String className = "NIFConstants";
   
   public static String getPluginLocation(String pluginID)
   {
       // Asks the Eclipse runtime for the bundle with the given id, finds its root entry, resolves
       // that bundle URL to a native one and returns the URL's path part. On IOException it logs a
       // warning and returns null; unchecked exceptions are not caught here.
       String pluginPath = null;
       try
       {
           // With File.separator as the path, the lookup targets the root of the bundle.
           URL url = FileLocator.find(Platform.getBundle(pluginID), new Path(File.separator), null);
           // resolve turns the bundle-internal URL into a URL the JVM can open, and getPath drops
           // its scheme, leaving a plain path string.
           pluginPath = FileLocator.resolve(url).getPath();
       }
       catch (IOException e)
       {
           Logr.warn(className, "getPluginLocation", e.getMessage(), e);
       }

       // Logged even when the lookup failed, in which case the path shows as null.
       Logr.debug("getPluginLocation() - Plugin path : " + pluginPath);
       return pluginPath;
   }
   
   /* Replaces each space in the path with %20 */
   public static String encoding(String path){

       // Each pass rebuilds the string with the first remaining space swapped, until indexOf finds
       // none; %20 holds no space, so the loop ends. Example: a b c becomes a%20b c, then
       // a%20b%20c. Only spaces change, so other reserved characters pass through, and a null path
       // throws NullPointerException.
       StringBuffer strBuffer = null;
   
       // Overwritten by the loop condition before use, so its starting 0 is never read.
       int index = 0;
       while((index = path.indexOf(" ")) != -1){
           strBuffer = new StringBuffer(path);
           strBuffer.replace(index, index+1, "%20");
           path = strBuffer.toString();
       }
       return path;
   }

   
   /**
    * Two-segment path like the other install-package paths; its second segment is camel case, and
    * element names are case-sensitive.
    */
   public static final String S_INSTALL_PACKAGE_INSTALL_FACTORY_INFORMATION_PATH = "install-package/installFactoryInformation";
}
