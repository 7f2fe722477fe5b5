/*
 * Stand-in for Installation Manager's user activity event (com.ibm.cic.licensing.common.util.LicUserActivityEvent):
 * the user interface became idle (block) or active again.
 */
package com.ibm.cic.licensing.common.util;

public class LicUserActivityEvent {

    private final boolean m_fBlock;

    public LicUserActivityEvent(boolean fBlock) {
        m_fBlock = fBlock;
    }

    public boolean isBlock() {
        return m_fBlock;
    }
}
