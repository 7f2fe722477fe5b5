package com.ibm.ws.pak.internal.install.failurerecovery;

/**
 * The stage plugin is used to clean physical packages installed
 * after the failed package in the preUninstall stage.
 *
 */
public class PreuninstallStageFailureRecoveryPlugin extends
		FailureRecoveryPlugin {
    private static final String S_STAGE = "preuninstall"; //$NON-NLS-1$

    @Override
	protected boolean isApplicable(String sStage) {
		return S_STAGE.equals(sStage);
	}

	@Override
	protected String[] findMaintenanceNamesOfPackagesToBeCleaned(
			UpdateStatusEntry useEntry) {
		// Nothing is cleaned or moved for this stage, so the result is empty rather than null.
		return new String[]{};
	}

	@Override
	protected String[] findURIsOfPackagesToBeCleaned(UpdateStatusEntry useEntry) {
		return new String[]{};
	}

	/**
	 * No need to reinstall packages after this point. Just execute the uninstall URI of the failed package.
	 * 
	 */
	@Override
	protected String[] findURIsOfPackagesToBeExecuted(UpdateStatusEntry useEntry) {
		// The result always has exactly one element, even if the entry has no uninstall URI.
		return new String[]{useEntry.getUritouninstall()};
	}

}
