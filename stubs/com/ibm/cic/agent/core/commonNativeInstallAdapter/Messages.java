/*
 * Stand-in for the messages of Installation Manager's common native install adapter
 * (com.ibm.cic.agent.core.commonNativeInstallAdapter.Messages).
 */
package com.ibm.cic.agent.core.commonNativeInstallAdapter;

public class Messages {

    public static String fileutils_file_not_found = "The file {0} was not found."; //$NON-NLS-1$
}
