/*
 * Runs the Windows native install adapter through the host's install phases, with data for
 * registry keys, shortcuts and desktop icons, environment variables and special files. It then
 * reads the results back through the variable provider, the file system and NativeUtils counters
 * and lists. Each test gets a fresh temporary folder that is also user.home and the install
 * context's root, and ${specialFolder:Programs} and the desktop icons resolve under it. The run
 * helper builds one unit from the data and pairs it as the new unit for an install or as the old
 * one for an uninstall. It returns the first failing status, which lets tests compare the
 * adapter's error messages word for word.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.NativeWin32InstallAdapter;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinPlatformOperationsProvider;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.WinVariableProvider;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.NativeUtils;
import com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData;
import com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryKeyNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryValueNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs M2 to M6: the Windows native install adapter and variable provider, run through the phases as the host runs them. */
class NativeWin32AdapterTest {

    /**
     * Root key for the registry tests. A trailing backslash reads the key's default value, and
     * \Name reads a named value.
     */
    private static final String S_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Demo";

    @TempDir
    File m_fileTemp;

    private InstallContext m_context;

    /**
     * Used only to read back what the adapter wrote; substitute gives null when the value does not
     * exist.
     */
    private final WinVariableProvider m_provider = new WinVariableProvider();

    /**
     * The host runtime is started once and shared by every test in the class.
     */
    @BeforeAll
    static void startRuntime() throws Exception {
        InstallationManagerHost.startRuntime();
    }

    @AfterAll
    static void stopRuntime() throws Exception {
        InstallationManagerHost.stopRuntime();
    }

    @BeforeEach
    void makeContext() {
        // user.home is pointed at the temp folder, which is where the Programs and Desktop paths
        // asserted below are found.
        System.setProperty("user.home", m_fileTemp.getPath());
        m_context = InstallationManagerHost.newContext(m_fileTemp.getPath());
    }

    /** Installs the unit through the three install phases, then, when asked, uninstalls it; gives the first status that is not OK. */
    private IStatus run(boolean fUninstall, CommonAdapterData... adata) {
        IInstallableUnit iu = InstallationManagerHost.newUnit(adata);
        // An uninstall puts the unit on the old side with no new side; an install is the reverse.
        InstallableUnitPair pair = fUninstall ? new InstallableUnitPair(null, iu) : new InstallableUnitPair(iu, null);
        // Returns on the first status that is not OK, so later phases' statuses go unexamined.
        // When every phase passes, the shared OK status is returned.
        for (IStatus status : InstallationManagerHost.runPhases(new NativeWin32InstallAdapter(), pair, m_context)) {
            if (!status.isOK()) {
                return status;
            }
        }
        return org.eclipse.core.runtime.Status.OK_STATUS;
    }

    /**
     * sVariable picks the view (registry, registry32 or registry64), and sPath names the key and
     * value as described for S_KEY.
     */
    private String registry(String sVariable, String sPath) {
        return m_provider.substitute(null, sVariable, sPath);
    }

    @Test
    void registryKeysAndValuesAreWrittenAtInstallAndRemovedAtUninstall() {
        // The value's data is a variable that is substituted before it is written, as the Home
        // assertion shows. The data is written with flag 0x200.
        RegistryNativeData data = new RegistryNativeData(S_KEY, "default", null,
            new RegistryValueNativeData[] { new RegistryValueNativeData("Home", "${specialFolder:Programs}", "REG_SZ") },
            new RegistryKeyNativeData[] { new RegistryKeyNativeData("Sub", "sub default", null, new RegistryValueNativeData[0], new RegistryKeyNativeData[0]) },
            false, 0x200);
        assertTrue(run(false, data).isOK());
        assertEquals("default", registry("registry", S_KEY + "\\"));
        assertEquals(new File(m_fileTemp, "Programs").getPath(), registry("registry32", S_KEY + "\\Home"));
        assertEquals("sub default", registry("registry", S_KEY + "\\Sub\\"));
        // With 0x200 the value is found through registry32 but not through registry64.
        assertNull(registry("registry64", S_KEY + "\\Home"));

        assertTrue(run(true, data).isOK());
        assertNull(registry("registry", S_KEY + "\\Home"));
        // After uninstall the named value is gone (null) while the key's default reads as an empty
        // string.
        assertEquals("", registry("registry", S_KEY + "\\"));
    }

