/*
 * Drives a home screen grid of device control widgets (ANC, master gain, ENC, sensor, EQ, button
 * settings, game mode), with one card per WidgetBean in a shared list. Each card is inflated by
 * view type, then bound from its bean; every tap or switch change updates the bean, reports the
 * new value to an OnWidgetClickListener and usually rebinds the whole grid. Control handlers find
 * their bean by searching the list for the first item of the matching type, so they keep working
 * after cards are moved or deleted. A shake flag acts as an edit mode: it shows each card's delete
 * icon and plays a shake animation. Reordering and deleting go through OnItemPositionListener,
 * which changes the list in place and then calls onItemDataChanged.
 */
package caltavo.noblepro.com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.ui.adapter.bean.AncBean;
import caltavo.noblepro.com.ui.adapter.bean.ButtonSettingBean;
import caltavo.noblepro.com.ui.adapter.bean.EQSettingBean;
import caltavo.noblepro.com.ui.adapter.bean.EncBean;
import caltavo.noblepro.com.ui.adapter.bean.GameBean;
import caltavo.noblepro.com.ui.adapter.bean.MasterGainBean;
import caltavo.noblepro.com.ui.adapter.bean.SensorBean;
import caltavo.noblepro.com.ui.adapter.bean.WidgetBean;
import caltavo.noblepro.com.ui.adapter.bean.WidgetType;
import caltavo.noblepro.com.util.StringUtil;

import java.util.List;

/**
 * Acts as the adapter, as the drag/delete callback target and as the one click and check listener
 * for the controls inside every card, so each control is told apart by its view id.
 */
