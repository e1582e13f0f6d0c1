/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core.subscribers;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.data.ApiVersion;

/**
 * What PublisherManager tells its subscribers, on the main thread; each overrides what it needs.
 */
public interface Subscriber {
    default void onConnectionStateChanged(String address, ConnectionState state) {
    }

    default void onConnectionError(String address, BluetoothStatus reason) {
    }

    default void onApiVersion(ApiVersion version) {
    }

    default void onUpgradeUpdate(UpgradeInfo info) {
    }

    default void onUpgradeError(UpgradeFail fail) {
    }
}
