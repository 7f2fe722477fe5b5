/*
 * Routes log messages from static entry points to up to two installed ILogr sinks, a main logger
 * and a debug logger, which subclasses implement through the three abstract log overloads. Each
 * static method first returns quietly when neither sink is installed, then most check a level
 * flag. error, warn and logMessage write to every installed sink, while info, debug and the method
 * trace calls prefer the debug logger and fall back to the main one. Level flags start from
 * platform debug options read once at class load and can be changed later through the setters. All
 * state is static and shared by every caller.
 */
package com.ibm.ws.pak.internal.utils.logging;

import com.ibm.ws.pak.internal.PakCoreMessages;

import org.eclipse.core.runtime.Platform;

public abstract class ILogr {
	
	public final static int ERROR   = 0;
	public final static int WARNING = 1;
	public final static int DEBUG   = 2;
	public final static int INFO    = 3;

	private static final String prefix = " **PAKENGINE** ";	

	private static final String NGI_PLUGIN_ID = "com.ibm.ws.pak.internal";

	private static final String NGI_ID = "com.ibm.ws.pak.internal";	
	
	/**
	 * Defaults to true, which on its own lets warnings and errors through isWarn and isError even
	 * when their own options are off.
	 */
	private static boolean isLogging = true;
	
	/**
	 * Master debug switch that also makes isDebug, isInfo, isWarn and isError pass. An absent
	 * option gives null, and equalsIgnoreCase then returns false, so each of these flags starts
	 * off unless its option reads "true" in any case.
	 */
	private static boolean isDebugging = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(NGI_PLUGIN_ID + "/debug")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static boolean debug = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(NGI_PLUGIN_ID + "/debug/debug")); //$NON-NLS-1$ //$NON-NLS-2$

	private static boolean info = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(NGI_PLUGIN_ID + "/debug/info")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static boolean warn = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(NGI_PLUGIN_ID + "/debug/warning")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static boolean error = Boolean.TRUE.toString().equalsIgnoreCase(Platform.getDebugOption(NGI_PLUGIN_ID + "/debug/error")); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Limit in whole megabytes that Logr compares against an existing log file's size when
	 * deciding whether to rotate it at start-up.
	 */
	private static long logMaxSize = 2; //MB
    
    private static String m_sLogFileFullPath = null;
    
    /**
     * The two sinks are independent, so either, both or neither may be set. initDebugLogger and
     * setDebugLogger write the same field, as do initLogger and setLogger.
     */
    private static ILogr m_debugLogger = null;
    
    private static ILogr m_logger = null;
    
    public static boolean isLoggerInitialized() {
    	if (m_logger == null) {
    		return false;
    	}
    	return true;
    }
    
    public static boolean isDebugLoggerInitialized() {    	
    	if (m_debugLogger == null) {
    		return false;
    	}
    	return true;
    }
	
	public static void initLogger(ILogr logger) {		
		m_logger = logger;
	}
	
	public static void initDebugLogger(ILogr debugLogger) {
		m_debugLogger = debugLogger;
	}
	
	public static void error(String msg) {		
		error(msg, null);
	}
	
	/**
	 * Fills the shared warn/error template with class, method and message, then logs the result
	 * with the optional exception.
	 */
	public static void error(String className, String method, String msg, Exception e){
		error(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_WARN_ERROR_MSG, new String[]{className, method, msg}), e);
	}
	
	/**
	 * When isError passes, the same titled message goes to each installed sink, so with both sinks
	 * set it is written twice.
	 */
	public static void error(String msg , Exception e) {
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}
		if (!isError()) {
			return;
		}
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_ERROR_TITLE, msg, e, ERROR);
		}
		if (m_logger != null) {
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_ERROR_TITLE, msg, e, ERROR);
		}
	}

	public static void warn(String msg) {
		warn(msg, null);
	}
	
	public static void warn(String className, String method, String msg, Exception e){
		warn(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_WARN_ERROR_MSG, new String[]{className, method, msg}), e);
	}
	
	public static void warn(String msg, Exception e){
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}
		if (!isWarn()) {
			return;
		}
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_WARN_TITLE, msg, e, WARNING);
		}
		if (m_logger != null) {
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_WARN_TITLE, msg, e, WARNING);
		}
	}
	
	/**
	 * Unlike error and warn, only one sink receives this message: the debug logger when set, else
	 * the main logger. The first check guarantees the main logger is non-null in that branch.
	 */
	public static void info(String msg){
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}
		if (!isInfo()) {
			return;
		}
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, msg, INFO);
		}
		else{
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, msg, INFO);
		}
	}
	
	public static void debug(String msg){
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}
		
		if (!isDebug()) {
			return;
		}
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_DEBUG_TITLE, msg, DEBUG);
		}
		else{
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_DEBUG_TITLE, msg, DEBUG);
		}
	}

	/**
	 * Entry and exit traces are gated by isInfo and logged at INFO level, while methodReturn below
	 * is gated by isDebug.
	 */
	public static void methodExit(String className, String methodname) {
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}
		if (!isInfo()) {
			return;
		}
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGEXIT_EXIT, className, methodname), INFO);
		}
		else{
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGEXIT_EXIT, className, methodname), INFO);
		}
	}
	
	public static void methodEntry(String className, String methodname) {
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}
		if (!isInfo()) {
			return;
		}
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGENTRY_ENTRY, className, methodname), INFO);
		}
		else{
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGENTRY_ENTRY, className, methodname), INFO);
		}
	}
	
	public static void methodReturn(String className, String methodname, Object object) {
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}
		if (!isDebug()) {
			return;
		}
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_DEBUG_TITLE, PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGENTRY_RETURN, new Object[]{className, methodname, object}), DEBUG);
		}
		else{
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_DEBUG_TITLE, PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_DEBUGENTRY_RETURN, new Object[]{className, methodname, object}), DEBUG);
		}	
	}

	/**
	 * Has no level check, so the message reaches each installed sink whenever one exists.
	 */
	public static void logMessage(String msg) {
		if (!isDebugLoggerInitialized() && !isLoggerInitialized()) {
			return;
		}		
		if (m_debugLogger != null){
			m_debugLogger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, msg, INFO);
		}
		if (m_logger != null) {
			m_logger.log(prefix + PakCoreMessages.PAK_CORE_LOG_INFO_TITLE, msg, INFO);
		}
	}	

	/**
	 * prefx is the title built by the static methods. It may be null or empty when a caller uses
	 * the two-argument form.
	 */
	protected abstract void log(String msg, int LEVEL);

	protected abstract void log(String prefx, String msg, int LEVEL);
	
	protected abstract void log(String prefx, String msg, Exception e, int LEVEL);
	
	protected static String getLogFileFullPath() {
		return m_sLogFileFullPath;
	}
	
	public static long getLogMaxSize() {
		return logMaxSize;
	}

	public static void setLogMaxSize(long logMaxSize) {
		ILogr.logMaxSize = logMaxSize;
	}

	public static boolean isLogging() {
		return isLogging;
	}

	public static void setLogging(boolean isLogging) {
		ILogr.isLogging = isLogging;
	}
	
	public static boolean getDebugging() {
		return isDebugging;
	}

	public static void setDebugging(boolean isDebugging) {
		ILogr.isDebugging = isDebugging;
	}

	public static boolean isDebug() {
		if (!debug && !getDebugging()) {
			return false;
		}
		return true;
	}

	public static void setDebug(boolean debug) {
		ILogr.debug = debug;
	}
	
	public static boolean isInfo() {
		if (!info && !getDebugging()) {
			return false;
		}
		return true;
	}

	public static void setInfo(boolean info) {
		ILogr.info = info;
	}

	/**
	 * Also true whenever isLogging is set, so with its default of true warnings pass until
	 * setLogging(false) is called.
	 */
	public static boolean isWarn() {
		if (!warn && !getDebugging() && !isLogging()) {
			return false;
		}
		return true;
	}

	public static void setWarn(boolean warn) {
		ILogr.warn = warn;
	}
	
	public static boolean isError() {
		if (!error && !getDebugging() && !isLogging()) {
			return false;
		}
		return true;
	}
	
	public static void setError(boolean error) {
		ILogr.error = error;
	}
	
	public static String getPrefix() {		
		return prefix;
	}

	public static void setLogFileFullPath(String logFileFullPath) {
		m_sLogFileFullPath = logFileFullPath;
	}
	
	public static ILogr getDebugLogger() {
		return m_debugLogger;
	}
	
	public static void setDebugLogger(ILogr logger) {
		m_debugLogger = logger;
	}

	public static ILogr getLogger() {
		return m_logger;
	}

	public static void setLogger(ILogr logger) {
		m_logger = logger;
	}
	
	/**
	 * Logr checks this before every write. With isLogging at its default of true it stays true.
	 */
	public static boolean isLogEnabled(){
		if(isLogging() || getDebugging() || isDebug() || isInfo() || isWarn() || isError()){
			return true;
		}
		return false;
	}
}
