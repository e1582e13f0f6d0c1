/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core.data.upgrade;

/**
 * What the device asks the app to confirm during an upgrade.
 */
public enum UpgradeConfirmation {
    /** the file is on the device: go on to validate and reboot */
    TRANSFER_COMPLETE,
    /** the device runs the new firmware: keep it */
    COMMIT,
    /** an upload of this file stopped partway: resume it */
    IN_PROGRESS,
    /** an upload of another file stopped partway: start over with this one */
    WARNING_FILE_IS_DIFFERENT,
    BATTERY_LOW_ON_DEVICE
}
