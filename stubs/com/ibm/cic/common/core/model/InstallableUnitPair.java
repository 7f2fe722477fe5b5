/*
 * Stand-in for Installation Manager's pair of the unit being installed and the unit being uninstalled
 * (com.ibm.cic.common.core.model.InstallableUnitPair); either may be missing.
 */
package com.ibm.cic.common.core.model;

public class InstallableUnitPair {

    private final IInstallableUnit m_iuInstall;
    private final IInstallableUnit m_iuUninstall;

    public InstallableUnitPair(IInstallableUnit iuInstall, IInstallableUnit iuUninstall) {
        m_iuInstall = iuInstall;
        m_iuUninstall = iuUninstall;
    }

    public IInstallableUnit getInstallUnit() {
        return m_iuInstall;
    }

    public IInstallableUnit getUninstallUnit() {
        return m_iuUninstall;
    }
}
