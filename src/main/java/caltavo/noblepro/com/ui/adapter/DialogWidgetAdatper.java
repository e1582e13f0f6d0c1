/*
 * Shows a list of WidgetBean items in a RecyclerView, each drawn with a layout chosen by its view
 * type, and lets the user toggle a per-item selection flag. getItemViewType reads the type from
 * the bean, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder sizes
 * the item and shows or hides a mask and check icon from isSelected. The list given to the
 * constructor is shared state: a tap flips isSelected on that list entry and calls
 * notifyDataSetChanged, so every item rebinds. Each holder's initialParams casts its layout params
 * to StaggeredGridLayoutManager.LayoutParams, so the RecyclerView must use that layout manager.
 */
package caltavo.noblepro.com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.ui.adapter.bean.WidgetBean;
import caltavo.noblepro.com.ui.adapter.bean.WidgetType;

import java.util.List;

/**
 * Implements View.OnClickListener itself, but item taps are handled by listeners created in
 * onBindViewHolder.
 */
public class DialogWidgetAdatper extends RecyclerView.Adapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Holds the caller's list by reference: item count, view types and selection state are all
     * read from it, and click handlers write isSelected back into the same entries.
     */
    private List<WidgetBean> datas;


    public DialogWidgetAdatper(Context mContext, List<WidgetBean> datas) {
        this.datas = datas;
        this.mContext = mContext;
        // The inflater is built once here and reused by every onCreateViewHolder call.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the value returned by getItemViewType, so each WidgetType constant maps to
        // exactly one layout and holder class. Passing viewGroup as root with attachToRoot false
        // lets the parent build the item's layout params, which initialParams later casts to
        // StaggeredGridLayoutManager.LayoutParams.
        switch (viewType) {
            case WidgetType.ANC_WIDGET:
                return new AncViewHolder(inflater.inflate(R.layout.layout_anc, viewGroup, false));
            case WidgetType.MASTERGAIN_WIDGET:
                return new MasterGainViewHolder(inflater.inflate(R.layout.layout_master_gain, viewGroup, false));
            case WidgetType.ENC_WIDGET:
                return new ENCViewHolder(inflater.inflate(R.layout.layout_enc, viewGroup, false));
            case WidgetType.GAME_WIDGET:
                return new GameViewHolder(inflater.inflate(R.layout.layout_game, viewGroup, false));
            case WidgetType.BUTTON_SETTING_WIDGET:
                return new BtnSettingViewHolder(inflater.inflate(R.layout.layout_button, viewGroup, false));
            case WidgetType.SENSOR_WIDGET:
                return new SensorViewHolder(inflater.inflate(R.layout.layout_sensor, viewGroup, false));

            case WidgetType.EQ_WIDGET:
                return new EqViewHolder(inflater.inflate(R.layout.layout_eq, viewGroup, false));
            // Any view type other than these seven yields no holder.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Re-reads the bean's type so each cast below matches the holder class onCreateViewHolder
        // made for that same type.
        int viewType = getItemViewType(position);
        switch (viewType) {
            // Every case follows the same three steps: size the item for the grid, install a tap
            // listener that toggles selection, then set the mask and icon visibility; only the
            // holder class and its sizing differ.
            case WidgetType.GAME_WIDGET: {
                GameViewHolder holder = (GameViewHolder) viewHolder;
                holder.initialParams(mContext);
                // The listener captures the position of this bind. A tap flips that entry's
                // isSelected, and notifyDataSetChanged rebinds all items so the mask reflects it;
                // for example, an item with isSelected false becomes true and its mask and icon
                // turn VISIBLE on the next bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datas.get(position).isSelected = !(datas.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                // Both branches set both views because holders are recycled and may still carry
                // the visibility left by a previously bound item.
                if (datas.get(position).isSelected) {
                    holder.llMask.setVisibility(View.VISIBLE);
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llMask.setVisibility(View.GONE);
                    holder.ivSelected.setVisibility(View.GONE);
                }
                break;
            }
            // Same toggle and mask handling as the game case, with the 360dp full-span sizing.
            case WidgetType.BUTTON_SETTING_WIDGET: {
                BtnSettingViewHolder holder = (BtnSettingViewHolder) viewHolder;
                holder.initialParams(mContext);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datas.get(position).isSelected = !(datas.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                if (datas.get(position).isSelected) {
                    holder.llMask.setVisibility(View.VISIBLE);
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llMask.setVisibility(View.GONE);
                    holder.ivSelected.setVisibility(View.GONE);
                }
                break;
            }
            // Same toggle and mask handling, sized as a half-width, 100dp-tall cell.
            case WidgetType.SENSOR_WIDGET: {
                SensorViewHolder holder = (SensorViewHolder) viewHolder;
                holder.initialParams(mContext);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datas.get(position).isSelected = !(datas.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                if (datas.get(position).isSelected) {
                    holder.llMask.setVisibility(View.VISIBLE);
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llMask.setVisibility(View.GONE);
                    holder.ivSelected.setVisibility(View.GONE);
                }
                break;
            }
            // Same toggle and mask handling, sized as a half-width, 200dp-tall cell.
            case WidgetType.EQ_WIDGET: {
                EqViewHolder holder = (EqViewHolder) viewHolder;
                holder.initialParams(mContext);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datas.get(position).isSelected = !(datas.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                if (datas.get(position).isSelected) {
                    holder.llMask.setVisibility(View.VISIBLE);
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llMask.setVisibility(View.GONE);
                    holder.ivSelected.setVisibility(View.GONE);
                }
                break;
            }
            // Same toggle and mask handling; the ANC holder leaves the full-span flag as its
            // params already hold it.
            case WidgetType.ANC_WIDGET: {
                AncViewHolder holder = (AncViewHolder) viewHolder;
                holder.initialParams(mContext);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datas.get(position).isSelected = !(datas.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                if (datas.get(position).isSelected) {
                    holder.llMask.setVisibility(View.VISIBLE);
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llMask.setVisibility(View.GONE);
                    holder.ivSelected.setVisibility(View.GONE);
                }

                break;
            }
            // Same toggle and mask handling, sized as a half-width, 200dp-tall cell.
            case WidgetType.MASTERGAIN_WIDGET: {
                MasterGainViewHolder holder = (MasterGainViewHolder) viewHolder;
                holder.initialParams(mContext);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        datas.get(position).isSelected = !(datas.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                if (datas.get(position).isSelected) {
                    holder.llMask.setVisibility(View.VISIBLE);
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llMask.setVisibility(View.GONE);
                    holder.ivSelected.setVisibility(View.GONE);
                }
                break;
            }
            // Same toggle and mask handling, sized as a half-width, 200dp-tall cell.
            case WidgetType.ENC_WIDGET: {
                ENCViewHolder holder = (ENCViewHolder) viewHolder;
                holder.initialParams(mContext);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        datas.get(position).isSelected = !(datas.get(position).isSelected);
                        notifyDataSetChanged();
                    }
                });
                if (datas.get(position).isSelected) {
                    holder.llMask.setVisibility(View.VISIBLE);
                    holder.ivSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.llMask.setVisibility(View.GONE);
                    holder.ivSelected.setVisibility(View.GONE);
                }
                break;
            }


        }


    }


    /**
     * Linear search that returns the index of the first item whose view type equals type, or -1 if
     * none match. For example, with types [ANC, EQ, EQ] and type EQ, it returns 1.
     */
    int getPositionByType(int type) {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getViewType() == type) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public int getItemCount() {
        // An empty list shows no items.
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type drives both holder creation and binding, so changing a bean's type
        // changes which layout it gets on the next bind.
        return datas.get(position).getViewType();
    }

    @Override
    public void onClick(View view) {

    }


    public interface OnWidgetClickListener {
        void onAncLevelSelected(boolean isFix);

        void onEncOn(boolean isOn);

        void onEncLevelSelected(int level);

        void onMasterGainChanged(int level);

        void onItemDataChanged();

        void onEqChanger(boolean isOn);

        void onSensorChanged(boolean isOn);

        void onPlayPauseClicked(boolean isPlaying);

        void onItemClicked(int viewType);

    }

    /**
     * Every holder looks up iv_selected and ll_mask by the same ids, so each widget layout must
     * contain both views for the visibility calls in onBindViewHolder to work.
     */
    protected class GameViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelected;
        LinearLayout llMask;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            llMask = itemView.findViewById(R.id.ll_mask);
        }

        /**
         * Full screen width and 200dp tall, converted to pixels with the display density; with
         * density 2.0 the height is 400 px. setFullSpan(true) makes the item occupy every column
         * of the staggered grid.
         */
        public void initialParams(Context c) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            lp.width = c.getResources().getDisplayMetrics().widthPixels;
            lp.height = (int) (200 * c.getResources().getDisplayMetrics().density);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }
    }


    protected class BtnSettingViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelected;
        LinearLayout llMask;

        public BtnSettingViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            llMask = itemView.findViewById(R.id.ll_mask);
        }

        public void initialParams(Context c) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Fixed 360dp width rather than screen width; with density 3.0 the item is 1080 by 600
            // px, and it spans all columns.
            lp.width = (int) (360 * c.getResources().getDisplayMetrics().density);
            lp.height = (int) (200 * c.getResources().getDisplayMetrics().density);
            lp.setFullSpan(true);
            itemView.setLayoutParams(lp);
        }
    }


    protected class SensorViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelected;
        LinearLayout llMask;

        public SensorViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            llMask = itemView.findViewById(R.id.ll_mask);
        }

        public void initialParams(Context c) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Half the screen width with integer division (1080 px gives 540 px) and 100dp tall,
            // occupying a single column.
            lp.width = c.getResources().getDisplayMetrics().widthPixels / 2;
            lp.height = (int) (100 * c.getResources().getDisplayMetrics().density);
            lp.setFullSpan(false);
            itemView.setLayoutParams(lp);
        }
    }


    protected class EqViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelected;
        LinearLayout llMask;

        public EqViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            llMask = itemView.findViewById(R.id.ll_mask);
        }

        public void initialParams(Context c) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Half the screen width and 200dp tall, in a single column.
            lp.width = c.getResources().getDisplayMetrics().widthPixels / 2;
            lp.height = (int) (200 * c.getResources().getDisplayMetrics().density);
            lp.setFullSpan(false);
            itemView.setLayoutParams(lp);
        }
    }


    protected class AncViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelected;
        LinearLayout llMask;

        public AncViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            llMask = itemView.findViewById(R.id.ll_mask);
        }

        /**
         * Half the screen width and 100dp tall; setFullSpan is not called, so the span keeps
         * whatever value the params already carry.
         */
        public void initialParams(Context c) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            lp.width = c.getResources().getDisplayMetrics().widthPixels / 2;
            lp.height = (int) (100 * c.getResources().getDisplayMetrics().density);
            itemView.setLayoutParams(lp);
        }
    }

    protected class MasterGainViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSelected;
        LinearLayout llMask;

        public MasterGainViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            llMask = itemView.findViewById(R.id.ll_mask);
        }

        public void initialParams(Context c) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Half the screen width and 200dp tall, in a single column.
            lp.width = c.getResources().getDisplayMetrics().widthPixels / 2;
            lp.height = (int) (200 * c.getResources().getDisplayMetrics().density);
            lp.setFullSpan(false);
            itemView.setLayoutParams(lp);
        }
    }


    protected class ENCViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSelected;
        LinearLayout llMask;

        public ENCViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            llMask = itemView.findViewById(R.id.ll_mask);
        }

        public void initialParams(Context c) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // Half the screen width and 200dp tall, in a single column.
            lp.width = c.getResources().getDisplayMetrics().widthPixels / 2;
            lp.height = (int) (200 * c.getResources().getDisplayMetrics().density);
            lp.setFullSpan(false);
            itemView.setLayoutParams(lp);
        }
    }

}