    @Test
    void aReplacingKeyIsClearedAtInstallAndDeletedAtUninstallAndAFailedWriteIsTheAdaptersError() {
        // A stale value is written first with flag 0x100. The replacing data, with its true flag,
        // must clear it at install.
        NativeUtils.regWrite(S_KEY + "\\Old", "stale", "REG_SZ", 0x100);
        RegistryNativeData data = new RegistryNativeData(S_KEY, null, null,
            new RegistryValueNativeData[] { new RegistryValueNativeData("New", "fresh", "REG_SZ") }, new RegistryKeyNativeData[0], true, 0x100);
        assertTrue(run(false, data).isOK());
        assertNull(registry("registry64", S_KEY + "\\Old"));
        assertEquals("fresh", registry("registry64", S_KEY + "\\New"));
        assertTrue(run(true, data).isOK());
        assertNull(registry("registry64", S_KEY + "\\New"));
        // A second uninstall, with the key already gone, fails with the delete message, which
        // names the key with a trailing backslash.
        assertEquals("In the uninstall phase, the registry entry " + S_KEY + "\\ could not be deleted.", run(true, data).getMessage());

        // An unknown root key makes the write fail, and the message names the key followed by the
        // value name.
        IStatus status = run(false, new RegistryNativeData("HKEY_NOWHERE\\IBM", null, null,
            new RegistryValueNativeData[] { new RegistryValueNativeData("A", "b", "REG_SZ") }, new RegistryKeyNativeData[0], false, 0));
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("In the install phase, the registry entry HKEY_NOWHERE\\IBM\\A could not be written.", status.getMessage());
    }

    @Test
    void shortcutsAndDesktopIconsAreCreatedAtInstallAndRemovedAtUninstall() throws Exception {
        // Both the link path and its target contain the Programs variable, and both are
        // substituted.
        ShortcutNativeData shortcut = new ShortcutNativeData("${specialFolder:Programs}/IBM/Demo.lnk", "${specialFolder:Programs}/demo.exe",
            "-v", null, 0, "Demo", null);
        DesktopIconWin32NativeData icon = new DesktopIconWin32NativeData("Demo", "C:\\demo.exe", null, null, "Demo");
        assertTrue(run(false, shortcut, icon).isOK());
        File fileLink = new File(m_fileTemp, "Programs/IBM/Demo.lnk");
        File fileIcon = new File(m_fileTemp, "Desktop/Demo.lnk");
        // The link file is read as text and checked for a target= line that carries the
        // substituted target path.
        assertTrue(Files.readString(fileLink.toPath()).contains("target=" + new File(m_fileTemp, "Programs/demo.exe").getPath()));
        assertTrue(Files.readString(fileIcon.toPath()).contains("target=C:\\demo.exe"));

        assertTrue(run(true, shortcut, icon).isOK());
        assertFalse(fileLink.exists());
        assertFalse(fileIcon.exists());

        // A plain file named Blocked stands where a folder is needed. The install still reports
        // OK, but no link is created.
        Files.writeString(new File(m_fileTemp, "Blocked").toPath(), "a file, not a folder");
        assertTrue(run(false, new ShortcutNativeData(m_fileTemp + "/Blocked/Demo.lnk", "demo.exe", null, null, 0, null, null)).isOK());
        assertFalse(new File(m_fileTemp, "Blocked/Demo.lnk").exists());
    }

