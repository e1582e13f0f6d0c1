/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core.data.upgrade;

public enum UpgradeState {
    UPLOAD,
    VALIDATION,
    COMPLETE
}
