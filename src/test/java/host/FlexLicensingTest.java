/*
 * Exercises the Flex licensing code against a license source at 27000@localhost that grants
 * nothing. It covers checkout, status and connection results, the error codes of FlexLicense, and
 * how FlexlmPlugin writes back other offerings' usage data when it stops. It also covers how
 * HeartbeatWorker blocks and resumes a heartbeat as user activity and headless mode change. One
 * runtime is shared by the class, and each test gets its own temporary home directory.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.licensing.common.core.RegScanner;
import com.ibm.cic.licensing.common.util.LicUserActivityEvent;
import com.ibm.cic.licensing.common.util.LicUserActivityEventManager;
import com.ibm.cic.licensing.common.util.LicenseStatus;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.util.ProductInformation;
import com.ibm.cic.licensing.flexlm.FlexCheck;
import com.ibm.cic.licensing.flexlm.FlexLicense;
import com.ibm.cic.licensing.flexlm.FlexlmPlugin;
import com.ibm.cic.licensing.flexlm.HeartbeatWorker;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/** Jobs M8, M9 and M10: the FLEXlm license check against the refusing license server, the heartbeat, and the usage data. */
class FlexLicensingTest {

    @TempDir
    File m_fileTemp;

    private static BundleContext m_context;

    /**
     * The feature name and version rational_demo and 8.0 are also used by the FlexLicense and
     * heartbeat tests below.
     */
    private final ProductInformation m_pi = new ProductInformation("com.ibm.rational.demo", Version.parseVersion("8.0.0"), "Demo", "rational_demo", "8.0");

    @BeforeAll
    static void startRuntime() throws Exception {
        m_context = InstallationManagerHost.startRuntime();
    }

    @AfterAll
    static void stopRuntime() throws Exception {
        InstallationManagerHost.stopRuntime();
    }

    @BeforeEach
    void setPolicy() {
        // The registered product list is cleared so that the product added by one test does not
        // carry over into the next.
        System.setProperty("user.home", m_fileTemp.getPath());
        System.setProperty(PolicyManager.S_LICSOURCE_PROPERTY, "27000@localhost");
        RegScanner.getPiList().clear();
    }

    private void writeUsage(String sOfferings) throws Exception {
        File file = new File(FlexCheck.getFlexUsageDataPath());
        file.getParentFile().mkdirs();
        // Writes the given offering elements under the same root element the writer uses, creating
        // the parent folders first.
        Files.writeString(file.toPath(), "<flexlmUsage>" + sOfferings + "</flexlmUsage>");
    }

    @Test
    void theRefusingServerGrantsNoLicenseEvenWithARecentLastUse() throws Exception {
        // The last use is set to now, yet checkout must still be refused with status code 2 and
        // feature error -5, and no license is attached to the product.
        writeUsage("<offering id=\"com.ibm.rational.demo\" version=\"8.0.0\"><lastUse time=\"" + System.currentTimeMillis() + "\"/></offering>");
        FlexCheck flexCheck = new FlexCheck();
        LicenseStatus status = flexCheck.checkout(m_pi);
        assertEquals(2, status.getStatusCode());
        assertFalse(status.isLicenseGranted());
        assertEquals("License key not available", status.getLocalizedStatusString());
        assertEquals("No such feature exists (FLEXlm error -5)", status.getErrMsg());
        assertNull(m_pi.getLicense());

        LicenseStatus checked = flexCheck.checkStatus(m_pi);
        assertEquals(2, checked.getStatusCode());
        assertFalse(checked.isLicenseGranted());
        // Check-in succeeds even though nothing was checked out, and FlexCheck accepts the flex
        // kind but not RCL.
        assertTrue(flexCheck.checkin(m_pi));
        assertTrue(flexCheck.canHandle("flex") && !flexCheck.canHandle("RCL"));
    }

    @Test
    void theConnectionTestTellsAServerWithNoKeyFromOneThatIsNotThere() throws Exception {
        new FlexlmPlugin().start(m_context);
        FlexCheck flexCheck = new FlexCheck();
        IStatus status = flexCheck.testConnection(m_pi, "localhost", "27000");
        // A reachable server without the key gives a warning, while an empty port gives the
        // message that the server is not available.
        assertEquals(IStatus.WARNING, status.getSeverity());
        assertEquals("No floating license key for Demo was found on the license server.", status.getMessage());
        assertEquals("The license server is not available for Demo.", flexCheck.testConnection(m_pi, "localhost", "").getMessage());
    }

