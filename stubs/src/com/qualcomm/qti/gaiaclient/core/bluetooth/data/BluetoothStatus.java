/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core.bluetooth.data;

/**
 * Why a connection could not be made.
 */
public enum BluetoothStatus {
    NO_BLUETOOTH,
    DEVICE_NOT_FOUND
}
