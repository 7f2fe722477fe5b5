/*
 * Connection data that FlexLM passes a Heartbeat through initHeartbeat; the worker applies its
 * interval, retry interval and retry limit and listens to both reconnect events and user-activity
 * events. Heartbeats go out only while the user interface is active or the program runs headless.
 * Activity events unblock the heartbeat and send one at once, idle events block it, and each
 * reconnect event sends an immediate heartbeat under the same condition. The handlers use the
 * heartbeat field, so initHeartbeat has to run before any event arrives.
 */
package com.ibm.cic.licensing.flexlm;

import com.ibm.cic.licensing.common.util.ILicUserActivityEventListener;
import com.ibm.cic.licensing.common.util.LicUserActivityEvent;
import com.ibm.cic.licensing.common.util.LicUserActivityEventManager;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;
import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;

public class HeartbeatWorker extends ConnectionDataAdapter implements
		HeartbeatListener, ILicUserActivityEventListener {

	/**
	 * Set by initHeartbeat; null until then.
	 */
	private Heartbeat heartbeat;
	
	private final int interval;

	private final int retryInterval;

	/**
	 * -1 from the public constructor, passed unchanged to setRetryLimit.
	 */
	private final int retryLimit;

	private HeartbeatWorker(int interval, int retryInterval, int retrylimit) {
		this.interval = interval;
		this.retryInterval = retryInterval;
		this.retryLimit = retrylimit;
	}

	public HeartbeatWorker() {
	    // heartbeat and retry every 2 minutes, no retry limit
		this(120, 120, -1);
	}

	private void setHearbeatBlocked(boolean bool) {		
		heartbeat.setHeartbeatBlocked(bool);
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace(new StringBuffer("HeartbeatWorker - HeartbeatBolck set to ") //$NON-NLS-1$
					.append(bool).toString());
		}	
	}

	/**
	 * Cannot throw an exception, FlexLM API does not accept it. Interception of
	 * the exception is done to allow conversion to a runtime exception and
	 * maintains expected behavior.
	 * 
	 * @param hb
	 */
	public void initHeartbeat(Heartbeat hb) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace("HeartbeatWorker - initHeartbeat entered");	 //$NON-NLS-1$
		}
		this.heartbeat = hb;
		// Both listeners are registered before the settings are applied, so if a setter fails the
		// worker stays registered while the exception propagates.
		hb.addHeartbeatListener(this);
		LicUserActivityEventManager.getInstance().addLicUserActivityListener(this);
		try {
			heartbeat.setHeartbeatInterval(interval);
			heartbeat.setRetryInterval(retryInterval);
			heartbeat.setRetryLimit(retryLimit);
		} catch (FlexlmException e) {
			// The FlexlmException becomes an unchecked exception that carries only its message.
			throw new RuntimeException(e.getMessage());
		}
	}

	public void reconnectAttempted(HeartbeatEvent evt) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace(new StringBuffer("reconnectAttempted for License of feature") //$NON-NLS-1$
					.append(evt.getFeature().getName()).toString());
		}
		performReconnect();
	}

	public void reconnectSucceeded(HeartbeatEvent evt) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace(new StringBuffer("reconnectSucceeded for License of feature") //$NON-NLS-1$
					.append(evt.getFeature().getName()).toString());
		}
		performReconnect();
	}

	public void reconnectFailed(HeartbeatEvent evt) {
		if (Logger.isTracing(Logger.DEBUG_METHODS)) {
			Logger.trace(new StringBuffer("reconnectFailed for License of feature") //$NON-NLS-1$
					.append(evt.getFeature().getName()).toString());
		}
		performReconnect();
	}

	private void performReconnect() {
		// All three reconnect events share this choice: headless or active UI unblocks and sends a
		// heartbeat now; otherwise nothing happens and the block state stays as the last activity
		// event left it.
		if (LicUserUtils.isRunningHeadless() || LicUserUtils.isUiActive()) {		
		    setHearbeatBlocked(false);
			heartbeat.doHeartbeat();
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("performReconnect(): doHeartbeat called as UI is active"); //$NON-NLS-1$
			}
		} else {
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("performReconnect(): doHeartbeat NOT called as UI is idle"); //$NON-NLS-1$
			}
		}
	}
	
	// handle UI activity blocking/unlocking
	public void handleLicUserActivityEvent(LicUserActivityEvent event) {
		
		// The heartbeat is sent at once instead of waiting for the next interval.
		if (!event.isBlock()) {	// UI active, start flexlm heartbeat
		    setHearbeatBlocked(false);
			heartbeat.doHeartbeat();
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("handleLicUserActivityEvent(): doHeartbeat called as UI is active"); //$NON-NLS-1$
			}
		} else {	// UI not active, block flexlm heartbeat
			// Stays blocked until a non-blocking activity event, or a reconnect event while the UI
			// is active, unblocks it.
			setHearbeatBlocked(true);
			if (Logger.isTracing(Logger.DEBUG_METHODS)) {
				Logger.trace("handleLicUserActivityEvent(): setHeartbeatBlocked as UI is idle"); //$NON-NLS-1$
			}
		}		
	}
}
