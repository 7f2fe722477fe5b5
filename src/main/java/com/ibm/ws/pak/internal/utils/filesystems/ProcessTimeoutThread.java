package com.ibm.ws.pak.internal.utils.filesystems;

/**
 * Process timeout thread. Used to timeout a running process after a certain amount of time
 *
 */
public class ProcessTimeoutThread extends Thread
{
	private Process m_processToTimeout = null;
	private int m_nTimeoutPeriod = 0;
	/**
	 * This starts true, so if start() is called directly instead of startTiming, run returns at
	 * once and never destroys the process.
	 */
	private boolean m_fStopTimingProcess = true;
   
	private static final int N_DEFAULT_SLEEP = 5;
	
	
	/**
	 * Constructor requires a process and a period in milliseconds to wait before destroying
	 * this process.
	 */
	public ProcessTimeoutThread(Process processToTimeout, int nTimeoutPeriod)
	{
		m_processToTimeout = processToTimeout;
		m_nTimeoutPeriod = nTimeoutPeriod;
	}
	
	/*
	 * The thread run method. It should only be called by the
	 * thread start interface.
	 */
	@Override
	public void run()
	{
		int nCurrentSleepTime = 0;

		//
		// while we are still on the clock and not stopped from timing,
		// we wait in granular sections for process countdown to complete
		//
		while(!m_fStopTimingProcess && m_nTimeoutPeriod > nCurrentSleepTime)
		{
			try
			{
				Thread.sleep(N_DEFAULT_SLEEP);
				
				nCurrentSleepTime += N_DEFAULT_SLEEP;
			}
			catch (InterruptedException e)
			{
				// ignored; the loop conditions are checked again.
			}
		}
		
		//
		// we come here means that the timeout period has elapsed
		// or timing was stopped. If we are still not stopped from timing,
		// the process is destroyed. In order to stop timing, you have to call stopTiming
		//
		if(!m_fStopTimingProcess)
			m_processToTimeout.destroy();
	}
	
	/**
	 * This method is to start timing a process
	 */
	public void startTiming()
	{
		// The flag must be set before start() so the new thread enters the loop. Since a Thread
		// can start only once, a second call throws.
		m_fStopTimingProcess = false;
		
		start();
	}
	
	
	/**
	 * This method is to stop this timer thread.
	 */
	public void stopTiming()
	{
		m_fStopTimingProcess = true;
		
		//
		// drop the reference to the process so that it is no longer
		// held by this thread once timing has stopped.
		//
		m_processToTimeout = null;
	}
}
