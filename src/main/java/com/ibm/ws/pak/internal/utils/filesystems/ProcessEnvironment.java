package com.ibm.ws.pak.internal.utils.filesystems;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A cache of environment variables for process.
 *  
 */
public class ProcessEnvironment {
	
	// a static cache of environment variable values for this process.
	static private Hashtable m_hashtableEnvironment = null;
	
	// string manipulation
	static private final String S_EQUALS = "=";
	static private final String S_EOLN = "\n";
	
	/**
	 * The following routine is used to get the value of the environment variable.
	 * Routine builds an internal catalog of environment variables to expedite
	 * future calls.
	 *
	 * @param 	sName	name of the environment variable that we are trying to retrieve the value for
	 * @return	the environment variable value, if it exists. null if the environment variable does not exist.
	 */
	public static String getEnvironmentVariableValue(String sName)
	{
		// make sure the catalog is loaded.
		loadEnvironmentMap();
		
		// since the environment variable names on Windows are case insensitive and cached
		// in upper case, we need to uppercase the name before searching the hash table 
		// for it.
		String sPlatformSpecificEnvironmentVariableName = convertThisEnvironmentVariableNameToUpperCaseIfWindows(sName);
		
		// now try to get the variable.
		Object oValue = m_hashtableEnvironment.get(sPlatformSpecificEnvironmentVariableName);
		
		// if found, we return the value; otherwise null is returned.
		if(oValue !=null)
			return(oValue.toString());
		else
			return(null);
	}
	

	/**
	 * Loads the entire set of environment variables and their values
	 * into our internal cache.
	 */
	private static void loadEnvironmentMap()
	{
		// The map is filled only on the first call, so later lookups see the environment as it was
		// at that moment.
		if(m_hashtableEnvironment == null)
		{
			// well, need to load it.
			Map envMap = System.getenv();	// load the map
			Set keys;
			
			m_hashtableEnvironment = new Hashtable();	// create our map
			
			// get the keys of the map.
			keys = envMap.keySet();
			
			// ok.. now we create an iterator..
			Iterator it = keys.iterator();
			
			// loop through the keys
			while(it.hasNext())
			{
				String key = it.next().toString();	// get the key
				String val = envMap.get(key).toString();	// and the value
				
				//
				// environment variables in Windows are case insensitive, 
				// hence, we will uppercase the name in our hash
				// table. This also means that we do a similar upper casing 
				// at time of query.
				//
				key = convertThisEnvironmentVariableNameToUpperCaseIfWindows(key);
				m_hashtableEnvironment.put(key,val);	// store it in our cache
			}
		}
	}
	
	/**
	 * The following routine is used to get a neat dump of
	 * the list of environment variables and their respective 
	 * values.
	 *
	 * @return	a dumped string
	 */
	public static String dumpEnvironment()
	{
		// first, we cause our cache object to be loaded with 
		// environment variables and their values
		loadEnvironmentMap();
		
		// The output order follows Hashtable enumeration and is not sorted. Each line is
		// "NAME=value\n", and an empty environment gives "".
		Enumeration enumerationAllVariables = m_hashtableEnvironment.keys();
		String sReturn = new String();
		
		while (enumerationAllVariables.hasMoreElements())
		{
			String sKeyThis = enumerationAllVariables.nextElement().toString();
			
			sReturn = new StringBuilder(sReturn).append(sKeyThis).append(S_EQUALS).append(m_hashtableEnvironment.get(sKeyThis).toString()).append(S_EOLN).toString();
		}

		return(sReturn);
	}
	

	/**
	 * The following routine is used to convert an environment variable string to uppercase
	 * if the operating system is windows. This is used to centralize the information about
	 * Windows environment variables being treated as uppercase always.
	 *
	 * @param sEnvironmentVariableName	string to be converted to uppercase
	 * @return	the converted string. 
	 */
	private static String convertThisEnvironmentVariableNameToUpperCaseIfWindows(String sEnvironmentVariableName)
	{
		// This depends on the cached platform number, so loading and lookups always agree on
		// whether names are uppercased.
		if(PlatformConstants.isCurrentPlatformWindows())
			return(sEnvironmentVariableName.toUpperCase());
		else
			return(sEnvironmentVariableName);
	}
}
