/*
 * Base class for device event callbacks. Every method has an empty body, so a subclass overrides
 * only the events it handles and ignores the rest.
 */
package caltavo.noblepro.com.listener;

import android.bluetooth.BluetoothDevice;

import caltavo.noblepro.com.models.BasicInfo;
import caltavo.noblepro.com.models.KeyConfig;

public abstract class MessageListener {

    public void onA2dpServiceConnected(){}

    public void onA2dpStateChanged(boolean isConnected){}

    public void onDataTransfored() {}

    public void onGetMultiStatus(boolean isMulti) {}

    public void onGetBasicInfo(BasicInfo mBasicInfo) {}

    public void onGetEncLevel(int encLevel) {}
    /**
     * Takes the mode as a raw byte, unlike the nearby level callbacks, which take ints.
     */
    public void onGetANCEnc(byte ancEncMode) {}

    public void onGetAncLevel(int ancLevel) {}

    /**
     * Reports the left and right battery values together in one call.
     */
    public void onGetBattery(int leftBattery, int rightBattery){}

    public void onGetMic(boolean isMicEnabled) {}

    public void onGetVolume(int volume){}

    public void onGetSensorStatus(boolean isSensorOpen){}

    public void onGetPlayStatus(boolean isPlaying){}

    public void onGetMasterGain(int masterGain){}

    public void onGetKeyConfig(KeyConfig keyConfig){}

    public void onGetBroadcast(){}

    public void onEnterDFUMode(boolean isEntered ){}

    /**
     * Carries only whether setting a key succeeded, not which key was set.
     */
    public void onSetKeyCallback(boolean success){}

    public void onDeviceBonded(BluetoothDevice device){}

    public void onBleDeviceConnected(){}
    public void onBleDeviceDisconnected(){}

    public void onUpgradeProgress(float percent){}

    public void onUpgradeFinished(){}

    public void onUpgradeFailed(){}
}
