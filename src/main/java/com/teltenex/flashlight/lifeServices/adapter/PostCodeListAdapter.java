/*
 * A ListView adapter that shows each PostCode as a title and a multi-line description in the
 * life_dream_listview_item row, with the row's image hidden. getView reuses the recycled
 * convertView when one is given, but it builds a new ViewHolder, bound through ButterKnife, on
 * every call.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teltenex.flashlight.lifeServices.PostCode;
import com.doudoubird.whiteflashlight.R;

import java.util.List;

public class PostCodeListAdapter extends BaseAdapter {

    List<PostCode> items;
    private LayoutInflater inflater;

    public PostCodeListAdapter(List<PostCode> items, Context ctx){
        this.items = items;
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is not reached for it.
        return items == null ? 0 :items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the row's root receives no layout params from its
            // layout_ attributes.
            convertView = inflater.inflate(R.layout.life_dream_listview_item, null);
        }
        PostCode code = (PostCode) getItem(position);

        // The holder is not stored on the view, so the view lookups run again for every row shown.
        ViewHolder holder = new ViewHolder(convertView);

        holder.tvTitle.setText(code.getTitle());
        // Set on every call because a reused row goes through the same path.
        holder.tvDes.setSingleLine(false);
        holder.tvDes.setText(code.getDescription());
        // The image view is hidden for every post code row.
        holder.tvImg.setVisibility(View.GONE);

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_des)
        TextView tvDes;
        @BindView(R.id.tv_img)
        ImageView tvImg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
