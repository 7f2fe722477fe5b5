/*
 * Stand-in for Installation Manager's platform utilities (com.ibm.cic.common.core.utils.PlatformUtils):
 * processes run for real; Windows' special folders are folders of that name in the user's home.
 */
package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

public class PlatformUtils {

    /** Runs the command and gives its exit code; -1 when it cannot be started. */
    public static int runProcess(String[] asCommand, String[] asEnvironment, File fileDirectory, Writer wOut, Writer wErr) {
        try {
            Process process = Runtime.getRuntime().exec(asCommand, asEnvironment, fileDirectory);
            Thread threadErr = new Thread(() -> copy(process.getErrorStream(), wErr));
            threadErr.start();
            copy(process.getInputStream(), wOut);
            threadErr.join();
            return process.waitFor();
        } catch (IOException e) {
            write(wErr, e.toString());
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    private static void copy(InputStream in, Writer w) {
        try {
            write(w, new String(in.readAllBytes(), Charset.defaultCharset()));
        } catch (IOException e) {
            write(w, e.toString());
        }
    }

    private static void write(Writer w, String s) {
        try {
            synchronized (w) {
                w.write(s);
            }
        } catch (IOException e) {
            // the writer is the caller's; nothing more can be told
        }
    }

    public static String getSpecialFolder(String sFolder, boolean f64bit) {
        return new File(System.getProperty("user.home"), sFolder).getPath(); //$NON-NLS-1$
    }

    public static String getInstallLocation(Bundle bundle) {
        try {
            return FileLocator.getBundleFileLocation(bundle).get().getPath();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
