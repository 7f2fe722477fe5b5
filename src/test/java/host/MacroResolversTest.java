/*
 * Resolves macro strings through MacroResolver on a freshly built product. It covers host
 * properties and paths, nested conditions and string functions, the fallbacks for unknown, failing
 * and malformed macros, and queries over installed paks. The first three tests pass an install
 * session and no document. The pak tests pass only the maintenance.xml document of an installed
 * pak.
 */
package host;

import static host.PakFixture.file;
import static host.PakFixture.param;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.ws.pak.internal.NIFConstants;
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

/** Job P8: every macro resolver registered in framework/macroresolvers.xml, with the engine set up as the host sets it up. */
class MacroResolversTest {

    @TempDir
    File m_fileTemp;

    private PakFixture m_pf;

    @BeforeEach
    void makeProduct() throws Exception {
        m_pf = new PakFixture(m_fileTemp);
    }

    private InstallToolkitBridge session() throws Exception {
        // The session selects PK00001.pak under the fixture root, and the
        // selectedMaintenancePackages macro returns that path unchanged.
        return PakEngineHost.startSession("install", m_pf.m_fileProduct.getCanonicalPath(), m_pf.m_fileRoot.getPath() + "/PK00001.pak");
    }

    private static Document metadataOf(File filePak) throws Exception {
        try (ZipFile zf = new ZipFile(filePak)) {
            return new SimpleXMLParser(zf.getInputStream(zf.getEntry("maintenance.xml"))).getDocument();
        }
    }

    @Test
    void hostPropertiesAndPathsResolve() throws Exception {
        InstallToolkitBridge itb = session();
        String sRoot = m_pf.m_fileProduct.getCanonicalPath();
        // The PSA form takes installLocation from the custom properties, which here is the
        // product's canonical path.
        assertEquals(sRoot + "/lib", MacroResolver.resolveMacro("$ITB:PSA{wsglobalinstallconstantsProductBean.customProperties, installLocation}/lib", itb, null));
        assertEquals(m_pf.m_fileRoot.getPath() + "/PK00001.pak", MacroResolver.resolveMacro("$ITB:{wsglobalinstallconstantsProductBean.selectedMaintenancePackages}", itb, null));
        assertEquals(System.getProperty("java.specification.version"), MacroResolver.resolveMacro("$ITB:J{java.specification.version}", itb, null));
        assertEquals(sRoot, MacroResolver.resolveMacro("$ITB:N{" + sRoot + "/lib/..}", itb, null));
        // Archive paths get the zip scheme. The target form of root/lib ends in a slash, while the
        // source form of lib/a.txt does not.
        assertEquals("zip://" + sRoot + "/x.pak", MacroResolver.resolveMacro("$NIFURI{" + sRoot + "/x.pak}", itb, null));
        assertEquals("file://" + sRoot + "/lib/", MacroResolver.resolveMacro("$NIFDEFFSTARGETURI{" + sRoot + "/lib}", itb, null));
        assertEquals("file://" + sRoot + "/lib/a.txt", MacroResolver.resolveMacro("$NIFDEFFSSOURCEURI{" + sRoot + "/lib/a.txt}", itb, null));
        // The i5 scheme property turns the target form into an i5osrf URI. The property is removed
        // at once so that later assertions see the default.
        NIFConstants.setProperty(NIFConstants.S_TARGET_MACHINE_DEFAULT_FS_SCHEME_PROPERTY, NIFConstants.S_I5OS_FS_SCHEME);
        assertEquals("i5osrf:/QIBM/x.pak", MacroResolver.resolveMacro("$NIFDEFFSTARGETURI{/QIBM/x.pak}", itb, null));
        NIFConstants.removeProperty(NIFConstants.S_TARGET_MACHINE_DEFAULT_FS_SCHEME_PROPERTY);
        assertEquals("x.pak", MacroResolver.resolveMacro("$NIFBASENAME{" + sRoot + "/x.pak}", itb, null));
        assertEquals("x", MacroResolver.resolveMacro("$NIFBASENAMENOEXTENSION{" + sRoot + "/x.pak}", itb, null));
        // A doubled dollar escapes a macro and comes out as one literal dollar.
        assertEquals("cost: $5 in $NIFBASENAME{a}", MacroResolver.resolveMacro("cost: $$5 in $$NIFBASENAME{a}", itb, null));
    }

