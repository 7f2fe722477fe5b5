/*
 * Evaluates the offering applicability check through the host for an offering id, a version and a
 * prerequisite flag. Test system properties steer it: an end-of-life version, a test status with
 * its uid, explanation and user action, a version-specific message, and the suppress flag. Every
 * property that any test sets is cleared after each test from a single list. A property a test
 * sets must therefore be in that list, or it stays set for the tests that follow.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.utils.ICicStatus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job M1: the offering applicability check, evaluated as the Installation Manager host evaluates it. */
class OfferingApplicabilityCheckTest {

    /**
     * Every property the tests set. The $-suffixed names are parts of the test status, and the
     * _1.9.0 name is its version-specific message.
     */
    private static final String[] AS_PROPERTIES = { "im.oac.test.eol", "im.suppress.unsupported.platform.check", "im.oac.test.status",
        "im.oac.test.status$uid", "im.oac.test.status$explanation", "im.oac.test.status$useraction", "im.oac.test.status_1.9.0" };

    @BeforeAll
    static void startRuntime() throws Exception {
        InstallationManagerHost.startRuntime();
    }

    @AfterAll
    static void stopRuntime() throws Exception {
        InstallationManagerHost.stopRuntime();
    }

    /**
     * Properties are cleared after each test, not before, so the first test run depends on none of
     * them already being set in the JVM.
     */
    @AfterEach
    void clearProperties() {
        for (String sProperty : AS_PROPERTIES) {
            System.clearProperty(sProperty);
        }
    }

    @Test
    void theAgentOfferingOnThisPlatformIsApplicable() {
        // With no test property set, the agent offering at 1.9.0 passes.
        assertTrue(InstallationManagerHost.evaluateOAC("com.ibm.cic.agent", "1.9.0", false).isOK());
    }

    @Test
    void anEndOfLifePlatformIsRefusedWithTheVersionOSAndArchitecture() {
        // An end-of-life version of 1.8 refuses the 1.9.0 offering. The message repeats 1.8 and
        // the JVM's os.name, os.version and os.arch, and the status carries the uid CRIMA1210E.
        System.setProperty("im.oac.test.eol", "1.8");
        IStatus status = InstallationManagerHost.evaluateOAC("com.ibm.cic.agent", "1.9.0", false);
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("Installation Manager 1.8 and later is not supported on " + System.getProperty("os.name") + " "
            + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ").", status.getMessage());
        assertEquals("CRIMA1210E", ((ICicStatus) status).getUid());
    }

    @Test
    void aTestStatusIsGivenAtTheSeverityItsUidEndsIn() {
        System.setProperty("im.oac.test.status", "Test message");
        System.setProperty("im.oac.test.status$explanation", "Why");
        System.setProperty("im.oac.test.status$useraction", "What to do");
        String[] asUids = { "CRIMA0001I", "CRIMA0001W", "CRIMA0001C", "CRIMA0001E" };
        int[] anSeverities = { IStatus.INFO, IStatus.WARNING, IStatus.CANCEL, IStatus.ERROR };
        for (int i = 0; i < asUids.length; i++) {
            System.setProperty("im.oac.test.status$uid", asUids[i]);
            ICicStatus status = (ICicStatus) InstallationManagerHost.evaluateOAC("com.ibm.cic.agent", "1.9.0", false);
            assertEquals(anSeverities[i], status.getSeverity(), asUids[i]);
            assertEquals("Test message", status.getMessage());
            assertEquals(asUids[i], status.getUid());
            assertEquals("Why", status.getExplanation());
            assertEquals("What to do", status.getUserAction());
        }
        // For offering version 1.9.0, the version-suffixed property replaces the plain test
        // message.
        System.setProperty("im.oac.test.status_1.9.0", "For this version");
        assertEquals("For this version", InstallationManagerHost.evaluateOAC("com.ibm.cic.agent", "1.9.0", false).getMessage());
    }

    @Test
    void theSuppressFlagPassesAnEndOfLifePlatformAndLogsAWarning() {
        System.setProperty("im.oac.test.eol", "1.8");
        System.setProperty("im.suppress.unsupported.platform.check", "true");
        // System.out is swapped for an autoflushing buffer and restored in finally, so the warning
        // printed during the evaluation is captured even if the evaluation throws.
        PrintStream out = System.out;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(baos, true));
        IStatus status;
        try {
            status = InstallationManagerHost.evaluateOAC("com.ibm.cic.agent", "1.9.0", false);
        } finally {
            System.setOut(out);
        }
        assertTrue(status.isOK());
        assertTrue(baos.toString().contains("im.suppress.unsupported.platform.check=true"), baos.toString());
    }

    @Test
    void anotherOfferingOrAnAgentCheckingPrerequisitesIsNotChecked() {
        System.setProperty("im.oac.test.eol", "1.8");
        // Either a different offering id or the prerequisite flag set to true skips the
        // end-of-life check, even with 1.8 set.
        assertTrue(InstallationManagerHost.evaluateOAC("com.ibm.was.nd", "7.0.0.0", false).isOK());
        assertTrue(InstallationManagerHost.evaluateOAC("com.ibm.cic.agent", "1.9.0", true).isOK());
    }
}
