/*
 * Turns earbud settings into KISS request packets and turns acknowledgements back into listener
 * callbacks. Each public get or set method builds a packet with a fixed command number and an
 * optional payload and passes it to the inherited createRequest. Outgoing bytes leave through the
 * overridden sendGAIAPacket, which forwards them to the listener. Replies arrive in
 * receiveSuccessfulAcknowledgement, which picks the listener method by command number and decodes
 * the payload. The listener, fixed at construction, is both the transport and the receiver of
 * results, and setVoicePromptLan also needs it to be a KissGATTBLEService.
 */
package caltavo.noblepro.com.gaia;

import android.util.Log;

import caltavo.noblepro.com.kisslib.KissManager;
import caltavo.noblepro.com.kisslib.KissPacket;
import caltavo.noblepro.com.models.BasicInfo;
import caltavo.noblepro.com.models.EqSetting;
import caltavo.noblepro.com.models.KeyConfig;
import caltavo.noblepro.com.service.KissGATTBLEService;
import caltavo.noblepro.com.util.Consts;
import caltavo.noblepro.com.util.StringUtil;
import caltavo.noblepro.com.util.Utils;

import java.io.UnsupportedEncodingException;

public class TWSKissManager extends KissManager {
    private final String TAG = "TWSKissManager";
    private static final boolean DEBUG = true;

    private static final int MAX_VOLUME = 127;

    private final GaiaManagerListener mListener;

    public TWSKissManager(GaiaManagerListener gaiaManagerListener) {
        this.mListener = gaiaManagerListener;
    }

    /**
     * The listener's send result is returned unchanged to the base class.
     */
    @Override
    protected boolean sendGAIAPacket(byte[] data) {
        return mListener.sendKissPacket(data);
    }

    public void getVolume() {
        createRequest(createPacket(2));
    }

    public void setVolume(int volume) {
        // The cast keeps only the low 8 bits, so 127 goes out as 0x7F, while 256 would go out as
        // 0.
        createRequest(createPacket(3, new byte[]{(byte) volume}));
    }

    public void getBatteryLevel() {
        createRequest(createPacket(1));
    }

    public void getVoiceControlState() {
        createRequest(createPacket(5));
    }

    public void getVoicePromptLan() {
        createRequest(createPacket(7));
    }

    public void getEqConfig() {
        createRequest(createPacket(161));
    }

    public void getKeyConfig() {
        createRequest(createPacket(160));
    }

    public void getBasicInfo() {
        createRequest(createPacket(166));
    }

    public void getMasterGain() {
        createRequest(createPacket(172));
    }

    public void getEncStatus() {
        createRequest(createPacket(167));
    }

    public void getAncLevel() {
        createRequest(createPacket(180));
    }

    public void getPlayStatus() {
        createRequest(createPacket(184));
    }

    public void getMultiStatus() {
        createRequest(createPacket(186));
    }

    public void setPlayStatus(boolean isPlay) {
        createRequest(createPacket(185, new byte[]{(byte) (isPlay ? 1 : 0)}));
    }

    public void setMultiStatus(boolean isEnable) {
        createRequest(createPacket(187, new byte[]{(byte) (isEnable ? 1 : 0)}));
    }

    public void setAncLevel(int level) {
        createRequest(createPacket(181, new byte[]{(byte) level}));
    }

    public void getEncLevel() {
        createRequest(createPacket(182));
    }

    public void setEncLevel(int level) {
        createRequest(createPacket(183, new byte[]{(byte) level}));
    }

    public void getMicStatus() {
        createRequest(createPacket(177));
    }

    public void setMasterGain(int gain) {
        createRequest(createPacket(173, new byte[]{(byte) gain}));
    }

    public void getSensorStatus() {
        createRequest(createPacket(178));
    }

    public void setSensorStatus(boolean enable) {
        createRequest(createPacket(179, new byte[]{(byte) (enable ? 1 : 0)}));
    }

    public void enterDfuMode(short mode) {
        // Sends the high byte of mode first: 0x0102 becomes {0x01, 0x02}.
        createRequest(createPacket(163, new byte[]{(byte) (mode >> 8), (byte) mode}));
    }

    /**
     * The status byte is sent exactly as given, with no range check.
     */
    public void setAncEncStatus(byte status) {
        createRequest(createPacket(168, new byte[]{status}));
    }

