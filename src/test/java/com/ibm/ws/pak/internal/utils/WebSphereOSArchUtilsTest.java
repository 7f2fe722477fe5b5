/*
 * Checks platform detection on a Linux host. The main method must print what getPlatform reports.
 * For an installed product, the architecture must come from the header of a native library under
 * bin and not from the running JVM, because the test expects ppc64 whatever host it runs on.
 */
package com.ibm.ws.pak.internal.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.PakEngineHost;
import host.PakFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job P10: OS and architecture detection, also as a command. */
class WebSphereOSArchUtilsTest {

    @Test
    void mainPrintsThePlatformThatGetPlatformGives() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Standard output goes to a buffer with autoflush so the printed lines are captured. It is
        // restored in finally even if main throws.
        System.setOut(new PrintStream(baos, true));
        try {
            WebSphereOSArchUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        WebSphereOSArchUtils platform = WebSphereOSArchUtils.getPlatform();
        // The expected architecture turns the JVM's amd64 into x86_64 and keeps any other os.arch
        // as it is.
        String sArch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
        assertEquals("linux", platform.getOS());
        assertEquals(sArch, platform.getArch());
        assertEquals("OS: linux" + System.lineSeparator() + "Arch: " + sArch + System.lineSeparator(), baos.toString());
    }

    @Test
    void anInstalledNDProductTellsItsArchitectureByItsNativeLibrary(@TempDir File fileTemp) throws Exception {
        PakFixture pf = new PakFixture(fileTemp);
        String sRoot = pf.m_fileProduct.getCanonicalPath();
        File fileLibrary = new File(pf.m_fileProduct, "bin/libWs60ProcessManagement.so");
        fileLibrary.getParentFile().mkdirs();
        byte[] abHeader = new byte[64];
        // Only these header bytes are set, and the rest of the 64-byte buffer stays zero.
        abHeader[0] = 0x7f; abHeader[1] = 'E'; abHeader[2] = 'L'; abHeader[3] = 'F'; abHeader[4] = 2; abHeader[5] = 2; abHeader[19] = 0x15;
        Files.write(fileLibrary.toPath(), abHeader);

        WebSphereOSArchUtils platform = WebSphereOSArchUtils.getPlatform(sRoot, PakEngineHost.startSession("install", sRoot, ""));
        assertEquals("linux", platform.getOS());
        assertEquals("ppc64", platform.getArch());
    }
}