    @Test
    void conditionsAndStringFunctionsResolveNested() throws Exception {
        InstallToolkitBridge itb = session();
        assertEquals("true", MacroResolver.resolveMacro("$AND{$EQ{ND;ND};$NOT{false};$OR{false;true}}", itb, null));
        assertEquals("false", MacroResolver.resolveMacro("$AND{true;$MATCH{7.0.0.3;6\\..*}}", itb, null));
        assertEquals("true", MacroResolver.resolveMacro("$MATCH{7.0.0.3;7\\..*}", itb, null));
        assertEquals("false", MacroResolver.resolveMacro("$OR{false;$EQ{a;b}}", itb, null));
        assertEquals("true", MacroResolver.resolveMacro("$NIFCOMPARINGVERSIONS{7.0.0.5,<7.0.0.3;>=7.0.0.4}", itb, null));
        assertEquals("false", MacroResolver.resolveMacro("$NIFCOMPARINGVERSIONS{7.0.0.5,>7.0.1}", itb, null));
        // The comma-separated lists ND;BASE and XD;BASE share BASE, which gives true. ND and
        // XD;BASE share nothing, which gives false.
        assertEquals("true", MacroResolver.resolveMacro("$NIFSHARINGTOKENS{ND;BASE,XD;BASE}", itb, null));
        assertEquals("false", MacroResolver.resolveMacro("$NIFSHARINGTOKENS{ND,XD;BASE}", itb, null));
        assertEquals("a+b+c", MacroResolver.resolveMacro("$REPLACEALL{a-b-c,-,+}", itb, null));
        assertEquals("<UL><LI>a</LI><LI>b</LI></UL>", MacroResolver.resolveMacro("$NIFFORMATSTRINGTOHTMLBULLET{a;b}", itb, null));
        assertEquals("The file /x cannot be written.", MacroResolver.resolveMacro("$L{com.ibm.ws.pak.internal.PakCoreMessages, PAK_CORE_S_CAN_NOT_WRITE, /x}", itb, null));
    }

    @Test
    void unknownFailingAndMalformedMacrosTakeTheirErrorPaths() throws Exception {
        InstallToolkitBridge itb = session();
        // An unknown macro stays in place, though the macros nested in it still resolve. A bundle
        // that does not exist gives back its argument text.
        assertEquals("$NOSUCH{false}", MacroResolver.resolveMacro("$NOSUCH{$NOT{true}}", itb, null));
        assertEquals("no.such.Bundle,KEY", MacroResolver.resolveMacro("$L{no.such.Bundle,KEY}", itb, null));
        // EQ with one argument gives false instead of failing, and the rest of the string still
        // resolves.
        assertEquals("x false false", MacroResolver.resolveMacro("x $EQ{a} $NOT{true}", itb, null));
        // An unparsable version, an argument with no comma and an unknown NIFP name each leave the
        // macro text as it was.
        assertEquals("$NIFCOMPARINGVERSIONS{7.x,>=7.0.0.0}", MacroResolver.resolveMacro("$NIFCOMPARINGVERSIONS{7.x,>=7.0.0.0}", itb, null));
        assertEquals("$NIFCOMPARINGVERSIONS{7.0.0.0}", MacroResolver.resolveMacro("$NIFCOMPARINGVERSIONS{7.0.0.0}", itb, null));
        assertEquals("$NIFP{nosuch.name}", MacroResolver.resolveMacro("$NIFP{nosuch.name}", itb, null));
    }

