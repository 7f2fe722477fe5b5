/*
 * Stand-in for Installation Manager's identity of a model element (com.ibm.cic.common.core.model.IIdentity).
 */
package com.ibm.cic.common.core.model;

public interface IIdentity {

    String getId();
}
