package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Makes a WebSphere product tree and maintenance packages in a test's folder, and runs the host on them. */
public class PakFixture {

    public static final String S_COMPONENT = "prereq.core";

    public final File m_fileRoot;
    public final File m_fileProduct;
    public final File m_fileBackup;

    public PakFixture(File fileRoot) throws IOException {
        m_fileRoot = fileRoot;
        m_fileProduct = new File(fileRoot, "product");
        m_fileBackup = new File(m_fileProduct, "properties/version/nif/backup");
        System.setProperty("user.home", fileRoot.getPath());
        write(new File(fileRoot, ".ibm/.nif/.nifregistry"), "<nifregistry/>");
        write(new File(m_fileProduct, "properties/version/ND.product"),
            "<product name=\"IBM WebSphere Application Server - ND\"><id>ND</id><version>7.0.0.0</version>"
            + "<build-info date=\"12/10/26\" level=\"r0000.00\"/></product>");
        write(new File(m_fileProduct, "lib/a.txt"), "old a");
        write(new File(m_fileProduct, "lib/old.txt"), "obsolete");
        writeZip(new File(m_fileProduct, "lib/app.jar"), Map.of("com/x/A.txt", "old A", "com/x/B.txt", "old B"));
        write(new File(m_fileProduct, "properties/version/nif/config/" + S_COMPONENT + "/files.list"),
            "<componentfiles componentname=\"" + S_COMPONENT + "\">" + file("lib/app.jar", "remove") + "</componentfiles>");
    }

    /** One file entry of a component's files.list. */
    public static String file(String sRelativePath, String sOperation) {
        return "<file><relativepath>" + sRelativePath + "</relativepath><installoperation>" + sOperation
            + "</installoperation><permissions>644</permissions><checksum>0</checksum></file>";
    }

    /** A symbolic link entry of a component's files.list. */
    public static String link(String sRelativePath, String sTarget) {
        return "<file><relativepath>" + sRelativePath + "</relativepath><installoperation>addsymlink</installoperation>"
            + "<symbolic-link>" + sTarget + "</symbolic-link><permissions>777</permissions><checksum>0</checksum></file>";
    }

    /**
     * Writes a package with maintenance.xml, the component's files.list and its payload, keyed by
     * path relative to the product root.
     */
    public File pak(String sName, String sFiles, Map<String, String> mapPayload) throws IOException {
        String sInstallLocation = "$ITB:PSA{wsglobalinstallconstantsProductBean.customProperties,installLocation}";
        String sSelected = "$NIFURI{$ITB:PSA{wsglobalinstallconstantsProductBean.selectedMaintenancePackages}}";
        String sBackup = "$NIFDEFFSTARGETURI{" + sInstallLocation + "/properties/version/nif/backup/" + sName + ".pak}";
        String sMetadata = "<install-package>"
            + "<information id=\"info\" impl=\"com.ibm.ws.pak.internal.install.metadata.MaintenanceInfoPlugin\" cache=\"true\">"
            + param("name", sName) + param("info_en_US", "Fix " + sName) + param("isofficialfix", "true")
            + param("isbackuppackage", "false") + param("apars", sName) + param("autouninstallable", "false")
            + param("builddate", "2026-12-10") + param("targetproductids", "ND") + param("payloadid", sName)
            + param("pakversion", "7.0.0.1") + "</information>"
            + "<applicable-products id=\"selectedproduct\" impl=\"com.ibm.ws.pak.internal.utils.product.ProductPlugin\" cache=\"true\">"
            + "<product id=\"nd\" impl=\"com.ibm.ws.pak.internal.utils.product.WASProductPlugin\">"
            + param("offering", "ND") + param("offeringname", "IBM WebSphere Application Server - ND")
            + param("version", "7.0.0.0") + param("installroot", sInstallLocation)
            + param("componentmaprepository", sInstallLocation + "/properties/version/nif/componentmaps") + "</product>"
            + "</applicable-products>"
            + "<apply-maintenance id=\"apply\" impl=\"com.ibm.ws.pak.internal.install.metadata.MaintenanceApplicationPlugin\">"
            + param("installpackageuri", sSelected) + param("metadataname", "maintenance.xml")
            + param("backuppackageuri", sBackup) + param("backupflag", "true") + param("infopluginid", "info")
            + param("isbackuppackage", "$NIFP{info.isbackuppackage}") + "</apply-maintenance>"
            + "<component-action id=\"" + S_COMPONENT + "\" impl=\"com.ibm.ws.pak.internal.utils.componentactions.UpdateComponent\">"
            + param("component", S_COMPONENT) + param("installroot", "$NIFDEFFSTARGETURI{" + sInstallLocation + "}")
            + param("installpackageuri", sSelected) + param("repositoryrelativepath", "repository")
            + param("featureids", "") + param("backuppackageuri", sBackup)
            + param("componentmaprepository", "$NIFDEFFSTARGETURI{" + sInstallLocation + "/properties/version/nif/componentmaps}")
            + param("productbackuprepository", "$NIFDEFFSTARGETURI{" + sInstallLocation + "/properties/version/nif/config}")
            + "</component-action></install-package>";
        Map<String, String> mapEntries = new LinkedHashMap<>();
        mapEntries.put("maintenance.xml", sMetadata);
        String sRepository = "repository/" + S_COMPONENT + "/";
        mapEntries.put(sRepository + "files.list", "<componentfiles componentname=\"" + S_COMPONENT + "\">" + sFiles + "</componentfiles>");
        for (Map.Entry<String, String> entry : mapPayload.entrySet()) {
            mapEntries.put(sRepository + entry.getKey(), entry.getValue());
        }
        File filePak = new File(m_fileRoot, sName + ".pak");
        writeZip(filePak, mapEntries);
        return filePak;
    }

    public File backupPak(String sName) {
        return new File(m_fileBackup, sName + ".pak");
    }

    /** Runs the host as its main does and gives what it printed. */
    public String run(String sProcessType, File... afilePaks) throws Exception {
        String[] asPaks = new String[afilePaks.length];
        for (int i = 0; i < afilePaks.length; i++) {
            asPaks[i] = afilePaks[i].getPath();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nReturnCode = PakEngineHost.run(sProcessType, m_fileProduct, asPaks, new PrintStream(baos, true));
        if (nReturnCode != 0) {
            throw new AssertionError("return code " + nReturnCode + ": " + baos);
        }
        return baos.toString();
    }

    public String read(String sRelativePath) throws IOException {
        return Files.readString(new File(m_fileProduct, sRelativePath).toPath());
    }

    public String readEntry(String sArchive, String sEntry) throws IOException {
        try (ZipFile zf = new ZipFile(new File(m_fileProduct, sArchive))) {
            ZipEntry ze = zf.getEntry(sEntry);
            return ze == null ? null : new String(zf.getInputStream(ze).readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String param(String sName, String sValue) {
        return "<param name=\"" + sName + "\" value=\"" + sValue + "\"/>";
    }

    public static void write(File file, String sContents) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), sContents);
    }

    public static void writeZip(File file, Map<String, String> mapEntries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> entry : mapEntries.entrySet()) {
                zos.putNextEntry(new ZipEntry(entry.getKey()));
                zos.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
            }
        }
    }
}
