/*
 * Stand-in for the FLEXlm Java client (com.macrovision.flexlm), which can't be had here: what a license's holder is told of its connection to the server.
 */
package com.macrovision.flexlm;

public interface ConnectionData {

    /** Called with the heartbeat of a license once it is checked out. */
    void initHeartbeat(Heartbeat heartbeat);
}
