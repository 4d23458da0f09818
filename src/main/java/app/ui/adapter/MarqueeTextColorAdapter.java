/*
 * Offers a fixed set of marquee text colors as RecyclerView swatches; entry 0 shows a more-colors
 * drawable and the rest are parsed from the colors array. The framed swatch follows selectedIndex.
 * A click stores the new index, calls notifyDataSetChanged so the old frame clears, then passes
 * the chosen string and index to the optional listener.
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
 * 字幕编辑字体颜色
 */
public class MarqueeTextColorAdapter extends RecyclerView.Adapter<MarqueeTextColorAdapter.MarqueeTextColorViewHolder> {

    /**
     * Entry 0 stands for the more-colors drawable and is never parsed; every later entry must
     * parse with Color.parseColor, or its bind throws.
     */
    String[] colors = {"",
            "#ffffff", "#7b7b7b", "#000000", "#ff9bd1", "#ff35a2", "#00eaff", "#199bff", "#6c00ff",
            "#ffde29","#33ff3d","#ff0909"};

    /**
     * Index of the framed swatch; the default 1 is replaced by the constructor argument, which is
     * not range-checked.
     */
    int selectedIndex = 1;
    private final Context context;
    private OnMarqueeTextColorListener listener;
    /**
     * Read once from AppInfoUtils so the 3 dp frame inset becomes pixels; density 2.5 gives (int)
     * 7.5 = 7 px.
     */
    float density;

    public MarqueeTextColorAdapter(Context context,int selectedIndex, OnMarqueeTextColorListener listener) {
        this.context = context;
        this.listener = listener;
        density = AppInfoUtils.getDensity(context);
        this.selectedIndex=selectedIndex;
    }


    @Override
    public void onBindViewHolder(MarqueeTextColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The background is set on every bind, so a recycled holder does not show an earlier row's
        // color.
        if(position==0){
            holder.colorView.setBackgroundResource(R.drawable.marquee_more_color_img);
        }else{
            holder.colorView.setBackgroundColor(Color.parseColor(colors[position]));
        }

        // The index-0 guard means the drawable row is never framed; the else branch zeroes margins
        // and clears the frame so recycled holders drop an old selection.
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

        // Clicking reports colors[position] unchanged, so position 0 reports the array's entry 0
        // rather than a parsed color.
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
    public MarqueeTextColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.marquee_color_item_layout, parent, false);

        return new MarqueeTextColorViewHolder(itemView);
    }


    /**
     * 颜色选择事件
     */
    public interface OnMarqueeTextColorListener {
        void onColorSelected(String color, int position);
    }

    public class MarqueeTextColorViewHolder extends RecyclerView.ViewHolder {
        public RoundAngleImageView colorView;
        public RelativeLayout itemLayout;

        public MarqueeTextColorViewHolder(View view) {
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
        // Includes the drawable entry, so the count is one more than the number of real colors.
        return colors.length;
    }

}
