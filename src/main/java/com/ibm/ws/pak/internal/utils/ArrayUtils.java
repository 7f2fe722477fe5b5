package com.ibm.ws.pak.internal.utils;

import java.lang.reflect.Array;

/**
 * Class contains common utility methods used by the application module.
 *
 */
public class ArrayUtils {

    /**
     * Appends two object arrays.
     * 
     * @param oaArrayDest
     *            Destination array.
     * @param oaArraySrc
     *            Source array with items to be appended.
     * @param nAppendPos
     *            Position in the destination array where the append will start.
     */
    public static void appendArray(Object[] oaArrayDest, Object[] oaArraySrc, int nAppendPos) {

        // Copies every source element into the destination starting at nAppendPos. The destination
        // must hold at least nAppendPos plus the source length, or System.arraycopy throws
        // IndexOutOfBoundsException and nothing is copied.
        System.arraycopy(oaArraySrc, 0, oaArrayDest, nAppendPos, Array.getLength(oaArraySrc));

    }

    /**
     * Clone an object array.
     * 
     * @param oArrayDest
     *            Destination array.
     * @param oArraySrc
     *            Source array.
     */

    public static void cloneArray(Object oArrayDest, Object oArraySrc) {
        // Both arguments must be arrays of compatible type, and the destination must be at least
        // as long as the source. It fills the existing destination from index 0 rather than
        // creating a new array.
        System.arraycopy(oArraySrc, 0, oArrayDest, 0, Array.getLength(oArraySrc));

    }

    /**
     * Joins the values of an array into a delimited string. Note: This method will NOT insert a delimiter after the last element of the array.
     * 
     * @param sDelimiter
     *            The delimiter String to separate each value of the array.
     * 
     * @param oArray
     *            The array of Objects to be joined.
     * 
     * @return The joined results.
     */
    public static String join(String sDelimiter, Object oArray) {
        StringBuffer sJoin = new StringBuffer();

        for (int i = 0; i < Array.getLength(oArray); i++) {

            // Each element is rendered with toString(), so elements must be non-null.
            sJoin.append(Array.get(oArray, i).toString());

            // The delimiter goes only between elements, so {"a","b","c"} with "," gives "a,b,c".
            // An empty array gives "".
            if (i != Array.getLength(oArray) - 1)
                sJoin.append(sDelimiter);

        }

        return sJoin.toString();
    }

}
