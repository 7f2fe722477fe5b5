/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: a feature granted by a server, which the refusing server stand-in never grants.
 */
package com.macrovision.flexlm;

public interface Feature {

    String getCount();

    int daysUntilExpiration();

    String getExpirationDate();
}
