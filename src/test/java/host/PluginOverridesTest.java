/*
 * Copies the engine's shipped framework files into a temporary metadata folder. It adds an
 * implementation override that swaps the component update action for a dummy, plus two parameter
 * overrides on the info plugin, points the engine at that folder through a system property, and
 * installs one package. The results show that the product file was left untouched, and that only
 * the engaged override changed a parameter recorded in the stack.
 */
package host;

import static host.PakFixture.file;
import static host.PakFixture.param;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ws.pak.internal.NIFConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job P7: plugin impl and param overrides listed in the framework files, bootstrapped by the host. */
class PluginOverridesTest {

    @TempDir
    File m_fileTemp;

    /**
     * Builds one parameter override with docreate false. sEngaged is written as given, so it can
     * be a literal or a macro such as $NOT{true}.
     */
    private static String override(String sID, String sPluginID, String sParam, String sValue, String sEngaged) {
        return "<pluginparamoverride id=\"" + sID + "\" impl=\"com.ibm.ws.pak.internal.NIFPluginParamOverridePlugin\">"
            + param("pluginid", sPluginID) + param("paramname", sParam) + param("paramvalue", sValue)
            + param("docreate", "false") + param("overrideengaged", sEngaged) + "</pluginparamoverride>";
    }

    @Test
    void anEngagedOverrideChangesThePluginItNamesAndOneNotEngagedDoesNot() throws Exception {
        File fileMetadata = new File(m_fileTemp, "metadata");
        // The framework folder is resolved next to the location NIFConstants was loaded from.
        // listFiles needs that location to be a folder.
        File fileFramework = new File(NIFConstants.class.getProtectionDomain().getCodeSource().getLocation().toURI().resolve("framework/"));
        for (File fileThis : fileFramework.listFiles()) {
            PakFixture.write(new File(fileMetadata, "framework/" + fileThis.getName()), Files.readString(fileThis.toPath()));
        }
        // Written after the copy, so these two files replace any shipped files of the same name.
        PakFixture.write(new File(fileMetadata, "framework/pluginimploverrides.xml"), "<pluginimploverrides>"
            + "<pluginimploverride id=\"dummycomponents\" impl=\"com.ibm.ws.pak.internal.NIFPluginImplOverridePlugin\">"
            + param("originalimpl", "com.ibm.ws.pak.internal.utils.componentactions.UpdateComponent")
            + param("newimpl", "com.ibm.ws.pak.internal.utils.componentactions.DummyExecEnginePlugin")
            + "</pluginimploverride></pluginimploverrides>");
        PakFixture.write(new File(fileMetadata, "framework/pluginparamoverrides.xml"), "<pluginparamoverrides>"
            + override("info", "info", "info_en_US", "Overridden fix", "true")
            + override("apars", "info", "apars", "WRONG", "$NOT{true}") + "</pluginparamoverrides>");
        // The metadata folder is set before the fixture is built and the install runs, so the
        // engine reads the files written here.
        System.setProperty(NIFConstants.S_METADATA_DIR, fileMetadata.getPath());

        PakFixture pf = new PakFixture(m_fileTemp);
        pf.run("install", pf.pak("PK00001", file("lib/a.txt", "replace"), Map.of("lib/a.txt", "new a")));

        // The file keeps its old content because the update action was replaced by the dummy.
        assertEquals("old a", pf.read("lib/a.txt"));
        String sStack = Files.readString(new File(pf.m_fileBackup, "NIFStack.xml").toPath());
        assertTrue(sStack.contains("name=\"info\" value=\"Overridden fix\""), sStack);
        // apars keeps the package id as its value because its override is not engaged.
        assertTrue(sStack.contains("name=\"apars\" value=\"PK00001\""), sStack);
    }
}
