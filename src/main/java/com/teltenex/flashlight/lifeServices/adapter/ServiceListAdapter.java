/*
 * Shows a sectioned list of services. Items whose type is "title_type" become header rows, and all
 * others become icon-and-label rows. getItemViewType maps each item to TYPE_TITLE or TYPE_ITEM,
 * and onCreateViewHolder inflates the title or item layout for that type. A single holder class
 * looks up all three views, so it works with either layout. onBindViewHolder repeats the type test
 * to decide which fields to fill. Every row, headers included, reports clicks through its position
 * tag to the listener.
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

public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_ITEM = 1;
    List<AdItem> items;
    private OnItemClickListener listener;
    private final Context context;

    public ServiceListAdapter(Context context, List<AdItem> items) {
        this.context = context;
        this.items = items;
        // A null list is replaced by an empty one, so size and get calls never see null.
        if (items == null) {
            this.items = new ArrayList<AdItem>();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AdItem item = items.get(position);
        // getType must not be null for any item, since equals is called on it directly.
        if (item.getType().equals("title_type")) {
            return TYPE_TITLE;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final ServiceItemViewHolder viewHolder = (ServiceItemViewHolder) holder;
        holder.itemView.setTag(position);

        AdItem item = items.get(position);
        // This is the same test as getItemViewType, so header rows reach here with the title
        // layout. The return skips the name and icon code.
        if (item.getType().equals("title_type")) {
            viewHolder.titleText.setText(item.getText());
            return;
        }

        String name = item.getText();
        String iconKey = item.getIconKey();
        // The literal backslash-n sequence becomes a real line break, as in the grid adapter.
        viewHolder.name.setText(name.replace("\\n", "\n"));

        // An empty icon key sets no image, so a recycled row keeps its previous icon.
        if (!StringEmptyUtil.isEmpty(iconKey)) {
            if (iconKey.equals("more")) {
                viewHolder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.life_img_more));
            }else {
                Glide.with(context)
                        .load(item.getImageUrl())
                        .placeholder(R.drawable.life_head_portrait)
                        .into(viewHolder.icon);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Any type other than TYPE_TITLE gets the item layout.
        if (viewType != TYPE_TITLE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.life_services_item_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.life_services_title_layout, parent, false);
        }

        // Replaced by the position in onBindViewHolder, which is what onClick reads.
        view.setTag(Integer.valueOf(viewType));
        return new ServiceItemViewHolder(view);
    }

    public class ServiceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView name;
        public TextView titleText;

        /**
         * The holder serves both layouts. An id absent from the inflated layout leaves its field
         * null, so header holders use only titleText.
         */
        public ServiceItemViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.title_text);
            this.name = (TextView) view.findViewById(R.id.name);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // Header rows also get this handler, so the listener receives title items too, with
            // their position.
            if (ServiceListAdapter.this.listener != null && ServiceListAdapter.this.items.size() > position) {
                ServiceListAdapter.this.listener.onItemClick(position, ServiceListAdapter.this.items.get(position));
            }
        }


    }

    public interface OnItemClickListener {
        public void onItemClick(int postition, AdItem item);
    }


}
