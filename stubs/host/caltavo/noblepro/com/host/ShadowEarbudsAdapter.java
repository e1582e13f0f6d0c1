/*
 * Part of the stand-in earbuds: Robolectric's BluetoothAdapter, with the earbuds' advertisement
 * reaching an LE scan while they advertise.
 */
package caltavo.noblepro.com.host;

import android.bluetooth.BluetoothAdapter;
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
}
