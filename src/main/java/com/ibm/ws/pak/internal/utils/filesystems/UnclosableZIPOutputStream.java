package com.ibm.ws.pak.internal.utils.filesystems;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class is a special sub class of ZipOutputStream.
 * It provides just one new difference to the extended ZipOutputStream and that it does not close the stream on
 * a call to close(). This ZipOutputStream class is used to allow plugins to take our 
 * ZIPOutputStreams, and "layer" on their own ZIP file functions.
 *
 */
public class UnclosableZIPOutputStream extends ZipOutputStream
{	
    private File m_fileParentZIP = null;
    
	/**
	 * Constructor initializes this ZipOutputStream with another stream.
	 */
	public UnclosableZIPOutputStream(OutputStream outputstream, File fileParentZIP) 
	{
		super(outputstream);

		m_fileParentZIP = fileParentZIP;
	}

	/**
	 * Close the current entry and flush, but don't really close the stream.
	 */
	@Override
	public void close() throws IOException
	{
		// This only ends the current entry and flushes, so layered code can call close() without
		// ending the archive or the underlying stream. closeEntry does nothing when no entry is
		// open.
		closeEntry();
		flush();
	}
	
	/**
	 * Close the wrapped stream.
	 */
	public void closeWrappedStream() throws IOException
	{
		// finish() writes the remaining ZIP data before super.close() closes the underlying
		// stream.
		flush();
		finish();
		
		super.close();
	}
	
	/**
	 * Get the parent ZIP file.
	 * 
	 * @return			the parent ZIP file
	 */
	public File getParentZIPFile()
	{
		return(m_fileParentZIP);
	}
	
	/**
	 * Closes the wrapped stream when this object is garbage collected.
	 * 
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		// ZipOutputStream.close finishes the archive if it is still open, so an unclosed stream is
		// completed when it is collected.
		super.close();
	}
}
