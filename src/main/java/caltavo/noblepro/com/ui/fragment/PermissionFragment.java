/*
 * Shows a checklist of three conditions: Bluetooth on, GPS provider on and fine location
 * permission granted. Next is enabled only when all three hold. The icon and clickability of each
 * row come from checkPermission(), which runs on resume, after some row actions, and from a
 * broadcast receiver. That receiver is registered in onCreate and unregistered in onDestroy. Next
 * clears the first-launch flag, then adds the fragment FragmentUtil gives for 44548 over
 * frame_main and hides this one.
 */
package caltavo.noblepro.com.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tbruyelle.rxpermissions.RxPermissions;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.util.FragmentUtil;

import rx.functions.Action1;

public class PermissionFragment extends Fragment implements View.OnClickListener {
    private TextView tvBluetooth, tvLocationPerm, tvLocation, tvNext;
    /**
     * REQUEST_GPS is the request code for the location settings screen; onActivityResult ignores
     * it, and the state is picked up again by onResume.
     */
    public static final int REQUEST_PERMISSION_OVERLAY = 1;
    public final static String TAG = "PermissionFragment";
    private final static int REQUEST_GPS = 2;
    /**
     * Broadcast action sent when location providers change, so the GPS row updates while this
     * screen is open.
     */
    private static final String GPS_ENABLED_ACTION = "android.location.PROVIDERS_CHANGED";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_permission, container, false);
        tvBluetooth = view.findViewById(R.id.tv_bluetooth);
        tvLocation = view.findViewById(R.id.tv_location);
        tvLocationPerm = view.findViewById(R.id.tv_location_permission);
        tvNext = view.findViewById(R.id.tv_next);
        tvBluetooth.setOnClickListener(this);
        tvLocationPerm.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter also listens for connection state changes, but the receiver's switch only
        // acts on the Bluetooth state and the provider change. Registering with the activity
        // rather than the view ties the receiver to onCreate and onDestroy.
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(GPS_ENABLED_ACTION);
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bluetooth:
                // enable() only starts switching Bluetooth on, so the immediate check usually
                // still sees it off; the ACTION_STATE_CHANGED broadcast triggers the refresh that
                // shows it on.
                BluetoothAdapter.getDefaultAdapter().enable();
                checkPermission();
                break;
            case R.id.tv_location:
                // Opens system location settings; the GPS row is refreshed by onResume when the
                // user returns.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS);
                break;
            case R.id.tv_location_permission:
                RxPermissions rxPermissions = new RxPermissions(getActivity());
                // The row is refreshed only on grant; after a denial the row stays unchecked and
                // clickable for another try.
                rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            checkPermission();
                        }
                    }
                });
                break;
            case R.id.tv_next:
                // Clearing the flag here makes SplashFragment go straight to the connect screen on
                // later launches.
                SharePreferenHelper.saveFirstTime(getContext(),false);
                // connect screen
                gotoFragment(44548, null, null, false);
                break;
        }
    }

    void gotoFragment(int id, Bundle bundle, Integer requestCode, boolean isStack) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in,
                R.anim.slide_left_out,
                R.anim.slide_left_in,
                R.anim.slide_right_out);
        // A null target from FragmentUtil leaves this screen in place.
        Fragment target = FragmentUtil.getFragmentById(id);
        if (bundle != null)
            target.setArguments(bundle);
        if (target == null)
            return;
        Fragment curr = getActivity().getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (curr != null) ft.hide(curr);
        if (requestCode != null)
            target.setTargetFragment(curr, requestCode);
        ft.add(R.id.frame_main, target, FragmentUtil.getTagById(id));
        if (isStack)
            ft.addToBackStack(FragmentUtil.getTagById(id));
        // Unlike the other screens, this uses commit(), which throws IllegalStateException if it
        // runs after the activity has saved its state.
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
    }

    /**
     * Each row shows the selected icon when its condition holds and becomes unclickable, so only
     * unmet conditions can be tapped.
     */
    void checkPermission() {
        boolean bt = BluetoothAdapter.getDefaultAdapter().isEnabled();
        Drawable btInfo = getResources().getDrawable(bt ? R.mipmap.ic_selected : R.mipmap.ic_gray_next);
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
        // draw at zero size.
        btInfo.setBounds(0, 0, btInfo.getMinimumWidth(), btInfo.getMinimumHeight());
        tvBluetooth.setCompoundDrawables(null, null, btInfo, null);
        tvBluetooth.setClickable(!bt);
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gra = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Drawable gpsInfo = gra ? getResources().getDrawable(R.mipmap.ic_selected) : getResources().getDrawable(R.mipmap.ic_gray_next);
        gpsInfo.setBounds(0, 0, gpsInfo.getMinimumWidth(), gpsInfo.getMinimumHeight());
        tvLocation.setCompoundDrawables(null, null, gpsInfo, null);
        tvLocation.setClickable(!gra);
        boolean la = new RxPermissions(getActivity()).isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        Drawable laInfo = getResources().getDrawable(la ? R.mipmap.ic_selected : R.mipmap.ic_gray_next);
        laInfo.setBounds(0, 0, laInfo.getMinimumWidth(), laInfo.getMinimumHeight());
        tvLocationPerm.setCompoundDrawables(null, null, laInfo, null);
        tvLocationPerm.setClickable(!la);
        boolean oa = checkPermission(getActivity());
        Drawable oaInfo = getResources().getDrawable(oa ? R.mipmap.ic_selected : R.mipmap.ic_gray_next);
        oaInfo.setBounds(0, 0, oaInfo.getMinimumWidth(), oaInfo.getMinimumHeight());
        // For example, Bluetooth on, GPS on and permission denied leaves Next disabled.
        if (bt && gra && la) {
            tvNext.setEnabled(true);
        } else {
            tvNext.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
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
     * Both handled actions rerun the full refresh, so every row and the Next button are rebuilt
     * together.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    checkPermission();
                    break;
                case GPS_ENABLED_ACTION:
                    checkPermission();
                    break;
                default:
                    break;
            }
        }
    };
}
