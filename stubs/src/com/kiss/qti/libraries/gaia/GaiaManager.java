/*
 * Stand-in for the GAIA library's GaiaManager, which no registry serves: only the members the app
 * calls (AGaiaManager). Written for this project from its callers.
 */
package com.kiss.qti.libraries.gaia;

public abstract class GaiaManager {
    private final int mTransportType;
    private boolean mShowDebugLogs;

    /**
     * @param transportType 0 for BLE, anything else for BR/EDR
     */
    public GaiaManager(int transportType) {
        mTransportType = transportType;
    }

    public void showDebugLogs(boolean show) {
        mShowDebugLogs = show;
    }

    public int getTransportType() {
        return mTransportType;
    }
}
