package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.ArrayUtils;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The PlatformConstants class provides certain commonly used constants across the utilities.
 * It is also used to retrieve information on the host platform and also perform 
 * shell dependent string operations (like quoting input parameter strings
 * specific to the host shell) or open URLs in a web browser.
 * 
 */
public class PlatformConstants {

	// Platform Number constants.
	public static final int N_UNKNOWN	= 0;
	public static final int N_AIX		= 1;
	public static final int N_HPUX		= 2;
	public static final int N_SOLARIS	= 3;
	public static final int N_LINUX		= 4;
	public static final int N_WINDOWS	= 5;
	public static final int N_Z_OS		= 6;
	public static final int N_OS400		= 7;
	public static final int N_OS400_REMOTE	= 8;
	private static final int N_UNDEFINED = -1;

	// a cache of the platform number
	private static int nPlatformNumber = N_UNDEFINED;

	// constants for creating the platform pattern matching RegEx strings
	private static final String S_JAVA_OS_PROPERTY = "os.name";
	private static final String S_JAVA_OS_VERSION_PROPERTY = "os.version";
	private static final String S_AIX_PATTERN = "^.*aix.*$";
	private static final String S_HPUX_PATTERN = "^.*hp-ux.*$";
	private static final String S_SOLARIS_PATTERN = "^.*sunos.*$";
	private static final String S_LINUX_PATTERN = "^.*linux.*$";
	private static final String S_WINDOWS_PATTERN = "^.*windows.*$"; // matched against the lowercased OS name
	private static final String S_Z_OS_PATTERN = "^.*z/os.*$";
	private static final String S_OS400_PATTERN = "^.*os/400.*$";
	private static final String S_WINDOWS_XP = "windows xp";
	private static final String S_WINDOWS_2000 = "windows 2000";
	private static final String S_WINDOWS_SERVER_2003 = "windows server 2003";
	private static final String S_WINDOWS_VISTA_VERSION = "6.0";
	
	private static final String[]  AS_NETSCAPE = { "netscape"};
	private static final String[]  AS_MOZILLA = { "mozilla"};
	private static final String[]  AS_FIREFOX = { "firefox"};
	private static final String[]  AS_IEXPLORE = { "cmd.exe", "/c", "\"start iexplore\"" };
	private static final String[]  AS_NONE = { "" };
	private static final String[]  AS_REDHATLINUX = { "htmlview"};
	private static final String[]  AS_SUSELINUX = { "exo-open", "--launch", "WebBrowser" };
	private static final String[]  AS_SHELL_EXEC_WIN = { "cmd.exe", "/c" };
	private static final String[]  AS_SHELL_EXEC_UNIX = { "sh", "-c" };
	private static final String[]  AS_SHELL_EXEC_OS400 = { "sh", "-c" };
	private static final String[]  AS_EMPTY = {};

	
	//
	// string literal constants
	//
	private static final String S_SPACE = " ";
	private static final String S_QUOTE = "\"";
	private static final String S_EMPTY = "";
	private static final String S_DOLLAR = "$";
	private static final String S_PERCENTAGE = "%";
	private static final String S_UNIX_SHELL_VARIABLE_BRACKET_START = "{";
	private static final String S_UNIX_SHELL_VARIABLE_BRACKET_STOP = "}";
	private static final String S_PATTERN_CHECK_IF_STRING_HAS_ANY_SPACES = "^.*\\s.*$";
	
	//
	// char literal constants
	//
	private static final char C_QUOTE = '\"';
	private static final char C_SPACE = ' ';

	//
	// other constants
	//
	private static final String S_WINDOWS_FS_PATH_SEPARATOR = "\\";
	private static final String S_UNIX_FS_PATH_SEPARATOR = "/";
	private static final String S_OS400_FS_PATH_SEPARATOR = "/";
	
