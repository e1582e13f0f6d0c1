/*
 * Base for activities that control the earbuds through KissGATTBLEService. onCreate binds the
 * service. When the binder arrives, the activity registers its main-thread Handler, so each
 * service message reaches handleMessageFromService, and then calls onServiceConnected. bleService
 * is null until that hook runs, and again after onServiceDisconnected, so subclasses must check
 * it.
 */
package caltavo.noblepro.com.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.service.KissGATTBLEService;
import caltavo.noblepro.com.util.FragmentUtil;

/**
 * Binds KissGATTBLEService for the activity's lifetime and hands the service's messages to
 * handleMessageFromService on the main thread.
 */
public abstract class ServiceActivity extends FragmentActivity {
    protected KissGATTBLEService bleService;
    protected BluetoothAdapter mBtAdapter;

    /**
     * Tied to the main looper, so handleMessageFromService runs on the UI thread whichever thread
     * the service sends from.
     */
    private final Handler mServiceHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessageFromService(msg);
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((KissGATTBLEService.LocalBinder) service).getService();
            bleService.addHandler(mServiceHandler);
            ServiceActivity.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The hook runs before the field is cleared, so a subclass can still read the old
            // service inside it.
            ServiceActivity.this.onServiceDisconnected();
            bleService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later on the
        // main thread, never within this call.
        bindService(new Intent(this, KissGATTBLEService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The service stays referenced after unbinding, so a subclass can still use it in its own
     * onDestroy; it no longer sends messages here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bleService != null) {
            // Skipped when the bind never completed; removeHandler clears only this activity's own
            // handler, so an activity that bound later keeps its messages.
            bleService.removeHandler(mServiceHandler);
        }
        unbindService(mServiceConnection);
    }

    protected void goToFragment(int id, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add keeps any fragment already in frame_main beneath the new one; the same id picks both
        // the fragment and its tag.
        ft.add(R.id.frame_main, FragmentUtil.getFragmentById(id), FragmentUtil.getTagById(id));
        if (addToBackStack) {
            ft.addToBackStack(FragmentUtil.getTagById(id));
        }
        ft.commit();
    }

    protected abstract void handleMessageFromService(Message msg);

    protected abstract void onServiceConnected();

    protected abstract void onServiceDisconnected();
}
