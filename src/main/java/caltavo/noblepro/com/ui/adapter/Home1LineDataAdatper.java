/*
 * Shows a list of settings widgets as full-width cards in a RecyclerView, with one card layout per
 * widget type. Taps, switch toggles, deletions and reorders become edits on the shared WidgetBean
 * list plus calls to the widget listener. Each bean's view type picks both the holder built in
 * onCreateViewHolder and the branch in onBindViewHolder. Taps on controls inside the cards reach
 * this adapter's onClick or onCheckedChanged, which find the target bean by type, update it,
 * report the new value and usually rebind the whole list so each card redraws from its bean. The
 * shared isShake flag makes bound cards shake and show their delete icon, and deleting or swapping
 * edits the list and then calls onItemDataChanged.
 */
package caltavo.noblepro.com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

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
 * One instance acts as click and checked-change listener for the controls of all cards, so it
 * tells them apart by view id rather than by holder. The OnItemPositionListener methods apply
 * swaps and removals to the list.
 */
public class Home1LineDataAdatper  extends RecyclerView.Adapter implements OnItemPositionListener ,View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private ItemTouchHelper helper;
    /**
     * Holds the caller's list by reference, so removals, swaps and bean edits made here are
     * visible to whoever passed it in; counts, view types and lookups all read from it.
     */
    private List<WidgetBean> datas;

    private LayoutInflater inflater;
    private  Context mContext;

    /**
     * When true, bound cards show the delete icon and shake; read by each holder's initialParams
     * during bind and changed through setShake.
     */
    private boolean isShake = false;
    /**
     * Receives each user change as a typed callback, plus onItemDataChanged after list edits; it
     * is called without a null check, so a non-null listener must be supplied.
     */
    private HomeDataAdatper.OnWidgetClickListener onWidgetClickListener;
    public Home1LineDataAdatper(Context context, List<WidgetBean> antherDatas, HomeDataAdatper.OnWidgetClickListener onWidgetClickListener){
        datas = antherDatas;
        mContext = context;
        this.onWidgetClickListener = onWidgetClickListener;
        inflater = LayoutInflater.from(context);
    }

    // View types: 1 ANC, 2 master gain, 3 ENC, 4 sensor, 5 EQ, 6 buttons, 7 game
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each widget type maps to its own layout and holder class, and that class must match the
        // cast made for the same type in onBindViewHolder. A type outside these seven cases
        // returns null.
        switch (viewType){
            case WidgetType.MASTERGAIN_WIDGET:
                return new MasterGainViewHolder(inflater.inflate(R.layout.layout_master_gain1,parent,false));
            case WidgetType.ANC_WIDGET:
                return new AncViewHolder(inflater.inflate(R.layout.layout_anc1,parent,false));
            case WidgetType.ENC_WIDGET:
                return new ENCViewHolder(inflater.inflate(R.layout.layout_enc1,parent,false));
            case WidgetType.EQ_WIDGET:
                return new EqViewHolder(inflater.inflate(R.layout.layout_eq1,parent,false));
            case WidgetType.SENSOR_WIDGET:
                return  new SensorViewHolder(inflater.inflate(R.layout.layout_sensor1,parent,false));
            case WidgetType.BUTTON_SETTING_WIDGET:
                return new BtnSettingViewHolder(inflater.inflate(R.layout.layout_button1,parent,false));
            case WidgetType.GAME_WIDGET:
                return  new GameViewHolder(inflater.inflate(R.layout.layout_game1,parent,false));
        }
        return null;
    }

    /**
     * Rebinds every card so each holder reapplies delete-icon visibility and starts or clears the
     * shake animation for the new state.
     */
    public void setShake(boolean shake) {
        isShake = shake;
        notifyDataSetChanged();
    }

    public boolean isShaking(){
        return  isShake;
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the bean at this position; it agrees with the holder because
        // RecyclerView created or recycled this holder for that same type.
        int viewType = getItemViewType(position);
        switch (viewType){
            case WidgetType.MASTERGAIN_WIDGET:
                final MasterGainViewHolder masterGainViewHolder = (MasterGainViewHolder) holder;
                // Sizing and delete-icon visibility are applied on each bind, so a setShake rebind
                // refreshes them.
                masterGainViewHolder.initialParams(mContext);
                // The delete tap looks up the widget's current index by type at tap time instead
                // of capturing position, so it still removes the right card after earlier removals
                // or swaps have shifted indexes.
                masterGainViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemMoved(getPositionByType(WidgetType.MASTERGAIN_WIDGET));
                    }
                });
                MasterGainBean masterGainBean = (MasterGainBean) datas.get(position);
                // Concatenating with an empty string hands setText a String; passing the int
                // directly would make TextView treat it as a string resource id.
                masterGainViewHolder.tvGain.setText(""+masterGainBean.getGain());
                // Both buttons share this adapter's onClick, which separates them by view id.
                masterGainViewHolder.ivReduce.setOnClickListener(this);
                masterGainViewHolder.ivAdd.setOnClickListener(this);

                break;
            case WidgetType.ANC_WIDGET:
                final AncViewHolder ancViewHolder = (AncViewHolder) holder;
                ancViewHolder.initialParams(mContext);
                ancViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemMoved(getPositionByType(WidgetType.ANC_WIDGET));
                    }
                });
                AncBean ancBean = (AncBean) datas.get(position);
                // Levels 3, 2 and 1 light the L, M and S tabs; for example level 2 selects only
                // tvM. With ANC off no tab is selected, whatever level is stored.
                if (ancBean.isAncOn()) {
                    ancViewHolder.tvL.setSelected(ancBean.getAncLevel() == 3);
                    ancViewHolder.tvM.setSelected(ancBean.getAncLevel() == 2);
                    ancViewHolder.tvS.setSelected(ancBean.getAncLevel() == 1);
                }else{
                    ancViewHolder.tvL.setSelected(false);
                    ancViewHolder.tvM.setSelected(false);
                    ancViewHolder.tvS.setSelected(false);
                }
                ancViewHolder.tvL.setOnClickListener(this);
                ancViewHolder.tvM.setOnClickListener(this);
                ancViewHolder.tvS.setOnClickListener(this);
                ancViewHolder.swAnc.setOnCheckedChangeListener(null);
                ancViewHolder.swAnc.setChecked(ancBean.isAncOn());
                ancViewHolder.swAnc.setOnCheckedChangeListener(this);
                break;
            case WidgetType.ENC_WIDGET:
                final ENCViewHolder encViewHolder = (ENCViewHolder) holder;
                encViewHolder.initialParams(mContext);
                encViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemMoved(getPositionByType(WidgetType.ENC_WIDGET));
                    }
                });
                EncBean encBean = (EncBean) datas.get(position);
                encViewHolder.swEnc.setOnCheckedChangeListener(null);
                encViewHolder.swEnc.setChecked(encBean.isOn());
                // Same mapping as the ANC card: level 3 to L, 2 to M, 1 to S, and no tab while ENC
                // is off.
                if (encBean.isOn()) {
                    encViewHolder.tvL.setSelected(encBean.getEncLevel() == 3);
                    encViewHolder.tvM.setSelected(encBean.getEncLevel() == 2);
                    encViewHolder.tvS.setSelected(encBean.getEncLevel() == 1);
                }else{
                    encViewHolder.tvL.setSelected(false);
                    encViewHolder.tvM.setSelected(false);
                    encViewHolder.tvS.setSelected(false);
                }
                // The playing flag picks the pause image, otherwise the play image; onClick flips
                // the flag and rebinds, so the image alternates with each tap.
                encViewHolder.ivPlayPause.setImageResource(encBean.isPlaying() ? R.mipmap.ic_home_pause : R.mipmap.ic_home_play);
                encViewHolder.swEnc.setOnCheckedChangeListener(this);
                encViewHolder.tvL.setOnClickListener(this);
                encViewHolder.tvM.setOnClickListener(this);
                encViewHolder.tvS.setOnClickListener(this);
                encViewHolder.ivPlayPause.setOnClickListener(this);
                break;
            case WidgetType.SENSOR_WIDGET:
                final SensorViewHolder sensorViewHolder = (SensorViewHolder) holder;
                sensorViewHolder.initialParams(mContext);
                sensorViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemMoved(getPositionByType(WidgetType.SENSOR_WIDGET));
                    }
                });
                SensorBean sensorBean = (SensorBean) datas.get(position);
                sensorViewHolder.tvOff.setSelected(!sensorBean.isOpened());
                sensorViewHolder.tvOn.setSelected(sensorBean.isOpened());
                sensorViewHolder.tvOff.setOnClickListener(this);
                sensorViewHolder.tvOn.setOnClickListener(this);
                break;
            case WidgetType.EQ_WIDGET:
                final EqViewHolder eqViewHolder = (EqViewHolder) holder;
                eqViewHolder.initialParams(mContext);
                eqViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemMoved(getPositionByType(WidgetType.EQ_WIDGET));
                    }
                });
                EQSettingBean eqSettingBean = (EQSettingBean) datas.get(position);
                eqViewHolder.swEq.setOnCheckedChangeListener(null);
                eqViewHolder.swEq.setChecked(eqSettingBean.isEqOn());
                // The stored index is zero-based but shown one-based: index 0 appends 1 to the
                // localized setting label, index 2 appends 3.
                eqViewHolder.tvSetting.setText(mContext.getResources().getString(R.string.setting)+(eqSettingBean.getSelectedIndex()+1));
                eqViewHolder.swEq.setOnCheckedChangeListener(this);
                break;
            case WidgetType.BUTTON_SETTING_WIDGET:
                final  BtnSettingViewHolder btnSettingViewHolder = (BtnSettingViewHolder) holder;
                btnSettingViewHolder.initialParams(mContext);
                btnSettingViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemMoved(getPositionByType(WidgetType.BUTTON_SETTING_WIDGET));
                    }
                });
                ButtonSettingBean buttonSettingBean = (ButtonSettingBean) datas.get(position);
                // With no config the four texts are left as they were; otherwise each stored
                // function value is turned into display text by StringUtil.
                if (buttonSettingBean.getConfig()!=null) {
                    btnSettingViewHolder.tvRightTriple.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getRightTribleClick(), mContext));
                    btnSettingViewHolder.tvRightDouble.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getRightDoubleClick(), mContext));
                    btnSettingViewHolder.tvLeftTriple.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getLeftTribleClick(), mContext));
                    btnSettingViewHolder.tvLeftDouble.setText(StringUtil.getTextByFunction(buttonSettingBean.getConfig().getLeftDoubleClick(), mContext));
                }
                break;
            case WidgetType.GAME_WIDGET:
                final  GameViewHolder gameViewHolder = (GameViewHolder) holder;
                gameViewHolder.initialParams(mContext);
                gameViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemMoved(getPositionByType(WidgetType.GAME_WIDGET));
                    }
                });
                GameBean gameBean = (GameBean) datas.get(position);
                // Exactly one of the two icons is selected: game while multi is off, multi while
                // it is on.
                gameViewHolder.ivGame.setSelected(!gameBean.isMultiOn());
                gameViewHolder.ivMulti.setSelected(gameBean.isMultiOn());
                gameViewHolder.ivGame.setOnClickListener(this);
                gameViewHolder.ivMulti.setOnClickListener(this);
                break;
        }
        // Tapping the card body reports the widget's view type rather than a position, so the
        // listener does not depend on list order.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bound position goes stale after removals and swaps
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                onWidgetClickListener.onItemClicked(datas.get(adapterPosition).getViewType());
            }
        });
        // Applied per bind so that cards bound after setShake, including recycled ones scrolled
        // into view, match the current flag.
        if (isShake) {
            holder.itemView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        }else{
            holder.itemView.clearAnimation();
        }
    }


    /**
     * Linear scan returning the index of the first bean with the given type, or -1 when none
     * matches. The click, switch and delete handlers locate their bean this way, so they act on
     * the first widget of each type.
     */
    int getPositionByType(int type){
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getViewType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean supplies its own view type, which drives both holder creation and the bind
        // branch.
        return datas.get(position).getViewType();
    }

    protected class AncViewHolder extends  RecyclerView.ViewHolder{
        ImageView ivDelete;
        TextView tvL,tvM,tvS;
        Switch swAnc;
        public AncViewHolder(View view){
            super(view);
            ivDelete =  view.findViewById(R.id.iv_delete);
            tvL =  view.findViewById(R.id.tv_anc_l);
            tvM =  view.findViewById(R.id.tv_anc_m);
            tvS =  view.findViewById(R.id.tv_anc_s);
            swAnc =  view.findViewById(R.id.sw_anc);
        }

        /**
         * Forces the card to the full screen width in pixels and a fixed height of 120 dp
         * converted to pixels; at density 2.75 that is 120 × 2.75 = 330 px, and the int cast drops
         * any fraction. The delete icon follows the outer isShake flag.
         */
        public void  initialParams(Context context){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (120f * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);
            ivDelete.setVisibility(isShake?View.VISIBLE:View.GONE);
        }
    }

    protected class MasterGainViewHolder extends  RecyclerView.ViewHolder{
        ImageView ivDelete;
        TextView tvGain;
        ImageView ivAdd,ivReduce;
        public MasterGainViewHolder(View view){
            super(view);
            ivDelete =  view.findViewById(R.id.iv_delete);
            tvGain =  view.findViewById(R.id.tv_gain);
            ivAdd =  view.findViewById(R.id.iv_plus);
            ivReduce =  view.findViewById(R.id.iv_minus);
        }

        /**
         * Same sizing as the ANC card: full width, 120 dp high.
         */
        public void  initialParams(Context context){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (120f * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);
            ivDelete.setVisibility(isShake?View.VISIBLE:View.GONE);
        }
    }

    protected class ENCViewHolder extends  RecyclerView.ViewHolder{
        ImageView ivDelete;
        Switch swEnc;
        TextView tvL,tvM,tvS;
        ImageView ivPlayPause;
        public ENCViewHolder(View view){
            super(view);
            ivDelete =  view.findViewById(R.id.iv_delete);
            swEnc =  view.findViewById(R.id.sw_enc);
            tvL =  view.findViewById(R.id.tv_enc_l);
            tvM =  view.findViewById(R.id.tv_enc_m);
            tvS =  view.findViewById(R.id.tv_enc_s);
            ivPlayPause =  view.findViewById(R.id.iv_play_pause);
        }

        /**
         * 190 dp high, taller than the ANC card; at density 1.5 that is 190 × 1.5 = 285 px.
         */
        public void  initialParams(Context context){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (190f * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);
            ivDelete.setVisibility(isShake?View.VISIBLE:View.GONE);
        }
    }

    protected class SensorViewHolder extends  RecyclerView.ViewHolder{
        ImageView ivDelete;
        TextView tvOn,tvOff;
        public SensorViewHolder(View view){
            super(view);
            ivDelete =  view.findViewById(R.id.iv_delete);
            tvOn =  view.findViewById(R.id.tv_sensor_on);
            tvOff =  view.findViewById(R.id.tv_sensor_off);
        }

        /**
         * Same 120 dp height as the ANC card.
         */
        public void  initialParams(Context context){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (120f * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);
            ivDelete.setVisibility(isShake?View.VISIBLE:View.GONE);
        }
    }

    protected class EqViewHolder extends  RecyclerView.ViewHolder{
        ImageView ivDelete;
        Switch swEq;
        TextView tvSetting;
        public EqViewHolder(View view){
            super(view);
            ivDelete =  view.findViewById(R.id.iv_delete);
            tvSetting =  view.findViewById(R.id.tv_eq_setting);
            swEq =  view.findViewById(R.id.sw_eq);
        }

        /**
         * 130 dp high; at density 3.0 that is 390 px.
         */
        public void  initialParams(Context context){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (130f * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);
            ivDelete.setVisibility(isShake?View.VISIBLE:View.GONE);
        }
    }

    protected class BtnSettingViewHolder extends  RecyclerView.ViewHolder{
        ImageView ivDelete;
        TextView tvLeftDouble, tvRightDouble, tvLeftTriple, tvRightTriple;
        public BtnSettingViewHolder(View view){
            super(view);
            ivDelete =  view.findViewById(R.id.iv_delete);
            tvLeftDouble =  view.findViewById(R.id.tv_double_left);
            tvRightDouble =  view.findViewById(R.id.tv_double_right);
            tvLeftTriple =  view.findViewById(R.id.tv_left_trible);
            tvRightTriple =  view.findViewById(R.id.tv_right_trible);
        }

        /**
         * The tallest card at 235 dp, holding the four function labels; at density 2.0 that is 470
         * px.
         */
        public void  initialParams(Context context){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (235f * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);
            ivDelete.setVisibility(isShake?View.VISIBLE:View.GONE);
        }
    }

    protected class GameViewHolder extends  RecyclerView.ViewHolder{
        ImageView ivDelete;
        ImageView ivGame,ivMulti;
        public GameViewHolder(View view){
            super(view);
            ivDelete =  view.findViewById(R.id.iv_delete);
            ivGame =  view.findViewById(R.id.iv_game);
            ivMulti =  view.findViewById(R.id.iv_multi);
        }

        /**
         * 120 dp high, like the ANC card.
         */
        public void  initialParams(Context context){
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (120f * context.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(layoutParams);
            ivDelete.setVisibility(isShake?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onItemSwap(int fromPosition, int toPosition) {

        // Removing then inserting moves one item and shifts those in between: for [A,B,C] with
        // from 0 and to 2, removing gives [B,C] and inserting at 2 gives [B,C,A]. toPosition must
        // be a valid insert index in the shortened list. notifyItemMoved lets RecyclerView animate
        // the single move instead of rebinding everything, and then the listener learns that the
        // order changed.
        WidgetBean widgetBean = datas.get(fromPosition);
        datas.remove(fromPosition);
        datas.add(toPosition, widgetBean);
        notifyItemMoved(fromPosition, toPosition);
        onWidgetClickListener.onItemDataChanged();

    }

    @Override
    public void onItemMoved(int position) {
        // Removes the item at position from the shared list, then notifies RecyclerView of that
        // single removal and the listener of the data change.
        datas.remove(position);
        notifyItemRemoved(position);
        onWidgetClickListener.onItemDataChanged();
    }



    @Override
    public void onClick(View v){
        // Each branch finds its bean by type, updates it, reports the value, then rebinds all
        // cards so the selection states redraw from the beans.
        switch (v.getId()){

            case R.id.iv_minus:
                int  position  = getPositionByType(WidgetType.MASTERGAIN_WIDGET);
                MasterGainBean masterGainBean = (MasterGainBean)datas.get(position);
                // Gain ranges from -12 to 0
                if (masterGainBean.getGain() == -12) {
                    return;
                }
                // For example gain -3 becomes -4 and -4 is reported; at the floor the early return
                // skips both the callback and the rebind.
                masterGainBean.setGain(masterGainBean.getGain()-1);
                onWidgetClickListener.onMasterGainChanged(masterGainBean.getGain());
                notifyDataSetChanged();
                break;
            case R.id.iv_plus:
                 position  = getPositionByType(WidgetType.MASTERGAIN_WIDGET);
                 masterGainBean = (MasterGainBean)datas.get(position);
                // At 0 the tap is ignored; from -1 the gain goes to 0 and 0 is reported.
                if (masterGainBean.getGain() == 0) {
                    return;
                }
                masterGainBean.setGain(masterGainBean.getGain()+1);
                onWidgetClickListener.onMasterGainChanged(masterGainBean.getGain());
                notifyDataSetChanged();
                break;
            case R.id.tv_anc_s:
                position  = getPositionByType(WidgetType.ANC_WIDGET);
                AncBean ancBean = (AncBean)datas.get(position);
                // The S, M and L tabs store and report levels 1, 2 and 3. The ANC switch is not
                // touched, so while ANC is off the new level is stored but no tab shows it.
                ancBean.setAncLevel(1);
                onWidgetClickListener.onAncLevelSelected((byte) 1);
                notifyDataSetChanged();
                break;
            case R.id.tv_anc_l:
                position  = getPositionByType(WidgetType.ANC_WIDGET);
                ancBean = (AncBean)datas.get(position);
                ancBean.setAncLevel(3);
                onWidgetClickListener.onAncLevelSelected((byte) 3);
                notifyDataSetChanged();
                break;
            case R.id.tv_anc_m:
                position  = getPositionByType(WidgetType.ANC_WIDGET);
                ancBean = (AncBean)datas.get(position);
                ancBean.setAncLevel(2);
                onWidgetClickListener.onAncLevelSelected((byte) 2);
                notifyDataSetChanged();
                break;
            case R.id.tv_enc_s:
                position  = getPositionByType(WidgetType.ENC_WIDGET);
                EncBean encBean = (EncBean)datas.get(position);
                // ENC levels use the same 1, 2, 3 mapping as ANC but are reported as int rather
                // than byte.
                encBean.setEncLevel(1);
                onWidgetClickListener.onEncLevelSelected(1);
                notifyDataSetChanged();
                break;
            case R.id.tv_enc_l:
                position  = getPositionByType(WidgetType.ENC_WIDGET);
                encBean = (EncBean)datas.get(position);
                encBean.setEncLevel(3);
                onWidgetClickListener.onEncLevelSelected(3);
                notifyDataSetChanged();
                break;
            case R.id.tv_enc_m:
                position  = getPositionByType(WidgetType.ENC_WIDGET);
                encBean = (EncBean)datas.get(position);
                encBean.setEncLevel(2);
                onWidgetClickListener.onEncLevelSelected(2);
                notifyDataSetChanged();
                break;
            case R.id.iv_play_pause:
                position  = getPositionByType(WidgetType.ENC_WIDGET);
                encBean = (EncBean)datas.get(position);
                // Flips the playing flag and reports the new state; going from playing to stopped
                // reports false.
                encBean.setPlaying(!encBean.isPlaying());
                onWidgetClickListener.onPlayPauseClicked(encBean.isPlaying());
                notifyDataSetChanged();
                break;
            case R.id.tv_sensor_on:
                position  = getPositionByType(WidgetType.SENSOR_WIDGET);
                SensorBean sensorBean = (SensorBean)datas.get(position);
                // Both sensor tabs are selected from the one opened flag, so the rebind moves the
                // highlight to the tapped tab.
                sensorBean.setOpened(true);
                onWidgetClickListener.onSensorChanged(true);
                notifyDataSetChanged();
                break;
            case R.id.tv_sensor_off:
                position  = getPositionByType(WidgetType.SENSOR_WIDGET);
                sensorBean = (SensorBean)datas.get(position);
                sensorBean.setOpened(false);
                onWidgetClickListener.onSensorChanged(false);
                notifyDataSetChanged();
                break;
            case R.id.iv_game:
                position  = getPositionByType(WidgetType.GAME_WIDGET);
                GameBean gameBean = (GameBean)datas.get(position);
                // The game icon turns multi off and the multi icon turns it on; a repeated tap on
                // the same icon reports the same value again.
                gameBean.setMultiOn(false);
                onWidgetClickListener.onMultiChanged(false);
                notifyDataSetChanged();
                break;
            case R.id.iv_multi:
                position  = getPositionByType(WidgetType.GAME_WIDGET);
                gameBean = (GameBean)datas.get(position);
                gameBean.setMultiOn(true);
                onWidgetClickListener.onMultiChanged(true);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * In this adapter, bind detaches this listener around setChecked. So it only reaches the
     * callbacks on a user toggle. An ANC or ENC toggle rebinds, so the level tabs follow it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by switch id and, like onClick, finds the bean by type before storing the new
        // state.
        switch (buttonView.getId()){

            case R.id.sw_anc:
                int  position  = getPositionByType(WidgetType.ANC_WIDGET);
                AncBean ancBean = (AncBean)datas.get(position);
                ancBean.setAncOn(isChecked);
                onWidgetClickListener.onAncOn(isChecked);
                notifyDataSetChanged();
                break;
            case R.id.sw_enc:
                 position  = getPositionByType(WidgetType.ENC_WIDGET);
                 EncBean encBean = (EncBean)datas.get(position);
                encBean.setOn(isChecked);
                onWidgetClickListener.onEncOn(isChecked);
                notifyDataSetChanged();
                break;
            case R.id.sw_eq:
                position  = getPositionByType(WidgetType.EQ_WIDGET);
                EQSettingBean eqSettingBean = (EQSettingBean)datas.get(position);
                eqSettingBean.setEqOn(isChecked);
                // No rebind follows here because the EQ card's other bound view, the setting
                // label, does not depend on the on flag.
                onWidgetClickListener.onEqChanger(isChecked);
                break;
        }
    }
}
