/*
 * Stand-in for the messages of Installation Manager's licensing (com.ibm.cic.licensing.common.core.Messages).
 */
package com.ibm.cic.licensing.common.core;

public class Messages {

    public static String LicenseType_Floating = "Floating"; //$NON-NLS-1$
    public static String Key_Available = "License key available"; //$NON-NLS-1$
    public static String Key_Not_Available = "License key not available"; //$NON-NLS-1$
    public static String Key_Expires_In_Days = "License key expires in {0} days"; //$NON-NLS-1$
    public static String Running_Disconnected_Mode = "Running in disconnected mode"; //$NON-NLS-1$
    public static String LicenseServerNoKey = "No floating license key for {0} was found on the license server."; //$NON-NLS-1$
    public static String LicenseServerNotAvailable = "The license server is not available for {0}."; //$NON-NLS-1$
}
