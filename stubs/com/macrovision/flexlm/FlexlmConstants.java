/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: the client's constants.
 */
package com.macrovision.flexlm;

public interface FlexlmConstants {
}
