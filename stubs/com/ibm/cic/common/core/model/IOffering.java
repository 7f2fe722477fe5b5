/*
 * Stand-in for Installation Manager's offering (com.ibm.cic.common.core.model.IOffering).
 */
package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

public interface IOffering {

    IIdentity getIdentity();

    Version getVersion();
}
