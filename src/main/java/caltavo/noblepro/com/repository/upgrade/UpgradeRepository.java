/*
 * Singleton bridge for firmware upgrades through the GAIA client. startUpgrade, confirmUpgrade and
 * abortUpgrade pass straight to the RequestManager, while the publisher's updates and errors come
 * back as Results on one LiveData. prepare must run before getInstance, which is null until then,
 * and release must get the same publisher to unsubscribe it.
 */
package caltavo.noblepro.com.repository.upgrade;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeInfo;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeInfoType;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeState;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.subscribers.PublisherManager;
import com.qualcomm.qti.gaiaclient.core.subscribers.Subscriber;

import caltavo.noblepro.com.repository.Result;
import caltavo.noblepro.com.repository.ResultStatus;

/**
 * A firmware upgrade over GAIA: each progress, state or confirmation is in progress, the complete
 * state is the success, an error is the failure.
 */
public class UpgradeRepository implements Subscriber {
    private static UpgradeRepository instance;
    private final RequestManager requestManager;
    /**
     * LiveData keeps the last result after an upgrade ends, so a new observer first receives that
     * old result.
     */
    private final MutableLiveData<Result<UpgradeInfo, UpgradeFail>> upgradeData = new MutableLiveData<>();

    private UpgradeRepository(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    public static void prepare(PublisherManager publisherManager, RequestManager requestManager) {
        instance = new UpgradeRepository(requestManager);
        publisherManager.subscribe(instance);
    }

    public static void release(PublisherManager publisherManager) {
        if (instance != null) {
            publisherManager.unsubscribe(instance);
            instance = null;
        }
    }

    public static UpgradeRepository getInstance() {
        return instance;
    }

    public LiveData<Result<UpgradeInfo, UpgradeFail>> getUpgradeData() {
        return upgradeData;
    }

    public void startUpgrade(Context context, Uri file) {
        // Returns at once; this class reports the outcome only through the LiveData, from
        // onUpgradeUpdate and onUpgradeError.
        requestManager.startUpgrade(context, file);
    }

    public void confirmUpgrade(Context context, UpgradeConfirmation confirmation, boolean accept) {
        requestManager.confirmUpgrade(context, confirmation, accept);
    }

    public void abortUpgrade(Context context) {
        requestManager.abortUpgrade(context);
    }

    @Override
    public void onUpgradeUpdate(UpgradeInfo info) {
        // Only a STATE update whose state is COMPLETE is the success; updates of any other type or
        // state stay IN_PROGRESS.
        boolean complete = info.getType() == UpgradeInfoType.STATE && info.getState() == UpgradeState.COMPLETE;
        upgradeData.setValue(new Result<>(complete ? ResultStatus.SUCCESS : ResultStatus.IN_PROGRESS, info, null));
    }

    @Override
    public void onUpgradeError(UpgradeFail fail) {
        // A failure has no UpgradeInfo, so on FAIL observers read getReason, not getData.
        upgradeData.setValue(new Result<>(ResultStatus.FAIL, null, fail));
    }
}