    @Test
    void packageProductAndStackQueriesResolveOverInstalledPackages() throws Exception {
        File filePK1 = m_pf.pak("PK00001", file("lib/a.txt", "replace"), Map.of("lib/a.txt", "new a"));
        File filePK2 = m_pf.pak("PK00002", param("dependsOn", "PK00001:>=7.0.0.1"), file("lib/b.txt", "add"), Map.of("lib/b.txt", "b"));
        File fileCCA = m_pf.pak("CCA", param("payloadid", "CC1") + param("pakversion", "1.0.0.2") + param("targetsubproductids", "CC1")
            + param("wasinstalledasprimary", "false"), file("lib/cc.txt", "add"), Map.of("lib/cc.txt", "cc"));
        File filePrim = m_pf.pak("PRIM", param("targetproductids", "XD") + param("targetsubproductids", "CC1")
            + param("commonComponentRequires", "CC1:>=1.0.0.1"), file("lib/xd.txt", "add"), Map.of("lib/xd.txt", "xd"));
        m_pf.run("install", filePK1, filePK2, fileCCA, filePrim);
        Document document = metadataOf(filePrim);
        String sBackup = "zip://" + m_pf.m_fileBackup.getCanonicalPath();

        assertEquals("PRIM 7.0.0.3", MacroResolver.resolveMacro("$NIFP{info.name} $NIFP{selectedproduct.productcurrentversion}", null, document));
        assertEquals("ND", MacroResolver.resolveMacro("$INSTALLEDPRODUCTS{}", null, document));
        // Names come back in the order of the given URIs. Stack versions are found by pak name or
        // by payload id.
        assertEquals("PK00001;CCA", MacroResolver.resolveMacro("$NIFPACKAGENAMES{zip://" + filePK1.getCanonicalPath() + ";zip://" + fileCCA.getCanonicalPath() + "}", null, document));
        assertEquals("7.0.0.1 1.0.0.2", MacroResolver.resolveMacro("$NIFSTACKPAKVERSION{PK00001} $NIFSTACKPAKVERSION{CC1}", null, document));
        assertEquals(">=7.0.0.1 <0.0.0.0", MacroResolver.resolveMacro("$NIFSTACKPAKDEPENTVERSIONS{PK00001} $NIFSTACKPAKDEPENTVERSIONS{PK00002}", null, document));
        assertEquals("Fix PK00002", MacroResolver.resolveMacro("$NIFSTACKPAKDEPENTMAINTENANCENAMEANDDESCRIPTION{PK00001:7.0.0.1}", null, document));
        // The common-pak check is false for CC1 alone and true for CC1 with XD. The list gives the
        // backup URIs of CCA, PK00001 and PK00002, each ending in a semicolon.
        assertEquals("false true", MacroResolver.resolveMacro("$UNINSTALLCOMMONPAK{CC1} $UNINSTALLCOMMONPAK{CC1,XD}", null, document));
        assertEquals(sBackup + "/CCA.pak;" + sBackup + "/PK00001.pak;" + sBackup + "/PK00002.pak;",
            MacroResolver.resolveMacro("$UNINSTALLABLEPAKLIST{CC1}", null, document));
        assertEquals(sBackup + "/CCA.pak", MacroResolver.resolveMacro("$UninstallableCCPAKList{CC1:>=1.0.0.1,PRIM}", null, document));
    }

    @Test
    void commonComponentPaksAboveTheRequiredVersionAreUninstallableWhateverTheirDigitCount() throws Exception {
        File fileCC9 = m_pf.pak("CC9", param("payloadid", "CC1") + param("pakversion", "1.0.0.9") + param("targetsubproductids", "CC1")
            + param("wasinstalledasprimary", "false"), file("lib/cc9.txt", "add"), Map.of("lib/cc9.txt", "cc9"));
        File fileCC10 = m_pf.pak("CC10", param("payloadid", "CC1") + param("pakversion", "1.0.0.10") + param("targetsubproductids", "CC1")
            + param("wasinstalledasprimary", "false"), file("lib/cc10.txt", "add"), Map.of("lib/cc10.txt", "cc10"));
        File fileOther = m_pf.pak("OTHER", param("targetproductids", "XD") + param("targetsubproductids", "CC1")
            + param("commonComponentRequires", "CC1:>=1.0.0.9"), file("lib/other.txt", "add"), Map.of("lib/other.txt", "other"));
        File filePrim = m_pf.pak("PRIMARY", param("targetproductids", "XD") + param("targetsubproductids", "CC1")
            + param("commonComponentRequires", "CC1:>=1.0.0.10"), file("lib/xd.txt", "add"), Map.of("lib/xd.txt", "xd"));
        m_pf.run("install", fileCC9, fileCC10, fileOther, filePrim);
        Document document = metadataOf(filePrim);

        assertEquals("zip://" + m_pf.m_fileBackup.getCanonicalPath() + "/CC10.pak", MacroResolver.resolveMacro("$UninstallableCCPAKList{CC1:>=1.0.0.10,PRIMARY}", null, document));
    }
}
