/*
 * Runs the main screen for a connected earbud device, with three tabs: a customizable widget list,
 * a settings list and an in-app web page. Widgets are rebuilt into the shared datas list from a
 * JSON record of type codes kept in preferences. Both a two-column grid adapter and a one-line
 * adapter render that list, and a preference picks which one is attached. User actions on widgets
 * go out through the hosting MainActivity, and device replies come back through messageListener,
 * which updates the matching bean and refreshes both adapters. A firmware upgrade flow runs
 * through four lazily built dialogs, and each time the fragment is shown again it restores its tab
 * and re-queries the device.
 */
package caltavo.noblepro.com.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.activity.MainActivity;
import caltavo.noblepro.com.db.SharePreferenHelper;
import caltavo.noblepro.com.listener.MessageListener;
import caltavo.noblepro.com.models.BasicInfo;
import caltavo.noblepro.com.models.EqRecordBean;
import caltavo.noblepro.com.models.KeyConfig;
import caltavo.noblepro.com.models.WidgetListBean;
import caltavo.noblepro.com.ui.adapter.DialogWidgetAdatper;
import caltavo.noblepro.com.ui.adapter.Home1LineDataAdatper;
import caltavo.noblepro.com.ui.adapter.HomeDataAdatper;
import caltavo.noblepro.com.ui.adapter.MyItemTouchHelperCallback;
import caltavo.noblepro.com.ui.adapter.bean.AncBean;
import caltavo.noblepro.com.ui.adapter.bean.ButtonSettingBean;
import caltavo.noblepro.com.ui.adapter.bean.EQSettingBean;
import caltavo.noblepro.com.ui.adapter.bean.EncBean;
import caltavo.noblepro.com.ui.adapter.bean.GameBean;
import caltavo.noblepro.com.ui.adapter.bean.MasterGainBean;
import caltavo.noblepro.com.ui.adapter.bean.SensorBean;
import caltavo.noblepro.com.ui.adapter.bean.WidgetBean;
import caltavo.noblepro.com.ui.adapter.bean.WidgetType;
import caltavo.noblepro.com.ui.widget.WhiteBatteryView;
import caltavo.noblepro.com.util.EventListener;
import caltavo.noblepro.com.util.FragmentUtil;
import caltavo.noblepro.com.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "HomeFragment";
    private RecyclerView rv;
    private HomeDataAdatper adatper;
    private Home1LineDataAdatper oneLineAdapter;
    private MyItemTouchHelperCallback itemTouchHelperCallback;
    /**
     * One list shared by adatper and oneLineAdapter, so every change must notify both adapters.
     * Its order is the display order, and saveWidgetSort persists exactly that order.
     */
    private ArrayList<WidgetBean> datas = new ArrayList<>();
    private StaggeredGridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout llTop;
    private LinearLayout llInfo;
    private LinearLayout llVersion;
    private LinearLayout llRv;
    private LinearLayout llAdd;
    private LinearLayout llBottom;
    private ImageView ivMicLeft;
    private ImageView ivMicRight;
    private ImageView ivInfo;
    private ImageView ivForward;
    private ImageView ivBackward;
    private LinearLayout llLeft;
    private LinearLayout llWeb;
    private TextView tvConnected;
    private TextView tvAppVer;
    private TextView tvFwVer;
    private TextView tvBatteryLeft;
    private TextView tvBatteryRight;
    private ScrollView sv;
    private ImageView ivHome, ivSetting;
    private RelativeLayout rlHome;
    private WebView wv;
    private LinearLayout llSetting;
    private TextView tvOneLine;
    /**
     * Each dialog field is built lazily on its first show and then reused, so later shows only
     * refresh text or contents.
     */
    private Dialog upgradeProgressDialog;
    Dialog addDialog;
    private Dialog upgradeDialog;
    private TextView tvUpgradeProgress, tvCurrentVer, tvNewVer;
    Dialog fontDialog;
    private Dialog upgradeFailDialog, upgradeSuccessDialog;
    private WhiteBatteryView bvLeft;
    private WhiteBatteryView bvRight;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_home, container, false);
        rv = view.findViewById(R.id.rv);
        // Both layout managers and both adapters are built up front, so toggling the layout later
        // only swaps objects and never reloads datas.
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        linearLayoutManager = new LinearLayoutManager(getContext());
        // The one-line preference is read separately for the manager, the adapter and the drag
        // callback. All three must agree, because the callback reports moves to the adapter it
        // holds, and that must be the adapter on screen.
        rv.setLayoutManager(SharePreferenHelper.isOneLine(getContext()) ? linearLayoutManager : gridLayoutManager);
        adatper = new HomeDataAdatper(getContext(), datas, onWidgetClickListener);
        oneLineAdapter = new Home1LineDataAdatper(getContext(), datas, onWidgetClickListener);
        rv.setAdapter(SharePreferenHelper.isOneLine(getContext()) ? oneLineAdapter : adatper);
        itemTouchHelperCallback = new MyItemTouchHelperCallback(SharePreferenHelper.isOneLine(getContext()) ? oneLineAdapter : adatper, getContext());
        // Enables drag reordering. The tv_one_line case swaps the callback's listener whenever the
        // attached adapter changes.
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(rv);
        // Must run after both adapters exist, because setRvData ends by notifying each of them.
        setRvData();
        llTop = view.findViewById(R.id.ll_top);
        llLeft = view.findViewById(R.id.ll_left);
        llInfo = view.findViewById(R.id.ll_info);
        llVersion = view.findViewById(R.id.ll_ver);
        llRv = view.findViewById(R.id.ll_rv);
        ivMicLeft = view.findViewById(R.id.iv_left_mic);
        ivMicRight = view.findViewById(R.id.iv_right_mic);
        tvConnected = view.findViewById(R.id.tv_connected);
        tvBatteryLeft = view.findViewById(R.id.tv_battery_left);
        tvBatteryRight = view.findViewById(R.id.tv_battery_right);
        ivMicLeft = view.findViewById(R.id.iv_left_mic);
        ivMicRight = view.findViewById(R.id.iv_right_mic);
        ivInfo = view.findViewById(R.id.iv_info);
        llWeb = view.findViewById(R.id.ll_web);
        wv = view.findViewById(R.id.web_view);
        wv.loadUrl("https://maker.example/support/earphones-anc/");
        bvLeft = view.findViewById(R.id.battery_left);
        bvRight = view.findViewById(R.id.battery_right);
        llAdd = view.findViewById(R.id.ll_add);
        // Starting offset for the header, in pixels: half the screen height minus 120 dp. For
        // example, a 1920 px tall screen at density 3 gives 960 - 360 = 600, so the header starts
        // 600 px lower and startAnimation slides it up to 0.
        float deltaHeight = getResources().getDisplayMetrics().heightPixels / 2 - getResources().getDisplayMetrics().density * 120;
        llTop.setTranslationY(deltaHeight);

        llBottom = view.findViewById(R.id.ll_bottom);
        tvAppVer = view.findViewById(R.id.tv_app_ver);
        tvFwVer = view.findViewById(R.id.tv_fw_ver);
        tvAppVer.setText("App Ver." + StringUtil.getVersionName(getContext()));

        ivHome = view.findViewById(R.id.iv_home);
        ivSetting = view.findViewById(R.id.iv_setting);
        sv = view.findViewById(R.id.scrollView);
        view.findViewById(R.id.iv_home).setOnClickListener(this);
        view.findViewById(R.id.iv_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_info).setOnClickListener(this);
        // The home tab starts selected, which matches currentIndex's default of 0.
        ivHome.setSelected(true);

        rlHome = view.findViewById(R.id.rl_home);
        llSetting = view.findViewById(R.id.ll_setting);
        tvOneLine = view.findViewById(R.id.tv_one_line);
        view.findViewById(R.id.fm_setting_rl_btn_setting).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_eq).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_hearthrough).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_hearthrough_level).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_mastergain).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_saved_eq).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_while_play).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_anc).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_game).setOnClickListener(this);
        view.findViewById(R.id.fm_setting_rl_sensor).setOnClickListener(this);
        view.findViewById(R.id.tv_customize).setOnClickListener(this);
        view.findViewById(R.id.tv_add).setOnClickListener(this);
        view.findViewById(R.id.tv_done).setOnClickListener(this);
        view.findViewById(R.id.tv_one_line).setOnClickListener(this);
        view.findViewById(R.id.iv_backward).setOnClickListener(this);
        view.findViewById(R.id.iv_forward).setOnClickListener(this);
        view.findViewById(R.id.iv_menu).setOnClickListener(this);
        ivBackward = view.findViewById(R.id.iv_backward);
        ivForward = view.findViewById(R.id.iv_forward);
        // The label names the layout the button switches to, so it reads two_line while the
        // one-line layout is active.
        tvOneLine.setText(SharePreferenHelper.isOneLine(getContext()) ? R.string.two_line : R.string.one_line);
        startAnimation();

        // The mic images are mutually exclusive: the left icon is highlighted when the activity
        // reports the left mic on, and the right icon is highlighted otherwise.
        ivMicRight.setImageResource(getAct().isLeftMicOn() ? R.mipmap.ic_r : R.mipmap.ic_r_selected);
        ivMicLeft.setImageResource(getAct().isLeftMicOn() ? R.mipmap.ic_l_selected : R.mipmap.ic_l);

        // Registers this fragment's listener with the activity so device replies update this
        // screen.
        getAct().setMessageListener(messageListener);
        // Firmware below 19 opens the upgrade prompt at once, before the view is even returned.
        // The prompt cannot be cancelled, so the user must answer yes or no.
        if (getAct().getLeftVersion() < 19) {
            showUpgradDialog();
        }
        tvFwVer.setText("  FW ver." + getAct().getVersionString());
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each arrow turns yellow only when the web view's history allows that direction.
                // The check runs after every finished page load.
                ivBackward.setImageResource(wv.canGoBack() ? R.mipmap.ic_tri_yellow : R.mipmap.ic_tri_gray);
                ivForward.setImageResource(wv.canGoForward() ? R.mipmap.ic_tri_yellow : R.mipmap.ic_tri_gray);
            }
        });
        return view;
    }

    /**
     * After a 1000 ms delay, slides the header from its starting offset to rest over 1.5 s while
     * the connected label fades out over 1 s. The info block fades in from 0.5 s. The list, bottom
     * bar, left column and version block then animate from 1.0 s for 0.5 s. Start delays count
     * from the posted run, so everything settles about 2500 ms after the call.
     */
    void startAnimation() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator translate = ObjectAnimator.ofFloat(llTop, "translationY", llTop.getTranslationY(), 0);
                translate.setDuration(1500);
                translate.setInterpolator(new AccelerateDecelerateInterpolator());
                translate.start();
                ObjectAnimator alpha = ObjectAnimator.ofFloat(tvConnected, "alpha", 1f, 0f);
                alpha.setDuration(1000);
                alpha.start();
                ObjectAnimator alpha1 = ObjectAnimator.ofFloat(llInfo, "alpha", 0f, 1f);
                alpha1.setDuration(1000);
                alpha1.setStartDelay(500);
                alpha1.start();
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(llRv, "alpha", 0, 1f);
                alpha2.setDuration(500);
                alpha2.setStartDelay(1000);
                alpha2.start();
                // The bottom bar and left column animate from whatever translation the layout
                // gives them back to 0. onCreateView sets no starting offset for either.
                ObjectAnimator translate1 = ObjectAnimator.ofFloat(llBottom, "translationY", llBottom.getTranslationY(), 0);
                translate1.setDuration(500);
                translate1.setStartDelay(1000);
                translate1.start();
                ObjectAnimator translate2 = ObjectAnimator.ofFloat(llLeft, "translationX", llLeft.getTranslationX(), 0);
                translate2.setDuration(500);
                translate2.setStartDelay(1000);
                translate2.setInterpolator(new AccelerateDecelerateInterpolator());
                translate2.start();
                ObjectAnimator alpha3 = ObjectAnimator.ofFloat(llVersion, "alpha", 0, 1f);
                alpha3.setDuration(500);
                alpha3.setStartDelay(1000);
                alpha3.start();
            }
        }, 1000);
    }

    /**
     * Clears datas and rebuilds it from the stored type array. Each recognized code becomes a
     * fresh bean seeded from the activity's cached device state, or from preferences for the EQ
     * widget. Unrecognized codes are skipped silently. For example, stored types [ANC, EQ] yield
     * an AncBean with the current level and on flag, then an EQSettingBean with the saved index
     * and on flag.
     */
    void setRvData() {
        datas.clear();
        // Expects the preference to hold JSON that fastjson can map onto WidgetListBean with a
        // types array.
        WidgetListBean wlb = JSON.toJavaObject((JSON) JSON.parse(SharePreferenHelper.getWidgetRecord(getContext())), WidgetListBean.class);
        int[] types = wlb.getTypes();
        // The loop keeps the stored order, so position i on screen is types[i] whenever every code
        // is recognized.
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case WidgetType.ANC_WIDGET:
                    AncBean ancBean = new AncBean(getAct().getaLevel());
                    ancBean.setAncOn(getAct().isAncON());
                    datas.add(ancBean);
                    break;
                case WidgetType.MASTERGAIN_WIDGET:
                    MasterGainBean masterGainBean = new MasterGainBean();
                    masterGainBean.setGain(getAct().fetchMasterGain());
                    datas.add(masterGainBean);
                    break;
                case WidgetType.ENC_WIDGET:
                    EncBean encBean = new EncBean();
                    encBean.setEncLevel(getAct().geteLevel());
                    encBean.setOn(getAct().isENCON());
                    encBean.setPlaying(getAct().isEncModeOn());
                    datas.add(encBean);
                    break;
                case WidgetType.SENSOR_WIDGET:
                    SensorBean sensorBean = new SensorBean(getAct().isSensorOn());
                    datas.add(sensorBean);
                    break;
                case WidgetType.EQ_WIDGET:
                    EQSettingBean eqSettingBean = new EQSettingBean();
                    eqSettingBean.setSelectedIndex(SharePreferenHelper.getSelectEqIndex(getContext()));
                    eqSettingBean.setEqOn(SharePreferenHelper.isEqOn(getContext()));
                    datas.add(eqSettingBean);
                    break;
                case WidgetType.BUTTON_SETTING_WIDGET:
                    ButtonSettingBean buttonSettingBean = new ButtonSettingBean(getAct().fetchKeyConfig());
                    datas.add(buttonSettingBean);
                    break;
                case WidgetType.GAME_WIDGET:
                    GameBean gameBean = new GameBean(getAct().isMultiOn());
                    datas.add(gameBean);
                    break;
            }
        }
        adatper.notifyDataSetChanged();
        oneLineAdapter.notifyDataSetChanged();
    }

    DialogWidgetAdatper dialogWidgetAdatper;
    RecyclerView dialogRv;
    private ArrayList<WidgetBean> dialogDatas = new ArrayList<>();

    /**
     * Fills the add dialog with one default bean for each widget type not already in datas. The
     * fixed order is ENC, master gain, game, EQ, ANC, sensor, button setting. When all seven are
     * on screen, the dialog list is empty.
     */
    void seteAddRvData() {
        dialogDatas.clear();
        if (getPositionByType(WidgetType.ENC_WIDGET) == -1) {
            EncBean encBean = new EncBean();
            dialogDatas.add(encBean);
        }
        if (getPositionByType(WidgetType.MASTERGAIN_WIDGET) == -1) {
            MasterGainBean masterGainBean = new MasterGainBean();
            dialogDatas.add(masterGainBean);
        }
        if (getPositionByType(WidgetType.GAME_WIDGET) == -1) {
            GameBean gameBean = new GameBean(false);
            dialogDatas.add(gameBean);
        }
        if (getPositionByType(WidgetType.EQ_WIDGET) == -1) {
            EQSettingBean eqSettingBean = new EQSettingBean();
            dialogDatas.add(eqSettingBean);
        }
        if (getPositionByType(WidgetType.ANC_WIDGET) == -1) {
            // Placeholder values only serve the dialog's display. Once a widget is added,
            // setRvData replaces the bean with one seeded from device state.
            AncBean ancBean = new AncBean(1);
            dialogDatas.add(ancBean);
        }
        if (getPositionByType(WidgetType.SENSOR_WIDGET) == -1) {
            SensorBean sensorBean = new SensorBean(false);
            dialogDatas.add(sensorBean);
        }
        if (getPositionByType(WidgetType.BUTTON_SETTING_WIDGET) == -1) {
            // Unlike the other placeholders, the button widget is built from the activity's
            // current key config.
            ButtonSettingBean buttonSettingBean = new ButtonSettingBean(getAct().fetchKeyConfig());
            dialogDatas.add(buttonSettingBean);
        }
        dialogWidgetAdatper.notifyDataSetChanged();
    }

    /**
     * Builds the dialog once as a full-width, half-height bottom sheet with a two-column grid. Its
     * list is refilled on every show, so the list always reflects what datas currently lacks.
     */
    void showAddDialog() {
        if (null == addDialog) {
            addDialog = new Dialog(getContext(), R.style.mdialog);
            addDialog.setContentView(R.layout.dialog_add_widget);
            addDialog.setCancelable(true);
            final Window window = addDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            lp.windowAnimations = R.style.dialogBottomInAnima;
            lp.width = getResources().getDisplayMetrics().widthPixels;
            lp.height = getResources().getDisplayMetrics().heightPixels / 2;
            window.setAttributes(lp);
            dialogRv = addDialog.findViewById(R.id.dialog_rv);
            addDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });
            addDialog.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends every placeholder the user selected to the end of datas, so added
                    // widgets appear after the existing ones.
                    boolean flag = false;
                    for (WidgetBean item : dialogDatas) {
                        if (item.isSelected) {
                            datas.add(item);
                            flag = true;
                        }
                    }
                    // Saving must come before setRvData. setRvData clears datas and reloads it
                    // from preferences, so unsaved additions would vanish. The reload also swaps
                    // the placeholders for beans filled from device state.
                    if (flag) {
                        saveWidgetSort();
                        setRvData();
                    }
                    addDialog.dismiss();
                }
            });

            StaggeredGridLayoutManager gridLayoutManager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            dialogRv.setLayoutManager(gridLayoutManager1);
            dialogWidgetAdatper = new DialogWidgetAdatper(getContext(), dialogDatas);
            dialogRv.setAdapter(dialogWidgetAdatper);
        }
        seteAddRvData();
        addDialog.show();
    }

    /**
     * Builds a full-width bottom sheet once. Its cancel button and four size buttons all route to
     * this fragment's onClick.
     */
    void showFontDialog() {
        if (null == fontDialog) {
            fontDialog = new Dialog(getContext(), R.style.mdialog);
            fontDialog.setContentView(R.layout.dialog_font);
            fontDialog.setCancelable(true);
            final Window window = fontDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            lp.width = getResources().getDisplayMetrics().widthPixels;
            lp.windowAnimations = R.style.dialogBottomInAnima;
            window.setAttributes(lp);
            fontDialog.findViewById(R.id.tv_cancel_font).setOnClickListener(this);
            fontDialog.findViewById(R.id.tv_small).setOnClickListener(this);
            fontDialog.findViewById(R.id.tv_standard).setOnClickListener(this);
            fontDialog.findViewById(R.id.tv_large).setOnClickListener(this);
            fontDialog.findViewById(R.id.tv_extra).setOnClickListener(this);
        }
        fontDialog.show();
    }

    /**
     * Persists the display order as an array of view types wrapped in WidgetListBean JSON, which
     * setRvData reads back. For example, datas [EncBean, SensorBean] is stored as those two beans'
     * view types in that order. An empty datas stores an empty array.
     */
    void saveWidgetSort() {
        int[] types = new int[datas.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = datas.get(i).getViewType();
        }
        WidgetListBean wlb = new WidgetListBean();
        wlb.setTypes(types);
        SharePreferenHelper.saveWidgetRecord(getContext(), JSON.toJSONString(wlb));
    }

    /**
     * Wraps this fragment in an EventListener as the click handler and returns the view cast to
     * whatever type the caller assigns it to. The cast is unchecked, so a type mismatch only fails
     * at the caller.
     */
    public <T extends View> T findClickView(View view, int id) {
        View viewById = view.findViewById(id);
        viewById.setOnClickListener(new EventListener(this));
        return (T) viewById;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        // One handler serves the main view, the font dialog and the upgrade dialogs, because each
        // of them registers this fragment as its listener.
        switch (v.getId()) {
            // Every settings row opens fragment 44547 with a distinct "type" argument. Widget taps
            // in onWidgetClickListener reuse the same values; for example, the ANC row and the ANC
            // widget both pass 7.
            case R.id.fm_setting_rl_btn_setting: {
                Bundle data = new Bundle();
                data.putInt("type", 9);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_eq: {
                Bundle data = new Bundle();
                data.putInt("type", 5);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_hearthrough: {
                Bundle data = new Bundle();
                data.putInt("type", 1);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_hearthrough_level: {
                Bundle data = new Bundle();
                data.putInt("type", 2);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_mastergain: {
                Bundle data = new Bundle();
                data.putInt("type", 4);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_saved_eq: {
                Bundle data = new Bundle();
                data.putInt("type", 6);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_while_play: {
                Bundle data = new Bundle();
                data.putInt("type", 3);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_anc: {
                Bundle data = new Bundle();
                data.putInt("type", 7);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_game: {
                Bundle data = new Bundle();
                data.putInt("type", 10);
                gotoFragment(44547, data, null, true);
            }
            break;
            case R.id.fm_setting_rl_sensor: {
                Bundle data = new Bundle();
                data.putInt("type", 8);
                gotoFragment(44547, data, null, true);
            }
            break;
            // currentIndex records the chosen tab so onHiddenChanged can restore it when the
            // fragment is shown again.
            case R.id.iv_home:
                currentIndex = 0;
                ivSetting.setSelected(false);
                ivHome.setSelected(true);
                ivInfo.setSelected(false);
                rv.setVisibility(View.VISIBLE);
                llSetting.setVisibility(View.GONE);
                llWeb.setVisibility(View.GONE);
                break;
            case R.id.iv_setting:
                currentIndex = 1;
                // Leaving the home tab ends shake mode on whichever adapter is attached and hides
                // the add bar.
                if (SharePreferenHelper.isOneLine(getContext())) {
                    oneLineAdapter.setShake(false);
                } else {
                    adatper.setShake(false);
                }
                llAdd.setVisibility(View.GONE);
                ivSetting.setSelected(true);
                ivHome.setSelected(false);
                ivInfo.setSelected(false);
                rv.setVisibility(View.GONE);
                llSetting.setVisibility(View.VISIBLE);
                llWeb.setVisibility(View.GONE);
                break;
            case R.id.iv_info:
                currentIndex = 2;
                if (SharePreferenHelper.isOneLine(getContext())) {
                    oneLineAdapter.setShake(false);
                } else {
                    adatper.setShake(false);
                }
                llAdd.setVisibility(View.GONE);
                ivSetting.setSelected(false);
                ivHome.setSelected(false);
                ivInfo.setSelected(true);
                rv.setVisibility(View.GONE);
                llSetting.setVisibility(View.GONE);
                llWeb.setVisibility(View.VISIBLE);
                break;
            // Toggles shake mode on the attached adapter. The add bar is visible only while that
            // adapter is shaking.
            case R.id.tv_customize:
                if (SharePreferenHelper.isOneLine(getContext())) {
                    if (oneLineAdapter.isShaking()) {
                        oneLineAdapter.setShake(false);
                        llAdd.setVisibility(View.GONE);
                    } else {
                        oneLineAdapter.setShake(true);
                        llAdd.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (adatper.isShaking()) {
                        adatper.setShake(false);
                        llAdd.setVisibility(View.GONE);
                    } else {
                        adatper.setShake(true);
                        llAdd.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.tv_add:
                if (SharePreferenHelper.isOneLine(getContext())) {
                    oneLineAdapter.setShake(false);
                } else {
                    adatper.setShake(false);
                }
                llAdd.setVisibility(View.GONE);
                showAddDialog();
                break;
            case R.id.tv_done:
                if (SharePreferenHelper.isOneLine(getContext())) {
                    oneLineAdapter.setShake(false);
                } else {
                    adatper.setShake(false);
                }
                llAdd.setVisibility(View.GONE);
                break;
            // Flips the preference and swaps the manager, adapter and drag listener together. The
            // two adapters share datas, so nothing is reloaded. Shake mode is cleared on both
            // adapters, since either one could have been shaking.
            case R.id.tv_one_line:
                if (SharePreferenHelper.isOneLine(getContext())) {
                    SharePreferenHelper.setOneLine(getContext(), false);
                    rv.setLayoutManager(gridLayoutManager);
                    rv.setAdapter(adatper);
                    itemTouchHelperCallback.setmItemPositionListener(adatper);
                } else {
                    SharePreferenHelper.setOneLine(getContext(), true);
                    rv.setLayoutManager(linearLayoutManager);
                    rv.setAdapter(oneLineAdapter);
                    itemTouchHelperCallback.setmItemPositionListener(oneLineAdapter);
                }
                tvOneLine.setText(SharePreferenHelper.isOneLine(getContext()) ? R.string.two_line : R.string.one_line);
                oneLineAdapter.setShake(false);
                adatper.setShake(false);
                llAdd.setVisibility(View.GONE);
                break;
            case R.id.iv_backward:
                wv.goBack();
                break;
            case R.id.iv_forward:
                wv.goForward();
                break;
            case R.id.tv_cancel_font:
                fontDialog.dismiss();
                break;
            // The four size buttons set the web view's text zoom to 80, 100, 120 or 150 percent,
            // and each choice closes the dialog.
            case R.id.tv_small:
                wv.getSettings().setTextZoom(80);
                fontDialog.dismiss();
                break;
            case R.id.tv_standard:
                wv.getSettings().setTextZoom(100);
                fontDialog.dismiss();
                break;
            case R.id.tv_large:
                wv.getSettings().setTextZoom(120);
                fontDialog.dismiss();
                break;
            case R.id.tv_extra:
                wv.getSettings().setTextZoom(150);
                fontDialog.dismiss();
                break;
            case R.id.iv_menu:
                showFontDialog();
                break;
            // Declining the upgrade prompt ends the process.
            case R.id.tv_no:
                System.exit(0);
                break;
            // Accepting the upgrade shows the progress dialog and disconnects. After 4000 ms, it
            // hands startConnectDeviceV3 a file from the activity's external cache directory.
            // Progress and the outcome come back through onUpgradeProgress, onUpgradeFailed and
            // onUpgradeFinished.
            case R.id.tv_yes:
                if (null != upgradeDialog) {
                    upgradeDialog.dismiss();
                }
                showUpgradeProgressDialog();
                getAct().disconnectDevice();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getAct().startConnectDeviceV3(new File(getAct().getExternalCacheDir().getAbsolutePath() + "/H28X_v7.7_beta.bin"));
                    }
                }, 4000);

                break;
            case R.id.tv_fail_ok:
                System.exit(0);
                break;
            // Opens the system Bluetooth settings screen through its intent action.
            case R.id.tv_setting:
                startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                break;
            // After a successful upgrade, moves to fragment 44548 using the backward animations,
            // without a back stack entry.
            case R.id.tv_success_ok:
                upgradeSuccessDialog.dismiss();
                gotoFragmentBack(44548, null, null, false);
                break;
        }
    }

    /**
     * Adds the fragment that FragmentUtil maps to the id into frame_main and hides the current top
     * fragment instead of replacing it. This fragment keeps its view and state, and receives
     * onHiddenChanged(false) when the entry is popped. A non-null code sets the top fragment as
     * the result target. With addToBackStack, the tag is recorded so Back reverses the
     * transaction.
     */
    void gotoFragment(int id, Bundle data, Integer code, boolean addToBackStack) {
        FragmentManager supportFragment = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragment.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out);
        Fragment target = FragmentUtil.getFragmentById(id);
        if (null != data) {
            target.setArguments(data);
        }
        if (null == target) {
            return;
        }
        Fragment topFragment = supportFragment.findFragmentById(R.id.frame_main);
        if (topFragment != null) {
            transaction.hide(topFragment);
        }
        if (code != null) {
            target.setTargetFragment(topFragment, code.intValue());
        }
        transaction.add(R.id.frame_main, target, FragmentUtil.getTagById(id));
        if (addToBackStack) {
            transaction.addToBackStack(FragmentUtil.getTagById(id));
        }
        transaction.commit();
    }

    /**
     * Works exactly like gotoFragment except the enter and exit animations are mirrored, so the
     * new fragment slides in from the opposite side.
     */
    void gotoFragmentBack(int id, Bundle data, Integer code, boolean addToBackStack) {
        FragmentManager supportFragment = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = supportFragment.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out,
                R.anim.slide_right_in, R.anim.slide_left_out);
        Fragment target = FragmentUtil.getFragmentById(id);
        if (null != data) {
            target.setArguments(data);
        }
        if (null == target) {
            return;
        }
        Fragment topFragment = supportFragment.findFragmentById(R.id.frame_main);
        if (topFragment != null) {
            transaction.hide(topFragment);
        }
        if (code != null) {
            target.setTargetFragment(topFragment, code.intValue());
        }
        transaction.add(R.id.frame_main, target, FragmentUtil.getTagById(id));
        if (addToBackStack) {
            transaction.addToBackStack(FragmentUtil.getTagById(id));
        }
        transaction.commit();
    }

    /**
     * Passed to both adapters, so taps and control changes arrive here whichever layout is
     * showing. Item taps map widget types to the same "type" arguments the settings rows use.
     */
    HomeDataAdatper.OnWidgetClickListener onWidgetClickListener = new HomeDataAdatper.OnWidgetClickListener() {
        @Override
        public void onItemClicked(int viewType) {
            switch (viewType) {
                case WidgetType.ANC_WIDGET: {
                    Bundle data = new Bundle();
                    data.putInt("type", 7);
                    gotoFragment(44547, data, null, true);
                }
                break;
                case WidgetType.MASTERGAIN_WIDGET: {
                    Bundle data = new Bundle();
                    data.putInt("type", 4);
                    gotoFragment(44547, data, null, true);
                }
                break;
                case WidgetType.ENC_WIDGET: {
                    Bundle data = new Bundle();
                    data.putInt("type", 1);
                    gotoFragment(44547, data, null, true);
                }
                break;
                case WidgetType.SENSOR_WIDGET: {
                    Bundle data = new Bundle();
                    data.putInt("type", 8);
                    gotoFragment(44547, data, null, true);
                }
                break;
                case WidgetType.EQ_WIDGET: {
                    Bundle data = new Bundle();
                    data.putInt("type", 5);
                    gotoFragment(44547, data, null, true);
                }
                break;
                case WidgetType.BUTTON_SETTING_WIDGET: {
                    Bundle data = new Bundle();
                    data.putInt("type", 9);
                    gotoFragment(44547, data, null, true);
                }
                break;
                case WidgetType.GAME_WIDGET: {
                    Bundle data = new Bundle();
                    data.putInt("type", 10);
                    gotoFragment(44547, data, null, true);
                }
                break;
            }
        }

        @Override
        public void onEncOn(boolean on) {
            // Sends status 1 for on or 0 for off. ANC and ENC share this one status value, so the
            // ANC widget bean is refreshed from the activity's isAncON. rv.post defers the refresh
            // to the view's message queue instead of notifying from inside the adapter's callback.
            getAct().setAncEncStatus(on ? (byte) 1 : (byte) 0);
            int position = getPositionByType(WidgetType.ANC_WIDGET);
            if (position != -1) {
                AncBean bean = (AncBean) datas.get(position);
                bean.setAncOn(getAct().isAncON());
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        adatper.notifyDataSetChanged();
                        oneLineAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onAncOn(boolean on) {
            // Mirrors onEncOn with status 2 for on, then refreshes the ENC widget bean from the
            // activity's isENCON.
            getAct().setAncEncStatus(on ? (byte) 2 : (byte) 0);
            int position = getPositionByType(WidgetType.ENC_WIDGET);
            if (position != -1) {
                EncBean bean = (EncBean) datas.get(position);
                bean.setOn(getAct().isENCON());
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        adatper.notifyDataSetChanged();
                        oneLineAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onEncLevelSelected(int selectedLevel) {
            if (getAct().isSettingAnc()) {
                //如果在打开anc的过程中点了enc的等级滑动条 从设备查询enc的等级
                getAct().getEncLevel();
            } else {
                getAct().setEncLevel((byte) selectedLevel);
            }
        }

        @Override
        public void onPlayPauseClicked(boolean isStart) {
            getAct().setPlayStatus(isStart);
        }

        @Override
        public void onMasterGainChanged(int progress) {
            // The slider progress is offset by 12 before sending: progress 0 sends 12, and
            // progress 6 sends 18.
            getAct().setMasterGain(progress + 12);
        }

        @Override
        public void onEqChanger(boolean isON) {
            // Turning EQ on while no A2DP audio is playing is refused. A toast is shown, the EQ
            // bean is forced back off, and nothing is saved or sent.
            if (!getAct().isA2dpPlaying() && isON) {
                Toast.makeText(getContext(), R.string.play_music, Toast.LENGTH_SHORT).show();
                int position = getPositionByType(WidgetType.EQ_WIDGET);
                if (position != -1) {
                    EQSettingBean bean = (EQSettingBean) datas.get(position);
                    bean.setEqOn(false);
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            adatper.notifyDataSetChanged();
                            oneLineAdapter.notifyDataSetChanged();
                        }
                    });
                }
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        adatper.notifyDataSetChanged();
                        oneLineAdapter.notifyDataSetChanged();
                    }
                });
                return;
            }
            // The preference is saved first, so refreshEqData and setRvData later show the state
            // the user chose.
            SharePreferenHelper.saveEqOn(getContext(), isON);
            if (isON) {
                int index = SharePreferenHelper.getSelectEqIndex(getContext());
                // Sends the stored EQ record at the saved index, so that index must fall inside
                // the records array.
                EqRecordBean eqBean = JSON.toJavaObject((JSON) JSON.parse(SharePreferenHelper.getEqRecord(getContext())), EqRecordBean.class);
                getAct().setEqSetting(eqBean.getRecords()[index]);
            } else {
                // Turning EQ off sends a reset to the device rather than a flat record.
                getAct().resetEq();
            }
        }

        @Override
        public void onAncLevelSelected(byte selectedLevel) {
            if (getAct().isSettingAnc()) {
                //如果在打开anc的过程中点了anc的等级滑动条 从设备查询anc的等级
                getAct().getAncLevel();
            } else {
                getAct().setAncLevel(selectedLevel);
            }
        }

        @Override
        public void onSensorChanged(boolean isON) {
            getAct().setSensorStatus(isON);
        }

        @Override
        public void onItemDataChanged() {
            // Any item change the adapter reports re-persists the current order through
            // saveWidgetSort.
            saveWidgetSort();
        }

        @Override
        public void onMultiChanged(boolean isOn) {
            Log.d(TAG, "on multi changed:" + isOn);
            // Passes the game widget's toggle straight to the activity. onGetMultiStatus later
            // reports the device's state back.
            getAct().setMultiOn(isOn);
        }
    };

    /**
     * @param type 1 anc
     *             2 master gain
     *             3 enc
     *             4 sensor
     *             5 eq
     *             6 button setting
     *             7 game
     * @return index of the widget in datas, or -1 if absent
     */
    int getPositionByType(int type) {
        // A linear scan where the first match wins. If the stored record ever held a type twice,
        // only the first bean would receive device updates. Every caller treats -1 as "widget not
        // on screen" and skips its update.
        int position = -1;
        for (int i = 0; i < datas.size(); i++) {
            WidgetBean bean = datas.get(i);
            if (bean.getViewType() == type) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Shows at most one decimal place: 42.37 is shown as "42.4", and 42.0 is shown as "42".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.#");

    /**
     * Bound to the looper of the thread that created the fragment. It runs the intro animation
     * delay, the 4000 ms upgrade reconnect delay and the play-status refresh.
     */
    private Handler mHandler = new Handler();
    /**
     * Receives device replies from MainActivity. Each widget handler finds its bean by type,
     * updates it and refreshes both adapters, and does nothing when that widget is not on screen.
     * The battery, mic and upgrade handlers update views and dialogs directly instead.
     */
    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onGetBasicInfo(BasicInfo basicInfo) {
            super.onGetBasicInfo(basicInfo);
        }

        @Override
        public void onGetANCEnc(byte status) {
            super.onGetANCEnc(status);

            // One status value drives both widgets: 1 turns ENC on, 2 turns ANC on, and any other
            // value shows both off. The two can therefore never display as on together.
            int encPos = getPositionByType(WidgetType.ENC_WIDGET);
            if (encPos != -1) {
                EncBean bean = (EncBean) datas.get(encPos);
                bean.setOn(status == 1);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }

            int ancPos = getPositionByType(WidgetType.ANC_WIDGET);
            if (ancPos != -1) {
                AncBean bean = (AncBean) datas.get(ancPos);
                bean.setAncOn(status == 2);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetMultiStatus(boolean status) {
            super.onGetMultiStatus(status);
            // The type is looked up twice, once to test and once to index. Both scans return the
            // same position because nothing changes datas in between.
            if (getPositionByType(WidgetType.GAME_WIDGET) != -1) {
                ((GameBean) datas.get(getPositionByType(WidgetType.GAME_WIDGET))).setMultiOn(status);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetMasterGain(int db) {
            super.onGetMasterGain(db);
            if (getPositionByType(WidgetType.MASTERGAIN_WIDGET) != -1) {
                ((MasterGainBean) datas.get(getPositionByType(WidgetType.MASTERGAIN_WIDGET))).setGain(db);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetSensorStatus(boolean on) {
            super.onGetSensorStatus(on);
            if (getPositionByType(WidgetType.SENSOR_WIDGET) != -1) {
                ((SensorBean) datas.get(getPositionByType(WidgetType.SENSOR_WIDGET))).setOpened(on);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetAncLevel(int level) {
            super.onGetAncLevel(level);
            if (getPositionByType(WidgetType.ANC_WIDGET) != -1) {
                ((AncBean) datas.get(getPositionByType(WidgetType.ANC_WIDGET))).setAncLevel(level);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetEncLevel(int level) {
            super.onGetEncLevel(level);
            if (getPositionByType(WidgetType.ENC_WIDGET) != -1) {
                ((EncBean) datas.get(getPositionByType(WidgetType.ENC_WIDGET))).setEncLevel(level);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetKeyConfig(KeyConfig keyConfig) {
            super.onGetKeyConfig(keyConfig);
            if (getPositionByType(WidgetType.BUTTON_SETTING_WIDGET) != -1) {
                ((ButtonSettingBean) datas.get(getPositionByType(WidgetType.BUTTON_SETTING_WIDGET))).setConfig(keyConfig);
                adatper.notifyDataSetChanged();
                oneLineAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetBattery(int left, int right) {
            super.onGetBattery(left, right);
            // Left and right values are shown as percent text and also drive the two battery
            // gauges.
            tvBatteryLeft.setText(left + "%");
            tvBatteryRight.setText(right + "%");
            bvLeft.setProgress(left);
            bvRight.setProgress(right);
        }

        @Override
        public void onGetPlayStatus(boolean on) {
            super.onGetPlayStatus(on);
            if (getPositionByType(WidgetType.ENC_WIDGET) != -1) {
                EncBean bean = (EncBean) datas.get(getPositionByType(WidgetType.ENC_WIDGET));
                // Refreshes only when the play state actually changes, and posts the refresh
                // through mHandler instead of notifying inline.
                if (bean.isPlaying() != on) {
                    bean.setPlaying(on);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adatper.notifyDataSetChanged();
                            oneLineAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }

        @Override
        public void onGetMic(boolean isLeft) {
            super.onGetMic(isLeft);
            // Same mutually exclusive image choice as in onCreateView, re-read from the activity
            // on every mic reply.
            ivMicRight.setImageResource(getAct().isLeftMicOn() ? R.mipmap.ic_r : R.mipmap.ic_r_selected);
            ivMicLeft.setImageResource(getAct().isLeftMicOn() ? R.mipmap.ic_l_selected : R.mipmap.ic_l);
        }

        @Override
        public void onUpgradeFailed() {
            super.onUpgradeFailed();
            // The fail dialog is shown before the progress dialog is dismissed. Its OK button ends
            // the process.
            showUpgradFailDialog();
            if (null != upgradeProgressDialog) {
                upgradeProgressDialog.dismiss();
            }
        }

        @Override
        public void onUpgradeFinished() {
            super.onUpgradeFinished();
            if (null != upgradeProgressDialog) {
                upgradeProgressDialog.dismiss();

            }
            showUpgradSuccesslDialog();
        }

        @Override
        public void onUpgradeProgress(float progress) {
            super.onUpgradeProgress(progress);
            Log.d(TAG, "progress: " + progress);
            // Writes to tvUpgradeProgress, which exists only after showUpgradeProgressDialog has
            // built the progress dialog.
            tvUpgradeProgress.setText(decimalFormat.format(progress) + "%");
        }
    };

    /**
     * The selected tab: 0 for home, 1 for settings, 2 for info. It is set by tab clicks, setIndex
     * and onActivityResult, and applied in onHiddenChanged.
     */
    private int currentIndex;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "on hidden changed:" + hidden);
        if (!hidden) {
            Log.d(TAG, currentIndex + "on hidd");
            ivSetting.setSelected(currentIndex == 1);
            ivHome.setSelected(currentIndex == 0);
            ivInfo.setSelected(currentIndex == 2);
            rv.setVisibility(currentIndex == 0 ? View.VISIBLE : View.GONE);
            llSetting.setVisibility(currentIndex == 1 ? View.VISIBLE : View.GONE);
            llWeb.setVisibility(currentIndex == 2 ? View.VISIBLE : View.GONE);
            getAct().setMessageListener(messageListener);
            getAct().getAncEncStatus();
            getAct().getAncLevel();
            getAct().getEncLevel();
            getAct().getMicStatus();
            getAct().getMasterGain();
            getAct().getKeyConfig();
            getAct().getEncMode();

            getAct().getMultiStatus();
            getAct().getSensorStatus();
            refreshEqData();
        }

    }

    /**
     * Copies the saved EQ index and on flag into the EQ bean when that widget is on screen.
     */
    void refreshEqData() {
        int position = getPositionByType(WidgetType.EQ_WIDGET);
        if (position != -1) {
            EQSettingBean bean = (EQSettingBean) datas.get(position);
            bean.setSelectedIndex(SharePreferenHelper.getSelectEqIndex(getContext()));
            bean.setEqOn(SharePreferenHelper.isEqOn(getContext()));
            adatper.notifyDataSetChanged();
            oneLineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
    }

    /**
     * Built once as a full-screen dialog that cannot be cancelled. On reuse, the progress text is
     * reset to "0%" before showing, so a second upgrade starts from zero.
     */
    private void showUpgradeProgressDialog() {
        if (upgradeProgressDialog == null) {
            upgradeProgressDialog = new Dialog(getContext(), R.style.fulldialog);
            upgradeProgressDialog.setContentView(R.layout.dialog_upgrade_progress);
            upgradeProgressDialog.setCancelable(false);
            final Window window = upgradeProgressDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.getDecorView().setClipToOutline(false);//对话框背景与屏幕之间不留间隙
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogBottomInAnima;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            tvUpgradeProgress = upgradeProgressDialog.findViewById(R.id.tv_upgrade_progress);
        } else {
            tvUpgradeProgress.setText("0%");
        }

        upgradeProgressDialog.show();

    }

    /**
     * The dialog is built once. The current and new version texts are rewritten on every show, and
     * the new version label is fixed text.
     */
    private void showUpgradDialog() {
        if (null == upgradeDialog) {
            upgradeDialog = new Dialog(getContext(), R.style.mdialog);
            upgradeDialog.setContentView(R.layout.dialog_update_remind);
            upgradeDialog.setCancelable(false);
            final Window window = upgradeDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogUpInAnima;

            window.setAttributes(lp);
            upgradeDialog.findViewById(R.id.tv_yes).setOnClickListener(this);
            upgradeDialog.findViewById(R.id.tv_no).setOnClickListener(this);
            tvCurrentVer = upgradeDialog.findViewById(R.id.tv_current);
            tvNewVer = upgradeDialog.findViewById(R.id.tv_new_ver);
        }
        tvCurrentVer.setText(getResources().getString(R.string.current_fw_version) + getAct().getVersionString());
        tvNewVer.setText(getResources().getString(R.string.new_fw_version) + "1.9");
        upgradeDialog.show();
    }

    /**
     * A cancelable dialog whose OK button routes to onClick, which ends the process.
     */
    private void showUpgradFailDialog() {
        if (null == upgradeFailDialog) {
            upgradeFailDialog = new Dialog(getContext(), R.style.mdialog);
            upgradeFailDialog.setContentView(R.layout.dialog_upgrade_fail);
            upgradeFailDialog.setCancelable(true);
            final Window window = upgradeFailDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogUpInAnima;
            window.setAttributes(lp);
            upgradeFailDialog.findViewById(R.id.tv_fail_ok).setOnClickListener(this);
        }

        upgradeFailDialog.show();
    }

    /**
     * A cancelable dialog whose OK button routes to onClick, which dismisses it and moves to
     * fragment 44548.
     */
    private void showUpgradSuccesslDialog() {
        if (null == upgradeSuccessDialog) {
            upgradeSuccessDialog = new Dialog(getContext(), R.style.mdialog);
            upgradeSuccessDialog.setContentView(R.layout.dialog_upgrade_success);
            upgradeSuccessDialog.setCancelable(true);
            final Window window = upgradeSuccessDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setGravity(Gravity.CENTER);
            lp.windowAnimations = R.style.dialogUpInAnima;
            window.setAttributes(lp);
            upgradeSuccessDialog.findViewById(R.id.tv_success_ok).setOnClickListener(this);
        }

        upgradeSuccessDialog.show();
    }

    void checkPermission() {
        BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is taken as the tab index, so callers must return 0, 1 or 2 for
        // onHiddenChanged to show a tab.
        currentIndex = resultCode;
        Log.d(TAG, "currentIndex:" + currentIndex + toString());
    }

    /**
     * Lets other code choose which tab appears the next time onHiddenChanged runs with hidden
     * false.
     */
    public void setIndex(int index) {
        currentIndex = index;
        Log.d(TAG, "currentIndex:" + currentIndex + toString());
    }

    public boolean checkPermission(Activity context) {
        // Returns true on API levels below 23, where no runtime overlay check applies, or when the
        // overlay permission is granted.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * Every device call goes through this cast, so the host must be MainActivity. getActivity
     * returns null while the fragment is detached.
     */
    public MainActivity getAct() {
        return (MainActivity) getActivity();
    }
}
