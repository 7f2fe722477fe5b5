/*
 * These tests run satellite paks and package metadata edits through the host the same way it runs
 * a real job. Each test gets a fresh PakFixture in its own temp folder and applies paks with
 * m_pf.run. It then checks product files and the maintenance.xml inside backup paks under
 * properties/version/nif/backup. The metadata tests must install the primary PK00001 before any
 * satellite, because the UpdateNIFPlugin children built by update() edit PK00001's backup
 * metadata.
 */
package host;

import static host.PakFixture.backupURI;
import static host.PakFixture.file;
import static host.PakFixture.modify;
import static host.PakFixture.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Jobs P4 (satellites) and P6 (package metadata edits per stage), run as the host runs them. */
class SatelliteAndMetadataTest {

    /**
     * JUnit gives each test a new empty folder, so product files and backups never carry over from
     * one test to the next.
     */
    @TempDir
    File m_fileTemp;

    private PakFixture m_pf;

    @BeforeEach
    void makeProduct() throws Exception {
        m_pf = new PakFixture(m_fileTemp);
    }

    /** The value of a param of the plugin element named in a maintenance.xml. */
    private static String paramOf(String sXML, String sElement, String sParam) throws Exception {
        // The string is parsed from its UTF-8 bytes, the same encoding it was turned into a string
        // from.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(sXML.getBytes(StandardCharsets.UTF_8)));
        // Only the first element with the given tag is searched, so that element must exist: a
        // null from item(0) would throw here.
        NodeList nl = ((Element) document.getElementsByTagName(sElement).item(0)).getElementsByTagName("param");
        for (int i = 0; i < nl.getLength(); i++) {
            Element element = (Element) nl.item(i);
            // DOM's getAttribute gives "" for a missing attribute, so a param with no name never
            // matches.
            if (element.getAttribute("name").equals(sParam)) {
                return element.getAttribute("value");
            }
        }
        // Null means no param has the name, which is different from "". The tests that expect ""
        // after a remove therefore show that the param stays in place with an empty value.
        return null;
    }

    private String backupMetadata(String sName) throws Exception {
        // Reads the maintenance.xml entry from the backup pak named after the package.
        return m_pf.readEntry("properties/version/nif/backup/" + sName + ".pak", "maintenance.xml");
    }

    @Test
    void aSatelliteIsAppliedAndUninstalledFromTheBackupItsMetadataPluginsWrote() throws Exception {
        // The empty strings mean the satellite has no install condition and no metadata plugins.
        // The fixture product starts with "old a" in lib/a.txt, as the uninstall check below
        // shows.
        File fileSat = m_pf.satellite("SAT1", "", "", file("lib/a.txt", "replace"), Map.of("lib/a.txt", "satellite a"));
        m_pf.run("install", fileSat);
        assertEquals("satellite a", m_pf.read("lib/a.txt"));
        String sBackup = backupMetadata("SAT1");
        assertEquals("true", paramOf(sBackup, "information", "isbackuppackage"));
        assertEquals("zip://" + m_pf.backupPak("SAT1").getCanonicalPath(), paramOf(sBackup, "component-action", "installpackageuri"));

        // Uninstalling means running the backup pak. That restores the old file and then deletes
        // the backup itself.
        m_pf.run("uninstall", m_pf.backupPak("SAT1"));
        assertEquals("old a", m_pf.read("lib/a.txt"));
        assertFalse(m_pf.backupPak("SAT1").exists());
    }

    @Test
    void deployAppliesTheSatellitesWhoseConditionHoldsInBackupInstallAndFinishingModes() throws Exception {
        // SAT1 is applied only when the selected offering is ND, and SAT2 only when it is BASE.
        // Only SAT1 lands, which shows the fixture's offering is ND.
        File fileSat1 = m_pf.satellite("SAT1", param("installcondition", "$EQ{ND;$NIFP{selectedproduct.offering}}"), "",
            file("lib/a.txt", "replace"), Map.of("lib/a.txt", "satellite a"));
        File fileSat2 = m_pf.satellite("SAT2", param("installcondition", "$EQ{BASE;$NIFP{selectedproduct.offering}}"), "",
            file("lib/b.txt", "add"), Map.of("lib/b.txt", "satellite b"));
        String sOut = m_pf.run("deploy", fileSat1, fileSat2);

        assertEquals("satellite a", m_pf.read("lib/a.txt"));
        assertFalse(new File(m_pf.m_fileProduct, "lib/b.txt").exists());
        // Both the backup and the install messages must show up, but their order is not checked.
        assertTrue(sOut.contains("message=Backing up component prereq.core") && sOut.contains("message=Installing component prereq.core"), sOut);
        // SAT2 must not appear anywhere in the output, not even as a skipped pak.
        assertTrue(sOut.contains("pak: SAT1") && !sOut.contains("SAT2"), sOut);
        // The backup keeps the file as it was before the satellite, under repository/prereq.core/.
        assertTrue(m_pf.readEntry("properties/version/nif/backup/SAT1.pak", "repository/prereq.core/lib/a.txt").equals("old a"));
        String sHistory = java.nio.file.Files.readString(new File(m_pf.m_fileBackup, "NIFHistory.xml").toPath());
        assertTrue(sHistory.contains("\"success\""), sHistory);
    }

