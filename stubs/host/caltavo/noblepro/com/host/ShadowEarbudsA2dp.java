/*
 * Part of the stand-in earbuds: Robolectric's BluetoothA2dp, answering whether the earbuds play
 * audio and taking the (hidden) connect and disconnect calls, which Robolectric leaves out; a
 * change of the link is broadcast as Android does.
 */
package caltavo.noblepro.com.host;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;

@Implements(BluetoothA2dp.class)
public class ShadowEarbudsA2dp extends ShadowBluetoothA2dp {

    @Implementation
    protected boolean isA2dpPlaying(BluetoothDevice device) {
        StandInEarbuds earbuds = StandInEarbuds.current;
        return earbuds != null && earbuds.playing && getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
    }

    @Implementation
    protected boolean connect(BluetoothDevice device) {
        return change(device, BluetoothProfile.STATE_CONNECTED);
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        return change(device, BluetoothProfile.STATE_DISCONNECTED);
    }

    private boolean change(BluetoothDevice device, int state) {
        int previous = getConnectionState(device);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            addDevice(device, state);
        } else {
            removeDevice(device);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
        return true;
    }
}
