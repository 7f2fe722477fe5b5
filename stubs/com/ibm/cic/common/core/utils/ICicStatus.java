/*
 * Stand-in for Installation Manager's status with a message id, explanation and user action
 * (com.ibm.cic.common.core.utils.ICicStatus).
 */
package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.IStatus;

public interface ICicStatus extends IStatus {

    String getUid();

    String getExplanation();

    String getUserAction();
}
