/*
 * Stand-in for IBM's native file library (com.ibm.io.file.NativeFile), which the
 * engine reaches through NGIInstallToolkitBridgeImpl. The real class calls a JNI
 * library; this one does the same work over java.nio and loads nothing native.
 */
package com.ibm.io.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NativeFile {

    private static boolean m_fInitialized = false;

    private final File m_file;

    public NativeFile(File file) {
        m_file = file;
    }

    /** The library path names the JNI library of the real class; nothing is loaded here. */
    public static void initializeLibrary(File fileLibrary, String sLibraryName, boolean fQuiet) {
        m_fInitialized = true;
    }

    public static boolean isNativeFileFunctionalityAvailable() {
        return m_fInitialized;
    }

    /** The mount points of this machine, from /proc/mounts where there is one, else the file system roots. */
    public static NativeFile[] getFileSystems() throws IOException {
        List<NativeFile> fileSystems = new ArrayList<>();
        Path pathMounts = Paths.get("/proc/mounts");
        if (Files.isReadable(pathMounts)) {
            for (String sLine : Files.readAllLines(pathMounts)) {
                String[] asFields = sLine.split(" ");
                if (asFields.length > 1) {
                    fileSystems.add(new NativeFile(new File(asFields[1].replace("\\040", " "))));
                }
            }
        } else {
            for (File fileRoot : File.listRoots()) {
                fileSystems.add(new NativeFile(fileRoot));
            }
        }
        return fileSystems.toArray(new NativeFile[0]);
    }

    public String getPath() {
        return m_file.getPath();
    }

    public long getFreeSpace() throws IOException {
        return Files.getFileStore(m_file.toPath()).getUsableSpace();
    }

    public int getUserPermissions() throws IOException {
        return getPermissions(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE);
    }

    public int getGroupPermissions() throws IOException {
        return getPermissions(PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE);
    }

    public int getWorldPermissions() throws IOException {
        return getPermissions(PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE);
    }

    public void setUserPermissions(int nPermissions) throws IOException {
        setPermissions(nPermissions, PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE);
    }

    public void setGroupPermissions(int nPermissions) throws IOException {
        setPermissions(nPermissions, PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE);
    }

    public void setWorldPermissions(int nPermissions) throws IOException {
        setPermissions(nPermissions, PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE);
    }

    /** One octal digit: read 4, write 2, execute 1. */
    private int getPermissions(PosixFilePermission... aPermissions) throws IOException {
        Set<PosixFilePermission> setPermissions = Files.getPosixFilePermissions(m_file.toPath());
        int nDigit = 0;
        for (int i = 0; i < aPermissions.length; i++) {
            if (setPermissions.contains(aPermissions[i])) {
                nDigit |= 4 >> i;
            }
        }
        return nDigit;
    }

    private void setPermissions(int nDigit, PosixFilePermission... aPermissions) throws IOException {
        Set<PosixFilePermission> setPermissions = Files.getPosixFilePermissions(m_file.toPath());
        for (int i = 0; i < aPermissions.length; i++) {
            if ((nDigit & (4 >> i)) != 0) {
                setPermissions.add(aPermissions[i]);
            } else {
                setPermissions.remove(aPermissions[i]);
            }
        }
        Files.setPosixFilePermissions(m_file.toPath(), setPermissions);
    }
}
