/*
 * Owns one BLE GATT connection to the earbuds and the KISS command link over it, for clients bound
 * through LocalBinder. connectToDevice or reconnectToDevice opens the link. Once connected, the
 * service discovers services, finds the KISS characteristic and turns on its notifications, and
 * only then sends the link-ready message. The get and set methods forward to TWSKissManager, and
 * incoming notifications go to it as well. In this class KISS bytes are written only through
 * sendKissPacket. Results return through the GaiaManagerListener methods, which cache some values
 * and forward others to the one registered Handler.
 */
package caltavo.noblepro.com.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import caltavo.noblepro.com.gaia.TWSKissManager;
import caltavo.noblepro.com.models.BasicInfo;
import caltavo.noblepro.com.models.BatteryBean;
import caltavo.noblepro.com.models.EqSetting;
import caltavo.noblepro.com.models.KeyConfig;
import caltavo.noblepro.com.util.StringUtil;

import java.io.File;
import java.util.UUID;

/**
 * Keeps the BLE GATT link to the earbuds and the KISS link over it (TWSKissManager), and tells
 * the bound activity what happens through its Handler. Message codes: 0 connection state
 * (Integer: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting), 8 battery (BatteryBean),
 * 9 volume (Integer), 10 key config (KeyConfig), 16 KISS link ready, 17 basic info (BasicInfo),
 * 18 upgrade failed, 19 master gain (Integer), 20 key set (Boolean), 21 ANC/ENC mode (Byte),
 * 22 mic (Boolean), 23 sensor (Boolean), 24 ANC level (Byte), 25 ENC level (Byte),
 * 26 play status (Boolean), 28 ANC setting saved (Boolean), 29 multi (Boolean).
 */
public class KissGATTBLEService extends Service implements TWSKissManager.GaiaManagerListener {
    private static final String TAG = "KissGATTBLEService";
    /**
     * The KISS link's GATT service and its one characteristic: the app writes requests to it,
     * the earbuds notify their packets on it.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("6b1a0001-3c2d-4e5f-8a9b-0c1d2e3f4a5b");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("6b1a0002-3c2d-4e5f-8a9b-0c1d2e3f4a5b");
    /**
     * Client characteristic configuration: notifications are switched on through it.
     */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    /**
     * Given this service as its listener, so its results arrive in the GaiaManagerListener methods
     * at the end of this class.
     */
    private final TWSKissManager mKissManager = new TWSKissManager(this);
    /**
     * Only the last handler added is kept; a second bound client replaces the first, which then
     * gets no messages.
     */
    private Handler mHandler;

    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mCharacteristic;
    /**
     * Last state sent as message 0, kept for getConnectionState so a client that binds later can
     * read it.
     */
    private int mConnectionState = 0;
    /**
     * Set by onLinkReady and cleared by onLinkDown: true once notifications on the KISS
     * characteristic are on.
     */
    private boolean isGattReady = false;
    private boolean isDebugLogs = false;
    private boolean isUpgradeEnabled = false;
    private File mUpgradeFile;

    private BasicInfo mBasicInfo;
    private EqSetting mEqSetting;
    private KeyConfig mKeyConfig;
    /**
     * -1 until the earbuds report the prompt language.
     */
    private int mVoicePromptLan = -1;

    public class LocalBinder extends Binder {
        public KissGATTBLEService getService() {
            return KissGATTBLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Closes any open GATT link so it does not outlive the service; states 3 and 0 still reach
        // a handler if one is set.
        disconnectDevice();
        super.onDestroy();
    }

    public void addHandler(Handler handler) {
        mHandler = handler;
    }

    public void removeHandler(Handler handler) {
        // Only the current handler can remove itself, so a client that leaves cannot cut off one
        // that bound after it.
        if (mHandler == handler) mHandler = null;
    }

    private void sendMessage(int what, Object obj) {
        if (mHandler != null) {
            // The message is queued on the handler's looper, so the client handles it later on
            // that thread, not inside this call.
            mHandler.obtainMessage(what, obj).sendToTarget();
        }
    }

    private void setState(int state) {
        mConnectionState = state;
        sendMessage(0, state);
    }

    public boolean connectToDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException for an address not in the form
        // AA:BB:CC:DD:EE:FF.
        if (adapter == null || address == null) return false;
        mDevice = adapter.getRemoteDevice(address);
        return connect();
    }

    public boolean reconnectToDevice() {
        // Reuses the device from the last connectToDevice; false when there was none.
        return mDevice != null && connect();
    }

    private boolean connect() {
        if (mGatt != null) {
            // A GATT object from an earlier try is closed first; any late callback from it fails
            // the gatt != mGatt check.
            mGatt.close();
        }
        setState(1);
        // autoConnect false makes one direct attempt; TRANSPORT_LE forces BLE on a dual-mode
        // device.
        mGatt = mDevice.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        return mGatt != null;
    }

