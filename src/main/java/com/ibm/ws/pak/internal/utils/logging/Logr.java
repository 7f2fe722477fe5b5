/*
 * Writes log lines to a single file on disk, acting as the main ILogr sink. initLogger checks or
 * creates the directory, installs a new Logr through setLogger, records the absolute file path in
 * shared state and rotates an oversized existing file. After that, each write opens the recorded
 * path, adds one line and closes it. Exceptions are expanded into one line for the message plus
 * one per stack frame.
 */
package com.ibm.ws.pak.internal.utils.logging;

import com.ibm.ws.pak.internal.PakCoreMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class Logr extends ILogr {

	/**
	 * @param sLogLocation The full path to the location to write the log file.
	 */
	public static void initLogger(String sLogLocation) throws Exception {
		initLogger(sLogLocation, "pakengine.log"); //$NON-NLS-1$
	}
	
	/**
	 * @param sLogLocation The full path to the location to write the log file.
	 * 
	 * @param sLogFileName The name of the log file.
	 */
	public static void initLogger(String sLogLocation, String sLogFileName) throws Exception {		
		// If either argument is null, the call is a no-op when a logger is already installed and
		// throws otherwise.
		File logPath = new File(sLogLocation + File.separatorChar + sLogFileName);
		if (sLogLocation == null || sLogFileName == null) {
			if (isLoggerInitialized()) {
				debug(PakCoreMessages.PAK_CORE_LOG_ALREADY_INITIALIZED);
				return;
			}	
			throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, logPath.getAbsolutePath()));
		}
		
		// Re-initializing with the same absolute path keeps the current logger and file. A
		// different path installs a fresh Logr and sends all later writes there.
		if (isLoggerInitialized() && getLogFileFullPath() != null && getLogFileFullPath().equals(logPath.getAbsolutePath())) {
			debug(PakCoreMessages.PAK_CORE_LOG_ALREADY_INITIALIZED);
			return;
		}
		verifyLogLocation(sLogLocation);
		
		// The path must be recorded before rotation, because backupLogFile and every later write
		// read it back through getLogFileFullPath.
		setLogger(new Logr()); 
		setLogFileFullPath(logPath.getAbsolutePath());		
		backupLogFile(new File(getLogFileFullPath()));
	}	

	private static void verifyLogLocation(String sLogLocation)throws Exception {
		if (sLogLocation == null || sLogLocation.equals("") ) { //$NON-NLS-1$
			throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, sLogLocation));
		}		

		File logDir = new File(sLogLocation);
		if (logDir.exists()) {
			if (!logDir.canWrite()) {
				throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, sLogLocation));
			}		
		}else {
			// mkdir creates only the last directory level, so a missing parent makes this fail and
			// throw.
			boolean success = logDir.mkdir() ;
			if (!success) {
				throw new Exception(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_LOG_INVALID_LOG, logDir));
			}			
		}
	}
	
	@Override
	protected void log(String msg, int LEVEL) {	
		log(null, msg, null, LEVEL);
	}
	
	@Override
	protected void log(String prefx, String msg, int LEVEL) {
		log(prefx, msg, null, LEVEL);	
	}
	
	@Override
	protected void log(String prefx, String msg, Exception e, int LEVEL) {
		
		if (!isLogEnabled()) {
			return;
		}
		if (prefx == null || prefx.length() == 0) {
			prefx = getPrefix() + PakCoreMessages.PAK_CORE_LOG_LOG_TITLE;
		}
		
		// Each line is the default-locale date and time, followed by the prefix, the message and a
		// newline.
		writeLog(getTimeString() + prefx + msg + "\n", true); //$NON-NLS-1$
		if (e != null) {
			// The message and each stack frame go through the three-argument overload with a null
			// exception, so the recursion stops after one level and each produces its own
			// timestamped line.
			this.log(prefx, "EXCP=" + e.getMessage(), LEVEL); //$NON-NLS-1$
			for (StackTraceElement element : e.getStackTrace()) {
				this.log(prefx, "... " + element, LEVEL); //$NON-NLS-1$
			}	
		}
	}
    
	private static void backupLogFile(File logFile) {

		if ((logFile.exists())) {
			// Sizes are compared in whole megabytes. With the default limit of 2, a 3,000,000-byte
			// file counts as 2 and is moved aside, while a 2,000,000-byte file counts as 1 and is
			// kept.
			if (getFileSize(logFile) < getLogMaxSize()) {
				return;
			}
			String sLogLocation = logFile.getParentFile().getAbsolutePath();

			// The moved file gets a millisecond timestamp in its name. The next write then finds
			// no file at the recorded path and starts a new one.
			File newLogFile = new File(sLogLocation + File.separatorChar + "pakengine" + "_"
					+ System.currentTimeMillis() + ".log");

			logFile.renameTo(newLogFile);
		}
	}
	
	private static void writeLog(String sMessage, boolean append) {
		try {
			boolean appendTo = append;
			if (getLogFileFullPath() == null) return;
			
			// A missing file switches to StringToFile, which first creates any missing parent
			// directories.
			if(!new File(getLogFileFullPath()).exists()){	
				appendTo = false;
			}	

			if (appendTo) {
				appendToFile(sMessage, getLogFileFullPath());
			} else {
				StringToFile(sMessage, getLogFileFullPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void appendToFile(String msg, String filename)
	{
	    try
	    {
	      // The writer is opened and closed for every message, so nothing stays buffered between
	      // writes.
	      BufferedWriter out = new BufferedWriter(new FileWriter(filename, true));
	      out.write(msg);
	      out.close();
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    }
	}

	private static boolean StringToFile(String s, String filename)throws Exception {
		File logFile = new File(filename);
		if (!logFile.getParentFile().exists()) {
			logFile.getParentFile().mkdirs();			
		}		
		FileWriter file = new FileWriter(filename);
		file.write(s);
		file.close();
		return true;
	}

	private static String getTimeString() {
		String timeString = null;
		long localTime = System.currentTimeMillis();
		Date local = new Date(localTime);
		timeString = DateFormat.getDateTimeInstance().format(local);
		return timeString;
	}

	private static long getFileSize(File file) {
		long size = 0;

		if (file.exists()) {
			if (file.isFile()) {
				size = file.length();
			} else if (file.isDirectory()) {
				File[] fs = file.listFiles();
				if (fs != null) {
					for (File element : fs) {
						size = size + getFileSize(element);
					}
				}
			}
		}

		// To MB
		if (size > 0) {
			// Integer division truncates, so any total under 1,048,576 bytes reports 0.
			return size / (1024 * 1024);
		}
		return size;
	}	
	
}
