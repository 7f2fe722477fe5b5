/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: what is told of a license's reconnection to its server.
 */
package com.macrovision.flexlm;

public interface HeartbeatListener {

    void reconnectAttempted(HeartbeatEvent evt);

    void reconnectSucceeded(HeartbeatEvent evt);

    void reconnectFailed(HeartbeatEvent evt);
}
