/*
 * Part of the stand-in earbuds: Robolectric's BluetoothAdapter, with the earbuds' advertisement
 * reaching an LE scan while they advertise, and their A2DP profile offered again to the next
 * activity after one closed its proxy, as a phone does.
 */
package caltavo.noblepro.com.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowEarbudsAdapter extends ShadowBluetoothAdapter {

    @Override
    @Implementation
    protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(callback);
        StandInEarbuds earbuds = StandInEarbuds.current;
        if (started && earbuds != null && earbuds.advertising) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getLeScanCallbacks().contains(callback)) {
                    callback.onLeScan(earbuds.device(), earbuds.rssi, earbuds.scanRecord());
                }
            }, 100);
        }
        return started;
    }

    @Override
    @Implementation
    protected void closeProfileProxy(int profile, BluetoothProfile proxy) {
        super.closeProfileProxy(profile, proxy);
        if (proxy != null) setProfileProxy(profile, proxy);
    }
}