    private static final String[] AS_WINOSNAME_VERSION_MAPPING = 
 		new String[] { 	"Windows 2000;5.0",
                        "Windows XP;5.1",
                        "Windows 2003;5.2"};
	

	
	/**
	 * Is the current JVM host OS400.
	 * 
	 * @return true if current platform is OS/400
	 */
	public static boolean isCurrentPlatformOS400()
	{
		int nCurrentPlatform = getCurrentPlatform();
		
		if (nCurrentPlatform == N_OS400)
			return(true);
		else
			return(false);
	}
	
	public static boolean isOS400Install() 
	{
		// are we running locally on OS400?
		if (isCurrentPlatformOS400()) return true;
		
		// has the user specified a native or remote install?
		if ((NIFConstants.getProperty("com.ibm.was.install") != null) && (NIFConstants.getProperty("com.ibm.was.install").equals("os400Native") || NIFConstants.getProperty("com.ibm.was.install").equals("os400Remote"))) return true;
		
		//none of the above so not an os/400 install
		return false;
	}

	/**
	 * This is true on an OS/400 host whatever the property holds. Elsewhere it is true only when
	 * "com.ibm.was.install" equals "os400Native".
	 */
	public static boolean isOS400NativeInstall() 
	{
		// are we running locally on OS400?
		if (isCurrentPlatformOS400()) return true;
		
		// has the user specified a native install?
		if ((NIFConstants.getProperty("com.ibm.was.install") != null) && (NIFConstants.getProperty("com.ibm.was.install").equals("os400Native"))) return true;
		
		//none of the above so not a native install
		return false;
	}

	/**
	 * This does not check the host platform, so it can be true even when running on OS/400.
	 * Because of that, getTargetPlatform can report N_OS400_REMOTE there.
	 */
	public static boolean isOS400RemoteInstall() 
	{
		// has the user specified a remote install?
		if ((NIFConstants.getProperty("com.ibm.was.install") != null) && (NIFConstants.getProperty("com.ibm.was.install").equals("os400Remote"))) return true;
		
		//none of the above so not a remote install
		return false;
	}
	
	public static String[] getWebBrowserForThisPlatform()
	{
		String[] asBrowser = null;
		
		switch(getCurrentPlatform())
		{
			case N_AIX:
			case N_HPUX:
			case N_SOLARIS:
				asBrowser = AS_NETSCAPE;
			break;
		
			case N_LINUX:
				asBrowser = AS_MOZILLA;
			break;
			
			case N_WINDOWS:
				asBrowser = AS_IEXPLORE;
			break;
			
			// AS_NONE holds one empty string, not zero elements.
			case N_Z_OS:
				asBrowser = AS_NONE;
			break;

			case N_OS400:
				asBrowser = AS_NONE;
			break;

			// N_UNKNOWN and N_OS400_REMOTE end up here and get netscape.
			default:
				asBrowser = AS_NETSCAPE;
			break;
		}
		
		return(asBrowser);
	}
	

	
	/**
	 * On Linux, htmlview is tried first, then exo-open. Every platform then falls back to firefox.
	 * A launch counts as successful once exec returns without an IOException, whether or not the
	 * browser actually shows the page.
	 */
	public static boolean launchWebBrowserForThisPlatform(String url)
	{
		//
		// NOTE: on Linux, there can be two standard web browsers, depending on if it is
		// RedHat Linux or SuSE Linux.
		// RedHat - htmlview
		// SuSE - exo-open
		//
		if(isCurrentPlatformLinux())
		{
			String[] browser = AS_REDHATLINUX;
			
			if(launchWebBrowserWithURL(browser, url)==true)
				return(true);
			
			browser = AS_SUSELINUX;
			
			if(launchWebBrowserWithURL(browser, url)==true)
				return(true);
		}
		
		String[] browser = AS_FIREFOX;
		
		if(launchWebBrowserWithURL(browser, url)==true)
			return(true);
		
		return(false);
	}
	

	
	/**
	 * The url is added as its own argument after the browser command, so the URL is not split on
	 * spaces. For example, the three exo-open elements plus the url give four arguments.
	 */
	public static boolean launchWebBrowserWithURL(String[] browser, String url)
	{
		// ok allocate the full array
		String[] fullarg = new String[browser.length + 1];
		
		// copy in the browser command arguments
		for(int i=0; i < browser.length; i++)
			fullarg[i] = browser[i];
		
		// the last bit is the url
		fullarg[fullarg.length - 1] = url;
		
		try
		{
			Runtime runtimeobj = Runtime.getRuntime();
			
			runtimeobj.exec(fullarg);
		}
		catch (IOException e)
		{
			// Only IOException is turned into false. Other exceptions thrown by exec propagate to
			// the caller.
			return(false);
		}
		
		return(true);
	}
	
