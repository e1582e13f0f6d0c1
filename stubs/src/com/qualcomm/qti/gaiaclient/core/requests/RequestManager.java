/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app's repositories call, written for this project from its callers.
 * The earbuds' GAIA side is not here either, so this also plays the device: it connects to the
 * device it is given while Bluetooth is on, reports the API version once connected, and uploads
 * the firmware file the Uri names in chunks, publishing the progress, asking the confirmations a
 * device asks, and ending in success, or in a failure with a message.
 */
package com.qualcomm.qti.gaiaclient.core.requests;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeInfo;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeState;
import com.qualcomm.qti.gaiaclient.core.gaia.data.ApiVersion;
import com.qualcomm.qti.gaiaclient.core.subscribers.PublisherManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class RequestManager {
    private static final int CHUNK_SIZE = 4096;
    private static final int CHUNK_INTERVAL = 20;

    private final PublisherManager mPublisher;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mConnected;
    private boolean isUpgrading;
    /** the file on its way to the device, kept by the device when the link drops partway */
    private byte[] mFile;
    private int mSent;
    /** a new file that waits for WARNING_FILE_IS_DIFFERENT to be confirmed */
    private byte[] mNewFile;
    private final Runnable mSendChunk = new Runnable() {
        @Override
        public void run() {
            sendChunk();
        }
    };

    public RequestManager(PublisherManager publisher) {
        mPublisher = publisher;
    }

    public void connect(Context context, final String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            mPublisher.publishConnectionError(address, BluetoothStatus.NO_BLUETOOTH);
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            mPublisher.publishConnectionError(address, BluetoothStatus.DEVICE_NOT_FOUND);
            return;
        }
        mPublisher.publishConnectionState(address, ConnectionState.CONNECTING);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = address;
                mPublisher.publishConnectionState(address, ConnectionState.CONNECTED);
                mPublisher.publishApiVersion(new ApiVersion(3, 0));
            }
        });
    }

    public void disconnect(Context context) {
        if (mConnected == null) return;
        String address = mConnected;
        mConnected = null;
        if (isUpgrading) {
            stopUpload("The device disconnected");
        }
        mPublisher.publishConnectionState(address, ConnectionState.DISCONNECTED);
    }

    public void startUpgrade(Context context, Uri uri) {
        if (mConnected == null) {
            mPublisher.publishUpgradeError(new UpgradeFail("No device is connected"));
            return;
        }
        byte[] file;
        try {
            file = read(context, uri);
        } catch (IOException e) {
            mPublisher.publishUpgradeError(new UpgradeFail("Cannot read the firmware file " + uri.getPath()));
            return;
        }
        if (file.length == 0) {
            mPublisher.publishUpgradeError(new UpgradeFail("The firmware file is empty"));
            return;
        }
        isUpgrading = true;
        if (mFile != null && mSent < mFile.length) {
            // an earlier upload stopped partway: the device asks whether to resume or start over
            boolean same = Arrays.equals(file, mFile);
            mNewFile = file;
            mPublisher.publishUpgradeUpdate(UpgradeInfo.confirmation(same
                    ? UpgradeConfirmation.IN_PROGRESS : UpgradeConfirmation.WARNING_FILE_IS_DIFFERENT));
            return;
        }
        mFile = file;
        mSent = 0;
        startUpload();
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private void startUpload() {
        mPublisher.publishUpgradeUpdate(UpgradeInfo.state(UpgradeState.UPLOAD));
        mHandler.post(mSendChunk);
    }

    private void sendChunk() {
        mSent = Math.min(mSent + CHUNK_SIZE, mFile.length);
        mPublisher.publishUpgradeUpdate(UpgradeInfo.progress(mSent * 100.0 / mFile.length));
        if (mSent < mFile.length) {
            mHandler.postDelayed(mSendChunk, CHUNK_INTERVAL);
        } else {
            mPublisher.publishUpgradeUpdate(UpgradeInfo.state(UpgradeState.VALIDATION));
            mPublisher.publishUpgradeUpdate(UpgradeInfo.confirmation(UpgradeConfirmation.TRANSFER_COMPLETE));
        }
    }

    public void confirmUpgrade(Context context, UpgradeConfirmation confirmation, boolean accept) {
        if (!isUpgrading) return;
        if (!accept) {
            abortUpgrade(context);
            return;
        }
        switch (confirmation) {
            case IN_PROGRESS:
                startUpload();
                break;
            case WARNING_FILE_IS_DIFFERENT:
                mFile = mNewFile;
                mSent = 0;
                startUpload();
                break;
            case TRANSFER_COMPLETE:
                mPublisher.publishUpgradeUpdate(UpgradeInfo.confirmation(UpgradeConfirmation.COMMIT));
                break;
            case COMMIT:
                isUpgrading = false;
                mFile = null;
                mPublisher.publishUpgradeUpdate(UpgradeInfo.state(UpgradeState.COMPLETE));
                break;
        }
    }

    public void abortUpgrade(Context context) {
        if (!isUpgrading) return;
        mFile = null;
        stopUpload("The upgrade was aborted");
    }

    /**
     * Ends the running upgrade in a failure; the device keeps what it has of the file.
     */
    private void stopUpload(String reason) {
        isUpgrading = false;
        mHandler.removeCallbacks(mSendChunk);
        mPublisher.publishUpgradeError(new UpgradeFail(reason));
    }
}
