/*
 * Installs and uninstalls maintenance packages into a fixture product tree through PakFixture. The
 * tests check product files, entries inside archives, symbolic links, the backup package, and the
 * stack and history records. examplePak exercises replace, add, remove, zip-replace and link in
 * one package. Every uninstall here runs from the backup package an earlier install wrote, so each
 * uninstall test installs first. The engine output returned by run lists message= lines and, after
 * an install, product: and pak: summary lines.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ws.pak.internal.NIFException;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs P1, P2 and P3: install and uninstall maintenance packages with the install registry, run as the host runs them. */
class PakEngineHostTest {

    @TempDir
    File m_fileTemp;

    private PakFixture m_pf;

    @BeforeEach
    void makeProduct() throws Exception {
        // A fresh product tree is made for each test in its own temp folder.
        m_pf = new PakFixture(m_fileTemp);
    }

    private File examplePak() throws Exception {
        // The content map holds only files that bring new data, so the remove and link entries
        // need none. A path through app.jar addresses an entry inside that archive.
        return m_pf.pak("PK00001",
            PakFixture.file("lib/a.txt", "replace") + PakFixture.file("lib/b.txt", "add")
            + PakFixture.file("lib/old.txt", "remove") + PakFixture.file("lib/app.jar/com/x/A.txt", "zip-replace")
            + PakFixture.link("lib/current", "a.txt"),
            Map.of("lib/a.txt", "new a", "lib/b.txt", "added b", "lib/app.jar/com/x/A.txt", "new A"));
    }

    @Test
    void installChangesTheProductAndRecordsThePackage() throws Exception {
        String sOut = m_pf.run("install", examplePak());

        assertEquals("new a", m_pf.read("lib/a.txt"));
        assertEquals("added b", m_pf.read("lib/b.txt"));
        assertFalse(new File(m_pf.m_fileProduct, "lib/old.txt").exists());
        assertEquals("new A", m_pf.readEntry("lib/app.jar", "com/x/A.txt"));
        // B.txt is not named by the package and keeps its old content beside the replaced A.txt in
        // the same jar.
        assertEquals("old B", m_pf.readEntry("lib/app.jar", "com/x/B.txt"));
        assertEquals("a.txt", Files.readSymbolicLink(new File(m_pf.m_fileProduct, "lib/current").toPath()).toString());
        // The backup package keeps the replaced file's old content under repository/prereq.core/,
        // the component the package updates.
        assertEquals("old a", m_pf.readEntry("properties/version/nif/backup/PK00001.pak", "repository/prereq.core/lib/a.txt"));
        assertTrue(Files.readString(new File(m_pf.m_fileBackup, "NIFStack.xml").toPath()).contains("name=\"PK00001\""));
        String sHistory = Files.readString(new File(m_pf.m_fileBackup, "NIFHistory.xml").toPath());
        assertTrue(sHistory.contains("\"install\"") && sHistory.contains("\"success\""), sHistory);
        assertTrue(new File(m_pf.m_fileProduct, "logs/pakengine.log").isFile());
        assertTrue(sOut.contains("message=Installing maintenance package") && sOut.contains("message=Updating component prereq.core"), sOut);
        // The product line uses the canonical path, so a temp folder reached through a link still
        // matches.
        assertTrue(sOut.contains("product: ND 7.0.0.3 at " + m_pf.m_fileProduct.getCanonicalPath()), sOut);
        assertTrue(sOut.contains("pak: PK00001 for ND at " + m_pf.backupPak("PK00001").getCanonicalPath()), sOut);
    }

    @Test
    void uninstallFromTheBackupPakRestoresTheProduct() throws Exception {
        m_pf.run("install", examplePak());
        String sOut = m_pf.run("uninstall", m_pf.backupPak("PK00001"));

        assertEquals("old a", m_pf.read("lib/a.txt"));
        assertFalse(new File(m_pf.m_fileProduct, "lib/b.txt").exists());
        assertEquals("obsolete", m_pf.read("lib/old.txt"));
        assertEquals("old A", m_pf.readEntry("lib/app.jar", "com/x/A.txt"));
        // After uninstall the created link is gone, along with the added b.txt, and the removed
        // old.txt is back.
        assertFalse(Files.isSymbolicLink(new File(m_pf.m_fileProduct, "lib/current").toPath()));
        // The backup package is deleted by the uninstall, and the stack no longer names the
        // package.
        assertFalse(m_pf.backupPak("PK00001").exists());
        assertFalse(Files.readString(new File(m_pf.m_fileBackup, "NIFStack.xml").toPath()).contains("PK00001"));
        assertTrue(Files.readString(new File(m_pf.m_fileBackup, "NIFHistory.xml").toPath()).contains("\"uninstall\""));
        assertTrue(sOut.contains("message=Uninstalling maintenance package"), sOut);
        // With the only package removed, the output carries no product or pak summary lines.
        assertFalse(sOut.contains("pak: ") || sOut.contains("product: "), sOut);
    }

