/*
 * Resolves the UninstallableCCPAKList macro. All NIF stack elements and the first two
 * comma-separated arguments go to UninstallCommonComponentInfo, and the backup PAK URI list it
 * builds is returned. The NIF stack is opened from the current product's backup path first, unless
 * it is already open. Any exception inside the try is logged, and the macro text comes back
 * unchanged.
 */
package com.ibm.ws.pak.internal.utils.macroresolvers;

import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.componentactions.UninstallCommonComponentInfo;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import org.w3c.dom.Document;

public class UninstallableCommonComponentPakListMacroResolver extends MacroResolver {
	/**
	 * Checks whether this resolver handles the given macro ID.
	 */
	@Override
	protected boolean isMacroIDAcceptable(String sMacroID) {
		return (S_UNINSTALLABLECCPAKLIST_MACRO_ID.equals(sMacroID));
	}

	/**
	 * This method resolves this macro.
	 */
	@Override
	protected String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions) {
		Logr.methodEntry(className, "resolveMacro");

		// Only the first two parts are read: "a,b,c" gives "a" and "b". With no second part, for
		// example "a" or "a,", the index 1 read happens before the try and raises
		// ArrayIndexOutOfBoundsException to the caller.
		String[] macroArgs = sMacroText.split(COMMA);
		String commonComponentRequires = macroArgs[0];
        String currentProductPrimaryPakName = macroArgs[1];

        // Starting from the input text means any failure below returns the macro text as it was
        // given.
        String ret = sMacroText;
        try {
            // NIFStack is shared static state, so it is opened only when no earlier caller has
            // opened it.
            if (!NIFStack.isOpen()) {
                FileSystemEntry fseBackupPath = new FileSystemEntry(URIUtils.convertPathToURI(ProductPlugin.getCurrentBackupPath(), 
                        getInstallToolkitBridge()), getInstallToolkitBridge());
                NIFStack.open(fseBackupPath, getInstallToolkitBridge());
            }
            
            UninstallCommonComponentInfo uninstallCCInfo = UninstallCommonComponentInfo.getUninstallCommonComponentInfoInstance(NIFStack.getAllNIFStackElements(),
            		commonComponentRequires, currentProductPrimaryPakName);
            ret = uninstallCCInfo.getAllUninstallableCommonComponentBackupPaksURIs();
        }
        catch ( Exception e) {
            Logr.warn(className, "resolveMacro", e.getMessage(), e);
            e.printStackTrace();
        }

		Logr.methodReturn(className, "resolveMacro", ret);
		return ret;
	}

	private static final String S_UNINSTALLABLECCPAKLIST_MACRO_ID = "UninstallableCCPAKList";
	private static final String COMMA = ",";
	private final static String className = UninstallableCommonComponentPakListMacroResolver.class.getSimpleName();
}
