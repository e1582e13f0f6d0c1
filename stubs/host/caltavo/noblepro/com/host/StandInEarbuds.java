/*
 * Stand-in earbuds for runs and tests under Robolectric: the device is not here and is not
 * rebuilt. They advertise to an LE scan, accept the app's GATT link, answer every KISS command
 * (wire format: caltavo.noblepro.com.kisslib.KissPacket) from a state of their own that each set
 * command changes, and are the connected A2DP device, playing while their play status says so.
 */
package caltavo.noblepro.com.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import caltavo.noblepro.com.kisslib.KissPacket;
import caltavo.noblepro.com.service.KissGATTBLEService;
import caltavo.noblepro.com.util.Consts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInEarbuds {
    /** the earbuds the shadows of this package talk to */
    static StandInEarbuds current;
    private static final int AIR_TIME = 10;

    // settings of a run
    public String name = "NOBLE PRO";
    public String bleAddress = "C0:DE:00:00:00:01";
    public String leftMac = "C0:DE:00:00:00:02";
    public String rightMac = "C0:DE:00:00:00:03";
    public boolean advertising = true;
    public int rssi = -50;
    public int leftVersion = 25;
    public int rightVersion = 25;
    /** commands refused (answered with a failure), and commands carried out but not answered */
    public final Set<Integer> refused = new HashSet<>();
    public final Set<Integer> silent = new HashSet<>();

    // the earbuds' own state
    public int leftBattery = 80;
    public int rightBattery = 65;
    public int volume = 8;
    public int voicePromptLanguage = 0;
    public int ancEncMode = 0;
    public int ancLevel = 1;
    public int encLevel = 1;
    /** 0: the left mic is used, 1: the right one */
    public int micSide = 0;
    public boolean sensorOn = false;
    public boolean playing = false;
    public boolean multiOn = false;
    /** 0..12, the gain in dB plus 12 */
    public int masterGain = 12;
    /** left double, left triple, right double, right triple */
    public byte[] keys = {0x01, 0x04, 0x01, 0x08};
    /** whole dB per band */
    public byte[] eqBands = new byte[10];
    /** every request the app wrote, in order */
    public final List<KissPacket> requests = Collections.synchronizedList(new ArrayList<>());

    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    /**
     * Puts the earbuds in range of the phone's (shadow) Bluetooth adapter. Call before the
     * activity starts: it asks for the A2DP proxy when created.
     */
    public void install() {
        current = this;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice ble = adapter.getRemoteDevice(bleAddress);
        shadowOf(ble).setName(name);
        shadowOf(ble).setGattConnectionInterceptor(this::accept);
        BluetoothDevice audio = adapter.getRemoteDevice(leftMac);
        shadowOf(audio).setName(name);
        Parcel headset = Parcel.obtain();
        headset.writeInt(0x240404);
        headset.setDataPosition(0);
        shadowOf(audio).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(headset));
        headset.recycle();
        shadowOf(adapter).setBondedDevices(Collections.singleton(audio));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        ShadowBluetoothA2dp shadowA2dp = Shadow.extract(a2dp);
        shadowA2dp.addDevice(audio, BluetoothProfile.STATE_CONNECTED);
        shadowA2dp.setCodecStatus(audio, new BluetoothCodecStatus.Builder().setCodecConfig(
                new BluetoothCodecConfig.Builder().setCodecType(BluetoothCodecConfig.SOURCE_CODEC_TYPE_AAC).build()).build());
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bleAddress);
    }

    /**
     * The advertisement: flags, then the maker's data that BleScannerManager looks for
     * (0xFF 0xDC 0x08, product marker 0x03 at offset 6, product 0x0001).
     */
    byte[] scanRecord() {
        return new byte[]{2, 0x01, 0x06, 8, (byte) 0xFF, (byte) 0xDC, 0x08, 0, 0, 0x03, 0x00, 0x01};
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        BluetoothGattService service = new BluetoothGattService(KissGATTBLEService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(KissGATTBLEService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(KissGATTBLEService.CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        air.postDelayed(() -> shadow.notifyConnection(bleAddress), AIR_TIME);
    }

    /**
     * The earbuds drop the link (out of range, powered off).
     */
    public void dropLink() {
        if (gatt != null) {
            BluetoothGatt dropped = gatt;
            air.postDelayed(() -> shadowOf(dropped).notifyDisconnection(bleAddress), AIR_TIME);
        }
    }

    /**
     * Notifies a packet to the app, as the earbuds do with their replies.
     */
    public void send(KissPacket packet) {
        BluetoothGatt to = gatt;
        air.postDelayed(() -> {
            characteristic.setValue(packet.getBytes());
            shadowOf(to).getGattCallback().onCharacteristicChanged(to, characteristic, packet.getBytes());
        }, AIR_TIME);
    }

    void onDescriptorWritten(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        air.postDelayed(() -> shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS), AIR_TIME);
    }

    void onWritten(BluetoothGatt link, byte[] bytes) {
        if (link != gatt) return; // another link, not to these earbuds
        KissPacket request = KissPacket.fromBytes(bytes);
        if (request == null) return;
        requests.add(request);
        int command = request.getCommand();
        byte[] reply = refused.contains(command) ? null : answer(command, request.getPayload());
        if (silent.contains(command)) return;
        send(new KissPacket(command, KissPacket.ACK | (reply == null ? 1 : KissPacket.STATUS_SUCCESS),
                reply == null ? new byte[0] : reply));
    }

    /**
     * The reply data to a command, after any change it makes; null for a command they don't know.
     */
    private byte[] answer(int command, byte[] p) {
        switch (command) {
            case 1:
                return new byte[]{(byte) leftBattery, (byte) rightBattery};
            case 2:
                return new byte[]{(byte) volume};
            case 3:
                volume = p[0];
                return new byte[0];
            case 6:
                voicePromptLanguage = p[0];
                return new byte[0];
            case 7:
                return new byte[]{(byte) voicePromptLanguage};
            case 9:
                keys = p.clone();
                return new byte[]{0x01};
            case 160:
                return keys.clone();
            case 161:
                return eqBands.clone();
            case 162:
                for (int i = 0; i < 10; i++) {
                    if (p[i] != 15) eqBands[i] = (byte) ((p[i] & 0xff) - Consts.BASIC_VALUE[i]);
                }
                return new byte[0];
            case 163:
                return new byte[]{0x01};
            case 166:
                byte[] info = new byte[16];
                System.arraycopy(mac(leftMac), 0, info, 0, 6);
                System.arraycopy(mac(rightMac), 0, info, 6, 6);
                info[12] = (byte) (leftVersion >> 8);
                info[13] = (byte) leftVersion;
                info[14] = (byte) (rightVersion >> 8);
                info[15] = (byte) rightVersion;
                return info;
            case 167:
                return new byte[]{(byte) ancEncMode};
            case 168:
                ancEncMode = p[0];
                return new byte[]{0x01};
            case 169:
                eqBands = new byte[10];
                return new byte[0];
            case 172:
                return new byte[]{(byte) masterGain};
            case 173:
                masterGain = p[0];
                return new byte[0];
            case 177:
                return new byte[]{(byte) micSide};
            case 178:
                return new byte[]{(byte) (sensorOn ? 1 : 0)};
            case 179:
                sensorOn = p[0] != 0;
                return new byte[0];
            case 180:
                return new byte[]{(byte) ancLevel};
            case 181:
                ancLevel = p[0];
                return new byte[]{0x01};
            case 182:
                return new byte[]{(byte) encLevel};
            case 183:
                encLevel = p[0];
                return new byte[]{0x01};
            case 184:
                return new byte[]{(byte) (playing ? 1 : 0)};
            case 185:
                playing = p[0] != 0;
                return new byte[0];
            case 186:
                return new byte[]{(byte) (multiOn ? 1 : 0)};
            case 187:
                multiOn = p[0] != 0;
                return new byte[0];
        }
        return null;
    }

    private static byte[] mac(String address) {
        byte[] bytes = new byte[6];
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        return bytes;
    }
}
