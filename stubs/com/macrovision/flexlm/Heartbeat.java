/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: the heartbeat that keeps a checked out license on its server: its
 * interval, retry interval and retry limit, blocked or not; each heartbeat that is not blocked is sent.
 */
package com.macrovision.flexlm;

import java.util.ArrayList;
import java.util.List;

public class Heartbeat {

    private final List<HeartbeatListener> m_lListeners = new ArrayList<>();
    private int m_nInterval;
    private int m_nRetryInterval;
    private int m_nRetryLimit;
    private boolean m_fBlocked;
    private int m_nHeartbeatsSent;

    /**
     * Never called in this stub; FLEXlm tells listeners of reconnections.
     */
    public void addHeartbeatListener(HeartbeatListener listener) {
        m_lListeners.add(listener);
    }

    /** Seconds between heartbeats; at least one. */
    public void setHeartbeatInterval(int nSeconds) throws FlexlmException {
        m_nInterval = checkSeconds(nSeconds);
    }

    /** Seconds between reconnection attempts; at least one. */
    public void setRetryInterval(int nSeconds) throws FlexlmException {
        m_nRetryInterval = checkSeconds(nSeconds);
    }

    /** Reconnection attempts at most; -1 for no limit. */
    public void setRetryLimit(int nLimit) throws FlexlmException {
        if (nLimit < -1) {
            throw new FlexlmException(-42, "Invalid retry limit " + nLimit); //$NON-NLS-1$
        }
        m_nRetryLimit = nLimit;
    }

    public void setHeartbeatBlocked(boolean fBlocked) {
        m_fBlocked = fBlocked;
    }

    /** Sends a heartbeat to the server, unless heartbeats are blocked. */
    public void doHeartbeat() {
        // Here it only counts; nothing is sent.
        if (!m_fBlocked) {
            m_nHeartbeatsSent++;
        }
    }

    private static int checkSeconds(int nSeconds) throws FlexlmException {
        if (nSeconds < 1) {
            throw new FlexlmException(-42, "Invalid interval " + nSeconds); //$NON-NLS-1$
        }
        return nSeconds;
    }
}
