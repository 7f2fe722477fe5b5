package com.ibm.cic.agent.oac;

/**
 * The offering applicability check of the Installation Manager offering, as Installation Manager
 * creates it for the offering.
 */
public class IMOAC extends AbstractIMOAC {
}