	/**
	 * The UNIX set is checked first, and it does not include OS/400. An unknown platform gets an
	 * empty array, so callers must handle zero elements.
	 */
	public static String[] getShellExecPrefixForCurrentPlatform()
	{
		if(isCurrentPlatformUNIX())
			return(AS_SHELL_EXEC_UNIX);
		
		if (isCurrentPlatformWindows())
			return(AS_SHELL_EXEC_WIN);
		
		if(isCurrentPlatformOS400())
			return(AS_SHELL_EXEC_OS400);

		return(AS_EMPTY);
	}
	
	/**
	 * Is the current JVM host UNIX (includes SUN, AIX, Z/OS, HP-UX and LINUX)
	 * 
	 * @return true if current platform is UNIX
	 */
	public static boolean isCurrentPlatformUNIX()
	{
		int nCurrentPlatform = getCurrentPlatform();
		
		if (nCurrentPlatform == N_AIX ||
			nCurrentPlatform == N_HPUX ||
			nCurrentPlatform == N_SOLARIS ||
			nCurrentPlatform == N_LINUX ||
			nCurrentPlatform == N_Z_OS)
			return(true);
		else
			return(false);
	}
	
	/**
	 * Is the current JVM host LINUX
	 * 
	 * @return true if current platform is LINUX
	 */
	public static boolean isCurrentPlatformLinux()
	{
		int nCurrentPlatform = getCurrentPlatform();
		
		if (nCurrentPlatform == N_LINUX)
			return(true);
		else
			return(false);
	}
	
	/**
	 * Is the current JVM host AIX
	 * 
	 * @return true if current platform is AIX
	 */
	public static boolean isCurrentPlatformAIX()
	{
		int nCurrentPlatform = getCurrentPlatform();
		
		if (nCurrentPlatform == N_AIX)
			return(true);
		else
			return(false);
	}
	
	/**
	 * Is the current JVM host HP-UX
	 * 
	 * @return true if current platform is HP-UX
	 */
	public static boolean isCurrentPlatformHPUnix()
	{
		int nCurrentPlatform = getCurrentPlatform();
		
		if (nCurrentPlatform == N_HPUX)
			return(true);
		else
			return(false);
	}
	/**
	 * Is the current JVM host any variant of Windows
	 * 
	 * @return true if current platform is Windows
	 */
	public static boolean isCurrentPlatformWindows()
	{
		if (getCurrentPlatform() == N_WINDOWS)
			return(true);
		else
			return(false);
	}
	