    @Test
    void environmentVariablesAreSetAppendedAndPrependedAndTakenOutAgain() {
        String sPath = "HKEY_CURRENT_USER\\Environment\\";
        // The existing value uses the expandable string type, which must survive the appends and
        // prepends.
        NativeUtils.regWrite(sPath + "DEMO_PATH", "C:\\old", "REG_EXPAND_SZ", 0x200);
        // The broadcast count is global, so it is read before the install and compared as a
        // difference: one broadcast for each of the three data items.
        int nBroadcasts = NativeUtils.getEnvironmentBroadcasts();
        EnvironmentNativeData append = new EnvironmentNativeData("DEMO_PATH", "C:\\app", true, false, false);
        EnvironmentNativeData prepend = new EnvironmentNativeData("DEMO_PATH", "C:\\first", false, true, false);
        EnvironmentNativeData set = new EnvironmentNativeData("DEMO_HOME", "${specialFolder:Programs}", false, false, false);
        assertTrue(run(false, append, prepend, set).isOK());
        // The prepend goes before and the append after the old value, joined by semicolons.
        assertEquals("C:\\first;C:\\old;C:\\app", registry("registry", sPath + "DEMO_PATH"));
        assertEquals("REG_EXPAND_SZ", NativeUtils.regDataType(sPath + "DEMO_PATH", 0x200));
        assertEquals(new File(m_fileTemp, "Programs").getPath(), registry("registry", sPath + "DEMO_HOME"));
        assertEquals(nBroadcasts + 3, NativeUtils.getEnvironmentBroadcasts());

        assertTrue(run(true, append, prepend, set).isOK());
        // Uninstall takes out only the parts it added and deletes the variable it set outright.
        assertEquals("C:\\old", registry("registry", sPath + "DEMO_PATH"));
        assertNull(registry("registry", sPath + "DEMO_HOME"));

        // Taking out the one remaining part deletes the variable rather than leaving it empty.
        EnvironmentNativeData last = new EnvironmentNativeData("DEMO_PATH", "C:\\old", true, false, false);
        assertTrue(run(true, last).isOK());
        assertNull(registry("registry", sPath + "DEMO_PATH"));
    }

    @Test
    void specialFilesAreRegisteredAndUnregisteredAndAssembliesGoThroughTheDotNetHandler() throws Exception {
        File fileDll = new File(m_fileTemp, "demo.dll");
        Files.writeString(fileDll.toPath(), "dll");
        SpecialFileNativeData data = new SpecialFileNativeData("demo.dll", "RegisterDll");
        assertTrue(run(false, data).isOK());
        // Entries in the registered-file list are the handler name, a space and the canonical
        // path.
        assertTrue(NativeUtils.getRegisteredFiles().contains("RegisterDll " + fileDll.getCanonicalPath()));
        assertTrue(run(true, data).isOK());
        assertFalse(NativeUtils.getRegisteredFiles().contains("RegisterDll " + fileDll.getCanonicalPath()));

        // The missing-file message uses the path built from the temp folder, not the canonical
        // path.
        assertEquals("The file " + new File(m_fileTemp, "none.dll") + " was not found.", run(false, new SpecialFileNativeData("none.dll", "RegisterDll")).getMessage());
        IStatus status = run(false, new SpecialFileNativeData("demo.dll", "Gacutil"));
        assertEquals(IStatus.ERROR, status.getSeverity());
        // Only the start of the message is fixed; it names the canonical path, and the rest is the
        // handler's own text.
        assertTrue(status.getMessage().startsWith("The .NET assembly " + fileDll.getCanonicalPath() + " could not be handled"), status.getMessage());
    }

    @Test
    void theProviderRegistersASpecialFileInAJavaVMOfItsOwn() throws Exception {
        File fileDll = new File(m_fileTemp, "demo.dll");
        Files.writeString(fileDll.toPath(), "dll");
        // The provider class is started as the main class of a separate JVM on this classpath, and
        // only its exit code is checked.
        String sJava = new File(System.getProperty("java.home"), "bin/java").getPath();
        String sClasspath = System.getProperty("java.class.path");
        String sProvider = WinPlatformOperationsProvider.class.getName();
        // Registering an existing file exits 0. A missing file exits 1, and so does an uninstall
        // of the same file from a fresh process.
        assertEquals(0, new ProcessBuilder(sJava, "-cp", sClasspath, sProvider, "install", fileDll.getPath(), "RegisterDll").start().waitFor());
        assertEquals(1, new ProcessBuilder(sJava, "-cp", sClasspath, sProvider, "install", fileDll.getPath() + ".none", "RegisterDll").start().waitFor());
        assertEquals(1, new ProcessBuilder(sJava, "-cp", sClasspath, sProvider, "uninstall", fileDll.getPath(), "RegisterDll").start().waitFor());
    }

    @Test
    void variablesTheProviderDoesNotKnowStopTheOperation() {
        // With a null argument, the installLocation and specialFolder variables both give null
        // from the provider.
        assertNull(m_provider.substitute(null, "installLocation", null));
        assertNull(m_provider.substitute(null, "specialFolder", null));
        // Inside the adapter, a variable that cannot be substituted becomes an error status that
        // quotes the variable as written.
        IStatus status = run(false, new ShortcutNativeData("${nosuch:x}/Demo.lnk", "demo.exe", null, null, 0, null, null));
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("Variable ${nosuch:x} cannot be substituted.", status.getMessage());
    }
}
