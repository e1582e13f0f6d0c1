/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions), which no registry serves: only the
 * members the app calls (PermissionFragment), written for this project from its callers. It asks
 * Android for runtime permissions through the activity's result registry and answers with RxJava 1.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private static final AtomicInteger nextKey = new AtomicInteger();
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public boolean isGranted(String permission) {
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits once, when Android answers: true if every permission was granted.
     */
    public Observable<Boolean> request(String... permissions) {
        final AsyncSubject<Boolean> result = AsyncSubject.create();
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) mActivity).getActivityResultRegistry().register(
                "rxpermissions#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> granted) {
                        launcher[0].unregister();
                        result.onNext(!granted.isEmpty() && !granted.containsValue(false));
                        result.onCompleted();
                    }
                });
        launcher[0].launch(permissions);
        return result;
    }
}