    public void setName(String name) {
        if (name == null) return;
        try {
            byte[] buf = name.getBytes("UTF-8");
            // The limit counts UTF-8 bytes, not characters: six three-byte characters (18 bytes)
            // are sent, while seven (21 bytes) are dropped without any callback.
            if (buf.length > 18) return;
            createRequest(createPacket(8, buf));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }
    }

    public void setVoiceControlState(boolean isTurnOn) {
        createRequest(createPacket(4, new byte[]{(byte) (isTurnOn ? 1 : 0)}));
    }

    public void setVoicePromptLan(int language) {
        byte[] buf;
        // Throws ClassCastException if the listener is not a KissGATTBLEService.
        if (((KissGATTBLEService) mListener).isPro()) {
            byte[] timeBytes = Utils.getBytesOfTime(System.currentTimeMillis() / 1000);
            // Pro devices get a five-byte payload: the language byte, then the first four bytes
            // that Utils.getBytesOfTime produces for the current time in whole seconds since the
            // epoch.
            buf = new byte[]{(byte) language, timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3]};
            Log.d(TAG, StringUtil.byte2hex(timeBytes));
        } else {
            buf = new byte[]{(byte) language};
        }
        createRequest(createPacket(6, buf));
    }

    public void setEqConfig(int type, byte value) {
        byte[] bands = new byte[]{15, 15, 15, 15, 15, 15, 15, 15, 15, 15};
        // type must be 0 to 9. Only that band changes, to value plus its BASIC_VALUE entry, and
        // the other nine keep 15. For type 2 and value 3, index 2 holds 3 + BASIC_VALUE[2].
        bands[type] = (byte) (value + Consts.BASIC_VALUE[type]);
        createRequest(createPacket(162, bands));
    }

    public void setEqConfig(EqSetting equalizerSetting) {
        // Sends all ten bands, each shifted by the BASIC_VALUE entry of the same index, so
        // getBands() must return at least ten values.
        byte[] bands = new byte[]{(byte) (equalizerSetting.getBands()[0] + Consts.BASIC_VALUE[0]), (byte) (equalizerSetting.getBands()[1] + Consts.BASIC_VALUE[1]),
                (byte) (equalizerSetting.getBands()[2] + Consts.BASIC_VALUE[2]), (byte) (equalizerSetting.getBands()[3] + Consts.BASIC_VALUE[3]),
                (byte) (equalizerSetting.getBands()[4] + Consts.BASIC_VALUE[4]), (byte) (equalizerSetting.getBands()[5] + Consts.BASIC_VALUE[5]),
                (byte) (equalizerSetting.getBands()[6] + Consts.BASIC_VALUE[6]), (byte) (equalizerSetting.getBands()[7] + Consts.BASIC_VALUE[7]),
                (byte) (equalizerSetting.getBands()[8] + Consts.BASIC_VALUE[8]), (byte) (equalizerSetting.getBands()[9] + Consts.BASIC_VALUE[9])
        };
        createRequest(createPacket(162, bands));
    }

    public void resetEq() {
        createRequest(createPacket(169));
    }

    public void setKeyConfig(KeyConfig keyConfig) {
        createRequest(createPacket(9, keyConfig.getBytes()));
    }

    /**
     * Failed sends, missing acknowledgements and negative acknowledgements are all dropped here,
     * so the listener gets no callback in those cases and should not wait for one.
     */
    @Override
    protected void onSendingFailed(KissPacket packet) {
    }

    @Override
    protected void hasNotReceivedAcknowledgementPacket(KissPacket packet) {
    }

    @Override
    protected void receiveUnsuccessfulAcknowledgement(KissPacket packet) {
    }

    @Override
    protected void receiveSuccessfulAcknowledgement(KissPacket packet) {
        // Commands 3, 4, 6, 8, 162 and 169, and any number not listed, produce no callback.
        switch (packet.getCommand()) {
            case 3:
            case 4:
            case 6:
            case 162:
                break;
            case 2:
                // Read as a signed byte, so a raw 0x80 would arrive as -128.
                int volume = packet.getPayload()[0];
                mListener.onGetVolume(volume);
                break;
            case 1:
                // Masking with 0x7f drops the top bit of each byte, so a raw 0xE4 reports 100;
                // byte 0 is the left side and byte 1 the right.
                int leftBatteryLevel = packet.getPayload()[0] & 0x7f;
                int rightBatteryLevel = packet.getPayload()[1] & 0x7f;
                mListener.onGetBatteryLevel(leftBatteryLevel, rightBatteryLevel);
                break;
            case 5:
                mListener.onGetVoiceControlState(packet.getPayload()[0] != 0x00);
                break;
            case 7:
                byte locale = packet.getPayload()[0];
                mListener.onGetVoicePromptLan(locale);
                break;
            case 8:
                break;
            case 9:
                // Only a payload byte of exactly 1 counts as success; any other value reports
                // false.
                if (packet.getPayload()[0] == 0x01) {
                    mListener.onSetKeyCallback(true);
                } else {
                    mListener.onSetKeyCallback(false);
                }
                break;
            case 161:
                EqSetting equalizerSetting = new EqSetting(packet.getPayload());
                mListener.onGetEqConfig(equalizerSetting);
                break;
            case 160:
                KeyConfig keyConfig = new KeyConfig(packet.getPayload());
                mListener.onGetKeyConfig(keyConfig);
                break;
            case 163:
                // Only a payload byte of 1 reports that the device entered DFU mode.
                mListener.onEnterDFUMode((packet.getPayload()[0] == 0x01));
                break;
            case 166:
                BasicInfo basicInfo = new BasicInfo(packet.getPayload());
                mListener.onGetBasicInfo(basicInfo);
                break;
            case 172:
                // The raw value is offset by 12: a raw 12 reports 0 and a raw 0 reports -12.
                int masterGainValue = packet.getPayload()[0] - 12;
                mListener.onGetMasterGain(masterGainValue);
                break;
            case 167:
                byte encStatus = packet.getPayload()[0];
                mListener.onGetEncStatus(encStatus);
                break;
            // ANC/ENC status, ANC level and ENC level writes all report through the same callback
            case 168:
            case 181:
            case 183:
                mListener.onSetAncEnSuccess((packet.getPayload()[0] == 0x01));
                break;
            case 180:
                mListener.onGetAncLevel(packet.getPayload()[0]);
                break;
            case 182:
                mListener.onGetEncLevel(packet.getPayload()[0]);
                break;
            case 178:
                mListener.onGetSensorStatus((packet.getPayload()[0] != 0x00));
                break;
            case 177:
                // Inverted compared with the other flags: a zero byte yields true, matching the
                // isMicClose parameter.
                mListener.onGetMicStatus(packet.getPayload()[0] == 0x00);
                break;
            case 184:
                mListener.onPlayStatus((packet.getPayload()[0] != 0x00));
                break;
            case 186:
                mListener.onGetMultiStatus((packet.getPayload()[0] != 0x00));
                break;
            case 169:
                break;
        }
    }

    @Override
    protected boolean manageReceivedPacket(KissPacket packet) {
        // Returns false for every packet without looking at it.
        return false;
    }

    /**
     * sendKissPacket is the outbound path. Within this class, every other method is called only
     * from receiveSuccessfulAcknowledgement.
     */
    public interface GaiaManagerListener {

        boolean sendKissPacket(byte[] packet);

        void onEnterDFUMode(boolean isEnterDFUMode);

        void onGetBasicInfo(BasicInfo basicInfo);

        void onGetMicStatus(boolean isMicClose);

        void onGetBatteryLevel(int leftValue, int rightValue);

        void onGetVolume(int volume);

        void onGetVoiceControlState(boolean isEnable);

        void onGetVoicePromptLan(int type);

        void onGetEqConfig(EqSetting equalizerSetting);

        void onGetKeyConfig(KeyConfig keyConfig);

        void onSetKeyCallback(boolean result);

        void onSetAncEnSuccess(boolean result);

        void onGetAncLevel(byte ancLevel);

        void onGetEncStatus(byte encStatus);

        void onGetEncLevel(byte encLevel);

        void onGetSensorStatus(boolean isEnable);

        void onGetMasterGain(int masterGainValue);

        void onPlayStatus(boolean isPlay);

        void onGetMultiStatus(boolean isEnable);
    }

    /**
     * An annotation type used as a holder of constants: its int members are implicitly public
     * static final and are numbered 0 to 4.
     */
    public @interface KeyFunction {
        int VOLUME_UP = 0;
        int VOLUME_DOWN = 1;
        int NEXT_SONG = 2;
        int PREVIOUS_SONG = 3;
        int PAUSE_PLAY = 4;
    }
}
