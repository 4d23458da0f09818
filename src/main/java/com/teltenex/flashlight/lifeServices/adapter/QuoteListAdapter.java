/*
 * Shows stock index quotes in swipe rows: BaseSwipeAdapter inflates the given layout and calls
 * bindItem, which writes the name and eight price, volume, limit and time values of a ScoreRecord
 * into fixed view ids and attaches the click listener.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.content.Context;

import com.doudoubird.whiteflashlight.R;

import java.util.List;

import model.ScoreRecord;

public class QuoteListAdapter extends BaseSwipeAdapter<ScoreRecord> {

    private BaseViewHolder.OnItemClickListener listener;

    public QuoteListAdapter(Context context, List<ScoreRecord> list,
                            int layoutId, BaseViewHolder.OnItemClickListener listener) {
        super(context, list, layoutId);
        this.listener = listener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, ScoreRecord quote) {
        // Each setText returns the holder for the next call. The layout must contain every id used
        // here plus id_move_layout.
        holder.setText(R.id.id_name, quote.getName())
                .setText(R.id.id_tv_latestpri, quote.getLatestPrice())
                .setText(R.id.id_tv_openpri, quote.getOpenPrice())
                .setText(R.id.id_tv_maxpri, quote.getMaxPrice())
                .setText(R.id.id_tv_minpri, quote.getMinPrice())
                .setText(R.id.id_tv_limit, quote.getLimit())
                .setText(R.id.id_tv_yespri, quote.getYesPrice())
                .setText(R.id.id_tv_totalvol, quote.getTotalVolume())
                .setText(R.id.id_tv_time, quote.getTime())
                .setOnItemClickListener(listener);
    }
}
