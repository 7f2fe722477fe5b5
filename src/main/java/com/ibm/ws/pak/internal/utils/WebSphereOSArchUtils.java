/*
 * Detects the operating system and processor architecture of the host or of an existing
 * installation, reduces them to short codes such as ia32, x86_64, ppc64 or s390_32, and matches
 * requested OS and architecture strings against them. Two lazily created, cached instances hold
 * the results. The no-argument getPlatform reads only JVM properties, plus getconf on AIX. The
 * installation-aware getPlatform tries, in order, the backup pak metadata, the header of a native
 * library in the install, and the product offering's primary pak in the NIF stack, then falls back
 * to JVM properties. replaceOSArchWithWASOSArch puts the installation-aware values into template
 * strings.
 */
package com.ibm.ws.pak.internal.utils;

import com.ibm.websphere.product.WASDirectory;
import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.filesystems.ExecEngine;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class WebSphereOSArchUtils {
	
	/**
	 * Wildcard for matchArch: a requested architecture equal to this value matches whatever
	 * architecture was detected.
	 */
	public final String ARCH_ALL = "unspecified";
	protected static final String S_OS_ARCH = "os.arch";

	public static final String S_WIN = "windows";
	public static final String S_WINTEL = "wintel";
	public static final String S_UNIX = "unix";
	public static final String S_ZOS = "zos";
	public static final String S_OS400 = "os400";
	private static final String S_PPC = "ppc";
	private static final String S_PPC32 = "ppc32";
	private static final String S_PPC64 = "ppc64";
	private static final String S_IA64 = "ia64";
	private static final String S_IA32 = "ia32";
	private static final String S_AMD64 = "x86_64";
	private static final String S_PARISC = "pa-risc";
	private static final String S_S390_32 = "s390_32";
	private static final String S_S390 = "s390";
	private static final String S_S390_64 = "s390_64";
	private static final String S_SPARC = "sparc";
	private static final String S_SPARC64 = "sparc64";

	private static final String INSTALL_PACKAGE_INSTALL_FACTORY_INFORMATION = "install-package/installFactoryInformation";
	private static final String WAS_PRIMARY_PAK_RELATIVE_BACKUP_PATH = "properties/version/nif/backup";
	private static final String WAS_PRIMARY_PAK_FILENAME = "was.primary.pak";
	private static final String S_TARGET_PLATFORM = "targetOSandArchs";

	/**
	 * Run only on AIX; the trimmed output is appended to "ppc", so an output of "64" gives
	 * "ppc64".
	 */
	private static final String[] S_GETCONF_KERNEL_BITMODE = new String[] { "getconf", "KERNEL_BITMODE" };

	private static final String className = "WebSphereOSArchUtils";
	/**
	 * Filled once by initPrimaryPakOfferingMap; maps a product offering ID to the file name of its
	 * primary pak, which getWXDArch looks up in the NIF stack.
	 */
	private static HashMap primaryPakOfferingMap = null;
	private static String OPS_ID = "WXDOP";
	private static String DAT_ID = "WXDDG";
	private static String BIZ_ID = "WXDCG";
	private static String RTJ_ID = "RTJ";
	
	private String m_sArch = null;
	private String m_sOS = null;
	/**
	 * Set by the constructor for every OS other than windows (compared ignoring case), which lets
	 * matchOS accept "unix".
	 */
	private boolean isUnix = false;
	/**
	 * Cache for the no-argument getPlatform; it is kept apart from wp, so host detection and
	 * installation detection never overwrite each other.
	 */
	private static WebSphereOSArchUtils osp;
	/**
	 * Cache for the installation-aware getPlatform; once set, the installLocation and itb passed
	 * to later calls have no effect.
	 */
	private static WebSphereOSArchUtils wp;

	protected WebSphereOSArchUtils(String os, String arch) {
		Logr.debug("WebSphereOSArchUtils() : Setting os=" + os + " and Arch=" + arch);
		m_sOS = os;
		m_sArch = arch;
		if (!m_sOS.equalsIgnoreCase(S_WIN))
			isUnix = true;
	}

	/**
	 * Host detection picks an arch helper by platform code; an unknown code throws before osp is
	 * assigned, so osp stays null and a later call tries again.
	 */
	public static WebSphereOSArchUtils getPlatform() throws IOException {
		if (osp == null) {
			String os = PlatformConstants.getTargetPlatformCode();
			String arch = null;
			if (os.equals("windows")) {
				arch = WebSphereOSArchUtils.getWindowsArch();
			} else if (os.equals("aix")) {
				arch = WebSphereOSArchUtils.getAixArch();
			} else if (os.equals("hpux")) {
				arch = WebSphereOSArchUtils.getHpuxArch();
			} else if (os.equals("solaris")) {
				arch = WebSphereOSArchUtils.getSolarisArch();
			} else if (os.equals("linux")) {
				arch = WebSphereOSArchUtils.getLinuxArch();
			} else {
				Logr.error("WebSphereOSArchUtils.getPlatform() : PLATFORM_NOT_SUPPORTED");
				throw new IOException("PLATFORM_NOT_SUPPORTED");
			}
			osp = new WebSphereOSArchUtils(os, arch);
		}
		return osp;
	}
	
	/**
	 * Each source runs only while arch is still null, so the first non-null answer wins; the OS
	 * branch then fills a remaining null from JVM properties.
	 */
	public static WebSphereOSArchUtils getPlatform(String installLocation, InstallToolkitBridge itb) throws IOException, URISyntaxException, ParserConfigurationException, SAXException {
		if (wp == null) {
			String os = PlatformConstants.getTargetPlatformCode();
			String arch = WebSphereOSArchUtils.getWASArch(installLocation, itb);
			if ( arch == null ) {
				arch = WebSphereOSArchUtils.getArchFromNativeFile(installLocation);
			}
			if ( arch == null ) {
				arch = WebSphereOSArchUtils.getWXDArch(installLocation, itb);
			}
			if (os.equals("windows")) {
				if (arch == null) {
					arch = WebSphereOSArchUtils.getWindowsArch();
				}
			} else if (os.equals("aix")) {
				if (arch == null) {
					arch = WebSphereOSArchUtils.getAixArch();
				}
			} else if (os.equals("hpux")) {
				if (arch == null) {
					arch = WebSphereOSArchUtils.getHpuxArch();
				}
			} else if (os.equals("solaris")) {
				if (arch == null) {
					arch = WebSphereOSArchUtils.getSolarisArch();
				}
			} else if (os.equals("linux")) {
				if (arch == null) {
					arch = WebSphereOSArchUtils.getLinuxArch();
				} else {
					// Metadata may name plain s390 on Linux; it is turned into the same s390_32
					// code that getLinuxArch returns.
					if (arch.equals("s390"))
						arch = WebSphereOSArchUtils.S_S390_32;
				}
			} else if (os.equals("os400")) {
				if ( arch == null ) {
					// On os400 no source gave a value, so ppc64 is assumed.
					arch = WebSphereOSArchUtils.S_PPC64;
				} 
			} else {
				// The throw comes before wp is assigned, so a later call repeats the whole
				// detection.
				Logr.error("WebSphereOSArchUtils.getPlatform() : PLATFORM_NOT_SUPPORTED");
				throw new IOException("PLATFORM_NOT_SUPPORTED");
			}
			wp = new WebSphereOSArchUtils(os, arch);
		}
		return wp;
	}

	private static void initPrimaryPakOfferingMap() {
		if (primaryPakOfferingMap == null) {
			primaryPakOfferingMap = new HashMap();
			primaryPakOfferingMap.put(OPS_ID, "xd.primary.ext.pak");
			primaryPakOfferingMap.put(DAT_ID, "xd.primary.data.pak");
			primaryPakOfferingMap.put(BIZ_ID, "xd.primary.compute.pak");
			primaryPakOfferingMap.put(RTJ_ID, "rtj.primary.pak");
		}

	}

	private static String getWASBackupPakURI(String installLocation, InstallToolkitBridge itb) throws URISyntaxException {
		// installLocation must parse as a URI; its path part gets
		// properties/version/nif/backup/was.primary.pak appended and is then converted back to a
		// URI string through URIUtils.
		String path = (new URI(installLocation)).getPath() + "/" + WAS_PRIMARY_PAK_RELATIVE_BACKUP_PATH + "/" + WAS_PRIMARY_PAK_FILENAME;
		return URIUtils.convertPathToURI(path, itb).toString();
	}

	private static String getWASArch(String installLocation, InstallToolkitBridge itb) throws IOException, URISyntaxException, ParserConfigurationException, SAXException {

		// Reads maintenance.xml at the backup pak location; when it is absent, null sends the
		// caller on to the next source.
		FileSystemEntry fse = new FileSystemEntry(new URI(getWASBackupPakURI(installLocation, itb)), "maintenance.xml", itb);
		if (fse.exists()) {
			return WebSphereOSArchUtils.getArchFromMetadata(fse, WebSphereOSArchUtils.INSTALL_PACKAGE_INSTALL_FACTORY_INFORMATION);
		} else {
			return null;
		}
	}

	private static String getArchFromNativeFile(String installLocation) throws URISyntaxException, IOException {
		String slibPath;
		WASDirectory wasdir = new WASDirectory(installLocation);
		// The native library is checked only when WASDirectory reports the ND product installed;
		// otherwise the caller moves on.
		if ( !(wasdir.isThisProductInstalled("ND")) ) {
			return null;
		}
		String os = PlatformConstants.getTargetPlatformCode();
		if (os.equals("windows")) {
			slibPath = new URI(installLocation).getPath() + "/bin/libWs60ProcessManagement.dll";
			if ((new File(slibPath)).exists()) {
				return getArchByDllDecoder(slibPath);
			}
			
		} else if (os.equals("aix")) {
			slibPath = new URI(installLocation).getPath() + "/bin/libWs60ProcessManagement.so";
			if ((new File(slibPath)).exists()) {
				return getArchByXcoffDecoder(slibPath);
			}
		} else if (os.equals("solaris")) {
			slibPath = new URI(installLocation).getPath() + "/bin/libWs60ProcessManagement.so";
			if ((new File(slibPath)).exists()) {
				return getArchByElfDecoder(slibPath);
			}
		} else if (os.equals("linux")) {
			slibPath = new URI(installLocation).getPath() + "/bin/libWs60ProcessManagement.so";
			if ((new File(slibPath)).exists()) {
				return getArchByElfDecoder(slibPath);
			}
		} else if (os.equals("hpux")) {
			slibPath = new URI(installLocation).getPath() + "/bin/libWs60ProcessManagement.sl";
			if ((new File(slibPath)).exists()) {
				// On HP-UX the library's existence alone gives pa-risc; its header is not read.
				return "pa-risc";
			}

		}
		return null;
	}
	
	// reads the big-endian XCOFF magic number from the start of the file
	private static String getArchByXcoffDecoder(String XcoffFilePath) throws IOException {
		FileInputStream fis = new FileInputStream(XcoffFilePath);
		int archHi = fis.read() & 0xFF;
		int archLo = fis.read() & 0xFF;
		// Bytes 0x01 then 0xef combine to 0x01ef, which maps to ppc64; a value outside the three
		// cases gives null.
		int archB = archLo + (archHi<<8);
		fis.close();
		String arch;
		switch (archB) {
		case 0x01df:
			arch = "ppc32";
			break;
		case 0x01ef:
			arch = "ppc64";
			break;
		case 0x01f7:
			arch = "ppc64";
			break;
		default:
			arch = null;
			break;
		}

		return arch;

	}

	// reads the ELF class byte and the e_machine field of the header
	private static String getArchByElfDecoder(String elfFilePath) throws IOException {

		FileInputStream fis = new FileInputStream(elfFilePath);
		int b1 = fis.read();
		int b2 = fis.read();
		int b3 = fis.read();
		int b4 = fis.read();
		if ((b1 != 0x7f) || (b2 != 0x45) || (b3 != 0x4c) || (b4 != 0x46)) {
			Logr.debug("not an ELF format file");
		}

		// The byte at offset 4 is the ELF class; a value of 2 turns an s390 machine code into
		// s390_64 below.
		int b5 = fis.read();
		// After five bytes have been read, skipping 13 lands on offset 18, the two-byte machine
		// field.
		fis.skip(13);
		int archB = fis.read();
		// The machine field follows the file's byte order: little-endian files put the code in the
		// first byte, while big-endian files start with a zero high byte, so a zero means the next
		// byte is read instead; for example, bytes 00 16 give 0x16.
		if (archB == 0) archB = fis.read();
		fis.close();
		String arch;
		switch (archB) {
		case 0x02:
			arch = "sparc";
			break;
		case 0x03:
			arch = "ia32";
			break;
		case 0x0f:
			arch = "pa-risc";
			break;
		case 0x14:
			arch = "ppc32";
			break;
		case 0x15:
			arch = "ppc64";
			break;
		case 0x16:
			arch = "s390_32";
			if (b5 == 2) arch = "s390_64";
			break;
		case 0x2b:
			arch = "sparc64";
			break;
		case 0x32:
			arch = "ia64";
			break;
		case 0x3e:
			arch = "x86_64";
			break;
		default:
			arch = null;
			break;
		}

		return arch;

	}

	private static String getArchByDllDecoder(String dllFilePath) throws IOException {
		String arch="";
		FileInputStream fis = new FileInputStream(dllFilePath);
		int archB;
		try {
		    // offset 0x3c
			fis.skip(0x3c);
			// Two little-endian bytes give the offset of the PE signature; bytes 0x80, 0x00 give
			// fileOffset 0x80.
			int offsetLo = fis.read() & 0xFF;
			int offsetHigh = fis.read() & 0xFF;
			int fileOffset = offsetLo + (offsetHigh << 8);
		
			// 0x3e bytes have been read so far; move on to the PE signature at fileOffset
			fis.skip(fileOffset - 0x3e);
			// With fileOffset 0x80 the skip above is 0x42 bytes, so these two reads take offsets
			// 0x80 and 0x81.
			int pByte = fis.read();
			int eByte = fis.read();
		
			// Skips the last two signature bytes so the next reads land on the machine field.
			fis.skip(2);

			if ( (pByte != 0x50) || (eByte != 0x45) ) {
				Logr.debug("not an PE format file");

				return arch;

			}

			// Little-endian machine code: bytes 0x64, 0x86 give 0x8664, which maps to x86_64.
			int archLo = fis.read() & 0xFF;
			int archHi = fis.read() & 0xFF;
			archB = archLo + (archHi<<8);
		} finally {
			// The finally block closes the stream on every path, including the early return for a
			// non-PE file.
			fis.close();
		}

		switch (archB) {
		case 0x014c:
			arch = "ia32";
			break;
		case 0x01f0:
			arch = "ppc32";
			break;
		case 0x0200:
			arch = "ia64";
			break;
		case 0x8664:
			arch = "x86_64";
			break;
		default:
			arch = null;
			break;
		}

		return arch;

	}

	
	private static String getWXDArch(String installLocation, InstallToolkitBridge itb) throws IOException, URISyntaxException, ParserConfigurationException, SAXException {
		// The NIF stack is opened at the current backup path only if it is not already open, and
		// it is left open after this method returns.
		if ( !NIFStack.isOpen() ) {

			URI backupPath = URIUtils.convertPathToURI(ProductPlugin.getCurrentBackupPath(), itb);

			FileSystemEntry fseBackupPath = new FileSystemEntry(backupPath,itb);

			NIFStack.open(fseBackupPath, itb);
		}


		initPrimaryPakOfferingMap();
		String primaryPakFileName = null;

		// The key is the current product offering ID, for example the value of OPS_ID selects
		// xd.primary.ext.pak.
		primaryPakFileName = (String)primaryPakOfferingMap.get(ProductPlugin.getCurrentProductOffering());
		NIFPackageEntry nifpe = NIFStack.getElementWithThisNIFPackageName(primaryPakFileName);
		if ( nifpe == null ) {
			return null;
		}
		String sPlatform = nifpe.getParamValue(WebSphereOSArchUtils.S_TARGET_PLATFORM);
		if ( sPlatform == null ) {
			return null;			
		}
		// Keeps the text after the first dot, so "linux.ppc64" gives "ppc64"; with no dot, indexOf
		// returns -1 and the whole value is kept.
		return sPlatform.substring(sPlatform.indexOf(".") +1);
		

	
	}

	/**
	 * Takes the first node at nodeName and scans its param children; the first one named
	 * targetOSandArchs decides the result, and null means none was found.
	 */
	private static String getArchFromMetadata(FileSystemEntry fse, String nodeName) throws IOException, ParserConfigurationException, SAXException {

		SimpleXMLParser sxp = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fse);

		Vector vNode = sxp.getNodes(nodeName);

		Vector vNodeParams = SimpleXMLParser.getAllNamedChildNodes((Node) vNode.get(0), "param");

		for (int i = 0; i < vNodeParams.size(); i++) {
			Node nodeParamThis = (Node) vNodeParams.elementAt(i);
			if (SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "name").equals(WebSphereOSArchUtils.S_TARGET_PLATFORM)) {
				String sPlatform = SimpleXMLParser.getNodeAttributeValue(nodeParamThis, "value");
				String sArch = sPlatform.substring(sPlatform.indexOf(".") + 1);
				// For example, "windows.wintel" yields "wintel", which is reported as "windows".
				if (sArch.equalsIgnoreCase(WebSphereOSArchUtils.S_WINTEL)) {
					return WebSphereOSArchUtils.S_WIN;
				}
				return sArch;
			}
		}
		return null;
	}

	/**
	 * A lowercased os.arch that starts with ppc becomes ppc plus the kernel bit mode, for example
	 * ppc32 or ppc64; any other value is returned lowercased as is.
	 */
	private static String getAixArch(){
		String sBit = getStandardOutputFromProcessCall(WebSphereOSArchUtils.S_GETCONF_KERNEL_BITMODE).trim();
		String sArch = System.getProperty(WebSphereOSArchUtils.S_OS_ARCH).toLowerCase();
		if(sArch.startsWith(WebSphereOSArchUtils.S_PPC)){
			sArch = WebSphereOSArchUtils.S_PPC + sBit;
		}
		return sArch;
	}
	/**
	 * Maps x86 to ia32 and amd64 to x86_64; any other os.arch value is returned unchanged.
	 */
	private static String getWindowsArch(){
		String arch = System.getProperty(WebSphereOSArchUtils.S_OS_ARCH);
		if (arch.equalsIgnoreCase("x86")) return WebSphereOSArchUtils.S_IA32;
		else if (arch.equalsIgnoreCase("amd64")) return WebSphereOSArchUtils.S_AMD64;
		return arch;
	}
	private static String getHpuxArch(){
		String arch = System.getProperty(WebSphereOSArchUtils.S_OS_ARCH);
		// PA_RISC2.0 becomes pa-risc and IA64W becomes ia64, ignoring case; anything else is
		// passed through unchanged.
		if (arch.equalsIgnoreCase("PA_RISC2.0")) return WebSphereOSArchUtils.S_PARISC;
		else if (arch.equalsIgnoreCase("IA64W")) return WebSphereOSArchUtils.S_IA64;
		return arch;
	}
	
	private static String getSolarisArch(){
		String arch = System.getProperty(WebSphereOSArchUtils.S_OS_ARCH);
		// Any os.arch that does not start with sparc is reported as x86_64.
		if (arch.startsWith("sparc")) return WebSphereOSArchUtils.S_SPARC;
		return WebSphereOSArchUtils.S_AMD64;
	}

	private static String getLinuxArch(){
		String arch = System.getProperty(WebSphereOSArchUtils.S_OS_ARCH);
		// Checks are ordered; every ppc-prefixed value becomes ppc32, and values that match no
		// case are returned unchanged.
		if ( (arch.equalsIgnoreCase("x86")) || (arch.equalsIgnoreCase("ia32")) ) return WebSphereOSArchUtils.S_IA32;
		else if (arch.equalsIgnoreCase("amd64")) return WebSphereOSArchUtils.S_AMD64;
		else if (arch.startsWith("ppc")) return WebSphereOSArchUtils.S_PPC32;
		else if ( (arch.equalsIgnoreCase("s390")) || (arch.equalsIgnoreCase("s390x")) ) return WebSphereOSArchUtils.S_S390_32;
		return arch;
	}

	/**
	 * A case-sensitive exact match, or "unix" on any non-windows instance; an aix instance matches
	 * "aix" and "unix" but not "AIX".
	 */
	public boolean matchOS(String os) {
		if (os.equals(WebSphereOSArchUtils.S_UNIX) && isUnix) {
			return true;
		}
		return os.equals(m_sOS);		
	}

	public boolean matchArch(String arch) {

		// The ARCH_ALL wildcard matches any detected architecture; otherwise the match is exact
		// and case-sensitive.
		if (arch.equals(ARCH_ALL)) {
			return true;
		} else {
			return arch.equals(m_sArch);
		}
	}

	public String getArch() {
		return m_sArch;
	}

	public String getOS() {
		return m_sOS;
	}
	
	public boolean getIsUnix() {
		return isUnix;
	}

	/**
	 * Runs the command with the default process timeout from NIFConstants and returns whatever
	 * stdout ExecEngine captured.
	 */
	protected static String getStandardOutputFromProcessCall(String[] sCommandArgs) {
		ExecEngine execEngine = new ExecEngine();
		execEngine.executeIncomingArguments(sCommandArgs, NIFConstants.N_DEFAULT_PROCESS_TIME_OUT_TIME);
		String sOutput = execEngine.getProcessStdOut();
		return sOutput;
	}

	public static String replaceOSArchWithWASOSArch(String theString, String osPlaceHolder, String archPlaceHolder, String installLocation, InstallToolkitBridge itb) {
		
		final String METHODNAME = "replaceOSArchWithWASOSArch";
		
		
		if ( theString == null ) {			
			return null;
		}

		String toReturnString = theString;
		WebSphereOSArchUtils plt = null;
		try {
			plt = getPlatform(installLocation, itb);
			
			if (osPlaceHolder != null) {
				toReturnString = toReturnString.replaceAll(osPlaceHolder, plt.m_sOS);
			}
			if (archPlaceHolder != null) {
				toReturnString = toReturnString.replaceAll(archPlaceHolder, plt.m_sArch);
			}
		} catch (Exception e) {
			Logr.warn(className, METHODNAME, e.getMessage(), e);
			
			
			toReturnString = null;
			
		}
		
		
		Logr.methodReturn(className, METHODNAME, toReturnString);
		return toReturnString;
	}
	
	/**
	 * Prints the host-only detection result, without looking at any installation.
	 */
	public static void main(String args[]) throws IOException {
		WebSphereOSArchUtils p = WebSphereOSArchUtils.getPlatform();
		System.out.println("OS: " + p.getOS());
		System.out.println("Arch: " + p.getArch());
		
	}

}