    @Test
    void metadataPluginsChangeAppendPrefixAndRemoveParamsAtTheirStage() throws Exception {
        // PK00001 goes in first, so the backup that the pathtoprimary params point at exists.
        m_pf.run("install", m_pf.pak("PK00001", file("lib/a.txt", "replace"), Map.of("lib/a.txt", "new a")));
        // Three blocks are defined. The postinstall block adds SAT1 to PK00001's satellites and
        // prefixes it to PK00001's apars. The postuninstall block removes SAT1 from those
        // satellites. The postbackup block edits the satellite's own backup: it appends to apars,
        // prefixes to targetproductids and removes payloadid.
        String sUpdatePrimary = "<backup-metadata id=\"afterinstall\" impl=\"com.ibm.ws.pak.internal.install.metadata.ModifyNIFMetaDataPlugin\">"
            + param("stage", "postinstall") + param("childpluginsrelativepath", "update")
            + update("satellites", "SAT1", "add") + update("apars", "SAT1", "prefix") + "</backup-metadata>"
            + "<backup-metadata id=\"afteruninstall\" impl=\"com.ibm.ws.pak.internal.install.metadata.ModifyNIFMetaDataPlugin\">"
            + param("stage", "postuninstall") + param("childpluginsrelativepath", "update")
            + update("satellites", "SAT1", "remove") + "</backup-metadata>"
            + "<backup-metadata id=\"ownbackup\" impl=\"com.ibm.ws.pak.internal.install.metadata.ModifyNIFMetaDataPlugin\">"
            + param("stage", "postbackup") + param("childpluginsrelativepath", "modify")
            + modify("install-package/information", "info", "apars", "PK99999", "append", backupURI("SAT1"))
            + modify("install-package/information", "info", "targetproductids", "BASE", "prefix", backupURI("SAT1"))
            + modify("install-package/information", "info", "payloadid", "x", "remove", backupURI("SAT1"))
            + "</backup-metadata>";
        m_pf.run("install", m_pf.satellite("SAT1", "", sUpdatePrimary, file("lib/b.txt", "add"), Map.of("lib/b.txt", "satellite b")));

        String sSatellite = backupMetadata("SAT1");
        // Append adds the value after the existing list: "SAT1" becomes "SAT1;PK99999".
        assertEquals("SAT1;PK99999", paramOf(sSatellite, "information", "apars"));
        // Prefix puts the value in front of the existing list: "ND" becomes "BASE;ND".
        assertEquals("BASE;ND", paramOf(sSatellite, "information", "targetproductids"));
        assertEquals("", paramOf(sSatellite, "information", "payloadid"));
        String sPrimary = backupMetadata("PK00001");
        // Adding to an empty list keeps the separator, so "" becomes ";SAT1".
        assertEquals(";SAT1", paramOf(sPrimary, "information", "satellites"));
        assertEquals("SAT1;PK00001", paramOf(sPrimary, "information", "apars"));

        m_pf.run("uninstall", m_pf.backupPak("SAT1"));
        // The postuninstall child runs during the uninstall, and removing SAT1 clears the leading
        // separator as well.
        assertEquals("", paramOf(backupMetadata("PK00001"), "information", "satellites"));
    }

    @Test
    void aValueListedTwiceIsRemovedEverywhere() throws Exception {
        // The primary starts with SAT1 listed twice, and a single remove must clear both copies.
        m_pf.run("install", m_pf.pak("PK00001", param("satellites", "SAT1;SAT1"), file("lib/a.txt", "replace"), Map.of("lib/a.txt", "new a")));
        String sRemove = "<backup-metadata id=\"afterinstall\" impl=\"com.ibm.ws.pak.internal.install.metadata.ModifyNIFMetaDataPlugin\">"
            + param("stage", "postinstall") + param("childpluginsrelativepath", "update") + update("satellites", "SAT1", "remove") + "</backup-metadata>";
        m_pf.run("install", m_pf.satellite("SAT1", "", sRemove, file("lib/b.txt", "add"), Map.of("lib/b.txt", "satellite b")));
        assertEquals("", paramOf(backupMetadata("PK00001"), "information", "satellites"));
    }

    /** An UpdateNIFPlugin child that edits a param of the information plugin in PK00001's backup metadata. */
    private static String update(String sParam, String sValue, String sMode) {
        // The id joins the param and the mode, for example primary.satellites.add, so children
        // within one block get different ids.
        return "<update id=\"primary." + sParam + "." + sMode + "\" impl=\"com.ibm.ws.pak.internal.install.metadata.UpdateNIFPlugin\">"
            + param("pluginpath", "install-package/information") + param("pluginid", "info") + param("paramname", sParam)
            + param("paramvalue", sValue) + param("mode", sMode) + param("pathtoprimary", backupURI("PK00001"))
            + param("metadataname", "maintenance.xml") + "</update>";
    }
}
