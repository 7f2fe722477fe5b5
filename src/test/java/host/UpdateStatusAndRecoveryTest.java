/*
 * These tests run update status and failure recovery the same way the host runs them. A failed
 * install is left half done, and the next host run, with or without a pak, must report it, undo it
 * or clean it, and fix NIFStack.xml. Some tests write updateStatus.xml directly through
 * UpdateStatusFile's static calls. Before those calls they start a session with
 * PakEngineHost.startSession and bind the file to a backup folder with getInstance. Then they add
 * a top-level entry, a stage, packages and modes in that order. The table test checks what
 * FailureRecoveryPlugin finds to clean and to run again for each stage.
 */
package host;

import static host.PakFixture.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusEntry;
import com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusFile;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job P5: update status and failure recovery, run as the host runs them. */
class UpdateStatusAndRecoveryTest {

    @TempDir
    File m_fileTemp;

    private PakFixture m_pf;

    /**
     * A new fixture for each test, so status and stack files start empty.
     */
    @BeforeEach
    void makeProduct() throws Exception {
        m_pf = new PakFixture(m_fileTemp);
    }

    private String status() throws Exception {
        // updateStatus.xml in the backup folder records each package's stage and mode.
        return Files.readString(new File(m_pf.m_fileBackup, "updateStatus.xml").toPath());
    }

    private String stack() throws Exception {
        // NIFStack.xml lists the packages the run leaves on the stack.
        return Files.readString(new File(m_pf.m_fileBackup, "NIFStack.xml").toPath());
    }

    private String uri(String sName) throws Exception {
        return "zip://" + m_pf.backupPak(sName).getCanonicalPath();
    }

    @Test
    void stagesAreRecordedAndAnInstallStoppedPartWayIsUndoneFromItsBackup() throws Exception {
        m_pf.run("install", m_pf.pak("PK00001", file("lib/a.txt", "replace"), Map.of("lib/a.txt", "new a")));
        assertTrue(status().contains("<install>") && status().contains("maintenancename=\"PK00001\" mode=\"complete\""), status());

        File filePak = m_pf.pak("PK00005", file("lib/b.txt", "add") + file("lib/old.txt", "replace"), Map.of("lib/b.txt", "added b"));
        assertThrows(NIFException.class, () -> m_pf.run("install", filePak));
        assertTrue(new File(m_pf.m_fileProduct, "lib/b.txt").exists());
        assertTrue(status().contains("maintenancename=\"PK00005\" mode=\"installupdate\""), status());

        // The next run first handles the unfinished PK00005. It undoes b.txt from its backup and
        // takes PK00005 off the stack, and only then installs PK00002.
        String sOut = m_pf.run("install", m_pf.pak("PK00002", file("lib/c.txt", "add"), Map.of("lib/c.txt", "added c")));
        assertTrue(sOut.contains("unfinished: PK00005.pak stopped in stage install"), sOut);
        assertTrue(sOut.contains("to run again: " + uri("PK00005")), sOut);
        assertFalse(new File(m_pf.m_fileProduct, "lib/b.txt").exists());
        assertEquals("added c", m_pf.read("lib/c.txt"));
        assertFalse(stack().contains("PK00005"), stack());
        assertTrue(stack().contains("PK00001") && stack().contains("PK00002"), stack());
        // A run with no pak afterwards reports nothing, so recovery also cleared the failed entry.
        assertFalse(m_pf.run("install").contains("unfinished"));
    }

    @Test
    void anInstallStoppedInItsBackupIsCleanedOffTheStackAndItsBackupMoved() throws Exception {
        new File(m_pf.m_fileProduct, "lib/dir").mkdirs();
        // An existing folder is to be replaced by a file. This install fails while the backup is
        // being made, with mode installbackup, and it is already on the stack.
        File filePak = m_pf.pak("PK00006", file("lib/dir", "replace"), Map.of("lib/dir", "not a folder"));
        assertThrows(NIFException.class, () -> m_pf.run("install", filePak));
        assertTrue(status().contains("maintenancename=\"PK00006\" mode=\"installbackup\""), status());
        assertTrue(stack().contains("PK00006"));

        String sOut = m_pf.run("install");
        assertTrue(sOut.contains("to clean: PK00006 " + uri("PK00006")), sOut);
        // Nothing is to run again, so the line ends right after the label. Either \n or the
        // platform's separator is accepted.
        assertTrue(sOut.contains("to run again: \n") || sOut.contains("to run again: " + System.lineSeparator()), sOut);
        assertFalse(stack().contains("PK00006"), stack());
        assertFalse(m_pf.backupPak("PK00006").exists());
        // A package stopped in its backup has its backup pak moved to recovered/ instead of
        // deleted.
        assertTrue(new File(m_pf.m_fileBackup, "recovered/PK00006.pak").isFile());
    }

