package com.ibm.ws.pak.internal.utils.filesystems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream collection thread. Used to drain the output of a spawned process
 * so that the process does not block on a full pipe.
 *
 */
public class StreamCollectionThread extends Thread
{
	private InputStream m_isToCollect = null;
	private ByteArrayOutputStream m_baosCollected = new ByteArrayOutputStream();

	private static final int N_BUFFER_SIZE = 4096;


	/**
	 * Constructor requires the stream to collect.
	 */
	public StreamCollectionThread(InputStream isToCollect)
	{
		m_isToCollect = isToCollect;
	}

	/*
	 * The thread run method. It should only be called by the
	 * thread start interface.
	 */
	@Override
	public void run()
	{
		byte[] abBuffer = new byte[N_BUFFER_SIZE];
		try
		{
			int nRead;
			// The loop ends only at end of stream or on an I/O error. So stopCollecting waits
			// until the process closes its output.
			while ((nRead = m_isToCollect.read(abBuffer)) != -1)
			{
				// The lock is taken because toString may run on another thread while bytes are
				// still arriving.
				synchronized (m_baosCollected)
				{
					m_baosCollected.write(abBuffer, 0, nRead);
				}
			}
		}
		catch (IOException e)
		{
			// the stream was closed; what was read so far is kept.
		}
	}

	/**
	 * This method is to start collecting the stream
	 */
	public void startCollecting()
	{
		start();
	}

	/**
	 * This method waits until the stream has ended.
	 */
	public void stopCollecting()
	{
		try
		{
			// join has no time limit, so this waits as long as the stream stays open.
			join();
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is set again so the caller still sees it. The wait ends early,
			// and collection may still be running.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Returns all that was read from the stream.
	 */
	@Override
	public String toString()
	{
		synchronized (m_baosCollected)
		{
			// The bytes are decoded with the platform default charset.
			return m_baosCollected.toString();
		}
	}
}
