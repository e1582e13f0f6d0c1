/*
 * Process-wide holder of the GAIA client's connection events for the device last passed to
 * connect, published as one LiveData. prepare creates the instance and subscribes it, and release
 * unsubscribes and clears it; getInstance is null outside that span. Events for any other address
 * are ignored.
 */
package caltavo.noblepro.com.repository.connection;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.subscribers.PublisherManager;
import com.qualcomm.qti.gaiaclient.core.subscribers.Subscriber;

import caltavo.noblepro.com.repository.Result;
import caltavo.noblepro.com.repository.ResultStatus;

/**
 * The GAIA connection to the A2DP earbud used for upgrades. Connecting and disconnecting are in
 * progress; connected is a success, and so is a disconnection once done; an error is a failure.
 */
public class ConnectionRepository implements Subscriber {
    private static ConnectionRepository instance;
    private final PublisherManager publisherManager;
    private final RequestManager requestManager;
    /**
     * Every connect call returns this same LiveData, so an observer of an earlier call also sees
     * the next device's results.
     */
    private final MutableLiveData<Result<Device, BluetoothStatus>> connection = new MutableLiveData<>();
    private Device device;

    private ConnectionRepository(PublisherManager publisherManager, RequestManager requestManager) {
        this.publisherManager = publisherManager;
        this.requestManager = requestManager;
    }

    public static void prepare(PublisherManager publisherManager, RequestManager requestManager) {
        instance = new ConnectionRepository(publisherManager, requestManager);
        publisherManager.subscribe(instance);
    }

    public static void release() {
        if (instance != null) {
            instance.publisherManager.unsubscribe(instance);
            instance = null;
        }
    }

    public static ConnectionRepository getInstance() {
        return instance;
    }

    public LiveData<Result<Device, BluetoothStatus>> connect(Context context, Device device) {
        // Remembered so the callbacks below can filter by its address; a later connect moves the
        // filter to the new device.
        this.device = device;
        device.setState(ConnectionState.CONNECTING);
        // setValue must run on the main thread, so connect must be called there.
        connection.setValue(new Result<>(ResultStatus.IN_PROGRESS, device, null));
        requestManager.connect(context, device.getAddress());
        return connection;
    }

    public void disconnect(Context context) {
        requestManager.disconnect(context);
    }

    @Override
    public void onConnectionStateChanged(String address, ConnectionState state) {
        if (device == null || !device.getAddress().equals(address)) return;
        device.setState(state);
        // DISCONNECTED is a SUCCESS too, so observers read the device's state to tell a finished
        // connect from a finished disconnect; any other state stays IN_PROGRESS.
        boolean done = state == ConnectionState.CONNECTED || state == ConnectionState.DISCONNECTED;
        connection.setValue(new Result<>(done ? ResultStatus.SUCCESS : ResultStatus.IN_PROGRESS, device, null));
    }

    @Override
    public void onConnectionError(String address, BluetoothStatus reason) {
        if (device == null || !device.getAddress().equals(address)) return;
        // On error the device is marked disconnected and the result carries the reason.
        device.setState(ConnectionState.DISCONNECTED);
        connection.setValue(new Result<>(ResultStatus.FAIL, device, reason));
    }
}
