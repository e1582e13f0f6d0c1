/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core.data.upgrade;

/**
 * One upgrade event: upload progress in percent, a new state, or a confirmation to answer.
 */
public class UpgradeInfo {
    private final UpgradeInfoType mType;
    private double mUploadProgress;
    private UpgradeState mState;
    private UpgradeConfirmation mConfirmation;

    private UpgradeInfo(UpgradeInfoType type) {
        mType = type;
    }

    public static UpgradeInfo progress(double percent) {
        UpgradeInfo info = new UpgradeInfo(UpgradeInfoType.UPLOAD_PROGRESS);
        info.mUploadProgress = percent;
        return info;
    }

    public static UpgradeInfo state(UpgradeState state) {
        UpgradeInfo info = new UpgradeInfo(UpgradeInfoType.STATE);
        info.mState = state;
        return info;
    }

    public static UpgradeInfo confirmation(UpgradeConfirmation confirmation) {
        UpgradeInfo info = new UpgradeInfo(UpgradeInfoType.CONFIRMATION);
        info.mConfirmation = confirmation;
        return info;
    }

    public UpgradeInfoType getType() {
        return mType;
    }

    public double getUploadProgress() {
        return mUploadProgress;
    }

    public UpgradeState getState() {
        return mState;
    }

    public UpgradeConfirmation getConfirmation() {
        return mConfirmation;
    }
}
