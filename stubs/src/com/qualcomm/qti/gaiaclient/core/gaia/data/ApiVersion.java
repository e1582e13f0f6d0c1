/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core.gaia.data;

public class ApiVersion {
    private final int mMajor;
    private final int mMinor;

    public ApiVersion(int major, int minor) {
        mMajor = major;
        mMinor = minor;
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor;
    }
}