	/**
	 * Is the current JVM host Windows Vista
	 * 
	 * @return true if current platform is Windows Vista
	 */
	public static boolean isCurrentPlatformWindowsVista()
	{
		if (isCurrentPlatformWindows())
		{
			//Get OS Version and compare it with String S_WINDOWS_VISTA_VERSION
			String sOSVersion = System.getProperty(S_JAVA_OS_VERSION_PROPERTY);
			// Any version beginning with "6.0" after trimming counts, for example "6.0" itself.
			if (sOSVersion.trim().startsWith("6.0"))
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Is the current JVM host any variant of Windows Server 2003
	 * 
	 * @return true if current platform is Windows Server 2003
	 */
	public static boolean isCurrentPlatformWindowsServer2003()
	{
		if (getCurrentPlatform() == N_WINDOWS)
		{
			//Get OS Name attribute and compare it with string S_WINDOWS_SERVER_2003
			String sOSName = System.getProperty(S_JAVA_OS_PROPERTY).toLowerCase();
			if (sOSName.indexOf(S_WINDOWS_SERVER_2003) != -1)
			{
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Is the current JVM host either Windows 2000 or Windows XP
	 * 
	 * @return true if current platform is either Windows 2000 or Windows XP
	 */
	public static boolean isCurrentPlatformWindows2000orXP()
	{
		if (getCurrentPlatform() == N_WINDOWS)
		{
			//Get OS Name attribute and compare it with strings S_WINDOWS_2000, S_WINDOWS_XP
			String sOSName = System.getProperty(S_JAVA_OS_PROPERTY).toLowerCase();
			// These are substring matches against the lowercased name, so "Windows XP" matches
			// "windows xp".
			if (sOSName.indexOf(S_WINDOWS_XP) != -1)
			{
				return true;
			}
			if (sOSName.indexOf(S_WINDOWS_2000) != -1)
			{
				return true;
			}
		}

		return false;
	}
	
/**
	 * Converts a execution command array to a single string that can be passed to Runtime.exec.
	 * Each element of the array is quoted if it has spaces and is not already quoted.
	 * 
	 * @param asExecArray	a String array which contains the command text to execute
	 * 
	 * @return executable string
	 */
	public static String convertExecArrayToPlatformSpecificExecCommand(String[] asExecArray)
	{
		// before array iteration, we make an array copy because we do not want to alter the 
		// original array because this array could actually be passed to another subroutine 
		// before the exec is done.
		String[] asExecArrayCopy = new String[asExecArray.length];
		
		ArrayUtils.cloneArray(asExecArrayCopy, asExecArray);
		
		// iterate through the array and quote the strings if it is not already quoted and has spaces.
		quoteStringsWithSpacesInTheArray(asExecArrayCopy);

		return(ArrayUtils.join(S_SPACE, asExecArrayCopy));
	}
	
	/**
	 * Determines the platform of the current JVM host. The result is cached.
	 * 
	 * @return the platform number of the current platform
	 */
	public static int getCurrentPlatform()
	{
		// The result is cached in nPlatformNumber after the first call, including N_UNKNOWN (0);
		// the -1 sentinel is what marks it as not yet computed. Later changes to "os.name" are not
		// seen.
		if (nPlatformNumber != N_UNDEFINED)
			return(nPlatformNumber);
		
		// The name is lowercased before matching, so the patterns must stay lowercase. The first
		// match wins, so the order of the checks below decides the result for a name that matches
		// more than one pattern.
		String sOSName = System.getProperty(S_JAVA_OS_PROPERTY).toLowerCase();
		
		if (Pattern.matches(S_AIX_PATTERN, sOSName))
		{
			nPlatformNumber = N_AIX;
			return(N_AIX);	
		}
		else
		if (Pattern.matches(S_HPUX_PATTERN, sOSName))
		{
			nPlatformNumber = N_HPUX;
			return(N_HPUX);	
		}
		else
		if (Pattern.matches(S_SOLARIS_PATTERN, sOSName))
		{
			nPlatformNumber = N_SOLARIS;
			return(N_SOLARIS);	
		}
		else
		if (Pattern.matches(S_LINUX_PATTERN, sOSName))
		{
			nPlatformNumber = N_LINUX;
			return(N_LINUX);	
		}
		else
		if (Pattern.matches(S_WINDOWS_PATTERN, sOSName))
		{
			nPlatformNumber = N_WINDOWS;
			return(N_WINDOWS);	
		}
		else
		if (Pattern.matches(S_Z_OS_PATTERN, sOSName))
		{
			nPlatformNumber = N_Z_OS;
			return(N_Z_OS);	
		}
		else
		if (Pattern.matches(S_OS400_PATTERN, sOSName))
		{
			nPlatformNumber = N_OS400;
			return(N_OS400);	
		}
		else
			nPlatformNumber = N_UNKNOWN;

		return(N_UNKNOWN);
	}


	/**
	 * This repeats the matching order of getCurrentPlatform but is not cached, so "os.name" is
	 * read on every call. Any name that matches no pattern gives "NA".
	 */
	public static String getCurrentPlatformCode()
	{
		String sOSName = System.getProperty(S_JAVA_OS_PROPERTY).toLowerCase();
		
		if (Pattern.matches(S_AIX_PATTERN, sOSName))
		{
			return("aix");
		}
		else
		if (Pattern.matches(S_HPUX_PATTERN, sOSName))
		{
			return("hpux");
		}
		else
		if (Pattern.matches(S_SOLARIS_PATTERN, sOSName))
		{
			return("solaris");
		}
		else
		if (Pattern.matches(S_LINUX_PATTERN, sOSName))
		{
			return("linux");
		}
		else
		if (Pattern.matches(S_WINDOWS_PATTERN, sOSName))
		{
			return("windows");
		}
		else
		if (Pattern.matches(S_Z_OS_PATTERN, sOSName))
		{
			return("zos");
		}
		else
		if (Pattern.matches(S_OS400_PATTERN, sOSName))
		{
			return("os400");
		}
		else
			return("NA");
	}
	
	/**
	 * N_OS400_REMOTE is produced only here, never by getCurrentPlatform, and it takes precedence
	 * over the detected host platform.
	 */
	public static int getTargetPlatform()
	{
		int nTargetPlatform = getCurrentPlatform();
		
		if(PlatformConstants.isOS400RemoteInstall())
		{
			nTargetPlatform = N_OS400_REMOTE;
		}
		
		return(nTargetPlatform);	
	}
	
	/**
	 * "os400Remote" is the same text as the install property value that triggers it.
	 */
	public static String getTargetPlatformCode()
	{
		String sTargetPlatform = getCurrentPlatformCode();
		
		if(PlatformConstants.isOS400RemoteInstall())
		{
			sTargetPlatform = "os400Remote";
		}
		
		return(sTargetPlatform);
	}
	
	/**
	 * The following routine is used to get the value of the environment variable.
	 * @param sName	the name of the environment variable for which value is being retrieved
	 * 
	 * @return value of the environment variable. null, if it is not found.
	 */
	public static String getEnvironmentVariableValue(String sName)
	{
		return(ProcessEnvironment.getEnvironmentVariableValue(sName));
	}

	/**
	 * The following routine retrieves environment variable name in a shell script format.
	 *
	 * @param sName	the name of the environment variable for which shell variable is being created
	 * 
	 * @return value the shell variable that will work on the respective platform. The name
	 * 			is returned unchanged on an unknown platform.
	 */
	public static String convertToShellVariable(String sName)
	{
		//
		// NOTE: On OS400, UNIX like environment variable names are used.
		//
		if(isCurrentPlatformUNIX() || isCurrentPlatformOS400())
		{
			// For example "PATH" becomes "${PATH}" on UNIX and OS/400, and "%PATH%" on Windows.
			return(new StringBuilder(S_DOLLAR).append(S_UNIX_SHELL_VARIABLE_BRACKET_START).append(sName).append(S_UNIX_SHELL_VARIABLE_BRACKET_STOP).toString());
		}
		else
		if (isCurrentPlatformWindows())
		{
			return(new StringBuilder(S_PERCENTAGE).append(sName).append(S_PERCENTAGE).toString());
		}
		
		//
		// something weird if we get here...
		//
		return(sName);
	}

	/**
	 * The following routine is to arrive at the shell compatible param string for any given
	 * parameter. For example, if the given parameter is a string with a space, the
	 * parameter string is quoted and returned. If it is quoted already, then the
	 * string is simply returned.
	 *
	 * @param sParam	the param string for which the shell parameter string is to be modified.
	 * @return value the shell parameter that will work on the respective platform.
	 */
	public static String convertToShellParam(String sParam)
	{
		// Only a literal space counts as unquoted in isQuoted, so a string whose only whitespace
		// is a tab is returned without quotes. For example "a b" becomes "\"a b\"", while "\"a
		// b\"" and "ab" are returned unchanged.
		if (sParam.matches(S_PATTERN_CHECK_IF_STRING_HAS_ANY_SPACES) && !isQuoted(sParam))
		{
			String sReturn = new StringBuilder(S_QUOTE).append(sParam).append(S_QUOTE).toString();
			
			return (sReturn);
		}
		
		return(sParam);
	}

	/**
	 * The following routine is to arrive at the path separator that can be used by the current
	 * OS File System.
	 *
	 * @return the OS File System compatible path separator.
	 */
	public static String getCurrentOSFSPathSeparator()
	{
		// OS400 FS is unix like compatible.
		if(isCurrentPlatformOS400())
		{
			return(S_OS400_FS_PATH_SEPARATOR);
		}
		if(isCurrentPlatformUNIX())
		{
			return(S_UNIX_FS_PATH_SEPARATOR);
		}
		else if(isCurrentPlatformWindows())
		{
			return(S_WINDOWS_FS_PATH_SEPARATOR);
		}
		//
		// something is wrong when we get here.
		// but we will default the path separator to unix like separator.
		//
		return(S_UNIX_FS_PATH_SEPARATOR);
	}

	/**
	 * The following routine is to arrive at the OS name from the full version
	 * for Windows platforms.
	 *
	 * @return the Windows OS name, or an empty string if the version is not known.
	 */
	public static String getWindowsOSName(String sVersion)
	{
		// loop through the version array and find the OS name 
		// based on the version array constant. Return the OS name.
		for(String sMapping : AS_WINOSNAME_VERSION_MAPPING)
		{
			// extract the OS name
			String sWinOSName = sMapping.substring(0, sMapping.indexOf(";"));
			// extract the version from the mapping array string
			String sVersionThis = sMapping.substring(sMapping.indexOf(";") + 1);

			if(sVersionThis.equals(sVersion))
			{
				return(sWinOSName);
			}
		}
		
		return(S_EMPTY);
	}

	/*
	 * The following method iterates the array and puts with quotes all
	 * the strings that have spaces and is not quoted.
	 * 
	 * @param	asStringArrayToModify	a String array of which we are iterating
	 * 							and modifying in place.
	 */
	private static void quoteStringsWithSpacesInTheArray(String[] asStringArrayToModify)
	{
		for(int i = 0; i < asStringArrayToModify.length; i++)
		{
			asStringArrayToModify[i] = PlatformConstants.convertToShellParam(asStringArrayToModify[i]);
		}
	}

	/**
	 * A quote character flips the state on and off. The result is false as soon as a space is
	 * found outside quotes, otherwise true. For example "\"a b\"" gives true, "a \"b c\"" gives
	 * false at the first space, and a string with no spaces gives true.
	 */
	private static boolean isQuoted(String sToCheck)
	{
		boolean fQuoted = false;
		
		for(int i = 0; i < sToCheck.length(); i++)
		{
			// if we see a quote character, we reverse the status of quoted or not
			if(sToCheck.charAt(i) == C_QUOTE)
				fQuoted = !fQuoted;
				
			//
			// if we see a space and if we are not quoted, then the string is not
			// quoted till the end.
			//
			if(sToCheck.charAt(i) == C_SPACE)
			{
				if(fQuoted == false)
					return(false);
			}
		}
		
		return(true);
	}

}
