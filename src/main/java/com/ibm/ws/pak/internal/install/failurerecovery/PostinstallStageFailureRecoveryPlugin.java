/*
 * Chooses the package data to recover when a failure happens in the postinstall stage, for the
 * FailureRecoveryPlugin it extends. The names and URIs to clean are queried the same way as in the
 * postuninstall plugin. The list to execute ends with the failed entry's own uninstall URI.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.utils.StringUtils;

/**
 * The stage plugin is used to clean physical packages installed
 * after the failed package in the postInstall stage.
 *
 */
public class PostinstallStageFailureRecoveryPlugin extends FailureRecoveryPlugin {
    private static final String S_STAGE = "postinstall"; //$NON-NLS-1$

	@Override
	protected boolean isApplicable(String sStage) {
		// The match is exact and case-sensitive, and a null stage gives false.
		return S_STAGE.equals(sStage);
	}

	@Override
	protected String[] findMaintenanceNamesOfPackagesToBeCleaned(
			UpdateStatusEntry useEntry) {
		String[] asPackagesToBeUninstalledForPostInstallStage = 
			useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(
				S_STAGE, "maintenancename", new String[]{"installbackup"}, true, true, false);
		
		return asPackagesToBeUninstalledForPostInstallStage;
	}

	@Override
	protected String[] findURIsOfPackagesToBeCleaned(
			UpdateStatusEntry useEntry) {
		String[] asPackagesToBeUninstalledForPostInstallStage = 
			useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(
				S_STAGE, "uritouninstall", new String[]{"installbackup"}, true, true, false);
	
		return asPackagesToBeUninstalledForPostInstallStage;
	}

	@Override
	protected String[] findURIsOfPackagesToBeExecuted(
			UpdateStatusEntry useEntry) {
		String[] asPackagesToBeUninstalledForPostInstallStage = 
			useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(
				S_STAGE, "uritouninstall", new String[]{"installconfig", "installupdate"}, true, true, true);
		// No reinstall URIs are gathered here. The stage's uninstall URIs are passed first, then
		// the entry's own uninstall URI.
		String[] asReturn = StringUtils.combine(
			new String[][]{
					asPackagesToBeUninstalledForPostInstallStage,
					new String[]{useEntry.getUritouninstall()}});
		return asReturn;
	}

}
