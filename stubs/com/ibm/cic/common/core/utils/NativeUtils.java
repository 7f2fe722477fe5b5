/*
 * Stand-in for Installation Manager's native utilities (com.ibm.cic.common.core.utils.NativeUtils) on
 * Windows, which can't be had here: a registry kept for the run (keys, default and named values, value
 * types; HKEY_LOCAL_MACHINE\SOFTWARE apart for the 32-bit and 64-bit views the access mask names), a
 * shell link written as a small file at its path naming its target, and the environment broadcasts and
 * file registrations recorded.
 *
 * A path ending in '\' names a key and its default value; any other path names the value of that name
 * in its parent key.
 */
package com.ibm.cic.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeUtils {

    private static final int KEY_WOW64_64KEY = 0x100;
    private static final List<String> AS_ROOTS = Arrays.asList("HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS", "HKEY_CURRENT_CONFIG"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    private static final List<String> AS_TYPES = Arrays.asList("REG_SZ", "REG_EXPAND_SZ", "REG_MULTI_SZ", "REG_DWORD", "REG_QWORD", "REG_BINARY"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    private static final Pattern PATTERN_ENVIRONMENT = Pattern.compile("%([^%]+)%"); //$NON-NLS-1$

    /** Key path, in its view, to the key's values by name ("" for the default): each a type and a value. */
    private static final Map<String, Map<String, String[]>> m_mapRegistry = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Set<String> m_setRegisteredFiles = new LinkedHashSet<>();
    private static int m_nEnvironmentBroadcasts = 0;

    public static synchronized String regRead(String sPath, boolean fExpand, int nAccessMask) {
        String[] asValue = getValue(sPath, nAccessMask);
        if (asValue == null) {
            return null;
        }
        if (!fExpand || !"REG_EXPAND_SZ".equals(asValue[0])) { //$NON-NLS-1$
            return asValue[1];
        }
        Matcher matcher = PATTERN_ENVIRONMENT.matcher(asValue[1]);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String sVariable = System.getenv(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(sVariable == null ? matcher.group() : sVariable));
        }
        return matcher.appendTail(sb).toString();
    }

    public static synchronized String regDataType(String sPath, int nAccessMask) {
        String[] asValue = getValue(sPath, nAccessMask);
        return asValue == null ? null : asValue[0];
    }

    /** Writes the value, creating its key; false for a path outside the registry's roots or an unknown type. */
    public static synchronized boolean regWrite(String sPath, String sValue, String sType, int nAccessMask) {
        String sType2 = sType == null ? "REG_SZ" : sType; //$NON-NLS-1$
        String sKey = getKey(sPath, nAccessMask);
        if (sKey == null || !AS_TYPES.contains(sType2)) {
            return false;
        }
        for (int n = sKey.indexOf('\\', sKey.indexOf(']') + 1); n != -1; n = sKey.indexOf('\\', n + 1)) {
            m_mapRegistry.computeIfAbsent(sKey.substring(0, n), s -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER));
        }
        m_mapRegistry.computeIfAbsent(sKey, s -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER)).put(getValueName(sPath), new String[] { sType2, sValue });
        return true;
    }

    /** Deletes the key with its subkeys, or the value; false when there is none. */
    public static synchronized boolean regDelete(String sPath, int nAccessMask) {
        String sKey = getKey(sPath, nAccessMask);
        if (sKey == null || !m_mapRegistry.containsKey(sKey)) {
            return false;
        }
        if (!sPath.endsWith("\\")) { //$NON-NLS-1$
            return m_mapRegistry.get(sKey).remove(getValueName(sPath)) != null;
        }
        m_mapRegistry.keySet().removeIf(s -> s.equalsIgnoreCase(sKey) || s.toLowerCase().startsWith(sKey.toLowerCase() + '\\'));
        return true;
    }

    /** Writes the shell link at its path: a small file naming its target and how it is started. */
    public static boolean createShortcut(String sPath, String sTarget, String sArguments, String sIconLocation, int nIconIndex, String sDescription, String sWorkingDir) {
        File fileLink = new File(sPath);
        fileLink.getParentFile().mkdirs();
        try {
            Files.writeString(fileLink.toPath(), "target=" + sTarget + "\narguments=" + sArguments + "\nicon=" + sIconLocation + "," + nIconIndex //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + "\ndescription=" + sDescription + "\nworkingDirectory=" + sWorkingDir + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Registers the file as the type; false when the file is not there. */
    public static synchronized boolean registerFile(String sFile, String sType) {
        return new File(sFile).isFile() && m_setRegisteredFiles.add(sType + " " + sFile); //$NON-NLS-1$
    }

    /** Unregisters the file as the type; false when it was not registered. */
    public static synchronized boolean unregisterFile(String sFile, String sType) {
        return m_setRegisteredFiles.remove(sType + " " + sFile); //$NON-NLS-1$
    }

    /** The files registered, each as its type and path. */
    public static synchronized Set<String> getRegisteredFiles() {
        return new LinkedHashSet<>(m_setRegisteredFiles);
    }

    /** Tells the running programs that the environment changed. */
    public static synchronized void broadcastEnvironmentChange() {
        m_nEnvironmentBroadcasts++;
    }

    public static synchronized int getEnvironmentBroadcasts() {
        return m_nEnvironmentBroadcasts;
    }

    private static String[] getValue(String sPath, int nAccessMask) {
        String sKey = getKey(sPath, nAccessMask);
        Map<String, String[]> mapValues = sKey == null ? null : m_mapRegistry.get(sKey);
        return mapValues == null ? null : mapValues.get(getValueName(sPath));
    }

    /** The key of the path, HKEY_LOCAL_MACHINE\SOFTWARE's prefixed by its view; null outside the roots. */
    private static String getKey(String sPath, int nAccessMask) {
        String sKey = sPath.substring(0, Math.max(sPath.lastIndexOf('\\'), 0));
        if (!AS_ROOTS.contains(sKey.split("\\\\")[0].toUpperCase())) { //$NON-NLS-1$
            return null;
        }
        boolean fRedirected = sKey.toUpperCase().startsWith("HKEY_LOCAL_MACHINE\\SOFTWARE"); //$NON-NLS-1$
        return (fRedirected && (nAccessMask & KEY_WOW64_64KEY) != 0 ? "[64]" : "[32]") + sKey; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String getValueName(String sPath) {
        return sPath.substring(sPath.lastIndexOf('\\') + 1);
    }
}
