/*
 * Stand-in for Installation Manager's installable unit (com.ibm.cic.common.core.model.IInstallableUnit):
 * the native data its adapters act on.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;

public interface IInstallableUnit {

    CommonAdapterData[] getAdapterData();
}