    /**
     * The link is closed at once, so no callback follows: the state goes to disconnected here.
     */
    public void disconnectDevice() {
        if (mGatt == null) return;
        BluetoothGatt gatt = mGatt;
        // Cleared before disconnect so the callback check ignores whatever event this disconnect
        // causes.
        mGatt = null;
        setState(3);
        gatt.disconnect();
        gatt.close();
        // Follows disconnecting (3) with disconnected (0), so the client sees both states in
        // order.
        onLinkDown();
    }

    private void onLinkDown() {
        isGattReady = false;
        // With no characteristic, sendKissPacket returns false, so requests made while the link is
        // down fail to send.
        mCharacteristic = null;
        setState(0);
    }

    private void onLinkReady() {
        isGattReady = true;
        sendMessage(16, null);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Events from a closed or replaced GATT object are ignored.
            if (gatt != mGatt) return;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setState(2);
                // Discovery starts only once connected; its result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Closed here so the next connect starts from a fresh GATT object.
                gatt.close();
                mGatt = null;
                onLinkDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            mCharacteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            // A device without the KISS service or characteristic, or where notifications can't be
            // turned on locally, is dropped at once, reporting states 3 and 0.
            if (mCharacteristic == null || !gatt.setCharacteristicNotification(mCharacteristic, true)) {
                Log.w(TAG, "no KISS link on " + gatt.getDevice().getAddress());
                disconnectDevice();
                return;
            }
            BluetoothGattDescriptor cccd = mCharacteristic.getDescriptor(CCCD_UUID);
            // With no CCCD the link is ready at once; otherwise readiness waits for
            // onDescriptorWrite.
            if (cccd == null) {
                onLinkReady();
            } else {
                cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(cccd);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A failed CCCD write leaves the link connected but not ready, so message 16 is never
            // sent for it.
            if (CCCD_UUID.equals(descriptor.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
                onLinkReady();
            }
        }

        /**
         * Called on every Android version (from 13 on through the three-argument form).
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (isDebugLogs) Log.d(TAG, "received " + StringUtil.byte2hex(value));
            // Passed on unparsed; notifications are turned on here only for the KISS
            // characteristic.
            mKissManager.onReceiveKissData(value);
        }
    };

    @Override
    public boolean sendKissPacket(byte[] packet) {
        // false with no GATT link or characteristic; writeCharacteristic also returns false when
        // Android refuses the write, for example while another GATT operation is pending.
        if (mGatt == null || mCharacteristic == null) return false;
        if (isDebugLogs) Log.d(TAG, "send " + StringUtil.byte2hex(packet));
        mCharacteristic.setValue(packet);
        return mGatt.writeCharacteristic(mCharacteristic);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public boolean isGattReady() {
        return isGattReady;
    }

    public void enableDebugLogs(boolean enable) {
        isDebugLogs = enable;
    }

    public void enableUpgrade(boolean enable) {
        isUpgradeEnabled = enable;
    }

    /**
     * The version's 8192 mark, which MainActivity.getVersionString strips, is the model's mark.
     */
    public boolean isPro() {
        // For example, a left version of 8193 counts as Pro and 8192 does not; before any basic
        // info arrives the answer is false.
        return mBasicInfo != null && mBasicInfo.getLeftVersion() > 8192;
    }

    public BasicInfo fetchBasicInfo() {
        return mBasicInfo;
    }

    public EqSetting fetchEqSetting() {
        return mEqSetting;
    }

    public KeyConfig fetchKeyConfig() {
        return mKeyConfig;
    }

    public int fetchVoicePromptLan() {
        return mVoicePromptLan;
    }

    /**
     * The KISS link's own upgrade path: the earbuds are asked into DFU mode for the file; a missing
     * file, a disabled upgrade or a refusal ends it with message 18. The firmware itself goes
     * through the GAIA client (MainActivity.startConnectDeviceV3).
     */
    public void startUpgrade(File file) {
        // A disabled upgrade and a missing file fail alike, with message 18 and no detail.
        if (!isUpgradeEnabled || !file.exists()) {
            sendMessage(18, null);
            return;
        }
        // Kept so onEnterDFUMode can tell whether a refusal belongs to a pending upgrade.
        mUpgradeFile = file;
        mKissManager.enterDfuMode((short) 0);
    }

    public void sendConfirmation(int type, boolean accept) {
        // Accepting does nothing here; declining only drops the pending file.
        if (!accept) abortUpgrade();
    }

    public void abortUpgrade() {
        // Nothing is sent to the earbuds; with the file cleared, a later DFU refusal reports no
        // failure.
        mUpgradeFile = null;
    }

    public void getBatteryLevel() {
        // Returns nothing itself; in this class battery levels reach the client only as message 8,
        // from onGetBatteryLevel.
        mKissManager.getBatteryLevel();
    }

    public void getVolume() {
        mKissManager.getVolume();
    }

    public void setVolume(int volume) {
        mKissManager.setVolume(volume);
    }

    public void getVoicePromptLan() {
        // The language reply is not forwarded: onGetVoicePromptLan only caches it for
        // fetchVoicePromptLan.
        mKissManager.getVoicePromptLan();
    }

    public void setVoicePromptLan(int language) {
        mKissManager.setVoicePromptLan(language);
    }

    public void getEqConfig() {
        // The EQ reply is likewise only cached, for fetchEqSetting, with no message sent.
        mKissManager.getEqConfig();
    }

    public void setEqConfig(int band, byte value) {
        mKissManager.setEqConfig(band, value);
    }

    public void setEqConfig(EqSetting eqSetting) {
        mKissManager.setEqConfig(eqSetting);
    }

    public void resetEq() {
        mKissManager.resetEq();
    }

    public void getKeyConfig() {
        mKissManager.getKeyConfig();
    }

    public void setKeyConfig(KeyConfig keyConfig) {
        mKissManager.setKeyConfig(keyConfig);
    }

    public void getBasicInfo() {
        mKissManager.getBasicInfo();
    }

    public void getMasterGain() {
        mKissManager.getMasterGain();
    }

    public void setMasterGain(int gain) {
        mKissManager.setMasterGain(gain);
    }

    public void getEncStatus() {
        mKissManager.getEncStatus();
    }

    public void setEncAncStatus(byte status) {
        mKissManager.setAncEncStatus(status);
    }

    public void getAncLevel() {
        mKissManager.getAncLevel();
    }

    public void setAncLevel(byte level) {
        mKissManager.setAncLevel(level);
    }

    public void getEncLevel() {
        mKissManager.getEncLevel();
    }

    public void setEncLevel(byte level) {
        mKissManager.setEncLevel(level);
    }

    public void getSensorStatus() {
        mKissManager.getSensorStatus();
    }

    public void setSensorStatus(boolean isOn) {
        mKissManager.setSensorStatus(isOn);
    }

    public void getMicStatus() {
        mKissManager.getMicStatus();
    }

    public void getMultiStatus() {
        mKissManager.getMultiStatus();
    }

    public void setMultiStatus(boolean isOn) {
        mKissManager.setMultiStatus(isOn);
    }

    public void getPlayStatus() {
        mKissManager.getPlayStatus();
    }

    public void setPlayStatus(boolean isPlay) {
        mKissManager.setPlayStatus(isPlay);
    }

    @Override
    public void onEnterDFUMode(boolean isEnterDFUMode) {
        // A refusal fails the upgrade only while a file is pending, and clearing the file means it
        // is reported once; acceptance sends nothing here.
        if (!isEnterDFUMode && mUpgradeFile != null) {
            mUpgradeFile = null;
            sendMessage(18, null);
        }
    }

    @Override
    public void onGetBasicInfo(BasicInfo basicInfo) {
        // Cached before the message so isPro and fetchBasicInfo already see it when the client
        // handles message 17.
        mBasicInfo = basicInfo;
        sendMessage(17, basicInfo);
    }

    @Override
    public void onGetMicStatus(boolean isMicClose) {
        sendMessage(22, isMicClose);
    }

    @Override
    public void onGetBatteryLevel(int leftValue, int rightValue) {
        // Both sides go in one BatteryBean since a message carries one object.
        sendMessage(8, new BatteryBean(leftValue, rightValue));
    }

    @Override
    public void onGetVolume(int volume) {
        sendMessage(9, volume);
    }

    @Override
    public void onGetVoiceControlState(boolean isEnable) {
    }

    @Override
    public void onGetVoicePromptLan(int type) {
        mVoicePromptLan = type;
    }

    @Override
    public void onGetEqConfig(EqSetting equalizerSetting) {
        mEqSetting = equalizerSetting;
    }

    @Override
    public void onGetKeyConfig(KeyConfig keyConfig) {
        // Cached for fetchKeyConfig as well as sent, so a screen opened later can read it without
        // asking again.
        mKeyConfig = keyConfig;
        sendMessage(10, keyConfig);
    }

    @Override
    public void onSetKeyCallback(boolean result) {
        sendMessage(20, result);
    }

    @Override
    public void onSetAncEnSuccess(boolean result) {
        sendMessage(28, result);
    }

    @Override
    public void onGetAncLevel(byte ancLevel) {
        sendMessage(24, ancLevel);
    }

    @Override
    public void onGetEncStatus(byte encStatus) {
        sendMessage(21, encStatus);
    }

    @Override
    public void onGetEncLevel(byte encLevel) {
        sendMessage(25, encLevel);
    }

    @Override
    public void onGetSensorStatus(boolean isEnable) {
        sendMessage(23, isEnable);
    }

    @Override
    public void onGetMasterGain(int masterGainValue) {
        // sendMessage boxes the int, so the receiver of message 19 casts obj to Integer.
        sendMessage(19, masterGainValue);
    }

    @Override
    public void onPlayStatus(boolean isPlay) {
        // Boxed as Boolean, so the receiver of message 26 casts obj to Boolean.
        sendMessage(26, isPlay);
    }

    @Override
    public void onGetMultiStatus(boolean isEnable) {
        sendMessage(29, isEnable);
    }
}
