/*
 * Drives the connect screen by toggling five overlapping panels. Two seconds after the view is
 * created, it hides the welcome panel and starts a BLE scan that reports back to this fragment.
 * onDeviceFound then shows either the found or the not-found panel and keeps the device's mac.
 * Tapping connect passes that mac to MainActivity. The listener registered with the activity then
 * either navigates on when basic info arrives or falls back to the not-found panel on disconnect.
 */
package caltavo.noblepro.com.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.ble.BleScannerManager;
import caltavo.noblepro.com.listener.MessageListener;
import caltavo.noblepro.com.models.BasicInfo;
import caltavo.noblepro.com.util.EventListener;
import caltavo.noblepro.com.util.FragmentUtil;

@SuppressLint("MissingPermission")
public class ConnectFragment extends Fragment implements View.OnClickListener, BleScannerManager.OnDeviceFoundCallback {
    public static final String TAG = "ConnectFragment";
    /**
     * Panel visibility is managed by hand: each transition hides the panel for the current step
     * and shows the next one, so a missed hide leaves two panels visible.
     */
    private RelativeLayout rlSearching, rlConnecting, rlNotFound, rlFound, rlWelcome;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructed
     * the fragment. It carries both the welcome delay and the scan results.
     */
    private Handler mHandler = new Handler();
    /**
     * MAC of the last device the scan reported; null until a scan finds one, and read by the
     * connect button.
     */
    private String foundedDevice;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_connect, container, false);
        rlWelcome = view.findViewById(R.id.rl_welcome);
        rlFound = view.findViewById(R.id.rl_found);
        rlNotFound = view.findViewById(R.id.rl_not_found);
        rlSearching = view.findViewById(R.id.rl_searching);
        rlConnecting = view.findViewById(R.id.rl_connecting);
        view.findViewById(R.id.tv_connect).setOnClickListener(this);
        view.findViewById(R.id.tv_research).setOnClickListener(this);
        view.findViewById(R.id.tv_search).setOnClickListener(this);
        // The 2000 ms runnable is cleared in onDestroy, so it does not touch the panels or start a
        // scan after the fragment is destroyed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlWelcome.setVisibility(View.GONE);
                startScan();
            }
        }, 2000);
        // Connection and basic-info events from MainActivity reach this screen only through this
        // registration, so it must happen before the user can tap connect.
        getAct().setMessageListener(messageListener);
        return view;
    }

    /**
     * The searching panel stays visible until onDeviceFound hides it, whether or not a device was
     * found.
     */
    void startScan() {
        rlSearching.setVisibility(View.VISIBLE);
        BleScannerManager.getInstance().startLeScanAndConnect(ConnectFragment.this,
                null);
    }

    /**
     * The return type is inferred at the call site, so asking for the wrong view type fails with
     * ClassCastException in the caller; the click handler is an EventListener built around this
     * fragment.
     */
    public <T extends View> T findClickView(View view, int id) {
        T v = view.findViewById(id);
        v.setOnClickListener(new EventListener(this));
        return v;
    }

    /**
     * Adds the target on top of frame_main and hides the current fragment instead of removing it.
     * It is pushed to the back stack only when isStack is true. Basic info may arrive while the app
     * is in the background, after its state is saved.
     */
    void gotoFragment(int id, Bundle bundle, Integer requestCode, boolean isStack) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out);
        // FragmentUtil maps the numeric id to a new fragment and to its tag; when it gives no
        // fragment, nothing is committed and this screen stays shown.
        Fragment target = FragmentUtil.getFragmentById(id);
        if (bundle != null)
            target.setArguments(bundle);
        if (target == null)
            return;
        Fragment curr = getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (curr != null) ft.hide(curr);
        // With a request code, the target gets the covered fragment as its target fragment so it
        // can report back to it.
        if (requestCode != null)
            target.setTargetFragment(curr, requestCode);
        ft.add(R.id.frame_main, target, FragmentUtil.getTagById(id));
        if (isStack)
            ft.addToBackStack(FragmentUtil.getTagById(id));
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_connect:
                // Connects to the mac kept by the last onDeviceFound. The connecting panel stays
                // until a disconnect swaps it for not-found or basic info navigates away.
                getAct().connectBleDevice(foundedDevice);
                rlFound.setVisibility(View.GONE);
                rlConnecting.setVisibility(View.VISIBLE);
                break;
            // Both rescan buttons restart the same scan and differ only in which result panel they
            // hide first.
            case R.id.tv_research:
                rlFound.setVisibility(View.GONE);
                startScan();
                break;
            case R.id.tv_search:
                rlNotFound.setVisibility(View.GONE);
                startScan();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
    }

    void checkPermission() {
        BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending post, including the welcome delay and any queued onDeviceFound
        // runnable, since both touch views of this fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * On API 23 and later, returns whether the app may draw overlays; below that there is no
     * runtime check and it returns true.
     */
    public boolean checkPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The cast throws ClassCastException if another activity hosts this fragment, and the result
     * is null while the fragment is detached.
     */
    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }

    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onBleDeviceConnected() {
            super.onBleDeviceConnected();
        }

        @Override
        public void onGetBasicInfo(BasicInfo info) {
            super.onGetBasicInfo(info);
            // No back stack entry is added, so the back key does not reveal the hidden connect
            // screen again.
            gotoFragment(44546, null, null, false);
        }

        @Override
        public void onBleDeviceDisconnected() {
            super.onBleDeviceDisconnected();
            // Any disconnect hides the connecting panel and shows not-found, which gives the user
            // the search button to scan again.
            rlConnecting.setVisibility(View.GONE);
            rlNotFound.setVisibility(View.VISIBLE);
        }

    };

    @Override
    public void onDeviceFound(String name, String mac, boolean isNeedUpgrade, boolean isConnected, int type) {
        // Posts to mHandler so the panels change on the handler's looper thread instead of the
        // thread that delivers scan results.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null mac is how the scan reports that no device was found; otherwise the mac
                // is kept for the connect button.
                if (mac == null) {
                    rlSearching.setVisibility(View.GONE);
                    rlNotFound.setVisibility(View.VISIBLE);
                } else {
                    foundedDevice = mac;
                    rlSearching.setVisibility(View.GONE);
                    rlFound.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onScanedFinished() {

    }
}
