/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: the use of a feature on a server, which the refusing server stand-in never has.
 */
package com.macrovision.flexlm;

public interface FeatureUsage {
}
