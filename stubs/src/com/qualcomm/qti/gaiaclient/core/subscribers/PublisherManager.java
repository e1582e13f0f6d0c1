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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the library learns from the device to every subscriber.
 */
public class PublisherManager {
    private final List<Subscriber> mSubscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Subscriber subscriber) {
        mSubscribers.add(subscriber);
    }

    public void unsubscribe(Subscriber subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void publishConnectionState(String address, ConnectionState state) {
        for (Subscriber subscriber : mSubscribers) subscriber.onConnectionStateChanged(address, state);
    }

    public void publishConnectionError(String address, BluetoothStatus reason) {
        for (Subscriber subscriber : mSubscribers) subscriber.onConnectionError(address, reason);
    }

    public void publishApiVersion(ApiVersion version) {
        for (Subscriber subscriber : mSubscribers) subscriber.onApiVersion(version);
    }

    public void publishUpgradeUpdate(UpgradeInfo info) {
        for (Subscriber subscriber : mSubscribers) subscriber.onUpgradeUpdate(info);
    }

    public void publishUpgradeError(UpgradeFail fail) {
        for (Subscriber subscriber : mSubscribers) subscriber.onUpgradeError(fail);
    }
}
