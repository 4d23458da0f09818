/*
 * Offers a fixed set of marquee background colors as RecyclerView swatches, where entry 0 shows a
 * more-colors drawable and every other entry is parsed from the colors array. selectedIndex
 * decides which swatch is inset inside a selection frame. A click updates it, rebinds all rows and
 * hands the entry string and index to the optional listener.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.teltenex.flashlight.util.AppInfoUtils;
import com.teltenex.flashlight.view.RoundAngleImageView;
import com.doudoubird.whiteflashlight.R;

/**
 * 字幕编辑背景颜色
 */
public class MarqueeBgColorAdapter extends RecyclerView.Adapter<MarqueeBgColorAdapter.MarqueeBgColorViewHolder> {

    /**
     * Index 0 is never parsed; every other entry must be valid for Color.parseColor, or binding
     * its row throws.
     */
    String[] colors = {"", "#00eaff", "#6c00ff", "#199bff", "#7b7b7b", "#4c57a4", "#000000",
            "#ffde29","#527538","#33ff3d","#ff35a2","#ff0909"};
    /*默认选中下标*/
    int selectedIndex = 1;
    private final Context context;
    private OnMarqueeBgColorListener listener;
    /**
     * Cached at construction to turn the 3 dp inset into pixels, e.g. 3 px at density 1.0 and 9 px
     * at 3.0.
     */
    float density;

    public MarqueeBgColorAdapter(Context context,int selectedIndex, OnMarqueeBgColorListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedIndex=selectedIndex;
        density = AppInfoUtils.getDensity(context);
    }


    @Override
    public void onBindViewHolder(MarqueeBgColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Each bind replaces the view's background, so a recycled holder never keeps the previous
        // row's drawable or color.
        if(position==0){
            holder.colorView.setBackgroundResource(R.drawable.marquee_more_color_img);
        }else{
            holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));
        }

        // Position 0 is never framed. All other rows get zero margins and a transparent
        // background, which clears an earlier frame on a recycled holder.
        if(position!=0&&selectedIndex == position){
            RelativeLayout.LayoutParams colorLp = (RelativeLayout.LayoutParams) holder.colorView.getLayoutParams();
            colorLp.setMargins((int) (3 * density), (int) (3 * density), (int) (3 * density), (int) (3 * density));
            holder.colorView.setLayoutParams(colorLp);
            holder.itemLayout.setBackgroundResource(R.drawable.marquee_item_selected_bg);
        }else{
            RelativeLayout.LayoutParams colorLp = (RelativeLayout.LayoutParams) holder.colorView.getLayoutParams();
            colorLp.setMargins(0,0,0,0);
            holder.colorView.setLayoutParams(colorLp);
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Position is fixed at bind time; a click on position 0 still becomes selectedIndex and is
        // reported with the array's entry 0, though no frame is drawn for it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                selectedIndex=position;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onColorSelected(colors[position], position);
                }
            }
        });

    }

    @Override
    public MarqueeBgColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.marquee_color_item_layout, parent, false);

        return new MarqueeBgColorViewHolder(itemView);
    }


    /**
     * 颜色选择事件
     */
    public interface OnMarqueeBgColorListener {
        void onColorSelected(String color, int position);
    }

    public class MarqueeBgColorViewHolder extends RecyclerView.ViewHolder {
        public RoundAngleImageView colorView;
        public RelativeLayout itemLayout;

        public MarqueeBgColorViewHolder(View view) {
            super(view);
            itemLayout=(RelativeLayout)view.findViewById(R.id.item_layout);
            colorView=(RoundAngleImageView)view.findViewById(R.id.color_text);
        }
    }

    /**
     * 获取item数量
     */
    @Override
    public int getItemCount() {
        // Counts every array entry, including the drawable entry at index 0.
        return colors.length;
    }

}