    @Test
    void aSecondPackageStacksOnTheFirstAndComesOffAlone() throws Exception {
        m_pf.run("install", examplePak());
        File filePak2 = m_pf.pak("PK00002", PakFixture.file("lib/a.txt", "replace"), Map.of("lib/a.txt", "newer a"));
        String sOut = m_pf.run("install", filePak2);
        assertEquals("newer a", m_pf.read("lib/a.txt"));
        assertTrue(sOut.contains("pak: PK00001") && sOut.contains("pak: PK00002"), sOut);
        String sStack = Files.readString(new File(m_pf.m_fileBackup, "NIFStack.xml").toPath());
        // Stack order numbers start at 0 and follow install order.
        assertTrue(sStack.indexOf("PK00001\" order=\"0\"") > 0 && sStack.indexOf("PK00002\" order=\"1\"") > 0, sStack);

        sOut = m_pf.run("uninstall", m_pf.backupPak("PK00002"));
        // Removing the top package restores what the first package gave, not the original content.
        assertEquals("new a", m_pf.read("lib/a.txt"));
        assertTrue(sOut.contains("product: ND") && sOut.contains("pak: PK00001") && !sOut.contains("PK00002"), sOut);
    }

    @Test
    void aSecondProductInTheSameProcessGetsOnlyItsOwnHistory() throws Exception {
        m_pf.run("install", examplePak());
        // A second fixture under a subfolder of the same temp folder, run in the same JVM. Its
        // history must not pick up the first product's package.
        PakFixture pfOther = new PakFixture(new File(m_fileTemp, "other"));
        pfOther.run("install", pfOther.pak("PK00002", PakFixture.file("lib/a.txt", "replace"), Map.of("lib/a.txt", "other a")));
        String sHistory = Files.readString(new File(pfOther.m_fileBackup, "NIFHistory.xml").toPath());
        assertTrue(sHistory.contains("PK00002") && !sHistory.contains("PK00001"), sHistory);
    }

    @Test
    void aRemoveOfAFileThatIsNotThereChangesNothingEitherWay() throws Exception {
        m_pf.run("install", m_pf.pak("PK00003", PakFixture.file("lib/none.txt", "remove"), Map.of()));
        // Removing a file that is not there is recorded in the backup as a nop operation, so the
        // uninstall creates nothing.
        assertTrue(m_pf.readEntry("properties/version/nif/backup/PK00003.pak", "repository/prereq.core/files.list").contains("<installoperation>nop</installoperation>"));
        m_pf.run("uninstall", m_pf.backupPak("PK00003"));
        assertFalse(new File(m_pf.m_fileProduct, "lib/none.txt").exists());
    }

    @Test
    void entriesAddedToAndRemovedFromAnArchiveAreUndone() throws Exception {
        m_pf.run("install", m_pf.pak("PK00004",
            PakFixture.file("lib/app.jar/com/x/C.txt", "zip-add") + PakFixture.file("lib/app.jar/com/x/B.txt", "zip-remove"),
            Map.of("lib/app.jar/com/x/C.txt", "added C")));
        assertEquals("added C", m_pf.readEntry("lib/app.jar", "com/x/C.txt"));
        assertNull(m_pf.readEntry("lib/app.jar", "com/x/B.txt"));

        m_pf.run("uninstall", m_pf.backupPak("PK00004"));
        assertNull(m_pf.readEntry("lib/app.jar", "com/x/C.txt"));
        assertEquals("old B", m_pf.readEntry("lib/app.jar", "com/x/B.txt"));
    }

    @Test
    void aPackageMissingAFileItNamesFailsAndIsRecordedAsFailed() throws Exception {
        // The file list names lib/a.txt but the content map supplies none. The install therefore
        // throws, and the history still records a failure.
        File filePak = m_pf.pak("PK00005", PakFixture.file("lib/a.txt", "replace"), Map.of());
        assertThrows(NIFException.class, () -> m_pf.run("install", filePak));
        assertTrue(Files.readString(new File(m_pf.m_fileBackup, "NIFHistory.xml").toPath()).contains("\"failure\""));
    }
}
