/*
 * Drives a settings screen for a connected audio device. On creation it loads saved EQ presets as
 * JSON from preferences, plus the key mapping and current states from MainActivity, then binds
 * switches, level buttons, a gain seek bar, an EQ editor and a key-function popup. User actions go
 * out through MainActivity setters. Device reports arrive through the MessageListener registered
 * in onCreateView and update the widgets with their change listeners detached, so nothing is sent
 * back. The EQ editor works on one of three preset slots chosen by eqIndex, and edits are written
 * back to a slot only through the save dialogs.
 */
package caltavo.noblepro.com.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.listener.MessageListener;
import caltavo.noblepro.com.models.EqRecordBean;
import caltavo.noblepro.com.models.EqSetting;
import caltavo.noblepro.com.models.KeyConfig;
import caltavo.noblepro.com.ui.widget.EqProView;
import caltavo.noblepro.com.ui.widget.MasterGainSeekBar;
import caltavo.noblepro.com.ui.widget.StatusBarView;
import caltavo.noblepro.com.util.EventListener;
import caltavo.noblepro.com.util.FragmentUtil;
import caltavo.noblepro.com.util.Utils;

public class FunctionFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, EqProView.OnBankValueChangeListener {


    public static final String TAG = "FunctionFragment";

    private TextView tvENCH;
    private TextView tvENCL;
    private TextView tvENCM;
    private TextView tvANCL;
    private TextView tvANCM;
    private TextView tvANCH;

    private Dialog saveToDialog;
    private Dialog saveDialog;
    private RelativeLayout rlEnc;
    private RelativeLayout rlEncLevel;
    private RelativeLayout rlPlayPause;
    private RelativeLayout rlMasterGain;
    private RelativeLayout rlEQ;
    private RelativeLayout rlCustomEq;
    private RelativeLayout rlANC;
    private RelativeLayout rlMotionSensor;
    private RelativeLayout rlGame;
    private RelativeLayout rlBtn;
    private PopupWindow popupWindow;
    private Switch swEnc;
    private Switch swMusic;
    /**
     * Which of the four key rows opened the popup: 0 left double, 1 left triple, 2 right double, 3
     * right triple. It stays -1 until a row is tapped, and then setData changes nothing.
     */
    private int keyIndex = -1;
    private TextView tvReset;
    TextView tvDot1;
    TextView tvDot2;
    TextView tvDot3;
    TextView tvDot4;
    TextView tvDot5;
    private Switch swEq;
    private TextView tvEqSetting1;
    private TextView tvEqSetting2;
    private TextView tvEqSetting3;
    private TextView tvTitle;
    private EqProView eqView;
    private TextView tvSave;
    private MasterGainSeekBar sb;
    private ScrollView sv;
    private Switch swSensor;
    private KeyConfig keyConfig;
    private Switch swAnc;
    private TextView tvGaming;
    private TextView tvMulti;

    private EqRecordBean eqRecord;