    @Test
    void aCleanOfAPackageThatIsNotOnTheStackLeavesTheStackAsItIs() throws Exception {
        m_pf.run("install", m_pf.pak("PK00001", file("lib/a.txt", "replace"), Map.of("lib/a.txt", "new a")));
        String sStack = stack();
        // The session has to start before UpdateStatusFile is used. The failed entry for PKX is
        // then written by hand, and PKX was never put on the stack.
        PakEngineHost.startSession("install", m_pf.m_fileProduct.getCanonicalPath(), "");
        UpdateStatusFile.getInstance(m_pf.m_fileBackup.toURI(), null);
        UpdateStatusFile.initializeNewTopLevelEntry("PKX.pak", "PKX", "", "", true);
        UpdateStatusFile.initializeAsCurrentStage("install");
        UpdateStatusFile.initializeThisPackageInCurrentStage("PKX.pak", "PKX", "", uri("PKX"), true);
        UpdateStatusFile.setMode("PKX", "installbackup");

        String sOut = m_pf.run("install");
        assertTrue(sOut.contains("to clean: PKX " + uri("PKX")), sOut);
        // The stack text must be unchanged character for character.
        assertEquals(sStack, stack());
        assertFalse(m_pf.run("install").contains("unfinished"));
    }

    @Test
    void eachStageTellsWhatToCleanAndWhatToRunAgain() throws Exception {
        // Worked example from the postinstall row: A stopped in installbackup and B in
        // installconfig. So A and its u-URI are cleaned, and then uB and the top-level uTop run
        // again. The r-prefixed values are the third argument given to each entry.
        String[][] aasCases = {
            // stage, modes of packages A and B, maintenance names to clean, URIs to clean, URIs to run again
            { "preinstall", "complete", "installupdate", "", "", "uB;rA;rB" },
            { "install", "installupdate", "complete", "", "", "uA" },
            { "postinstall", "installbackup", "installconfig", "A", "uA", "uB;uTop" },
            { "preuninstall", "uninstallupdate", "complete", "", "", "uTop" },
            { "uninstall", "uninstallupdate", "complete", "", "", "uTop" },
            { "postuninstall", "installbackup", "installupdate", "A", "uA", "uB;rB;rA" },
        };
        for (String[] asCase : aasCases) {
            // Each case gets its own root, so the status file of one case does not mix with the
            // next.
            File fileRoot = new File(m_fileTemp, asCase[0]);
            fileRoot.mkdirs();
            InstallToolkitBridge itb = PakEngineHost.startSession("install", fileRoot.getCanonicalPath(), "");
            File fileBackup = new File(fileRoot, "properties/version/nif/backup");
            // UpdateStatusFile is static, so every case binds it again to its own backup folder
            // and bridge.
            UpdateStatusFile.getInstance(fileBackup.toURI(), itb);
            UpdateStatusFile.initializeNewTopLevelEntry("top.pak", "top", "rTop", "uTop", true);
            UpdateStatusFile.initializeAsCurrentStage(asCase[0]);
            for (String sPackage : new String[] { "A", "B" }) {
                UpdateStatusFile.initializeThisPackageInCurrentStage(sPackage + ".pak", sPackage, "r" + sPackage, "u" + sPackage, true);
                // Package A takes its mode from column 1 and package B from column 2.
                UpdateStatusFile.setMode(sPackage, asCase[sPackage.equals("A") ? 1 : 2]);
            }

            // The plugin reads the status written above through the same bridge.
            FailureRecoveryPlugin frp = FailureRecoveryPlugin.getFailureRecoveryPlugin(itb);
            assertTrue(frp.hasFailure(), asCase[0]);
            // Only the first failed entry is checked, and the table sets up a single failure per
            // case.
            UpdateStatusEntry use = frp.getUpdateStatusFile().getFailedEntries()[0];
            assertEquals(asCase[0], use.getFailedStage().getStageName());
            // Joining with ";" turns an empty result into "", which matches the blank columns.
            assertEquals(asCase[3], String.join(";", frp.findMaintenanceNamesToBeCleaned(use)), asCase[0]);
            assertEquals(asCase[4], String.join(";", frp.findURIsToBeCleaned(use)), asCase[0]);
            assertEquals(asCase[5], String.join(";", frp.findURIsToBeExecuted(use)), asCase[0]);
        }
    }
}
