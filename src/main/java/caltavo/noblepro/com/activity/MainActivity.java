/*
 * Runs the main screen of an earbud companion app and connects the UI to two device channels: the
 * BLE service held in bleService, which answers status queries through handleMessageFromService,
 * and the Android A2DP profile proxy, which finds and queries the classic-audio link. UI code
 * registers one MessageListener, and replies from the service are forwarded to it; many replies
 * also update cached fields such as mode, levels, mic, sensor, gain and versions, so getters
 * return the last known device state. Setters write that cache first and then send the value to
 * the device. A firmware upgrade runs as a chain: startConnectDeviceV3 connects through
 * ConnectionRepository, updateData waits for the link, updateApiVersion calls startUpdateV3, and
 * onResult, updateData(UpgradeInfo) and askConfirmation drive the rest, with isUpgrading gating
 * each step. onCreate prepares the Gaia client and its repositories, and onDestroy releases them.
 */
package caltavo.noblepro.com.activity;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.qualcomm.qti.gaiaclient.core.GaiaClientService;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.BluetoothStatus;
import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeFail;
import com.qualcomm.qti.gaiaclient.core.data.upgrade.UpgradeInfo;
import com.qualcomm.qti.gaiaclient.core.gaia.data.ApiVersion;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.qualcomm.qti.gaiaclient.core.subscribers.PublisherManager;

