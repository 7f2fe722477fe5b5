/*
 * Runs an external command through Runtime.exec in one of two modes chosen by the public entry
 * point. Synchronous calls collect stdout and stderr on helper threads, wait for exit under a
 * timeout and record the exit code, while asynchronous calls only start the process. Results stay
 * in instance fields read by the three getters, so an instance holds the outcome of its most
 * recent synchronous run.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.util.Vector;

public class ExecEngine {
    
    public void executeIncomingArgumentsAsync(String[] asArguments)
    {
        // Async entry points clear the wait flag, so spawnProcess neither collects streams nor
        // waits, and the output and return code fields keep their earlier values.
        m_fWaitFlag = false;
        spawnProcess(asArguments, N_HP_WAIT_TIME);
    }
    
    public void executeIncomingArgumentsAsync(Vector vArgs)
    {
        m_fWaitFlag = false;  
        String[] asArguments = new String[ vArgs.size() ];
        // Every Vector element must be a String; otherwise the cast throws ClassCastException.
        for( int i = 0; i < vArgs.size(); i++ ) asArguments[i] = (String)vArgs.elementAt(i);
        
        spawnProcess(asArguments, N_HP_WAIT_TIME);
    }
    
    public int executeIncomingArguments(String[] asArguments, int nTimeOut)
    {
        m_fWaitFlag = true;
        m_nTimeOut = nTimeOut;
        // Synchronous runs pass 1 as the pause, so the platform 2 wait lasts one millisecond
        // against 4000 for async starts.
        return spawnProcess(asArguments, 1);
    }
    
    public int executeIncomingArguments(Vector vArgs, int nTimeOut)
    {
        m_fWaitFlag = true;
        m_nTimeOut = nTimeOut;
        String[] asArguments = new String[ vArgs.size() ];
        for( int i = 0; i < vArgs.size(); i++ ) asArguments[i] = (String)vArgs.elementAt(i);
        
        return spawnProcess(asArguments, 1);
    }
    
    public String getProcessStdOut()
    {
        return m_sOut;
    }
    
    public String getProcessStdErr()
    {
        return m_sErr;
    }
    
    public int getProcessRetCode()
    {
        return m_nRetVal;
    }
    
    
    /**
        Sub classes may override to have different semantics of how process
        termination is detected 
    */
    protected void doWaitForProcessToTerminateOrTimeOut( 
            Process processThis) throws InterruptedException  
    {
        // The timeout thread is started before waitFor and stopped after it returns, bracketing
        // the wait with m_nTimeOut.
        ProcessTimeoutThread pttThisProcess = new ProcessTimeoutThread(
                processThis, m_nTimeOut);
        pttThisProcess.startTiming();
        
        processThis.waitFor();    
        
        pttThisProcess.stopTiming();
    }
    
    private int spawnProcess(String[] asArguments, int nStreamWait)
    {
        
        // Stays -1 for async runs and for every caught failure, so only a completed synchronous
        // run returns the real exit code.
        int nRetVal = -1;
        
        try {
            Process processThis = Runtime.getRuntime().exec( asArguments );
            
            // Pause after starting the process on platform 2
            if (PlatformConstants.getCurrentPlatform() == 2) {
                // Object.wait needs this object's monitor, hence the synchronized block; it pauses
                // up to nStreamWait milliseconds.
                synchronized(this) { wait(nStreamWait); };  
            }
    
            // Create and start the output stream if required
            if( m_fWaitFlag )
            {
                // Both streams are drained concurrently during the wait, since a child that fills
                // an undrained pipe can block and never exit.
                StreamCollectionThread sctOutput = new StreamCollectionThread(
                        processThis.getInputStream());
    
                StreamCollectionThread sctError = new StreamCollectionThread(
                        processThis.getErrorStream());
                
                sctOutput.startCollecting();
                sctError.startCollecting();
                
                doWaitForProcessToTerminateOrTimeOut( processThis );                 
                
                // exitValue throws IllegalThreadStateException if the process has not ended, which
                // is caught below and yields -1.
                m_nRetVal = processThis.exitValue();                    
                nRetVal = m_nRetVal;
                
                // Stop collecting streams
                sctOutput.stopCollecting();
                sctError.stopCollecting();
                
                // Set the stream strings
                m_sOut = sctOutput.toString();
                m_sErr = sctError.toString(); 
            }            
        } catch (IOException e) {
            Logr.warn(className, "spawnProcess", e.getMessage(), e);
            // The exception text replaces stderr so callers such as createSymbolicLink can report
            // it; m_nRetVal keeps its previous value, -1 on a fresh instance.
            m_sErr = e.getLocalizedMessage();
            nRetVal = -1;
        } catch (InterruptedException e) {
        	Logr.warn(className, "spawnProcess", e.getMessage(), e);
        	m_sErr = e.getLocalizedMessage();
            nRetVal = -1;
        } catch (IllegalThreadStateException e) {
        	Logr.warn(className, "spawnProcess", e.getMessage(), e);
        	m_sErr = e.getLocalizedMessage();
            nRetVal = -1;
        } 
        
        return nRetVal;
    }
    
    
    /* -- INSTANCE DATA ----------------------------------------------------------------------- */
    
    // Return strings - Stores Output / Error Streams data
    private String m_sOut = S_EMPTY;
    /**
     * Both output fields start empty rather than null, so the getters never return null before a
     * synchronous run.
     */
    private String m_sErr = S_EMPTY;
    
    // Return value 
    private int m_nRetVal = -1;
    
    // Timeout
    private int m_nTimeOut = NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME;
    
    // Flag used to determine async or sync operation (waits or doesn't wait for process exit)
    private boolean m_fWaitFlag = true;
    
    
    /* -- CONSTANTS ---------------------------------------------------------------------------- */
    private static final String S_EMPTY = "";
    
    /**
        Wait time in milliseconds used after starting an asynchronous process.
    -------------------------------------------------------------------------------------------------------------------------- */
    private static final int N_HP_WAIT_TIME = 4000;
    private static final String className = "ExecEngine";
}
