/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: connection data that does nothing with the heartbeat.
 */
package com.macrovision.flexlm;

public class ConnectionDataAdapter implements ConnectionData {

    public void initHeartbeat(Heartbeat heartbeat) {
    }
}
