/*
 * Singleton that republishes, as LiveData, the GAIA API version the client reports. prepare
 * creates and subscribes the instance, and release must get the same publisher to unsubscribe it;
 * getInstance is null outside that span. Only SUCCESS results are posted, and the LiveData holds
 * no value before the first report.
 */
package caltavo.noblepro.com.repository.deviceinfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.gaia.data.ApiVersion;
import com.qualcomm.qti.gaiaclient.core.subscribers.PublisherManager;
import com.qualcomm.qti.gaiaclient.core.subscribers.Subscriber;

import caltavo.noblepro.com.repository.Resource;
import caltavo.noblepro.com.repository.ResultStatus;

/**
 * Values the GAIA library reads from the device once connected: the GAIA API version.
 */
public class DeviceInformationRepository implements Subscriber {
    private static DeviceInformationRepository instance;
    private final MutableLiveData<Resource<ApiVersion, InfoReason>> apiVersion = new MutableLiveData<>();

    public static void prepare(PublisherManager publisherManager) {
        instance = new DeviceInformationRepository();
        publisherManager.subscribe(instance);
    }

    public static void release(PublisherManager publisherManager) {
        if (instance != null) {
            publisherManager.unsubscribe(instance);
            instance = null;
        }
    }

    public static DeviceInformationRepository getInstance() {
        return instance;
    }

    public LiveData<Resource<ApiVersion, InfoReason>> getApiVersion() {
        return apiVersion;
    }

    @Override
    public void onApiVersion(ApiVersion version) {
        // Each report replaces the last; setValue requires this callback to come on the main
        // thread.
        apiVersion.setValue(new Resource<>(ResultStatus.SUCCESS, version, null));
    }
}