    @Test
    void aFlexLicenseCheckoutGivesTheErrorCode() {
        FlexLicense license = new FlexLicense("rational_demo", "8.0");
        // Checkout returns -5 and also keeps it as the last error code. Check-in with no license
        // held returns -1000, and with no license source checkout gives -1.
        assertEquals(-5, license.checkout());
        assertEquals(-5, license.getFlexErrorCode());
        assertFalse(license.isLicenseExist());
        assertEquals(-1000, license.checkin());
        license.setLicSource(null);
        assertEquals(-1, license.checkout());
    }

    @Test
    void theUsageDataOfOtherOfferingsIsReadAndWrittenBackWhenThePluginStops() throws Exception {
        writeUsage("<offering id=\"com.ibm.other\" version=\"1.0.0\"><lastUse time=\"1000\"/></offering>"
            + "<offering id=\"com.ibm.another\" version=\"2.1.0\"><lastUse time=\"2000\"/></offering>");
        FlexlmPlugin plugin = new FlexlmPlugin();
        plugin.start(m_context);
        RegScanner.getPiList().add(m_pi);
        // The demo product is registered and refused. Stopping the plug-in must write back only
        // the two other offerings with their times unchanged, and it must clear the shared
        // instance.
        new FlexCheck().checkout(m_pi);
        plugin.stop(m_context);

        String sUsage = Files.readString(new File(FlexCheck.getFlexUsageDataPath()).toPath());
        assertTrue(sUsage.contains("<offering id=\"com.ibm.other\" version=\"1.0.0\">") && sUsage.contains("<lastUse time=\"1000\"/>"), sUsage);
        assertTrue(sUsage.contains("<offering id=\"com.ibm.another\" version=\"2.1.0\">") && sUsage.contains("<lastUse time=\"2000\"/>"), sUsage);
        assertFalse(sUsage.contains("com.ibm.rational.demo"), sUsage);
        assertNull(FlexlmPlugin.getDefault());
    }

    /** A heartbeat that records what the worker does with it. */
    private static class RecordingHeartbeat extends Heartbeat {
        /**
         * The calls in the order they happened, each recorded as a blocked flag or as a heartbeat.
         */
        final List<String> m_lCalls = new ArrayList<>();

        public void setHeartbeatBlocked(boolean fBlocked) {
            m_lCalls.add("blocked " + fBlocked);
        }

        public void doHeartbeat() {
            m_lCalls.add("heartbeat");
        }
    }

    @Test
    void theHeartbeatIsBlockedWhileTheUIIsIdleAndResumedWhenItIsActiveOrHeadless() {
        RecordingHeartbeat heartbeat = new RecordingHeartbeat();
        HeartbeatWorker worker = new HeartbeatWorker();
        worker.initHeartbeat(heartbeat);
        HeartbeatEvent event = new HeartbeatEvent(new FeatureSpecifier("rational_demo", "8.0"));

        // The first event marks the UI idle, so the failed reconnect only records blocked true.
        LicUserActivityEventManager.getInstance().fireLicUserActivityEvent(new LicUserActivityEvent(true));
        worker.reconnectFailed(event);
        assertEquals(List.of("blocked true"), heartbeat.m_lCalls);

        // In headless mode an attempted reconnect unblocks and beats even though the UI was last
        // idle. After that, the active event and the successful reconnect together add two more
        // unblock-and-beat pairs.
        System.setProperty("cic.headless", "true");
        worker.reconnectAttempted(event);
        System.clearProperty("cic.headless");
        LicUserActivityEventManager.getInstance().fireLicUserActivityEvent(new LicUserActivityEvent(false));
        worker.reconnectSucceeded(event);
        assertEquals(List.of("blocked true", "blocked false", "heartbeat", "blocked false", "heartbeat", "blocked false", "heartbeat"), heartbeat.m_lCalls);
    }
}
