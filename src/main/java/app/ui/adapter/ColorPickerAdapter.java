/*
 * Shows a fixed palette as RecyclerView swatches, where entry 0 is a picker icon and every other
 * entry is a color parsed from the colors array. Binding draws the selection ring from
 * selectedIndex. A click stores the new index, rebinds the whole list and reports the chosen
 * string and index to the optional listener.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.teltenex.flashlight.util.AppInfoUtils;
import com.teltenex.flashlight.view.CircleRelativeLayout;
import com.doudoubird.whiteflashlight.R;

/**
 * 颜色选择器
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerViewHolder> {

    /**
     * Index 0 is never parsed because that row shows the icon; every other entry must be accepted
     * by Color.parseColor, or binding its row throws.
     */
    String[] colors = {"", "#14914f", "#fbc31a", "#1c6294", "#bfbfbf", "#c84343", "#7b7b7b",
            "#000000", "#0058ea", "#ff9bd1", "#ff8da2", "#e69bff", "#ff35a2", "#cd35ff", "#a05f5f", "#35cdff",
            "#6e35ff", "#ff0066", "#1afb3f", "#241afb", "#261dcb", "#4fffb7", "#2d95ff",
            "#a14dff", "#e8fb1a", "#23b958", "#06eaf9",};

    /*选中的颜色下标*/
    int selectedIndex = 1;
    private final Context context;
    private OnColorSelectListener listener;
    /**
     * Cached once so the 3 dp selection inset converts to pixels without a lookup per bind; at
     * density 2.0 the inset is 6 px.
     */
    float density;

    public ColorPickerAdapter(Context context,int selectedIndex, OnColorSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.selectedIndex=selectedIndex;
        density = AppInfoUtils.getDensity(context);
    }


    @Override
    public void onBindViewHolder(ColorPickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Both views are set on every bind because one holder can be recycled between the icon row
        // and a swatch row.
        if(position==0){
            holder.pickerIcon.setVisibility(View.VISIBLE);

            holder.colorView.setVisibility(View.GONE);

            holder.pickerIcon.setBackgroundResource(R.mipmap.color_more_color_img);

        }else{

            holder.pickerIcon.setVisibility(View.GONE);

            holder.colorView.setVisibility(View.VISIBLE);

            holder.colorView.setColor(Color.parseColor(colors[position]));
        }

        // Position 0 is never ringed even when selectedIndex is 0. The selected swatch is inset by
        // 3 dp on each side so the ring background shows around it. Every other row gets zero
        // margins and a transparent background, which undoes an earlier selection on a recycled
        // holder.
        if(position!=0&&selectedIndex == position){
            RelativeLayout.LayoutParams colorLp = (RelativeLayout.LayoutParams) holder.colorView.getLayoutParams();
            colorLp.setMargins((int) (3 * density), (int) (3 * density), (int) (3 * density), (int) (3 * density));
            holder.colorView.setLayoutParams(colorLp);
            holder.itemLayout.setBackgroundResource(R.mipmap.color_item_selected_bg);
        }else{
            RelativeLayout.LayoutParams colorLp = (RelativeLayout.LayoutParams) holder.colorView.getLayoutParams();
            colorLp.setMargins(0,0,0,0);
            holder.colorView.setLayoutParams(colorLp);
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Position is captured at bind time; notifyDataSetChanged rebinds every row so the old
        // ring clears, and for position 0 the listener gets the array's entry 0 with index 0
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
    public ColorPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.color_picker_item_layout, parent, false);

        return new ColorPickerViewHolder(itemView);
    }


    /**
     * 颜色选择事件
     */
    public interface OnColorSelectListener {
        void onColorSelected(String color, int position);
    }

    public class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        public CircleRelativeLayout colorView;
        public RelativeLayout itemLayout;
        ImageView pickerIcon;

        public ColorPickerViewHolder(View view) {
            super(view);
            itemLayout=(RelativeLayout)view.findViewById(R.id.item_layout);
            colorView=(CircleRelativeLayout)view.findViewById(R.id.item_color);
            pickerIcon=(ImageView)view.findViewById(R.id.picker_icon);
        }
    }

    /**
     * 获取item数量
     */
    @Override
    public int getItemCount() {
        // The count includes the icon entry at index 0.
        return colors.length;
    }

}
