/*
 * Handles recovery for failures that happened in the "install" stage. The lists of packages to
 * clean are drawn from install-stage packages, with the maintenancename and uritouninstall
 * attributes matched against the "installbackup" mode. Which packages are re-executed depends on
 * whether the entry is in install-backup mode: if it is, reinstall URIs are taken from
 * "preinstall" packages; if not, uninstall URIs are taken from install-stage packages.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

/**
 * This class is a failure recovery plugin library for the install stage.
 *  
 */
public class InstallStageFailureRecoveryPlugin extends FailureRecoveryPlugin {

    /**
     * @see com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin#isApplicable(java.lang.String)
     */
    protected boolean isApplicable(String sStage) {
        // Calling equals on the constant means a null stage name simply yields false.
        return S_STAGE.equals(sStage);
    }

    /**
     * @see com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin
     *      #findMaintenanceNamesOfPackagesToBeCleaned
     *      (com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusEntry)
     */
    protected String[] findMaintenanceNamesOfPackagesToBeCleaned(UpdateStatusEntry useEntry) {
        // The same stage, mode and flags are used here as in the URI variant below, so names and
        // URIs are picked from the same package set.
        return useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(S_STAGE,
                "maintenancename", new String[] { "installbackup" }, true, true, false);
    }
    
    /**
     * @see com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin#
     *      findURIsOfPackagesToBeCleaned
     *      (com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusEntry)
     */
    protected String[] findURIsOfPackagesToBeCleaned(UpdateStatusEntry useEntry) {
        return useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(S_STAGE,
                "uritouninstall", new String[] { "installbackup" }, true, true, false);
    }
    
    /**
     * @see com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin# 
     *      findURIsOfPackagesToBeExecuted
     *      (com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusEntry)
     */
    protected String[] findURIsOfPackagesToBeExecuted(UpdateStatusEntry useEntry) {
        // In install-backup mode, packages are re-installed from the preinstall stage against the
        // "complete" mode. Otherwise, install-stage packages are uninstalled against both modes,
        // with the first flag false.
        if (useEntry.isInInstallBackupMode()) {
            return useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes("preinstall",
                    "uritoreinstall", new String[] { "complete" }, true, true, true);
        } else {
            return useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(S_STAGE,
                    "uritouninstall", new String[] { "installbackup", "complete" }, false, true, true);
        }
    }
    
    private static final String S_STAGE = "install";

}
