/*
 * Shows futures quotes in swipe rows: BaseSwipeAdapter inflates the given layout and calls
 * bindItem, which writes the name and thirteen price, volume, position and time values of a
 * Futures object into fixed view ids and attaches the click listener to the row.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.content.Context;

import com.doudoubird.whiteflashlight.R;

import java.util.List;

import model.Futures;

public class FuturesListAdapter extends BaseSwipeAdapter<Futures> {

    /**
     * The same listener instance is attached to every row in bindItem.
     */
    private BaseViewHolder.OnItemClickListener listener;

    public FuturesListAdapter(Context context, List<Futures> list, int layoutId, BaseViewHolder.OnItemClickListener listener) {
        super(context, list, layoutId);
        this.listener = listener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, Futures futures) {
        // The chain depends on each setText returning the holder. The layout passed to the
        // constructor must contain every id used here, plus id_move_layout for the base class.
        holder.setText(R.id.id_name, futures.getName())
                .setText(R.id.id_tv_latestpri, futures.getLatestPrice())
                .setText(R.id.id_tv_change, futures.getChange())
                .setText(R.id.id_tv_maxpri, futures.getMaxPrice())
                .setText(R.id.id_tv_minpri, futures.getMinPrice())
                .setText(R.id.id_tv_buypri, futures.getBuyPrice())
                .setText(R.id.id_tv_buyvol, futures.getBuyVolume())
                .setText(R.id.id_tv_sellpri, futures.getSellPrice())
                .setText(R.id.id_tv_sellvol, futures.getSellVolume())
                .setText(R.id.id_tv_open, futures.getOpen())
                .setText(R.id.id_tv_lastclear, futures.getLastClear())
                .setText(R.id.id_tv_position, futures.getPosition())
                .setText(R.id.id_tv_zengcang, futures.getPositionChange())
                .setText(R.id.id_tv_time, futures.getTime())
                .setOnItemClickListener(listener);
    }

}