import com.alibaba.fastjson.JSON;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.listener.MessageListener;
import caltavo.noblepro.com.models.BasicInfo;
import caltavo.noblepro.com.models.BatteryBean;
import caltavo.noblepro.com.models.EqRecordBean;
import caltavo.noblepro.com.models.EqSetting;
import caltavo.noblepro.com.models.KeyConfig;
import caltavo.noblepro.com.models.WidgetListBean;
import caltavo.noblepro.com.repository.Resource;
import caltavo.noblepro.com.repository.Result;
import caltavo.noblepro.com.repository.ResultStatus;
import caltavo.noblepro.com.repository.connection.ConnectionRepository;
import caltavo.noblepro.com.repository.connection.Device;
import caltavo.noblepro.com.repository.deviceinfo.DeviceInformationRepository;
import caltavo.noblepro.com.repository.deviceinfo.InfoReason;
import caltavo.noblepro.com.repository.upgrade.UpgradeRepository;
import caltavo.noblepro.com.ui.adapter.bean.WidgetType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ServiceActivity {
    /**
     * Set true only by updateApiVersion or setUpgrading. It is cleared on upgrade failure,
     * success, loss of the connection and abort. While it is false, onResult drops every upgrade
     * result, the delayed commit confirmation is skipped, and a BLE ready message does not trigger
     * the status queries.
     */
    private boolean isUpgrading = false;
    private float mainProgress = 0;
    private static final String TAG = "MainAcitvity";
    private static final String GPS_ENABLED_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Period in milliseconds for battery requests; the timer fires its first request immediately
     * (delay 0).
     */
    private static final int GET_BATTERY_INTERVAL = 6000;
    /**
     * Period in milliseconds for polling whether any music is playing through AudioManager.
     */
    private static final int GET_PLAY_STATUS_INTERVAL=300;
    private Timer getBatteryTimer;
    private Timer getPlayStatusTimer;

    private int divder = 1;
    private File mFile;
    private int masterGain = 0;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper, and
     * runnables posted to it run there after the current call returns.
     */
    private Handler mHandler = new Handler();
    /**
     * Filled in asynchronously by mListener after getProfileProxy in onCreate, and set back to
     * null when the profile service disconnects. The A2DP helpers that check it return null or
     * false until the proxy arrives.
     */
    private BluetoothA2dp mA2dp;

    /**
     * Both start at 1 and are overwritten by basic-info message 17. getVersionString and
     * hasMasterGain read them, so before that message hasMasterGain is false and the version
     * string is "0.1".
     */
    private int leftVersion = 1;
    private int rightVersion = 1;

    /**
     * Last known mode byte from message 21 or from setAncEncStatus; isENCON treats 1 as on and
     * isAncON treats 2 as on, so any other value reports both as off.
     */
    private int ancEncMode = 0;
    private int aLevel = 0;
    private int eLevel = 0;
    private boolean isSensorOn = false;
    private  boolean isLeftMicOn = false;
    private MessageListener messageListener;

    private boolean isENCON = false;
    private boolean isSettingAnc = false;
    private boolean isEncModeOn = false;

    private boolean isMultiOn=false;

    public boolean isMultiOn() {
        return isMultiOn;
    }



    public boolean isEncModeOn() {
        return isEncModeOn;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It does nothing when no listener is
     * set, except that listener checks happen per action.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A location provider change and an adapter on/off change send the same argument-free
            // callback, so the listener has to re-read whatever state it needs.
            if (action.equals(GPS_ENABLED_ACTION)) {
                if (messageListener != null) {
                    messageListener.onGetBroadcast();
                }
            }

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (messageListener != null) {
                    messageListener.onGetBroadcast();
                }
            }
            if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // When the extra is missing the state defaults to 0, which is not STATE_CONNECTED,
                // so no callback is made.
                int connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                // The listener hears of the device once the adapter reports it connected.
                if (connectionState == BluetoothAdapter.STATE_CONNECTED && messageListener != null) {
                    messageListener.onDeviceBonded(device);
                }
            }

            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // A missing state extra defaults to disconnected, so the listener receives false
                // rather than a stale true.
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                if (messageListener != null)
                    messageListener.onA2dpStateChanged(state == BluetoothA2dp.STATE_CONNECTED);
            }

        }
    };

    /**
     * Address of the earbud that is not the one held by the BLE service, worked out when basic
     * info arrives in message 17.
     */
    private String anotherEarbudsMac;

    /**
     * Receives the proxy requested in onCreate. Only the A2DP profile is handled, and the listener
     * is told when the proxy becomes usable so it can query A2DP state.
     */
    private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int i) {
            if (i == BluetoothProfile.A2DP) {
                mA2dp = null;
            }
        }

        @Override
        public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
            if (i == BluetoothProfile.A2DP) {
                mA2dp = (BluetoothA2dp) bluetoothProfile;
                Log.d("DDD", "on a2dp service connected");
                if (mListener != null && messageListener != null) {
                    messageListener.onA2dpServiceConnected();
                }


            }
        }
    };

    public boolean isENCON() {
        return ancEncMode == 1;
    }

    public boolean isAncON() {
        return ancEncMode == 2;
    }

    public void setENCON(boolean isENCON) {
        this.isENCON = isENCON;
    }

    /**
     * Returns an empty string when the service is not bound. Otherwise it returns the text form of
     * the service's device.
     */
    public String getConnectedDevice() {
        if (bleService == null) return "";
        return bleService.getDevice().toString();
    }

    /**
     * Looks up the bonded device whose address equals mac and returns silently if none matches. It
     * then invokes BluetoothA2dp's "connect" method through reflection and also logs the codec
     * status. The boolean result is only logged, and any reflection failure is caught and printed.
     */
    public void connectA2dp(String mac) {
        BluetoothDevice device = null;
        for (BluetoothDevice device1 : mBtAdapter.getBondedDevices()) {
            if (device1.getAddress().equals(mac)) {
                device = device1;
                Log.d("DDDDD", device1.getBluetoothClass().toString());
                break;
            }
        }
        if (device == null) return;
        try {
            Boolean result = false;
            // Every declared method is scanned by name, so if several methods share the name
            // "connect" each one is invoked with the same device.
            for (Method method : BluetoothA2dp.class.getDeclaredMethods()) {
                Log.d(TAG, method.getName());
                if (method.getName().equals("connect")){
                    result = (Boolean) method.invoke(mA2dp, device);
                }
                if (method.getName().equals("getCodecStatus")) {
                    Object obj = method.invoke(mA2dp, device);
                    Log.d("MainAcitvity","codec" + obj);
                }
            }
            Log.d(TAG, "开始连接" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The first connected A2DP device that matches either earbud MAC from basic info is used.
     * Without basic info or a match, false is returned.
     */
    public boolean isA2dpPlaying(){
        if (mA2dp == null) return false;
        if (bleService.getDevice() == null) return false;
        if (bleService.fetchBasicInfo() == null) return false;
        BluetoothDevice deviceTo = null;
        // The loop does not stop at a match, so when both earbuds are connected the address that
        // matches later in the list is the one checked for playback.
        for (BluetoothDevice device : mA2dp.getConnectedDevices()) {
            Log.d(TAG, "connected device:" + device.getAddress() + bleService.fetchBasicInfo().getLeftMac() + bleService.fetchBasicInfo().getRightMac());
            if (device.getAddress().equals(bleService.fetchBasicInfo().getLeftMac()) || device.getAddress().equals(bleService.fetchBasicInfo().getRightMac())) {
                deviceTo = device;
            }
        }
        if (deviceTo == null) return false;
        Log.d(TAG, "is a2dpPlaying:" + mA2dp.isA2dpPlaying(deviceTo));
        // The SCO state is only logged and does not affect the returned value.
        AudioManager mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        Log.d(TAG, "is :" +mAudioManager.isBluetoothScoOn());

        return mA2dp.isA2dpPlaying(deviceTo);
    }
    /**
     * Calls the hidden getCodecStatus through reflection on the first connected A2DP device and
     * cuts a codec name out of the result's text. It returns null when the service or its device
     * is missing, when no such method exists, or when any reflection or parsing step throws.
     */
    public String getCodec() {
        if (bleService == null) return null;
        if (bleService.getDevice() == null) return null;
        String codec = null;
        try {
            for (Method method : BluetoothA2dp.class.getDeclaredMethods()) {
                Log.d(TAG, method.getName());
                if (method.getName().equals("getCodecStatus")) {
                    Object obj = method.invoke(mA2dp, getConnectedA2dpBluetoothDevice());
                    String codecResult = obj.toString();
                    Log.d(TAG, codecResult);

                    // Takes the characters from index 25 up to the first comma of the status text.
                    // If the comma comes before index 25 or the object is null, the exception is
                    // caught and codec keeps its previous value.
                    codec = codecResult.substring(25, codecResult.indexOf(','));
                    Log.d(TAG, "codec" + codec);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codec;
    }

    /**
     * Mirrors connectA2dp but invokes the reflected "disconnect" method. A mac with no bonded
     * match returns without any call.
     */
    public void disconnectA2dp(String mac) {
        BluetoothDevice device = null;
        for (BluetoothDevice device1 : mBtAdapter.getBondedDevices()) {
            if (device1.getAddress().equals(mac)) {
                device = device1;
                Log.d("DDDDD", device1.getBluetoothClass().toString());
                break;
            }
        }
        if (device == null) return;
        try {
            Boolean result = false;
            for (Method method : BluetoothA2dp.class.getDeclaredMethods()) {
                Log.d(TAG, method.getName());
                if (method.getName().equals("disconnect")){
                    result = (Boolean) method.invoke(mA2dp, device);
                }
                if (method.getName().equals("getCodecStatus")) {
                    Object obj = method.invoke(mA2dp, device);
                    Log.d(TAG,"codec" + obj);
                }
            }
            Log.d(TAG, "开始连接" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Sets up the edge-to-edge status bar, registers the broadcast receiver, requests the A2DP
     * proxy, stores the default widget and EQ records on first launch, shows the first fragment
     * and prepares the Gaia client service and the three repositories.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The status bar is drawn transparent over content with dark icons; this applies only on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // The receiver only acts on the adapter connection, adapter state, A2DP connection and
        // location-provider actions. The playing-state action is delivered but ignored, and the
        // repeated adapter connection action is harmless because it is already in the filter.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        filter.addAction(GPS_ENABLED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

        this.registerReceiver(receiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy arrives later through mListener.onServiceConnected, so mA2dp is still null
        // when onCreate returns.
        mBtAdapter.getProfileProxy(getApplicationContext(), mListener, BluetoothProfile.A2DP);

        // The home cards and the EQ slots are read from these records, so they are stored once.
        if (SharePreferenHelper.isFirstTimeSetEq(this)) {
            WidgetListBean widgets = new WidgetListBean();
            // Seven cards are stored in this order; the EQ record below holds three default
            // EqSetting slots. Both are saved as JSON and the first-time flag is cleared last.
            widgets.setTypes(new int[]{WidgetType.ANC_WIDGET, WidgetType.ENC_WIDGET, WidgetType.MASTERGAIN_WIDGET,
                    WidgetType.SENSOR_WIDGET, WidgetType.EQ_WIDGET, WidgetType.GAME_WIDGET, WidgetType.BUTTON_SETTING_WIDGET});
            SharePreferenHelper.saveWidgetRecord(this, JSON.toJSONString(widgets));
            EqRecordBean eqRecord = new EqRecordBean();
            eqRecord.setRecords(new EqSetting[]{new EqSetting(), new EqSetting(), new EqSetting()});
            SharePreferenHelper.saveEqRecord(this, JSON.toJSONString(eqRecord));
            SharePreferenHelper.setFirstTimeSetEq(this, false);
        }

        goToFragment(44549, false);

        //don't let the screen goes asleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The client service must be prepared before its request and publisher managers are
        // fetched for the repositories.
        GaiaClientService.prepare(this);

        RequestManager requestManager = GaiaClientService.getRequestManager();
        PublisherManager publisherManager = GaiaClientService.getPublisherManager();

        //Prepare repositories
        ConnectionRepository.prepare(publisherManager, requestManager);
        UpgradeRepository.prepare(publisherManager, requestManager);
        DeviceInformationRepository.prepare(publisherManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Tears down in this order: abort any running upgrade while the link is still up, disconnect
     * the BLE device, stop the battery timer, close the A2DP proxy, unregister the receiver,
     * release the repositories, and finally release the client service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The abort is sent only while BLE is still ready, so it can reach the device before the
        // disconnect that follows.
        if (isUpdating() && isBleConnected()) {
            abortUpgrade();
        }
        if (bleService != null) {
            bleService.disconnectDevice();
        }
        stopGetBatteryTimer();
        mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dp);

        this.unregisterReceiver(receiver);

        // The publisher manager is read while the client service is still prepared, because the
        // service itself is released last.
        PublisherManager publisherManager = GaiaClientService.getPublisherManager();

        //Destroy repositories
        ConnectionRepository.release();
        UpgradeRepository.release(publisherManager);
        DeviceInformationRepository.release(publisherManager);

        GaiaClientService.release(this);

    }

    /**
     * Runs each reply from the BLE service; msg.what picks the kind and msg.obj carries the value.
     * Casts assume the service boxes the expected type, such as Byte for cases 21, 24 and 25 and
     * Boolean for 20, 22, 23, 26 and 29; a different type throws ClassCastException.
     */
    @Override
    protected void handleMessageFromService(Message msg) {
        switch (msg.what) {

            case 0: // connection state has changed
                int state = (int) msg.obj;
                String STATE_DESCRIPTION = "UNKNOWN";
                // Maps the state code to a log label only; just state 0 changes behaviour below.
                if (state == 2) {
                    STATE_DESCRIPTION = "CONNECTED";
                } else if (state == 1) {
                    STATE_DESCRIPTION = "CONNECTING";
                } else if (state == 3) {
                    STATE_DESCRIPTION = "DISCONNECTING";
                } else if (state == 0) {
                    STATE_DESCRIPTION = "DISCONNECTED";
                }
                Log.d(TAG, "Handle a message from Bluetooth service: CONNECTION_STATE_HAS_CHANGED: " + STATE_DESCRIPTION);

                // On disconnection both polling timers are stopped so they do not keep querying a
                // dropped link; they are restarted by the ready message 16.
                if (state == 0) {
                    if (messageListener != null) {
                        messageListener.onBleDeviceDisconnected();
                    }
                    stopGetBatteryTimer();
                    stopPlayStatusTimer();
                }

                break;

            case 4:
            case 5:
                break;

            case 13:
                getSupportFragmentManager().findFragmentById(R.id.frame_main);
                break;

            // The battery reply is forwarded but not cached; the battery timer keeps asking for it
            // every six seconds.
            case 8: // battery
                BatteryBean batteryBean = (BatteryBean) msg.obj;
                if (messageListener != null)
                    messageListener.onGetBattery(batteryBean.getLeftBattery(), batteryBean.getRightBattery());
                break;

            case 9: // volume
                if (messageListener != null)
                    messageListener.onGetVolume((Integer) msg.obj);
                break;

            // The gain is cached exactly as reported, and fetchMasterGain returns it until the
            // next report or setMasterGain.
            case 19://同步channel A gain
                masterGain = (int) msg.obj;
                Log.d(TAG, "on get mastergain:" + masterGain);
                if (messageListener != null)
                    messageListener.onGetMasterGain(masterGain);
                break;

            case 10: // key config
                KeyConfig config = (KeyConfig) msg.obj;
                if (messageListener != null)
                    messageListener.onGetKeyConfig(config);
                break;


            case 17: // basic info
                BasicInfo basicInfo = (BasicInfo) msg.obj;
                String leftMac = basicInfo.getLeftMac();
                String rightMac = basicInfo.getRightMac();
                // Chooses the earbud that is not the connected one: if the BLE device address
                // equals leftMac, rightMac is stored, otherwise leftMac. For example, with left A
                // and right B and BLE device A, B is stored.
                anotherEarbudsMac = (bleService.getDevice().getAddress().equals(leftMac)) ? rightMac : leftMac;
                Log.d(TAG,anotherEarbudsMac);
                if (messageListener != null)
                    messageListener.onGetBasicInfo(basicInfo);
                // The versions are cached after the listener runs, so a listener that calls
                // getVersionString or hasMasterGain inside onGetBasicInfo still sees the earlier
                // values.
                leftVersion = basicInfo.getLeftVersion();
                rightVersion = basicInfo.getRightVersion();
                break;

            // The failure is ignored unless an upgrade is marked running; abortUpgrade clears the
            // flag before the listener is told.
            case 18: // upgrade failed
                if (isUpdating()) {
                    abortUpgrade();
                    if (messageListener != null) {
                        messageListener.onUpgradeFailed();
                    }
                }
                break;

            case 20: // set key callback
                boolean success = (boolean) msg.obj;
                if (messageListener != null)
                    messageListener.onSetKeyCallback(success);
                break;
            // The mode is cached before forwarding, so isENCON and isAncON reflect it by the time
            // the listener runs.
            case 21: // anc/enc mode
                ancEncMode = (byte) msg.obj;
                Log.d(TAG, "on get mode: " + ancEncMode);
                if (messageListener != null)
                    messageListener.onGetANCEnc((byte) msg.obj);
                break;

            case 22: // mic status
                isLeftMicOn = (boolean) msg.obj;
                if (messageListener != null)
                    messageListener.onGetMic((boolean) msg.obj);
                break;

            case 23: // sensor status
                isSensorOn = (boolean)msg.obj;
                if (messageListener != null)
                    messageListener.onGetSensorStatus((boolean)msg.obj);
                break;

            case 24: // anc level
                aLevel = (byte) msg.obj;
                if (messageListener != null)
                    messageListener.onGetAncLevel((byte)msg.obj);
                Log.d(TAG, "on getAnc level: " + aLevel);
                break;
            case 25: // enc level
                eLevel = (byte) msg.obj;
                if (messageListener != null)
                    messageListener.onGetEncLevel((byte)msg.obj);
                break;

            // Ends the pending-setting state set by setAncEncStatus, setAncLevel and setEncLevel,
            // which isSettingAnc reports.
            case 28: // anc setting saved
                isSettingAnc = false;
                break;
            case 26: // enc mode status
                isEncModeOn = (boolean) msg.obj;
                if (messageListener != null)
                    messageListener.onGetPlayStatus((boolean) msg.obj);
                break;

            case 29: // dual link status
                isMultiOn = (boolean) msg.obj;
                Log.d(TAG, "on get game: " + isMultiOn);
                if (messageListener != null)
                    messageListener.onGetMultiStatus(isMultiOn);
                break;

            // Once the BLE link is ready and no upgrade is running, the listener is told and a
            // full set of status queries is sent. The cached fields are refreshed only when the
            // matching messages above arrive.
            case 16: // ble device ready
                Log.d("TAG", "on kiss ready");
                if (!isUpgrading) {
                    if (messageListener != null)
                        messageListener.onBleDeviceConnected();

                    getAncEncStatus();
                    getAncLevel();
                    getEncLevel();
                    getMicStatus();
                    getMasterGain();
                    getKeyConfig();
                    getEncMode();
                    getSensorStatus();
                    getMultiStatus();
                    getBasicInfo();
                }
                // Runs even during an upgrade; the null check inside startGetBatteryTimer keeps
                // repeated ready messages from creating a second timer.
                startGetBatteryTimer();
                break;

            default:
                Log.d(TAG, "Handle a message from Bluetooth service: UNKNOWN MESSAGE: " + msg.what);
                break;

        }
    }

    /**
     * The connection is posted to the main looper, so it runs after the current call returns, and
     * the service is checked for null only when the runnable runs.
     */
    public void connectBleDevice(final String address) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bleService != null) {
                    bleService.connectToDevice(address);
                }
            }
        });

    }


    public BluetoothA2dp getmA2dp() {
        return mA2dp;
    }

    /**
     * Called once the BLE service is bound: debug logging is turned off and the service's upgrade
     * support is enabled. The matching disconnect turns upgrade support off.
     */
    @Override
    protected void onServiceConnected() {
        Log.d("MainActivity", "on service connected");
        bleService.enableDebugLogs(false);
        bleService.enableUpgrade(true);
    }

    @Override
    protected void onServiceDisconnected() {
        bleService.enableUpgrade(false);
    }

    /**
     * On Marshmallow and later it returns false and opens the overlay-permission settings page for
     * this package when overlays are not allowed. The caller learns the outcome only by calling
     * again later, because onActivityResult just calls super.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 0);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Schedules battery requests on a Timer background thread, starting immediately and repeating
     * every GET_BATTERY_INTERVAL ms. Each tick does nothing when the service is missing or the
     * GATT link is not ready, so the timer can outlive short disconnections.
     */
    private void startGetBatteryTimer() {
        if (getBatteryTimer == null) {
            getBatteryTimer = new Timer();
            getBatteryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (bleService == null)
                        return;
                    if (bleService.isGattReady()) {
                        bleService.getBatteryLevel();
                    }
                }
            }, 0, GET_BATTERY_INTERVAL);
        }
    }

    private void stopGetBatteryTimer() {
        if (getBatteryTimer != null) {
            getBatteryTimer.cancel();
            getBatteryTimer = null;
        }
    }
    /**
     * Polls AudioManager every GET_PLAY_STATUS_INTERVAL ms from a Timer thread and passes the
     * listener whether any music is active. The callback therefore arrives off the main thread.
     */
    private void startGetPlayStatusTimer(){
        if (getPlayStatusTimer == null) {
            getPlayStatusTimer = new Timer();
            getPlayStatusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (messageListener != null)
                    messageListener.onGetPlayStatus(check(getApplicationContext()));
                }
            }, 0, GET_PLAY_STATUS_INTERVAL);
        }
    }

    /**
     * Reports whether any app is currently playing music, not only playback to the earbuds.
     */
    public boolean check (Context context) {
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return manager.isMusicActive();
    }
    private void stopPlayStatusTimer() {
        if (getPlayStatusTimer != null) {
            getPlayStatusTimer.cancel();
            getPlayStatusTimer = null;
        }
    }


    /**
     * Returns the view lifecycle owner of the fragment in frame_main, or null when the frame is
     * empty. The repository LiveData in the upgrade chain is observed with this owner, so the
     * observers stop when that fragment's view is destroyed.
     */
    LifecycleOwner getCurrentOwner() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_main);
        if (fragment != null)
            return fragment.getViewLifecycleOwner();
        else return null;
    }


    /**
     * Starts the upgrade chain: stores file for startUpdateV3, then connects the repository to the
     * first A2DP device whose name contains "NOBLE". If no such device exists, the listener is
     * told the upgrade failed and nothing else happens.
     */
    public void startConnectDeviceV3(File file) {
        String mac ;

        v3File = file;
        BluetoothDevice device = getConnectedBluetoothA2dpDevice();
        if (device == null){
            messageListener.onUpgradeFailed();
            return;

        }
        else mac = device.getAddress();
        ConnectionRepository.getInstance().connect(getApplicationContext(),
                new Device(device.getName(),mac)).observe(getCurrentOwner(), this::updateData);
    }
    /**
     * Observes the repository connection. In-progress results are ignored. Once a result reports
     * CONNECTED and no upgrade is running, the API version is requested, and its arrival starts
     * the upload. Any other settled state clears isUpgrading.
     */
    private void updateData(Result<Device, BluetoothStatus> result) {
        Device device = result.getData();
        ConnectionState connectionState = device != null ? device.getState() : null;
        BluetoothStatus bluetoothStatus = result.getReason();
        boolean isInProgress = result.getStatus() == ResultStatus.IN_PROGRESS;
        boolean isConnected = connectionState == ConnectionState.CONNECTED;
        Log.d(TAG,"callback"+ isConnected+isInProgress);
        if (!isInProgress) {
            if (isConnected) {
                if (!isUpgrading) {
                    DeviceInformationRepository.getInstance().getApiVersion().observe(getCurrentOwner(), this::updateApiVersion);
                }
            } else {
                isUpgrading = false;
            }
        }
    }
    /**
     * The version value itself is not read; its arrival is only a signal. The isUpgrading guard
     * makes sure repeated emissions start startUpdateV3 only once per upgrade.
     */
    private void updateApiVersion(Resource<ApiVersion, InfoReason> apiVersion) {

        if(!isUpgrading){
            isUpgrading = true;
            startUpdateV3();
        }
    }

    /**
     * Caches the value in isEncModeOn before sending it, so isEncModeOn changes at once; nothing
     * is cached when the service is unbound.
     */
    public void setPlayStatus(boolean isPlay) {
        if (bleService != null) {
            isEncModeOn = isPlay;
            bleService.setPlayStatus(isPlay);
            Log.d(TAG, "set play: " + isPlay);
        }
    }

    /**
     * The cache is written and isSettingAnc is raised before the command is sent; message 28
     * clears the flag, and message 21 may overwrite the mode with the device's value.
     */
    public void setAncEncStatus(byte status) {
        if (bleService != null) {
            ancEncMode = status;
            isSettingAnc = true;
            bleService.setEncAncStatus(status);
        }
    }

    public void getAncEncStatus() {
        if (bleService != null) {
            bleService.getEncStatus();
        }
    }
    public void getAncLevel() {
        if (bleService != null) {
            bleService.getAncLevel();
        }
    }
    /**
     * Same pattern as setAncEncStatus: optimistic cache, pending flag, then the device command.
     */
    public void setAncLevel(byte level) {
        if (bleService != null) {
            aLevel = level;
            isSettingAnc = true;
            bleService.setAncLevel(level);
        }
    }

    public void getEncLevel() {
        if (bleService != null) {
            bleService.getEncLevel();
        }
    }

    /**
     * Same optimistic cache and pending flag as setAncLevel, for the ENC level.
     */
    public void setEncLevel(byte level) {
        if (bleService != null) {
            eLevel = level;
            isSettingAnc = true;
            bleService.setEncLevel(level);
        }
    }

    public void getSensorStatus() {
        if (bleService != null) {
            bleService.getSensorStatus();
        }
    }

    public void getMultiStatus(){
        if (bleService != null) {
            bleService.getMultiStatus();
        }
    }
    public void getEncMode() {
        //只获取耳机发声的状态
        if (bleService != null)
            bleService.getPlayStatus();
    }

    /**
     * Caches the sensor state before sending; message 23 later replaces it with the device's
     * report.
     */
    public void setSensorStatus(boolean isOn) {
        if (bleService != null) {
            isSensorOn = isOn;
            bleService.setSensorStatus(isOn);
        }
    }

    public void getMicStatus() {
        if (bleService != null) {
            bleService.getMicStatus();
        }
    }

    /**
     * Caches the dual-link state before sending; message 29 later replaces it.
     */
    public void setMultiOn (boolean isOn) {
        if (bleService != null) {
            isMultiOn = isOn;
            bleService.setMultiStatus(isOn);
        }
    }

    public int getAncEncMode() {
        return ancEncMode;
    }

    public void setAncEncMode(int mode) {
        ancEncMode = mode;
    }

    public boolean isSensorOn() {
        return isSensorOn;
    }

    public int getaLevel() {
        return aLevel;
    }

    public void setaLevel(int aLevel) {
        this.aLevel = aLevel;
    }

    public int geteLevel() {
        return eLevel;
    }

    public void seteLevel(int eLevel) {
        this.eLevel = eLevel;
    }

    public void setSensorOn(boolean sensorOn) {
        isSensorOn = sensorOn;
    }

    public boolean isSettingAnc() {
        return isSettingAnc;
    }

    public boolean isLeftMicOn() {
        return isLeftMicOn;
    }

    public void setLeftMicOn(boolean leftMicOn) {
        isLeftMicOn = leftMicOn;
    }

    /**
     * Only the first connected A2DP device is considered, and it is returned only if its name
     * contains "NOBLE"; otherwise null is returned even when a later device would match.
     */
    public BluetoothDevice getConnectedBluetoothA2dpDevice(){
        if (mA2dp == null) return null;
        if (mA2dp.getConnectedDevices().size() == 0) return null;
        for (BluetoothDevice device : mA2dp.getConnectedDevices()) {
            Log.d("DDDDD", device.getAddress() + ":" + device.getName());
        }
        if ( mA2dp.getConnectedDevices().get(0).getName().contains("NOBLE"))
        return mA2dp.getConnectedDevices().get(0);
        else return null;
    }

    /**
     * File to upload, set by startConnectDeviceV3 and read by startUpdateV3; startUpdateV3 throws
     * if it is still null.
     */
    private File v3File;

    /**
     * The observer is attached before startUpgrade so that the first progress and confirmation
     * results are not missed. v3File must already be set by startConnectDeviceV3. The one observer
     * is moved from an earlier upgrade's screen, so each result is handled once.
     */
    public void startUpdateV3() {
        UpgradeRepository.getInstance().getUpgradeData().removeObserver(upgradeObserver);
        UpgradeRepository.getInstance().getUpgradeData().observe(getCurrentOwner(), upgradeObserver);
        Log.d(TAG,v3File.getAbsolutePath());
        UpgradeRepository.getInstance().startUpgrade(getApplicationContext(), Uri.fromFile(v3File));
    }
    /**
     * Kept as one shared instance so startUpdateV3 can remove it by identity before re-attaching
     * it.
     */
    private final Observer<Result<UpgradeInfo, UpgradeFail>> upgradeObserver = this::onResult;
    /**
     * Drops every result while isUpgrading is false. In progress, info goes to
     * updateData(UpgradeInfo). Failure and success both clear the flag, notify the listener and
     * disconnect the repository link. On failure the listener is told only when a reason is
     * present.
     */
    private void onResult(Result<UpgradeInfo, UpgradeFail> upgradeState) {

        ResultStatus status = upgradeState.getStatus();
        UpgradeInfo info = upgradeState.getData();
        UpgradeFail error = upgradeState.getReason();
        if (isUpgrading) {
            switch (status) {
                case IN_PROGRESS:
                    if (info != null) {
                        Log.d(TAG,"info");
                        updateData(info);
                    }
                    break;

                case FAIL:
                    isUpgrading = false;
                    if (error != null) {
                        Log.d(TAG, "fail" + error.getMessage());
                        if (messageListener != null)
                            messageListener.onUpgradeFailed();
                    }
                    ConnectionRepository.getInstance().disconnect(this.getApplicationContext());
                    break;
                case SUCCESS:
                    isUpgrading = false;
                    if (messageListener != null) {
                        Log.d(TAG,"success");
                        messageListener.onUpgradeFinished();
                    }
                    ConnectionRepository.getInstance().disconnect(this.getApplicationContext());
            }
        }


    }
    /**
     * Forwards upload progress as a float, logs state changes only and passes confirmation
     * requests to askConfirmation; other info types are ignored.
     */
    private void updateData(UpgradeInfo info) {

        switch (info.getType()){
            case UPLOAD_PROGRESS:
                Log.d(TAG,"progress");
                if (messageListener != null)
                    messageListener.onUpgradeProgress((float)info.getUploadProgress());
                break;
            case STATE:
                Log.d(TAG,"state");
                break;
            case CONFIRMATION:
                Log.d(TAG,"confirmation");
                askConfirmation(info.getConfirmation());
        }
    }

    /**
     * Accepts commit, in-progress and file-different prompts at once. On transfer complete it
     * tells the listener and confirms ten seconds later, but only if the upgrade has not been
     * stopped meanwhile. Low battery reports failure and aborts. Any other confirmation is left
     * unanswered.
     */
    private void askConfirmation(UpgradeConfirmation confirmation) {

        switch (confirmation){
            case COMMIT:
                Log.d(TAG,"confirm");
                UpgradeRepository.getInstance().confirmUpgrade(getApplicationContext(), confirmation, true);
                break;
            case IN_PROGRESS:
                UpgradeRepository.getInstance().confirmUpgrade(getApplicationContext(), confirmation, true);
                break;
            case TRANSFER_COMPLETE:
                if (messageListener != null)
                    messageListener.onDataTransfored();
                // The delayed confirmation runs on the main looper, and isUpgrading is checked
                // when it runs, so an abort within the 10000 ms cancels the commit in effect.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isUpgrading)
                            UpgradeRepository.getInstance().confirmUpgrade(getApplicationContext(), confirmation, true);
                    }
                }, 10000);
                break;
            case WARNING_FILE_IS_DIFFERENT:
                UpgradeRepository.getInstance().confirmUpgrade(getApplicationContext(), confirmation, true);
                break;
            case BATTERY_LOW_ON_DEVICE:
                if (messageListener != null)
                    messageListener.onUpgradeFailed();
                UpgradeRepository.getInstance().abortUpgrade(getApplicationContext());
                break;
        }
    }
    /**
     * Builds a "major.minor" string from the left earbud version after removing an 8192 offset
     * when above it. For example, 8205 gives 13 and "1.3", 8197 gives 5 and "0.5", and 12 gives
     * "1.2". A value of exactly 8192 is not reduced and gives "819.2".
     */
    public String getVersionString() {
        String rVersionString;
        int lVersion = leftVersion;
        if (lVersion > 8192) lVersion -= 8192;
        if (lVersion < 10) {
            rVersionString = "0." + (leftVersion > 8192 ? leftVersion - 8192 : leftVersion);
        } else {
            rVersionString = lVersion / 10 + "." + lVersion % 10;
        }
        return rVersionString;
    }

    public int getLeftVersion() {
        return leftVersion;
    }

    /**
     * Reports false whenever the service is unbound, even if isUpgrading is still true.
     */
    public boolean isUpdating() {
        if (bleService == null) return false;
        return isUpgrading;
    }

    public void getMasterGain() {
        if (bleService != null)
            bleService.getMasterGain();
    }


    public int fetchMasterGain() {
        return masterGain;
    }

    /**
     * Accepts 0 to 12 only, ignoring anything else or an unbound service. The raw value is sent,
     * while the cache stores value minus 12: 12 caches 0 and 0 caches -12.
     */
    public void setMasterGain(int value) {
        if (value <= 12 && value >= 0) {

            if (bleService != null) {
                masterGain = value - 12;
                bleService.setMasterGain(value);
            }
        }
    }


    /**
     * Tells only the BLE service to abort. abortUpgrade also aborts through UpgradeRepository.
     */
    public void stopUpgrading() {
        isUpgrading = false;
        if (bleService != null)
            bleService.abortUpgrade();

    }

    /**
     * True only when both versions exceed 8194. For example, 8195 and 8195 give true, while 8195
     * and 8194 give false.
     */
    public boolean hasMasterGain() {
        return leftVersion > 8194 && rightVersion > 8194;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    // classic address
    public String getConnectedA2dpDevice(){
        // Returns the address of the first connected A2DP device, with no check that it belongs to
        // these earbuds, or null without a proxy or connection.
        if (mA2dp == null) return null;
        if (mA2dp.getConnectedDevices().size() == 0) return null;
        for (BluetoothDevice device : mA2dp.getConnectedDevices()) {
            Log.d("DDDDD", device.getAddress() + ":" + device.getName());
        }
        return mA2dp.getConnectedDevices().get(0).getAddress();
    }
    /**
     * Same choice as getConnectedA2dpDevice but returns the device; getCodec uses it for its
     * reflected call.
     */
    public BluetoothDevice  getConnectedA2dpBluetoothDevice(){
        if (mA2dp == null) return null;
        if (mA2dp.getConnectedDevices().size() == 0) return null;
        for (BluetoothDevice device : mA2dp.getConnectedDevices()) {
            Log.d("DDDDD", device.getAddress() + ":" + device.getName());
        }
        return mA2dp.getConnectedDevices().get(0);
    }

    /**
     * True when any connected A2DP device's address equals the left or right MAC from the
     * service's basic info. It is false without the proxy, the service's device or basic info.
     */
    public boolean isA2dpConnected(){
        if (mA2dp == null) return false;
        if (bleService.getDevice() == null) return false;
        if (bleService.fetchBasicInfo() == null) return false;
        for (BluetoothDevice device : mA2dp.getConnectedDevices()) {
            Log.d(TAG, "connected device:" + device.getAddress());
            if (device.getAddress().equals(bleService.fetchBasicInfo().getLeftMac()) || device.getAddress().equals(bleService.fetchBasicInfo().getRightMac())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Falls back to 0, the code handleMessageFromService treats as disconnected, when the service
     * is unbound.
     */
    public int getBleConnectedState() {
        if (bleService != null)
            return bleService.getConnectionState();
        else return 0;
    }

    /**
     * Requires a bound service with a device set; unlike its neighbours it has no null guard.
     */
    public String getDeviceName() {
        return bleService.getDevice().getName();
    }

    public void getBattery() {
        if (bleService != null)
            bleService.getBatteryLevel();
    }

    public void getKeyConfig() {
        if (bleService != null)
            bleService.getKeyConfig();
    }

    public void getEqSetting() {
        if (bleService != null)
            bleService.getEqConfig();
    }

    public KeyConfig fetchKeyConfig() {
        if (bleService == null) return null;
        return bleService.fetchKeyConfig();
    }

    public void setKeyConfig(KeyConfig config) {
        if (bleService != null)
            bleService.setKeyConfig(config);
    }

    /**
     * Stores file and hands it to the BLE service's own upgrade path; a null file is ignored.
     */
    private void startUpgrade(File file) {


        if (file == null) return;

        mFile = file;

        bleService.startUpgrade(mFile);

    }

    /**
     * Answers the BLE service's confirmation prompts with true. Type 1 also tells the listener the
     * data transfer ended and stops battery polling.
     */
    private void askForConfirmation(int upgradeType) {

        switch (upgradeType) {
            case 2:
            case 3:
            case 4:
            case 5:

                bleService.sendConfirmation(upgradeType, true);
                break;

            case 1:


                bleService.sendConfirmation(upgradeType, true);
                if (messageListener != null)
                    messageListener.onDataTransfored();
                stopGetBatteryTimer();
                break;
        }

    }

    /**
     * Posted like connectBleDevice, so the disconnect runs after the current call returns and only
     * if the service is bound at that time.
     */
    public void disconnectDevice() {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bleService != null)
                    bleService.disconnectDevice();
            }
        });
    }

    public void setUpgrading(boolean is) {
        isUpgrading = is;
    }

    public void setEqSetting(int index, byte data) {
        if (bleService != null)
            bleService.setEqConfig(index, data);
    }

    public void setEqSetting(EqSetting eqSetting) {
        if (bleService != null)
            bleService.setEqConfig(eqSetting);
    }

    public void resetEq() {
        if (bleService != null)
            bleService.resetEq();
    }

    public boolean isBleConnected() {
        if (bleService == null) return false;
        return bleService.isGattReady();
    }

    /**
     * Clears the flag first so a pending delayed commit or late repository result is ignored, then
     * aborts on both the BLE service and the repository.
     */
    public void abortUpgrade() {
        isUpgrading = false;
        if (bleService != null)
            bleService.abortUpgrade();
        UpgradeRepository.getInstance().abortUpgrade(getApplicationContext());

    }

    /**
     * Asks the service to reconnect only when the GATT link is not already ready, so calling it
     * while connected does nothing.
     */
    public void reconnectBleDevice() {
        //connect to gatt
        if (bleService == null) return;
        if (!bleService.isGattReady())
            bleService.reconnectToDevice();
    }


    public EqSetting fetchEq() {
        if (bleService == null) return null;
        return bleService.fetchEqSetting();
    }

    public void getVolume() {
        if (bleService != null)
            bleService.getVolume();
    }

    public void setVolume(int volume) {
        if (bleService != null)
            bleService.setVolume(volume);
    }

    public void getVoicePrompt() {
        if (bleService != null)
            bleService.getVoicePromptLan();
    }

    public void setVoicePromptLan(int type) {
        if (bleService != null)
            bleService.setVoicePromptLan(type);
    }

    /**
     * Returns -1 when the service is unbound; otherwise it returns the service's cached
     * voice-prompt language.
     */
    public int fetchVoicePrompt() {
        if (bleService == null) return -1;
        return bleService.fetchVoicePromptLan();
    }

    public void getBasicInfo() {
        if (bleService != null)
            bleService.getBasicInfo();
    }

}
