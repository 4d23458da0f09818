/*
 * Lists lottery prize tiers, each row showing the name, winner count, single bonus, requirement
 * and a computed total. Binding first resets the row to grey colours and a total of "0", because
 * rows are recycled. Then, if the count is a positive integer, it multiplies the count by the
 * comma-stripped single bonus and highlights the three number fields. The bound position is stored
 * as the row's view tag, and the holder's click handler reads it back and passes it to the
 * listener set through setOnItemClickListener.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;

import java.util.ArrayList;
import java.util.List;

import model.Lottery;
import common.StringEmptyUtil;

public class LotteryPrizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Lottery.Prize> items;
    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored until then.
     */
    private OnPrizeClickListener listener;
    private final Context context;

    public LotteryPrizeAdapter(Context context, List<Lottery.Prize> items) {
        this.context = context;
        this.items = items;
        // A null list is replaced by an empty one, so getItemCount and the click check never see
        // null.
        if (items == null) {
            this.items = new ArrayList<Lottery.Prize>();
        }
    }

    public void setOnItemClickListener(OnPrizeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final PrizeViewHolder viewHolder = (PrizeViewHolder) holder;
        // Set on every bind so that a recycled row reports the position it now shows when clicked.
        holder.itemView.setTag(position);

        Lottery.Prize item = items.get(position);

        viewHolder.prizeName.setText(item.getPrizeName());
        viewHolder.prizeNum.setText(item.getPrizeNum());
        viewHolder.singleBonus.setText(item.getSingleBonus());
        // The defaults are written before the conditional branch. Without this, a recycled row
        // that once showed a highlighted total would keep it when the new count is empty or zero.
        viewHolder.prizeAmount.setText("0");
        viewHolder.prizeRequire.setText(item.getPrizeRequire());
        viewHolder.prizeAmount.setTextColor(context.getResources().getColor(R.color.color_7e7e7e));
        viewHolder.prizeNum.setTextColor(context.getResources().getColor(R.color.color_7e7e7e));
        viewHolder.singleBonus.setTextColor(context.getResources().getColor(R.color.color_7e7e7e));

        String smallPrizeNum = item.getPrizeNum();

        // An empty count leaves the grey defaults. A count that is not an integer makes parseInt
        // throw NumberFormatException.
        if (!StringEmptyUtil.isEmpty(smallPrizeNum)) {
            int smallPrizeNumI = Integer.parseInt(smallPrizeNum);

            // A count of zero or below keeps the grey row with a total of "0".
            if (smallPrizeNumI > 0) {
                String smallPrizeAmount = item.getSingleBonus();
                // The total is count times single bonus, with thousands commas removed: count "3"
                // and bonus "1,000" give 3000. The product is a long, so it does not wrap past
                // Integer.MAX_VALUE. singleBonus must also parse as an integer.
                long allSmallBonus = (long) smallPrizeNumI * Integer.parseInt(smallPrizeAmount.replace(",", ""));
                // The total is written as plain digits, so 3 × "1,000" shows as 3000 with no
                // comma.
                viewHolder.prizeAmount.setText(String.valueOf(allSmallBonus));
                viewHolder.prizeAmount.setTextColor(context.getResources().getColor(R.color.lottery_name_color));
                viewHolder.prizeNum.setTextColor(context.getResources().getColor(R.color.lottery_name_color));
                viewHolder.singleBonus.setTextColor(context.getResources().getColor(R.color.lottery_name_color));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.life_lottery_calculator_item_layout, parent, false);

        // The view type stored here is replaced by the position in onBindViewHolder, so onClick
        // reads a position after any bind.
        view.setTag(Integer.valueOf(viewType));
        return new PrizeViewHolder(view);
    }

    public class PrizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView prizeName;
        public TextView prizeNum;
        public TextView prizeAmount;
        public TextView prizeRequire;
        public TextView singleBonus;

        public PrizeViewHolder(View view) {
            super(view);
            this.prizeName = (TextView) view.findViewById(R.id.prize_name);
            this.prizeNum = (TextView) view.findViewById(R.id.prize_num);
            this.prizeAmount = (TextView) view.findViewById(R.id.prize_amount);
            this.prizeRequire = (TextView) view.findViewById(R.id.prize_require);
            this.singleBonus = (TextView) view.findViewById(R.id.single_bonus);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            // Skips the callback when the stored position is no longer inside the list.
            if (LotteryPrizeAdapter.this.listener != null && LotteryPrizeAdapter.this.items.size() > position) {
                LotteryPrizeAdapter.this.listener.onPrizeClick(position);
            }
        }


    }

    /**
     * Receives the adapter position taken from the clicked row's tag.
     */
    public interface OnPrizeClickListener {
        public void onPrizeClick(int postition);
    }


}
