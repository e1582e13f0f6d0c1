/*
 * Runs a timed Bluetooth LE scan and reports the single strongest advertiser whose scan record
 * passes a manufacturer-data filter. startLeScanAndConnect resets the best-so-far fields, starts
 * the scan and, when no timer is pending, schedules a task that stops the scan after SCAN_TIME
 * milliseconds and hands the best address and product type to the callback. While the scan runs,
 * leScanCallback overwrites those fields each time a matching device beats the current best RSSI,
 * so the Bluetooth callback thread and the timer thread share them. The instance is a lazily
 * created singleton around the default adapter.
 */
package caltavo.noblepro.com.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.kiss.qti.libraries.gaia.GaiaUtils;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BleScannerManager {
    private static final int SCAN_TIME = 2000;  //2 seconds
    private static BleScannerManager mInstance;
    /**
     * An advertisement must be strictly stronger than this, so a report at exactly -90 dBm is
     * dropped.
     */
    private int minRssi = -90;
    private BluetoothAdapter adapter;

    private BleScannerManager() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BleScannerManager getInstance() {
        if (mInstance == null) mInstance = new BleScannerManager();
        return mInstance;
    }

    private String foundedDevice;
    private int foundedDeviceType;
    /**
     * Each scan starts at -200, below any real RSSI, so the first device that passes the filters
     * always becomes the best.
     */
    private int currentRsss = -200;

    private OnDeviceFoundCallback callback;
    private String connectedDevice;
    private String ignoredDevice;

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (rssi > minRssi) {
                // The ignored address is skipped even when it is the strongest; a null
                // ignoredDevice excludes nothing, because equals(null) is false.
                if (filterScanRecord(scanRecord) && !device.getAddress().equals(ignoredDevice)) {
                    Log.d("scan", "onscaned" + rssi + device.getAddress());
                    // Only the strongest match is kept: with reports of -70, then -60, then -80,
                    // the fields end up holding the -60 device.
                    if (rssi > currentRsss) {
                        currentRsss = rssi;
                        foundedDevice = device.getAddress();
                        foundedDeviceType = getProduct(scanRecord);
                    }
                }
            }
        }
    };

    public void stopLeScan() {
        adapter.stopLeScan(leScanCallback);
    }

    public void startLeScanAndConnect(OnDeviceFoundCallback callback, final String ignoredDevice) {
        this.callback = callback;
        this.ignoredDevice = ignoredDevice;
        foundedDevice = null;
        foundedDeviceType = -1;
        currentRsss = -200;
        adapter.startLeScan(leScanCallback);
        // If a timer from an earlier call is still pending, no second one is scheduled, and that
        // earlier task stops the scan and reports whatever this new scan has gathered by then.
        if (scanTimer == null) {
            scanTimer = new Timer();
            scanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    adapter.stopLeScan(leScanCallback);
                    if (BleScannerManager.this.callback != null) {
                        Log.d("scan Result", "rssi:" + currentRsss);
                        // foundedDevice stays null and foundedDeviceType stays -1 when nothing
                        // matched; name, bond and connect are always passed as null, false and
                        // false.
                        BleScannerManager.this.callback.onDeviceFound(null, foundedDevice, false, false, foundedDeviceType);
                    }
                    // Clearing the field lets the next startLeScanAndConnect schedule a fresh
                    // timer.
                    scanTimer.cancel();
                    scanTimer = null;
                }
            }, SCAN_TIME);
        }
        connectedDevice = null;
    }

    private Timer scanTimer;

    public interface OnDeviceFoundCallback {
        void onScanedFinished();

        void onDeviceFound(String name, String ble, boolean bond, boolean connect, int type);
    }

    boolean isDeviceBonded(String address) {
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        for (BluetoothDevice bondedDevice : bondedDevices) {
            if (bondedDevice.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the advertising data as length-prefixed AD structures. It returns true when a
     * structure has type byte 0xff followed by 0xdc and 0x08, and the byte 6 or 12 places after
     * that structure's length byte equals 3.
     */
    boolean filterScanRecord(byte[] scanRecord) {
        if (scanRecord == null) return false;
        int i = 0;
        while (i < scanRecord.length) {
            // A zero length byte marks the padding after the last structure, so parsing stops
            // there.
            if (scanRecord[i] == 0) break;
            int length = scanRecord[i] & 0xff;
            if (i + 3 < scanRecord.length && scanRecord[i + 1] == (byte) 0xff && scanRecord[i + 2] == (byte) 0xdc && scanRecord[i + 3] == (byte) 0x08) {
                if ((i + 6 < scanRecord.length && scanRecord[i + 6] == 0x03)
                        || (i + 12 < scanRecord.length && scanRecord[i + 12] == 0x03)) return true;
            }
            // Skips the length byte and the bytes it counts: a structure at i=0 with length 5 puts
            // the next one at i=6.
            i += length + 1;
        }
        return false;
    }

    /**
     * Uses the same structure walk as filterScanRecord. When the byte at i+6 is 3 and i+8 is in
     * range, it returns the two bytes at i+7 and i+8 as decoded by
     * GaiaUtils.extractIntFromByteArray.
     */
    int getProduct(byte[] scanRecord) {
        try {
            int i = 0;
            while (i < scanRecord.length) {
                int length = scanRecord[i] & 0xff;
                if (i + 3 < scanRecord.length && scanRecord[i + 1] == (byte) 0xff && scanRecord[i + 2] == (byte) 0xdc && scanRecord[i + 3] == (byte) 0x08) {
                    if (i + 8 < scanRecord.length && scanRecord[i + 6] == 0x03) return GaiaUtils.extractIntFromByteArray(scanRecord, i + 7, 2, false);
                }
                i += length + 1;
            }
        } catch (Exception ignored) {
        }
        // Falls back to 1 when no structure matches or when parsing throws, for example on a null
        // record.
        return 1;
    }

}
