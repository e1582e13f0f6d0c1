/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