public class HomeDataAdatper extends RecyclerView.Adapter implements OnItemPositionListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The caller's own list object is kept, not a copy, so swaps, removals and bean edits made
     * here are seen by whoever passed it in.
     */
    private List<WidgetBean> datas;
    private Context mContext;
    /**
     * Edit mode flag, read during binding and by each holder's initialParams to show delete icons
     * and start or stop the shake animation.
     */
    private boolean isShake = false;
    private ItemTouchHelper helper;

    private OnWidgetClickListener onWidgetClickListener;

    /**
     * The inflater is built from the given context once here and reused for every card that
     * onCreateViewHolder creates.
     */
    public HomeDataAdatper(Context mContext, List<WidgetBean> datas, OnWidgetClickListener onWidgetClickListener) {
        this.datas = datas;
        this.mContext = mContext;
        this.onWidgetClickListener = onWidgetClickListener;
        this.inflater = LayoutInflater.from(mContext);
    }

    private LayoutInflater inflater;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case WidgetType.ANC_WIDGET:
                holder = new AncViewHolder(inflater.inflate(R.layout.layout_anc, parent, false));
                break;
            case WidgetType.MASTERGAIN_WIDGET:
                holder = new MasterGainViewHolder(inflater.inflate(R.layout.layout_master_gain, parent, false));
                break;
            case WidgetType.ENC_WIDGET:
                holder = new ENCViewHolder(inflater.inflate(R.layout.layout_enc, parent, false));
                break;
            case WidgetType.SENSOR_WIDGET:
                holder = new SensorViewHolder(inflater.inflate(R.layout.layout_sensor, parent, false));
                break;
            case WidgetType.EQ_WIDGET:
                holder = new EqViewHolder(inflater.inflate(R.layout.layout_eq, parent, false));
                break;
            case WidgetType.BUTTON_SETTING_WIDGET:
                holder = new BtnSettingViewHolder(inflater.inflate(R.layout.layout_button, parent, false));
                break;
            case WidgetType.GAME_WIDGET:
                holder = new GameViewHolder(inflater.inflate(R.layout.layout_game, parent, false));
                break;
        }
        return holder;
    }

    /**
     * A full rebind is needed because the flag affects every card: delete icon visibility and the
     * running animation are set only in onBindViewHolder.
     */
    public void setShake(boolean shake) {
        isShake = shake;
        notifyDataSetChanged();
    }

    public boolean isShaking() {
        return isShake;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case WidgetType.ANC_WIDGET:
                AncViewHolder ancViewHolder = (AncViewHolder) holder;
                ancViewHolder.initialParams(mContext);
                // Deletion looks the item up by type when tapped, not by the bound position,
                // because a drag may have moved the card since it was bound.
                ancViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemMoved(getPositionByType(WidgetType.ANC_WIDGET));
                    }
                });

                AncBean ancBean = (AncBean) datas.get(position);
                // Removing the listener first keeps setChecked from firing onCheckedChanged during
                // binding, which would report a change the user never made and call
                // notifyDataSetChanged in the middle of a bind.
                ancViewHolder.swAnc.setOnCheckedChangeListener(null);
                ancViewHolder.swAnc.setChecked(ancBean.isAncOn());
                ancViewHolder.swAnc.setOnCheckedChangeListener(this);

                // Level codes map 0x03 to tvL, 0x02 to tvM and 0x01 to tvS; with the switch off no
                // level is highlighted, even though the stored level is kept.
                if (ancBean.isAncOn()) {
                    ancViewHolder.tvL.setSelected(ancBean.getAncLevel() == 0x03);
                    ancViewHolder.tvM.setSelected(ancBean.getAncLevel() == 0x02);
                    ancViewHolder.tvS.setSelected(ancBean.getAncLevel() == 0x01);
                } else {
                    ancViewHolder.tvL.setSelected(false);
                    ancViewHolder.tvM.setSelected(false);
                    ancViewHolder.tvS.setSelected(false);
                }

                ancViewHolder.tvL.setOnClickListener(this);
                ancViewHolder.tvM.setOnClickListener(this);
                ancViewHolder.tvS.setOnClickListener(this);
                break;
            case WidgetType.MASTERGAIN_WIDGET:
                MasterGainViewHolder masterGainViewHolder = (MasterGainViewHolder) holder;
                masterGainViewHolder.initialParams(mContext);
                masterGainViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemMoved(getPositionByType(WidgetType.MASTERGAIN_WIDGET));
                    }
                });
                MasterGainBean masterGainBean = (MasterGainBean) datas.get(position);
                // Prepending the empty string turns the int gain into text; a gain of -5 shows as
                // "-5".
                masterGainViewHolder.tvGain.setText("" + masterGainBean.getGain());
                masterGainViewHolder.ivReduce.setOnClickListener(this);
                masterGainViewHolder.ivAdd.setOnClickListener(this);
                break;
            case WidgetType.ENC_WIDGET:
                ENCViewHolder encViewHolder = (ENCViewHolder) holder;
                encViewHolder.initialParams(mContext);
                encViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemMoved(getPositionByType(WidgetType.ENC_WIDGET));
                    }
                });
                EncBean bean = (EncBean) datas.get(position);
                encViewHolder.swENC.setOnCheckedChangeListener(null);
                encViewHolder.swENC.setChecked(bean.isOn());
                encViewHolder.swENC.setOnCheckedChangeListener(this);

                // Same level scheme as the ANC card: 0x03, 0x02 and 0x01 highlight L, M and S only
                // while the switch is on.
                if (bean.isOn()) {
                    encViewHolder.tvL.setSelected(bean.getEncLevel() == 0x03);
                    encViewHolder.tvM.setSelected(bean.getEncLevel() == 0x02);
                    encViewHolder.tvS.setSelected(bean.getEncLevel() == 0x01);
                } else {
                    encViewHolder.tvL.setSelected(false);
                    encViewHolder.tvM.setSelected(false);
                    encViewHolder.tvS.setSelected(false);
                }

                // The icon shows the action the next tap will take: pause while playing, play
                // while stopped.
                encViewHolder.ivPlayPause.setImageResource(bean.isPlaying() ? R.mipmap.ic_home_pause : R.mipmap.ic_home_play);
                encViewHolder.tvL.setOnClickListener(this);
                encViewHolder.tvM.setOnClickListener(this);
                encViewHolder.tvS.setOnClickListener(this);
                encViewHolder.ivPlayPause.setOnClickListener(this);
                break;
            case WidgetType.SENSOR_WIDGET:
                SensorViewHolder sensorViewHolder = (SensorViewHolder) holder;
                sensorViewHolder.initialParams(mContext);
                sensorViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemMoved(getPositionByType(WidgetType.SENSOR_WIDGET));
                    }
                });
                SensorBean sensorBean = (SensorBean) datas.get(position);
                // The off and on labels are set as opposites, so exactly one of them is
                // highlighted.
                sensorViewHolder.tvOff.setSelected(!sensorBean.isOpened());
                sensorViewHolder.tvOn.setSelected(sensorBean.isOpened());
                sensorViewHolder.tvOff.setOnClickListener(this);
                sensorViewHolder.tvOn.setOnClickListener(this);
                break;
            case WidgetType.EQ_WIDGET:
                EqViewHolder eqViewHolder = (EqViewHolder) holder;
                eqViewHolder.initialParams(mContext);
                eqViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemMoved(getPositionByType(WidgetType.EQ_WIDGET));
                    }
                });

                EQSettingBean eqBean = (EQSettingBean) datas.get(position);
                eqViewHolder.swEq.setOnCheckedChangeListener(null);
                eqViewHolder.swEq.setChecked(eqBean.isEqOn());
                // The stored index counts from zero and the label from one, so a selected index of
                // 0 appears as the setting string followed by 1.
                eqViewHolder.tvSetting.setText(mContext.getResources().getString(R.string.setting) + (eqBean.getSelectedIndex() + 1));
                eqViewHolder.swEq.setOnCheckedChangeListener(this);
                break;
            case WidgetType.BUTTON_SETTING_WIDGET:
                BtnSettingViewHolder btnSettingViewHolder = (BtnSettingViewHolder) holder;
                btnSettingViewHolder.initialParams(mContext);
                btnSettingViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemMoved(getPositionByType(WidgetType.BUTTON_SETTING_WIDGET));
                    }
                });
                ButtonSettingBean buttonSettingBean = (ButtonSettingBean) datas.get(position);
                // With no config the four labels keep whatever text they already had, which may be
                // the layout default or text from an earlier bind of a reused holder.
                if (buttonSettingBean.getConfig() != null) {
                    btnSettingViewHolder.tvRightTriple.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getRightTribleClick(), mContext));
                    btnSettingViewHolder.tvRightDouble.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getRightDoubleClick(), mContext));
                    btnSettingViewHolder.tvLeftTriple.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getLeftTribleClick(), mContext));
                    btnSettingViewHolder.tvLeftDouble.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getLeftDoubleClick(), mContext));
                }
                break;
            case WidgetType.GAME_WIDGET:
                GameViewHolder gameViewHolder = (GameViewHolder) holder;
                gameViewHolder.initialParams(mContext);
                gameViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemMoved(getPositionByType(WidgetType.GAME_WIDGET));
                    }
                });
                GameBean gameBean = (GameBean) datas.get(position);
                // Game and multi icons are set as opposites from one flag, so one of them is
                // always the selected one.
                gameViewHolder.ivGame.setSelected(!gameBean.isMultiOn());
                gameViewHolder.ivMulti.setSelected(gameBean.isMultiOn());
                gameViewHolder.ivGame.setOnClickListener(this);
                gameViewHolder.ivMulti.setOnClickListener(this);
                break;
        }
        // A whole-card tap reports the card's view type, not its position, so the listener can
        // open the matching detail screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time since the bound position can be out of date
                // after moves or removals; NO_POSITION means the card is being removed and the tap
                // is ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                onWidgetClickListener.onItemClicked(datas.get(adapterPosition).viewType);
            }
        });
        if (isShake) {
            // The animation is loaded anew each bind; clearAnimation in the other branch stops it
            // on recycled or rebound cards once edit mode ends.
            Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
            holder.itemView.startAnimation(shake);
        } else {
            holder.itemView.clearAnimation();
        }
    }

    /**
     * Linear scan that returns the index of the first bean with the given view type, or -1 if
     * none; the click handlers rely on it to find their widget wherever it now sits.
     */
    int getPositionByType(int type) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getViewType() == type) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own view type is what onCreateViewHolder switches on, so it must be one of
        // the WidgetType codes handled there.
        return datas.get(position).getViewType();
    }

    @Override
    public void onItemSwap(int fromPosition, int toPosition) {
        WidgetBean data = datas.get(fromPosition);
        datas.remove(fromPosition);
        datas.add(toPosition, data);
        notifyItemMoved(fromPosition, toPosition);
        onWidgetClickListener.onItemDataChanged();
    }

    @Override
    public void onItemMoved(int position) {
        datas.remove(position);
        notifyItemRemoved(position);
        onWidgetClickListener.onItemDataChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_minus:
                int masterIndex = getPositionByType(WidgetType.MASTERGAIN_WIDGET);
                MasterGainBean masterGainBean = (MasterGainBean) datas.get(masterIndex);
                // The minus button does nothing at -12 and plus does nothing at 0, so stepping by
                // one keeps the gain between -12 and 0; from -3 a minus tap stores and reports -4.
                if(masterGainBean.getGain() == -12) return;
                masterGainBean.setGain(masterGainBean.getGain() - 1);
                onWidgetClickListener.onMasterGainChanged(masterGainBean.getGain());
                notifyDataSetChanged();
                break;
            case R.id.iv_plus:
                masterIndex = getPositionByType(WidgetType.MASTERGAIN_WIDGET);
                masterGainBean = (MasterGainBean) datas.get(masterIndex);
                if(masterGainBean.getGain() == 0) return;
                masterGainBean.setGain(masterGainBean.getGain() + 1);
                onWidgetClickListener.onMasterGainChanged(masterGainBean.getGain());
                notifyDataSetChanged();
                break;
            case R.id.iv_multi:
                int gameIndex = getPositionByType(WidgetType.GAME_WIDGET);
                GameBean gameBean = (GameBean) datas.get(gameIndex);
                // Choosing multi or game writes the single isMultiOn flag, which keeps the two
                // icons mutually exclusive on the next bind.
                gameBean.setMultiOn(true);
                onWidgetClickListener.onMultiChanged(true);
                notifyDataSetChanged();
                break;
            case R.id.iv_game:
                gameIndex = getPositionByType(WidgetType.GAME_WIDGET);
                gameBean = (GameBean) datas.get(gameIndex);
                gameBean.setMultiOn(false);
                onWidgetClickListener.onMultiChanged(false);
                notifyDataSetChanged();
                break;
            case R.id.tv_anc_l:
                int ancIndex = getPositionByType(WidgetType.ANC_WIDGET);
                AncBean ab = (AncBean) datas.get(ancIndex);
                // ANC level codes here are 0x03, 0x02 and 0x01, the same values bind compares
                // against; the listener gets them as a byte.
                ab.setAncLevel(0x03);
                onWidgetClickListener.onAncLevelSelected((byte) 0x03);
                notifyDataSetChanged();
                break;
            case R.id.tv_anc_m:
                ancIndex = getPositionByType(WidgetType.ANC_WIDGET);
                ab = (AncBean) datas.get(ancIndex);
                ab.setAncLevel(0x02);
                onWidgetClickListener.onAncLevelSelected((byte) 0x02);
                notifyDataSetChanged();
                break;
            case R.id.tv_anc_s:
                ancIndex = getPositionByType(WidgetType.ANC_WIDGET);
                ab = (AncBean) datas.get(ancIndex);
                ab.setAncLevel(0x01);
                onWidgetClickListener.onAncLevelSelected((byte) 0x01);
                notifyDataSetChanged();
                break;
            case R.id.tv_enc_l:
                int encIndex = getPositionByType(WidgetType.ENC_WIDGET);
                EncBean eb = (EncBean) datas.get(encIndex);
                // ENC uses the same three codes as ANC but reports them to the listener as an int.
                eb.setEncLevel(0x03);
                onWidgetClickListener.onEncLevelSelected(0x03);
                notifyDataSetChanged();
                break;
            case R.id.tv_enc_m:
                encIndex = getPositionByType(WidgetType.ENC_WIDGET);
                eb = (EncBean) datas.get(encIndex);
                eb.setEncLevel(0x02);
                onWidgetClickListener.onEncLevelSelected(0x02);
                notifyDataSetChanged();
                break;
            case R.id.tv_enc_s:
                encIndex = getPositionByType(WidgetType.ENC_WIDGET);
                eb = (EncBean) datas.get(encIndex);
                eb.setEncLevel(0x01);
                onWidgetClickListener.onEncLevelSelected(0x01);
                notifyDataSetChanged();
                break;
            case R.id.iv_play_pause:
                encIndex = getPositionByType(WidgetType.ENC_WIDGET);
                eb = (EncBean) datas.get(encIndex);
                // The playing flag is flipped first, so the listener gets the new state: a tap
                // while stopped reports true.
                eb.setPlaying(!eb.isPlaying());
                onWidgetClickListener.onPlayPauseClicked(eb.isPlaying());
                notifyDataSetChanged();
                break;
            case R.id.tv_sensor_on:
                int sensorIndex = getPositionByType(WidgetType.SENSOR_WIDGET);
                SensorBean sb = (SensorBean) datas.get(sensorIndex);
                // On and off set the bean's opened flag, which bind shows by selecting one label
                // and clearing the other.
                sb.setOpened(true);
                onWidgetClickListener.onSensorChanged(true);
                notifyDataSetChanged();
                break;
            case R.id.tv_sensor_off:
                sensorIndex = getPositionByType(WidgetType.SENSOR_WIDGET);
                sb = (SensorBean) datas.get(sensorIndex);
                sb.setOpened(false);
                onWidgetClickListener.onSensorChanged(false);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * An ANC or ENC toggle rebinds, so the level highlights follow the switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.sw_anc:
                int index = getPositionByType(WidgetType.ANC_WIDGET);
                AncBean bean = (AncBean) datas.get(index);
                bean.setAncOn(b);
                onWidgetClickListener.onAncOn(b);
                notifyDataSetChanged();
                break;
            case R.id.sw_enc:
                index = getPositionByType(WidgetType.ENC_WIDGET);
                EncBean encBean = (EncBean) datas.get(index);
                encBean.setOn(b);
                onWidgetClickListener.onEncOn(b);
                notifyDataSetChanged();
                break;
            case R.id.sw_eq:
                index = getPositionByType(WidgetType.EQ_WIDGET);
                EQSettingBean eqSettingBean = (EQSettingBean) datas.get(index);
                eqSettingBean.setEqOn(b);
                // Only the bean and listener are updated here with no rebind, because the EQ card
                // has no other view that depends on the switch.
                onWidgetClickListener.onEqChanger(b);
                break;
        }
    }

    /**
     * Holds the ANC card's delete icon, the three level labels and its switch, looked up once by
     * id.
     */
    protected class AncViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;

        TextView tvL;
        TextView tvM;
        TextView tvS;
        Switch swAnc;


        public AncViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvL = itemView.findViewById(R.id.tv_anc_l);
            tvM = itemView.findViewById(R.id.tv_anc_m);
            tvS = itemView.findViewById(R.id.tv_anc_s);
            swAnc = itemView.findViewById(R.id.sw_anc);

        }

        /**
         * Half the screen width by 200 dp, one span wide; on a 1080 px screen at density 3 that is
         * 540 by 600 px. It also shows the delete icon only in edit mode.
         */
        public void initialParams(Context mContext) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
            params.setFullSpan(false);
            itemView.setLayoutParams(params);
            ivDelete.setVisibility(isShake ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the master gain card's delete icon, gain label and the plus and minus icons.
     */
    protected class MasterGainViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;

        TextView tvGain;
        ImageView ivAdd;
        ImageView ivReduce;


        public MasterGainViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvGain = itemView.findViewById(R.id.tv_gain);
            ivAdd = itemView.findViewById(R.id.iv_plus);
            ivReduce = itemView.findViewById(R.id.iv_minus);


        }

        /**
         * Same half-width, 200 dp, single-span size as the other small cards.
         */
        public void initialParams(Context mContext) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
            params.setFullSpan(false);
            itemView.setLayoutParams(params);
            ivDelete.setVisibility(isShake ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the ENC card's delete icon, switch, three level labels and play/pause icon.
     */
    protected class ENCViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;

        TextView tvL;
        TextView tvM;
        TextView tvS;
        Switch swENC;

        ImageView ivPlayPause;

        public ENCViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            swENC = itemView.findViewById(R.id.sw_enc);
            tvL = itemView.findViewById(R.id.tv_enc_l);
            tvM = itemView.findViewById(R.id.tv_enc_m);
            tvS = itemView.findViewById(R.id.tv_enc_s);
            ivPlayPause = itemView.findViewById(R.id.iv_play_pause);
        }

        /**
         * Same half-width, 200 dp, single-span size as the other small cards.
         */
        public void initialParams(Context mContext) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
            params.setFullSpan(false);
            itemView.setLayoutParams(params);
            ivDelete.setVisibility(isShake ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the sensor card's delete icon and its on and off labels.
     */
    protected class SensorViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;

        TextView tvOn;
        TextView tvOff;

        public SensorViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvOn = itemView.findViewById(R.id.tv_sensor_on);
            tvOff = itemView.findViewById(R.id.tv_sensor_off);
        }

        /**
         * Same half-width, 200 dp, single-span size as the other small cards.
         */
        public void initialParams(Context mContext) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
            params.setFullSpan(false);
            itemView.setLayoutParams(params);
            ivDelete.setVisibility(isShake ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the EQ card's delete icon, setting label and switch.
     */
    protected class EqViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;

        TextView tvSetting;
        Switch swEq;

        public EqViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvSetting = itemView.findViewById(R.id.tv_eq_setting);
            swEq = itemView.findViewById(R.id.sw_eq);
        }

        /**
         * Same half-width, 200 dp, single-span size as the other small cards.
         */
        public void initialParams(Context mContext) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
            params.setFullSpan(false);
            itemView.setLayoutParams(params);
            ivDelete.setVisibility(isShake ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the button setting card's delete icon and four labels, for double and triple press on
     * each side.
     */
    protected class BtnSettingViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;

        TextView tvRightTriple;
        TextView tvRightDouble;
        TextView tvLeftTriple;
        TextView tvLeftDouble;

        public BtnSettingViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvLeftDouble = itemView.findViewById(R.id.tv_double_left);
            tvRightDouble = itemView.findViewById(R.id.tv_double_right);
            tvLeftTriple = itemView.findViewById(R.id.tv_left_trible);
            tvRightTriple = itemView.findViewById(R.id.tv_right_trible);
        }

        /**
         * The one card that fills the whole row: 360 by 255 dp, full span; at density 3 that is
         * 1080 by 765 px.
         */
        public void initialParams(Context mContext) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = (int) (360 * mContext.getResources().getDisplayMetrics().density);
            params.height = (int) (255 * mContext.getResources().getDisplayMetrics().density);
            params.setFullSpan(true);
            itemView.setLayoutParams(params);
            ivDelete.setVisibility(isShake ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the game card's delete icon and its game and multi icons.
     */
    protected class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDelete;
        ImageView ivGame;
        ImageView ivMulti;


        public GameViewHolder(View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivGame = itemView.findViewById(R.id.iv_game);
            ivMulti = itemView.findViewById(R.id.iv_multi);
        }

        /**
         * Same half-width, 200 dp, single-span size as the other small cards.
         */
        public void initialParams(Context mContext) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            params.width = mContext.getResources().getDisplayMetrics().widthPixels / 2;
            params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
            params.setFullSpan(false);
            itemView.setLayoutParams(params);
            ivDelete.setVisibility(isShake ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Owner callbacks; each control reports its new value after its bean has been updated, and
     * onItemDataChanged follows every reorder or removal.
     */
    public interface OnWidgetClickListener {
        /**
         * Receives the view type of the tapped card, not its position.
         */
        void onItemClicked(int viewType);

        void onItemDataChanged();

        /**
         * ANC level arrives as a byte, 0x01 to 0x03, while ENC level arrives as an int with the
         * same codes.
         */
        void onAncLevelSelected(byte ancLevel);
        void onAncOn(boolean isOn);

        void onEncLevelSelected(int encLevel);
        void onEncOn(boolean isOn);

        /**
         * Gain is the value after the step, always between -12 and 0 when it starts in that range.
         */
        void onMasterGainChanged(int gain);

        void onMultiChanged(boolean isMulti);

        void onPlayPauseClicked(boolean isPlaying);

        void onSensorChanged(boolean isSensor);

        void onEqChanger(boolean isOpen);
    }
}
