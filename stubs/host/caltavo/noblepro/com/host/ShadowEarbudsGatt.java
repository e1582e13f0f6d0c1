/*
 * Part of the stand-in earbuds: Robolectric's BluetoothGatt, with every write the app makes handed
 * to the earbuds, which answer it.
 */
package caltavo.noblepro.com.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowEarbudsGatt extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt realGatt;

    @Override
    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        if (written && StandInEarbuds.current != null) {
            StandInEarbuds.current.onWritten(realGatt, characteristic.getValue().clone());
        }
        return written;
    }

    @Override
    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        boolean written = super.writeDescriptor(descriptor);
        if (written && StandInEarbuds.current != null) {
            StandInEarbuds.current.onDescriptorWritten(realGatt, descriptor);
        }
        return written;
    }
}
