/*
 * Checks product detection from the *.product files under properties/version. It reads the ids,
 * versions and names ProductUtils returns through an install session, and the product and version
 * the engine selects during an install. That selection is read back by resolving selectedproduct
 * macros against the package's maintenance.xml. The fixture's tree already has an ND product file;
 * one test adds an XD file and the other deletes the ND one.
 */
package host;

import static host.PakFixture.file;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ws.pak.internal.utils.ProductUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.File;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** Job P9: WebSphere product detection from an install tree's properties/version/*.product files. */
class ProductDetectionTest {

    @TempDir
    File m_fileTemp;

    private PakFixture m_pf;

    @BeforeEach
    void makeProduct() throws Exception {
        m_pf = new PakFixture(m_fileTemp);
    }

    /** What the WASProductPlugin that the package's applicable-products created says after an install. */
    private String productAfterInstall() throws Exception {
        // The install must run first, because the selectedproduct values are only there once it
        // has.
        File filePak = m_pf.pak("PK00001", file("lib/a.txt", "replace"), Map.of("lib/a.txt", "new a"));
        m_pf.run("install", filePak);
        try (ZipFile zf = new ZipFile(filePak)) {
            Document document = new SimpleXMLParser(zf.getInputStream(zf.getEntry("maintenance.xml"))).getDocument();
            // Resolved with a null first argument against the document parsed from the package's
            // maintenance.xml.
            return MacroResolver.resolveMacro("$NIFP{selectedproduct.offering} $NIFP{selectedproduct.productcurrentversion}", null, document);
        }
    }

    @Test
    void productsAreReadFromTheProductFiles() throws Exception {
        PakFixture.write(new File(m_pf.m_fileProduct, "properties/version/XD.product"),
            "<product name=\"WebSphere Extended Deployment\"><id>XD</id><version>6.1.0.4</version><build-info date=\"1/1/09\" level=\"cf0\"/></product>");
        // A session opened on the canonical product root supplies the bridge that ProductUtils
        // reads through.
        InstallToolkitBridge itb = PakEngineHost.startSession("install", m_pf.m_fileProduct.getCanonicalPath(), "");
        String sRoot = m_pf.m_fileProduct.getCanonicalPath();
        String[] asIds = ProductUtils.getProductIds(sRoot, itb);
        // Sorted because the order of detection is not fixed by these tests.
        java.util.Arrays.sort(asIds);
        assertArrayEquals(new String[] { "ND", "XD" }, asIds);
        assertEquals("6.1.0.4", ProductUtils.getProductVersion(sRoot, "XD", itb));
        assertEquals("IBM WebSphere Application Server - ND", ProductUtils.getProductName(sRoot, "ND", itb));
        assertEquals("ND 7.0.0.3", productAfterInstall());
    }

    @Test
    void aTreeWithoutProductFilesGivesNoProductsAndTheGAVersion() throws Exception {
        assertTrue(new File(m_pf.m_fileProduct, "properties/version/ND.product").delete());
        InstallToolkitBridge itb = PakEngineHost.startSession("install", m_pf.m_fileProduct.getCanonicalPath(), "");
        String sRoot = m_pf.m_fileProduct.getCanonicalPath();
        assertEquals(0, ProductUtils.getProductIds(sRoot, itb).length);
        assertEquals("0.0.0.0", ProductUtils.getProductVersion(sRoot, "ND", itb));
        assertEquals("", ProductUtils.getProductName(sRoot + "/nosuchfolder", "ND", itb));
        // The install still selects ND, but at 7.0.0.0.
        assertEquals("ND 7.0.0.0", productAfterInstall());
    }
}
