/*
 * Shows stock quotes in swipe rows: BaseSwipeAdapter inflates the given layout and calls bindItem,
 * which writes the stock name and nine price and time values into fixed view ids and attaches the
 * click listener to each row.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.content.Context;

import com.doudoubird.whiteflashlight.R;

import java.util.List;

import model.Stock;

public class StockListAdapter extends BaseSwipeAdapter<Stock> {

    private BaseViewHolder.OnItemClickListener listener;

    public StockListAdapter(Context context, List<Stock> list, int layoutId, BaseViewHolder.OnItemClickListener listener) {
        super(context, list, layoutId);
        this.listener = listener;
    }

    @Override
    public void bindItem(BaseViewHolder holder, Stock stock) {

        // Each setText returns the holder for the next call. The layout passed in must contain
        // every id used here plus id_move_layout.
        holder.setText(R.id.id_name, stock.getName())
                .setText(R.id.id_tv_midpri,stock.getMidPrice())
                .setText(R.id.id_tv_buypri,stock.getBuyPrice())
                .setText(R.id.id_tv_sellpri,stock.getSellPrice())
                .setText(R.id.id_tv_maxpri,stock.getMaxPrice())
                .setText(R.id.id_tv_minpri,stock.getMinPrice())
                .setText(R.id.id_tv_todayopen,stock.getTodayOpen())
                .setText(R.id.id_tv_closeyes,stock.getCloseYesterday())
                .setText(R.id.id_tv_quantpri,stock.getQuantPrice())
                .setText(R.id.id_tv_time,stock.getTime())
                .setOnItemClickListener(listener);
    }
}
