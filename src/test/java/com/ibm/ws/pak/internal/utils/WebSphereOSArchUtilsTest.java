package com.ibm.ws.pak.internal.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Job P10: OS and architecture detection, also as a command. */
class WebSphereOSArchUtilsTest {

    @Test
    void mainPrintsThePlatformThatGetPlatformGives() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(baos, true));
        try {
            WebSphereOSArchUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        WebSphereOSArchUtils platform = WebSphereOSArchUtils.getPlatform();
        String sArch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
        assertEquals("linux", platform.getOS());
        assertEquals(sArch, platform.getArch());
        assertEquals("OS: linux" + System.lineSeparator() + "Arch: " + sArch + System.lineSeparator(), baos.toString());
    }
}
