/*
 * Fills a grid of service shortcuts from AdItem entries. setItems cuts the list to seven items and
 * appends a fixed "more" cell. Binding turns literal "\n" sequences in the label into line breaks.
 * It then picks the icon: the bundled drawable for icon key "more", a Glide load of the image URL
 * otherwise, and no change when the key is empty. Clicks find their position through the row's
 * view tag and pass both position and item to the listener.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.doudoubird.whiteflashlight.R;

import java.util.ArrayList;
import java.util.List;

import model.AdItem;
import common.StringEmptyUtil;

public class ServiceGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    List<AdItem> items = new ArrayList<AdItem>();
    private OnItemClickListener listener;

    public ServiceGridAdapter(Context context, List<AdItem> items) {
        this.context = context;
        // Unlike setItems, the constructor keeps the caller's list itself, neither trimmed nor
        // given a "more" cell. getItemCount calls size on it directly, so it must not be null.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing here calls notifyDataSetChanged, so the caller has to refresh the grid after setting
     * items.
     */
    public void setItems(List<AdItem> items) {
        // Needs at least seven items. The grid shows the first seven followed by a fixed "more"
        // entry, eight cells in all. It keeps its own copy, so the caller's list is left as it is.
        this.items = new ArrayList<AdItem>(items.subList(0, 7));

        // Its icon key "more" makes onBindViewHolder use the bundled drawable, so the empty image
        // URL is never loaded.
        AdItem more = new AdItem();
        more.setIconKey("more");
        more.setText("更多");
        more.setType("MORE");
        more.setImageUrl("");
        this.items.add(more);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final ServiceViewHolder viewHolder = (ServiceViewHolder) holder;
        holder.itemView.setTag(position);

        AdItem item = items.get(position);
        String name = item.getText();
        // The two-character sequence backslash-n in the stored text becomes a real newline, so
        // Bus\nTimes shows on two lines.
        viewHolder.name.setText(name.replace("\\n", "\n"));
        String iconKey = item.getIconKey();

        // With an empty icon key no image is set in this bind, so a recycled cell keeps the icon
        // it showed before.
        if (!StringEmptyUtil.isEmpty(iconKey)) {
            if (iconKey.equals("more")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.life_img_more));
            }else {
                // The placeholder is shown until Glide delivers the image for this URL.
                Glide.with(context)
                        .load(item.getImageUrl())
                        .placeholder(R.drawable.life_head_portrait)
                        .into(viewHolder.icon);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.life_services_item_layout, parent, false);
        // Replaced by the position on bind, and that position is what onClick reads.
        view.setTag(Integer.valueOf(viewType));
        return new ServiceViewHolder(view);
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView name;

        public ServiceViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
            // Setup the click listener
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // Skips the callback when the tagged position is past the current end of the list.
            if (ServiceGridAdapter.this.listener != null && ServiceGridAdapter.this.items.size() > position) {
                ServiceGridAdapter.this.listener.onItemClick(position, ServiceGridAdapter.this.items.get(position));
            }
        }


    }

    /**
     * Receives the clicked cell's position and the item at that position.
     */
    public interface OnItemClickListener {
        public void onItemClick(int postition, AdItem item);
    }


}
