/*
 * Stand-in for Installation Manager's native data type (com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData).
 */
package com.ibm.cic.common.commonNativeAdapterData;

public interface ICommonNativeData {
}
