package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.utils.StringUtils;

/**
 * The stage plugin is used to clean physical packages installed
 * after the failed package in the preInstall stage.
 *
 */
public class PreinstallStageFailureRecoveryPlugin extends
		FailureRecoveryPlugin {
    private static final String S_STAGE = "preinstall"; //$NON-NLS-1$

    @Override
	protected boolean isApplicable(String sStage) {
		return S_STAGE.equals(sStage);
	}

	@Override
	protected String[] findMaintenanceNamesOfPackagesToBeCleaned(
			UpdateStatusEntry useEntry) {
		// Nothing is cleaned or moved for this stage. An empty array is returned rather than null.
		return new String[]{};
	}

	@Override
	protected String[] findURIsOfPackagesToBeCleaned(UpdateStatusEntry useEntry) {
		return new String[]{};
	}

	/**
	 * Find the URIs of the packages to be executed: the uninstall URIs of the packages
	 * that did not complete, then the reinstall URIs of the completed packages,
	 * then the reinstall URIs of the packages that did not complete.
	 */
	@Override
	protected String[] findURIsOfPackagesToBeExecuted(UpdateStatusEntry useEntry) {
		// The reinstall URIs of the failed packages are queried before those of the completed ones
		// but placed last. The array order, not the query order, decides execution order.
		String[] asURIsToUninstallForTheFailedOnes = 
			useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(
					S_STAGE, "uritouninstall", new String[]{"complete"}, false, true, true);
		String[] asURIsToReinstallForTheFailedOnes = 
			useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(
					S_STAGE, "uritoreinstall", new String[]{"complete"}, false, true, true);
		String[] asURIsToReinstallForCompletedOnes = 
			useEntry.findAttrValuesForPackagesInThisStageForThisAttrWithOrWithoutTheseModes(
					S_STAGE, "uritoreinstall", new String[]{"complete"}, true, false, true);
		// The order is: uninstall the failed packages, then reinstall the completed ones, then
		// reinstall the failed ones.
		String[] asReturn = StringUtils.combine(
			new String[][]{
				asURIsToUninstallForTheFailedOnes,
				asURIsToReinstallForCompletedOnes,
				asURIsToReinstallForTheFailedOnes,
			}); 
		
		return asReturn;
	}

}
