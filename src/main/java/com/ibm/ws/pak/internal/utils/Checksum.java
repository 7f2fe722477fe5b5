/*
 * Computes a digest of a file or stream with a named MessageDigest algorithm and returns it as a
 * lowercase hexadecimal string. The File overload opens a stream and hands it to the InputStream
 * overload. That overload reads in 4096-byte chunks, feeds each chunk to the digest, closes the
 * stream and passes the digest bytes to the private converter, which looks up two characters per
 * byte in the shared table.
 */
package com.ibm.ws.pak.internal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {

    
    private static final String S_EMPTY = "";
    
    private static final int N_IO_BUFFER_SIZE = 4096;
    
    
    // ******************************************************************************************
    // Public Methods
    // ******************************************************************************************

    public static String getChecksum(File filePath, String sAlgorithm)
        throws
            NoSuchAlgorithmException,
            FileNotFoundException,
            IOException
    {
        return getChecksum(new FileInputStream(filePath), sAlgorithm);
    }
    

    public static String getChecksum(InputStream in, String sAlgorithm)
        throws
            NoSuchAlgorithmException,
            FileNotFoundException,
            IOException
    {
        // An unknown algorithm name throws NoSuchAlgorithmException here, before anything is read.
        MessageDigest messagedigest = MessageDigest.getInstance(sAlgorithm);
        byte[] abBuffer = new byte[N_IO_BUFFER_SIZE];
        int nBytesRead = in.read(abBuffer);
        while (nBytesRead != -1)
        {
            // Only the nBytesRead bytes filled by this read are digested, so a short final chunk
            // adds no stale bytes from the previous one.
            messagedigest.update(abBuffer, 0, nBytesRead);
            nBytesRead = in.read(abBuffer);
        }
        in.close();
        return convertByteArrayToHexString(messagedigest.digest());
    }
    

    // ******************************************************************************************
    // Private/Protected Methods
    // ******************************************************************************************
    
    private static String convertByteArrayToHexString(byte[] ab)
    {
        String sHex = S_EMPTY;
        for (byte b : ab)
        {
            // Masking before the shift strips the sign extension of negative bytes; for 0xAB the
            // high nibble is 10 and the low is 11, giving "ab".
            int nHighNibble = (b & 0xF0) >>> 4;
            int nLowNibble  = b & 0x0F;
            sHex = sHex + A_C_HEX_CHAR[nHighNibble] + A_C_HEX_CHAR[nLowNibble]; 
        }
        return sHex;
    }
    
    
    // ******************************************************************************************
    // Static Variables
    // ******************************************************************************************
    
     static char[] A_C_HEX_CHAR =
        { '0', '1', '2', '3', '4', '5',
          '6', '7', '8', '9', 'a', 'b',
          'c', 'd', 'e', 'f' };

}