    /**
     * Display labels for the five key functions, filled from resources in onCreateView.
     * getTextByFunction indexes into this array, so it must be filled before setKeyData runs.
     */
    private String[] fun = new String[5];
    private TextView tvLeftDouble;
    private TextView tvLeftTriple;
    private TextView tvRightDouble;
    private TextView tvRightTriple;
    /**
     * Selected preset slot (0 to 2), used to index eqRecord.getRecords(). It is restored from
     * preferences in onCreateView and saved again on every slot tap.
     */
    private int eqIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_function, container, false);
        rootView.findViewById(R.id.iv_back1).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back2).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back3).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back4).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back5).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back6).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back7).setOnClickListener(this);
        rootView.findViewById(R.id.iv_setting).setSelected(true);
        rootView.findViewById(R.id.iv_home).setOnClickListener(this);
        rootView.findViewById(R.id.iv_info).setOnClickListener(this);

        swAnc = rootView.findViewById(R.id.sw_anc);

        // The stored preset record is parsed before any EQ widget is used, because
        // setEqSettingData at the end of this method reads getRecords()[eqIndex].
        String data = SharePreferenHelper.getEqRecord(getContext());
        eqRecord = JSON.toJavaObject((JSON) JSON.parse(data), EqRecordBean.class);

        tvLeftDouble = rootView.findViewById(R.id.tv_left_double);
        tvLeftTriple = rootView.findViewById(R.id.tv_left_trible);
        tvRightDouble = rootView.findViewById(R.id.tv_right_double);
        tvRightTriple = rootView.findViewById(R.id.tv_right_trible);


        tvEqSetting1 = rootView.findViewById(R.id.tv_eq_setting1);
        tvEqSetting2 = rootView.findViewById(R.id.tv_eq_setting2);
        tvEqSetting3 = rootView.findViewById(R.id.tv_eq_setting3);
        eqView = rootView.findViewById(R.id.eqView);
        tvSave = rootView.findViewById(R.id.tv_save);
        tvReset = rootView.findViewById(R.id.tv_reset);

        sv = rootView.findViewById(R.id.sv);
        swSensor = rootView.findViewById(R.id.sw_ms);
        tvENCH = rootView.findViewById(R.id.tv_enc_h);
        tvENCL = rootView.findViewById(R.id.tv_enc_l);
        tvENCM = rootView.findViewById(R.id.tv_enc_m);
        tvANCL = rootView.findViewById(R.id.tv_anc_l);
        tvANCM = rootView.findViewById(R.id.tv_anc_m);
        tvANCH = rootView.findViewById(R.id.tv_anc_h);

        rlEnc = rootView.findViewById(R.id.rl_enc);
        rlEncLevel = rootView.findViewById(R.id.rl_enc_level);
        rlPlayPause = rootView.findViewById(R.id.rl_play_pause);
        rlMasterGain = rootView.findViewById(R.id.rl_mg);
        rlEQ = rootView.findViewById(R.id.rl_eq);
        rlCustomEq = rootView.findViewById(R.id.rl_custom_eq);
        rlANC = rootView.findViewById(R.id.rl_anc);
        rlMotionSensor = rootView.findViewById(R.id.rl_ms);
        rlGame = rootView.findViewById(R.id.rl_game);
        rlBtn = rootView.findViewById(R.id.rl_button);
        eqView = rootView.findViewById(R.id.eqView);
        sb = rootView.findViewById(R.id.sb_mg);
        swEnc = rootView.findViewById(R.id.sw_enc);
        swMusic = rootView.findViewById(R.id.sw_play_pause);
        swEq = rootView.findViewById(R.id.sw_eq);

        tvENCH.setOnClickListener(this);
        tvENCL.setOnClickListener(this);
        tvENCM.setOnClickListener(this);
        tvANCL.setOnClickListener(this);
        tvANCM.setOnClickListener(this);
        tvANCH.setOnClickListener(this);

        tvLeftDouble.setOnClickListener(this);
        tvLeftTriple.setOnClickListener(this);
        tvRightDouble.setOnClickListener(this);
        tvRightTriple.setOnClickListener(this);
        tvEqSetting1.setOnClickListener(this);
        tvEqSetting2.setOnClickListener(this);
        tvEqSetting3.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvReset.setOnClickListener(this);

        keyConfig = getAct().fetchKeyConfig();

        // Each key row keeps its current function code as its tag. showPopuwindow reads the tag
        // back to mark the matching dot, and setData updates it after a choice.
        tvLeftDouble.setTag(keyConfig.getLeftDoubleClick());
        tvLeftTriple.setTag(keyConfig.getLeftTribleClick());
        tvRightDouble.setTag(keyConfig.getRightDoubleClick());
        tvRightTriple.setTag(keyConfig.getRightTribleClick());

        fun[0] = getResources().getString(R.string.play_pause);
        fun[1] = getResources().getString(R.string.volume_down);
        fun[2] = getResources().getString(R.string.volume_up);
        fun[3] = getResources().getString(R.string.next_song);
        fun[4] = getResources().getString(R.string.previous_song);

        // Passing false only refreshes the labels; the mapping just fetched from the activity is
        // not sent back.
        setKeyData(false);
        getAct().setMessageListener(messageListener);

        setEncSelected(getAct().geteLevel());
        setAncSelected(getAct().getaLevel());

        // The EQ editor is usable only while EQ is stored as on. sw_eq enables and disables it
        // later.
        eqView.setEnabled(SharePreferenHelper.isEqOn(getContext()));
        swSensor.setChecked(getAct().isSensorOn());
        swEnc.setChecked(getAct().isENCON());
        swAnc.setChecked(getAct().isAncON());
        swMusic.setChecked(getAct().isEncModeOn());
        swEq.setChecked(SharePreferenHelper.isEqOn(getContext()));

        // Listeners are attached only after the initial setChecked calls, so restoring state here
        // sends no commands to the device.
        swEq.setOnCheckedChangeListener(this);
        swMusic.setOnCheckedChangeListener(this);
        swEnc.setOnCheckedChangeListener(this);
        swSensor.setOnCheckedChangeListener(this);
        swAnc.setOnCheckedChangeListener(this);

        // The bar shows gain shifted by 12, the same offset used in onGetMasterGain. For example,
        // gain -12 shows as progress 0 and gain 0 as 12. The listener forwards the raw progress
        // value unchanged.
        sb.setProgress(getAct().fetchMasterGain() + 12);
        sb.setProgressListener(new MasterGainSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                Log.d(TAG, "progress");
                getAct().setMasterGain(progress);
            }
        });
        tvMulti = rootView.findViewById(R.id.tv_muti);
        tvGaming = rootView.findViewById(R.id.tv_game);
        tvMulti.setOnClickListener(this);
        tvGaming.setOnClickListener(this);

        // getArguments() must not be null here. Type values 1 to 10 each pick a section to scroll
        // to; any other value leaves the scroll at the top.
        int type = getArguments().getInt("type");
        // Negative status bar height, so the chosen section lands that many pixels further down
        // instead of right at the top edge.
        int slide = -StatusBarView.getStatusBarHeight(getContext());
        // Posted so the scroll runs after layout, when getTop() of each section returns its real
        // position rather than 0.
        sv.post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 1:
                        sv.scrollTo(0, slide + rlEnc.getTop());
                        break;
                    case 2:
                        sv.scrollTo(0, slide + rlEncLevel.getTop());
                        break;
                    case 3:
                        sv.scrollTo(0, slide + rlPlayPause.getTop());

                        break;
                    case 4:
                        sv.scrollTo(0, slide + rlMasterGain.getTop());
                        break;
                    case 5:
                        sv.scrollTo(0, slide + rlEQ.getTop());

                        break;
                    case 6:
                        sv.scrollTo(0, slide + rlCustomEq.getTop());
                        break;
                    case 7:
                        sv.scrollTo(0, slide + rlANC.getTop());

                        break;
                    case 8:
                        sv.scrollTo(0, slide + rlMotionSensor.getTop());
                        break;
                    case 9:
                        sv.scrollTo(0, slide + rlBtn.getTop());
                        break;
                    case 10:
                        sv.scrollTo(0, slide + rlGame.getTop());
                        break;
                }
            }
        });

        eqView.setOnBankValueChangeListener(this);
        eqIndex = SharePreferenHelper.getSelectEqIndex(getContext());
        // Runs after eqIndex is restored and swEq is set, so the saved slot is drawn and, if EQ is
        // on, sent to the device.
        setEqSettingData();
        setMultiOn(getAct().isMultiOn());
        return rootView;
    }

    /**
     * Marks the chosen mode by putting the yellow check drawable on one of the two options and
     * clearing it from the other.
     */
    void setMultiOn(boolean multiOn) {
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_yellow_right,null);
        // setCompoundDrawables uses the drawable's bounds as they are, so without these bounds the
        // icon would be drawn with empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (multiOn) {
            tvMulti.setCompoundDrawables(null, null, drawable, null);
            tvGaming.setCompoundDrawables(null, null, null, null);
        } else {
            tvMulti.setCompoundDrawables(null, null, null, null);
            tvGaming.setCompoundDrawables(null, null, drawable, null);
        }
    }

    void setEqSettingData() {
        tvEqSetting1.setSelected(eqIndex == 0);
        tvEqSetting2.setSelected(eqIndex == 1);
        tvEqSetting3.setSelected(eqIndex == 2);
        eqView.setData(eqRecord.getRecords()[eqIndex]);
        // The selected slot is pushed to the device only while EQ is switched on, including the
        // first call from onCreateView.
        if (swEq.isChecked()) {
            getAct().setEqSetting(new EqSetting(eqView.getData()));
        }
    }

    /**
     * Device callbacks. Each one that touches a switch detaches that switch's listener first, so
     * the update is not treated as a user action and sent back.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onBleDeviceConnected() {
            super.onBleDeviceConnected();

        }

        @Override
        public void onGetPlayStatus(boolean playing) {
            super.onGetPlayStatus(playing);
            // The switch is updated through mHandler, which posts the work to the thread that
            // built the fragment.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A report that matches the switch means the device has caught up, so the
                    // user-change flag is cleared.
                    if (playing == swMusic.isChecked()) {
                        isFromUser = false;
                        return;
                    }
                    // A differing report is applied only when the switch was not just toggled by
                    // the user. While isFromUser is true, a stale report cannot flip the switch
                    // back.
                    if (!isFromUser) {
                        swMusic.setOnCheckedChangeListener(null);
                        swMusic.setChecked(playing);
                        swMusic.setOnCheckedChangeListener(FunctionFragment.this);
                    }
                }
            });
        }

        @Override
        public void onGetEncLevel(int level) {
            super.onGetEncLevel(level);
            setEncSelected(level);
        }

        @Override
        public void onGetAncLevel(int level) {
            super.onGetAncLevel(level);
            setAncSelected(level);
        }

        // One status byte covers both modes: 1 turns ENC on, 2 turns ANC on, and any other value
        // turns both off. At most one switch is on after this.
        @Override
        public void onGetANCEnc(byte status) {
            super.onGetANCEnc(status);
            swEnc.setOnCheckedChangeListener(null);
            swEnc.setChecked(status == 1);
            swEnc.setOnCheckedChangeListener(FunctionFragment.this);
            swAnc.setOnCheckedChangeListener(null);
            swAnc.setChecked(status == 2);
            swAnc.setOnCheckedChangeListener(FunctionFragment.this);
            // Level highlights are redrawn because setEncSelected and setAncSelected show a level
            // only while their mode is on.
            setEncSelected(getAct().geteLevel());
            setAncSelected(getAct().getaLevel());
        }

        @Override
        public void onGetMasterGain(int gain) {
            super.onGetMasterGain(gain);
            sb.setProgress(12 + gain);
        }

        @Override
        public void onGetSensorStatus(boolean sensorOpen) {
            super.onGetSensorStatus(sensorOpen);
        }

    };
    /**
     * Set when the user toggles the play switch and cleared once the device reports the same
     * state. onGetPlayStatus reads it.
     */
    boolean isFromUser = false;
    private Handler mHandler = new Handler();

    /**
     * Finds a view, gives it an EventListener that wraps this fragment, and returns it cast to the
     * caller's type. The cast is unchecked, so a wrong type fails with ClassCastException where
     * the result is assigned.
     */
    public <T extends View> T findClickView(View rootView, int id) {
        View v = rootView.findViewById(id);
        v.setOnClickListener(new EventListener(this));
        return (T) v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Popup rows rl_1 to rl_5 assign codes 0x10, 0x20, 0x04, 0x08 and 0x01, in the same order
        // as the dots in getKeyIndex. Each row stores the code, closes the popup, then saves the
        // mapping.
        switch (v.getId()) {
            case R.id.rl_1:
                setData(0x10);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Saving after setData sends the whole updated keyConfig, not only the changed
                // row.
                setKeyData(true);
                break;
            case R.id.rl_2:
                setData(0x20);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                setKeyData(true);
                break;
            case R.id.rl_3:
                setData(0x04);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                setKeyData(true);
                break;
            case R.id.rl_4:
                setData(0x08);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                setKeyData(true);
                break;
            case R.id.rl_5:
                setData(0x01);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                setKeyData(true);
                break;

            case R.id.tv_muti:
                getAct().setMultiOn(true);
                setMultiOn(true);
                break;
            case R.id.tv_game:
                getAct().setMultiOn(false);
                setMultiOn(false);
                break;
            case R.id.tv_left_double:
                // Record which row was tapped before showing the popup, because a later popup
                // choice reaches setData only through keyIndex.
                keyIndex = 0;
                showPopuwindow(tvLeftDouble);
                break;
            case R.id.tv_left_trible:
                keyIndex = 1;
                showPopuwindow(tvLeftTriple);
                break;
            case R.id.tv_right_double:
                keyIndex = 2;
                showPopuwindow(tvRightDouble);
                break;
            case R.id.tv_right_trible:
                keyIndex = 3;
                showPopuwindow(tvRightTriple);
                break;
            // Slot taps persist the choice and redraw. setEqSettingData also pushes the slot to
            // the device when EQ is on.
            case R.id.tv_eq_setting1:
                eqIndex = 0;
                SharePreferenHelper.saveSelectEqIndex(getContext(),eqIndex);
                setEqSettingData();
                break;
            case R.id.tv_eq_setting2:
                eqIndex = 1;
                SharePreferenHelper.saveSelectEqIndex(getContext(),eqIndex);
                if(swEq.isChecked()){
                    eqView.setData(eqRecord.getRecords()[eqIndex]);
                }
                setEqSettingData();
                break;
            case R.id.tv_eq_setting3:
                eqIndex = 2;
                SharePreferenHelper.saveSelectEqIndex(getContext(),eqIndex);
                if(swEq.isChecked()) {
                    eqView.setData(eqRecord.getRecords()[eqIndex]);
                }
                setEqSettingData();
                break;
            case R.id.tv_reset:
                // Resets the editor and sends the result to the device. The stored slot is left
                // unchanged until the user saves.
                eqView.reset();
                getAct().setEqSetting(new EqSetting(eqView.getData()));
                break;
            case R.id.tv_save:
                showSaveToDialog();
                break;
            case R.id.tv_enc_h:
                // Level taps are ignored while the activity reports an ANC setting in progress.
                // Otherwise the level is sent and highlighted at once, without waiting for the
                // device to confirm.
                if (getAct().isSettingAnc()) {
                    return;
                }
                getAct().setEncLevel((byte) 3);
                setEncSelected(3);
                break;
            case R.id.tv_enc_l:
                if(getAct().isSettingAnc()){
                    return;
                }
                getAct().setEncLevel((byte) 1);
                setEncSelected(1);
                break;
            case R.id.tv_enc_m:
                if(getAct().isSettingAnc()){
                    return;
                }
                getAct().setEncLevel((byte) 2);
                setEncSelected(2);
                break;
            case R.id.tv_anc_h:
                if(getAct().isSettingAnc()){
                    return;
                }
                getAct().setAncLevel((byte) 3);
                setAncSelected(3);
                break;
            case R.id.tv_anc_l:
                if(getAct().isSettingAnc()){
                    return;
                }
                getAct().setAncLevel((byte) 1);
                setAncSelected(1);
                break;
            case R.id.tv_anc_m:
                if(getAct().isSettingAnc()){
                    return;
                }
                getAct().setAncLevel((byte) 2);
                setAncSelected(2);
                break;
            case R.id.iv_back1:
            case R.id.iv_back2:
            case R.id.iv_back3:
            case R.id.iv_back4:
            case R.id.iv_back5:
            case R.id.iv_back6:
            case R.id.iv_back7:
                // All seven back icons simply pop this fragment off the activity's back stack.
                getAct().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_home:
                ((HomeFragment) FragmentUtil.getFragmentById(44546)).setIndex(0);
                getAct().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_setting:
                ((HomeFragment) FragmentUtil.getFragmentById(44546)).setIndex(1);
                getAct().getSupportFragmentManager().popBackStack();
                break;
            case R.id.iv_info:
                ((HomeFragment) FragmentUtil.getFragmentById(44546)).setIndex(2);
                getAct().getSupportFragmentManager().popBackStack();
                break;
            // Both save paths copy the editor's bands into the current slot and write the whole
            // record back to preferences as JSON.
            case R.id.tv_d_save:
                saveDialog.dismiss();
                EqSetting es = new EqSetting(eqView.getData());
                eqRecord.getRecords()[eqIndex] = es;
                SharePreferenHelper.saveEqRecord(getContext(), JSON.toJSONString(eqRecord));
                break;
            case R.id.tv_not_save:
                saveDialog.dismiss();
                break;
            case R.id.tv_confirm:
                saveToDialog.dismiss();
                EqSetting eq = new EqSetting(eqView.getData());
                eqRecord.getRecords()[eqIndex] = eq;
                SharePreferenHelper.saveEqRecord(getContext(), JSON.toJSONString(eqRecord));
                break;
        }
    }

    /**
     * Writes the chosen code into keyConfig and into the tag of the row given by keyIndex. With
     * keyIndex -1 or any other value, nothing is changed.
     */
    void setData(int eventCode) {
        switch (keyIndex) {
            case 0:
                keyConfig.setLeftDoubleClick(eventCode);
                tvLeftDouble.setTag(eventCode);
                break;
            case 1:
                keyConfig.setLeftTribleClick(eventCode);
                tvLeftTriple.setTag(eventCode);
                break;
            case 2:
                keyConfig.setRightDoubleClick(eventCode);
                tvRightDouble.setTag(eventCode);
                break;
            case 3:
                keyConfig.setRightTribleClick(eventCode);
                tvRightTriple.setTag(eventCode);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "on hidden changed:" + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Highlights at most one of the low, mid and high buttons for levels 1, 2 and 3, and only
     * while ANC is on. Any other level, or ANC off, clears all three.
     */
    void setAncSelected(int level) {
        if (getAct().isAncON()) {
            tvANCH.setSelected(level == 3);
            tvANCM.setSelected(level == 2);
            tvANCL.setSelected(level == 1);
        } else {
            tvANCH.setSelected(false);
            tvANCM.setSelected(false);
            tvANCL.setSelected(false);
        }
    }

    /**
     * Same rule as setAncSelected, applied to the ENC buttons and the ENC on state.
     */
    void setEncSelected(int level) {
        if (getAct().isENCON()) {
            tvENCH.setSelected(level == 3);
            tvENCM.setSelected(level == 2);
            tvENCL.setSelected(level == 1);
        } else {
            tvENCH.setSelected(false);
            tvENCM.setSelected(false);
            tvENCL.setSelected(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every activity call goes through this cast, so the fragment must be attached to a
     * MainActivity. When detached, getActivity() returns null and the calls fail.
     */
    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }

    /**
     * The popup is built once and reused, and its rows report to onClick. The width is a third of
     * the screen minus 80dp, less 10dp: at 1080px and density 3 that is (1080 - 240) / 3 - 30 =
     * 250px, and the height is 150dp, or 450px.
     */
    public void showPopuwindow(TextView rlAction) {
        if (popupWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.layout_popu_key, null);
            popupWindow = new PopupWindow();
            int width = (int) ((getResources().getDisplayMetrics().widthPixels - getResources().getDisplayMetrics().density * 80) / 3 - getResources().getDisplayMetrics().density * 10);
            popupWindow.setWidth(width);
            popupWindow.setHeight((int) (getResources().getDisplayMetrics().density * 150));
            popupWindow.setContentView(view);
            popupWindow.getContentView().findViewById(R.id.rl_1).setOnClickListener(this);
            popupWindow.getContentView().findViewById(R.id.rl_2).setOnClickListener(this);
            popupWindow.getContentView().findViewById(R.id.rl_3).setOnClickListener(this);
            popupWindow.getContentView().findViewById(R.id.rl_4).setOnClickListener(this);
            popupWindow.getContentView().findViewById(R.id.rl_5).setOnClickListener(this);
            tvDot1 = popupWindow.getContentView().findViewById(R.id.tv_selected1);
            tvDot2 = popupWindow.getContentView().findViewById(R.id.tv_selected2);
            tvDot3 = popupWindow.getContentView().findViewById(R.id.tv_selected3);
            tvDot4 = popupWindow.getContentView().findViewById(R.id.tv_selected4);
            tvDot5 = popupWindow.getContentView().findViewById(R.id.tv_selected5);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            // Lets a touch outside the popup dismiss it without picking a function.
            popupWindow.setOutsideTouchable(true);

        }
        popupWindow.showAsDropDown(rlAction, (int) (getResources().getDisplayMetrics().density * 5), 0);
        // The dot for the row's current code is marked. An unknown code maps to -1, so no dot is
        // marked.
        tvDot1.setSelected(getKeyIndex((int) rlAction.getTag()) == 1);
        tvDot2.setSelected(getKeyIndex((int) rlAction.getTag()) == 2);
        tvDot3.setSelected(getKeyIndex((int) rlAction.getTag()) == 3);
        tvDot4.setSelected(getKeyIndex((int) rlAction.getTag()) == 4);
        tvDot5.setSelected(getKeyIndex((int) rlAction.getTag()) == 5);

    }

    /**
     * Refreshes all four row labels from keyConfig. It sends the mapping to the device only when
     * save is true.
     */
    void setKeyData(boolean save) {

        tvLeftTriple.setText(getTextByFunction(keyConfig.getLeftTribleClick()));
        tvLeftDouble.setText(getTextByFunction(keyConfig.getLeftDoubleClick()));
        tvRightDouble.setText(getTextByFunction(keyConfig.getRightDoubleClick()));
        tvRightTriple.setText(getTextByFunction(keyConfig.getRightTribleClick()));
        if (save) {
            getAct().setKeyConfig(keyConfig);
        }
    }

    /**
     * Turns a function code into its label. 0x10 is volume up, 0x20 volume down, 0x04 next and
     * 0x08 previous; 1, and any unknown code, shows play/pause.
     */
    String getTextByFunction(int code) {
        switch (code) {
            case 1:
                return fun[0];
            case 0x10:
                return fun[2];
            case 0x20:
                return fun[1];
            case 0x04:
                return fun[3];
            case 0x08:
                return fun[4];
        }
        return fun[0];
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sw_play_pause:
                // Marks this as a user action so onGetPlayStatus does not overwrite the switch
                // with a report sent before the device caught up.
                isFromUser = true;
                getAct().setPlayStatus(isChecked);
                break;
            case R.id.sw_enc:
                // While an ANC setting is in progress the toggle is undone, with the listener
                // detached so the undo is not handled again.
                if(!getAct().isSettingAnc()) {
                    getAct().setAncEncStatus(isChecked ? (byte) 1 : 0);
                }else{
                    swEnc.setOnCheckedChangeListener(null);
                    swEnc.setChecked(!isChecked);
                    swEnc.setOnCheckedChangeListener(this);
                }
                // ENC and ANC share one status, so after either toggle the other switch is
                // resynced from the activity state.
                swAnc.setOnCheckedChangeListener(null);
                swAnc.setChecked(getAct().isAncON());
                swAnc.setOnCheckedChangeListener(this);
                setAncSelected(getAct().getaLevel());
                setEncSelected(getAct().geteLevel());
                break;
            case R.id.sw_anc:
                getAct().setAncEncStatus(isChecked ? (byte) 2 : 0);
                swEnc.setOnCheckedChangeListener(null);
                swEnc.setChecked(getAct().isENCON());
                swEnc.setOnCheckedChangeListener(this);
                setAncSelected(getAct().getaLevel());
                setEncSelected(getAct().geteLevel());
                break;
            case R.id.sw_ms:
                getAct().setSensorStatus(isChecked);
                break;
            case R.id.sw_eq:
                // EQ can be turned on only while A2DP audio is playing. Otherwise the user sees a
                // toast and the switch goes back to off.
                if (!getAct().isA2dpPlaying() && isChecked) {
                    Toast.makeText(getContext(), R.string.play_music, Toast.LENGTH_SHORT).show();
                    swEq.setOnCheckedChangeListener(null);
                    swEq.setChecked(false);
                    swEq.setOnCheckedChangeListener(this);
                    return;
                }

                SharePreferenHelper.saveEqOn(getContext(), isChecked);
                // When EQ is turned off with unsaved edits, the device EQ is reset and the user is
                // asked whether to save the edits into the current slot.
                if (!swEq.isChecked() && isChanged()) {
                    getAct().resetEq();
                    eqView.setEnabled(false);
                    showSaveDialog();
                } else {
                    if (isChecked) {
                        // Turning EQ on applies and shows the stored slot, so unsaved editor
                        // changes from an earlier session are dropped.
                        getAct().setEqSetting(eqRecord.getRecords()[eqIndex]);
                        eqView.setData(eqRecord.getRecords()[eqIndex]);
                        eqView.setEnabled(true);
                    } else {
                        getAct().resetEq();
                        eqView.setEnabled(false);
                    }

                }
                break;
        }
    }

    /**
     * Built once and reused. It cannot be cancelled, so it closes only through its save or
     * not-save buttons, which onClick handles.
     */
    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new Dialog(getContext(), R.style.fulldialog);
            saveDialog.setContentView(R.layout.dialog_save_tips);
            saveDialog.setCancelable(false);
            Window window = saveDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            View view = window.getDecorView();
            view.setClipToOutline(false);
            view.setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogBottomInAnima;
            window.setAttributes(lp);
            window.findViewById(R.id.tv_d_save).setOnClickListener(this);
            window.findViewById(R.id.tv_not_save).setOnClickListener(this);

        }
        saveDialog.show();
    }

    private void showSaveToDialog() {
        if (saveToDialog == null) {
            saveToDialog = new Dialog(getContext(), R.style.fulldialog);
            saveToDialog.setContentView(R.layout.dialog_save_eq_tips);
            saveToDialog.setCancelable(false);
            Window window = saveToDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            View view = window.getDecorView();
            view.setClipToOutline(false);
            view.setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogBottomInAnima;
            tvTitle = saveToDialog.findViewById(R.id.tv_save_to);
            window.setAttributes(lp);
            window.findViewById(R.id.tv_confirm).setOnClickListener(this);

        }
        // The title shows the slot number counted from 1; eqIndex 0 reads as slot 1.
        tvTitle.setText(getResources().getString(R.string.save_to, (eqIndex + 1)));
        saveToDialog.show();
    }

    @Override
    public void onBankValueChanged(int index, float currentValue) {
        // Each band change goes to the device at once. The float is cut to a byte toward zero, so
        // 3.7 sends 3 and -2.5 sends -2.
        getAct().setEqSetting(index, (byte) currentValue);
    }

    /**
     * True when the editor's bands differ from the stored bands of the current slot, as judged by
     * Utils.isSame.
     */
    boolean isChanged() {
        return !Utils.isSame(eqRecord.getRecords()[eqIndex].getBands(), eqView.getData());
    }

    // Maps a key function code to its row (1-5) in the key popup.
    int getKeyIndex(int code) {
        switch (code) {
            case 1:
                return 5;
            case 0x10:
                return 1;
            case 0x20:
                return 2;
            case 0x04:
                return 3;
            case 0x08:
                return 4;
        }
        // Unknown codes return -1, which matches none of the five dots.
        return -1;
    }
}
