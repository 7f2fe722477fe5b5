/*
 * Stand-in for Installation Manager's user activity events (com.ibm.cic.licensing.common.util.LicUserActivityEventManager):
 * the user interface tells it when it becomes idle or active, and it tells its listeners.
 */
package com.ibm.cic.licensing.common.util;

import java.util.ArrayList;
import java.util.List;

public class LicUserActivityEventManager {

    private static final LicUserActivityEventManager INSTANCE = new LicUserActivityEventManager();

    private final List<ILicUserActivityEventListener> m_lListeners = new ArrayList<>();
    private boolean m_fUiActive = true;

    public static LicUserActivityEventManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addLicUserActivityListener(ILicUserActivityEventListener listener) {
        m_lListeners.add(listener);
    }

    /** Called by the user interface as it becomes idle (block) or active again. */
    public void fireLicUserActivityEvent(LicUserActivityEvent event) {
        List<ILicUserActivityEventListener> lListeners;
        synchronized (this) {
            m_fUiActive = !event.isBlock();
            lListeners = new ArrayList<>(m_lListeners);
        }
        for (ILicUserActivityEventListener listener : lListeners) {
            listener.handleLicUserActivityEvent(event);
        }
    }

    synchronized boolean isUiActive() {
        return m_fUiActive;
    }
}
