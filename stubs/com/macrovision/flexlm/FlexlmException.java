/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: the error of a FLEXlm call, with its major error code.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int m_nMajor;

    public FlexlmException(int nMajor, String sMessage) {
        super(sMessage + " (FLEXlm error " + nMajor + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        m_nMajor = nMajor;
    }

    public int getMajor() {
        return m_nMajor;
    }
}
