/*
 * Runs real commands through ExecEngine. It checks that stdout, stderr and the exit code come back
 * separately, and that a time-out in milliseconds ends a command that runs too long.
 */
package com.ibm.ws.pak.internal.utils.filesystems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The command runner that symlink file actions and the AIX arch detection rest on. */
class ExecEngineTest {

    @Test
    void aCommandGivesBackItsOutputAndExitCode() {
        ExecEngine ee = new ExecEngine();
        int nRet = ee.executeIncomingArguments(new String[] { "sh", "-c", "echo out; echo err >&2; exit 3" }, 10000);
        assertEquals(3, nRet);
        assertEquals("out\n", ee.getProcessStdOut());
        assertEquals("err\n", ee.getProcessStdErr());
    }

    @Test
    void aCommandThatOutlivesItsTimeOutIsStopped() {
        ExecEngine ee = new ExecEngine();
        long lStart = System.currentTimeMillis();
        int nRet = ee.executeIncomingArguments(new String[] { "sleep", "30" }, 200);
        // The 30-second sleep must return in under 10 seconds with a non-zero code, which shows
        // the process was stopped and not waited for.
        assertTrue(System.currentTimeMillis() - lStart < 10000);
        assertNotEquals(0, nRet);
    }
}
