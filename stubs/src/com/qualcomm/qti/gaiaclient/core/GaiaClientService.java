/*
 * Stand-in for the GAIA client library (com.qualcomm.qti.gaiaclient.core), which no registry
 * serves: only what the app and its repositories call, written for this project from its callers.
 */
package com.qualcomm.qti.gaiaclient.core;

import android.content.Context;

import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.subscribers.PublisherManager;

/**
 * The library's entry point: prepare it, then send requests through the RequestManager and hear
 * the device through the PublisherManager.
 */
public final class GaiaClientService {
    private static PublisherManager sPublisherManager;
    private static RequestManager sRequestManager;

    private GaiaClientService() {
    }

    public static void prepare(Context context) {
        sPublisherManager = new PublisherManager();
        sRequestManager = new RequestManager(sPublisherManager);
    }

    public static RequestManager getRequestManager() {
        return sRequestManager;
    }

    public static PublisherManager getPublisherManager() {
        return sPublisherManager;
    }

    /**
     * Drops the link to the device; the managers stay for whoever still holds them.
     */
    public static void release(Context context) {
        if (sRequestManager != null) {
            sRequestManager.disconnect(context);
        }
    }
}
