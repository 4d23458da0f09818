/*
 * Renders a list of ScoreRecord entries as RecyclerView rows in two layouts, month group headers
 * and individual score records, picking the layout from each record's own view type.
 * onCreateViewHolder inflates the layout and tags its root view with the view type, so the
 * ItemViewHolder constructor can look up the matching child views. onBindViewHolder then replaces
 * that tag with the adapter position, which the holder's click handler passes to the registered
 * OnDetailClickListener. Records of type Exchange or Withdraw are shown as deductions, and status
 * 4 rows are drawn with line overlays and muted text.
 */
package com.teltenex.flashlight.task;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.score.DateFormatUtils;
import app.score.ScoreRecord;

public class TaskDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final LayoutInflater inflater;
    private Context context;

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * The constructor replaces this with the caller's list reference, so the adapter shows that
     * list directly and the caller must notify the adapter after changing it.
     */
    private List<ScoreRecord> items = new ArrayList<>();
    /**
     * Formats record rows as month-day and 24-hour hour:minute in the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private OnDetailClickListener listener;

    public interface OnDetailClickListener {
        void onDetailClick(int position);
    }
    public TaskDetailAdapter(Context context,List<ScoreRecord> items) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }
    public void setOnDetailClickListener(OnDetailClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row layout comes from the record itself, so each record must report TYPE_GROUP or
        // TYPE_ITEM; onCreateViewHolder inflates nothing for any other value.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both layouts share ItemViewHolder, and only the fields looked up for the row's type are
        // non-null.
        ItemViewHolder h = (ItemViewHolder)holder;
        // This overwrites the view-type tag set during creation with the position, which onClick
        // later reads back.
        holder.itemView.setTag(position);
        ScoreRecord item = items.get(position);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.getTime());
        int viewType = getItemViewType(position);
        switch(viewType) {
            case TYPE_GROUP:
                // Group headers show only year and month; Calendar months start at 0, so a MONTH
                // value of 2 is shown as 3 after the two-digit formatting.
                h.dateView.setText(calendar.get(Calendar.YEAR)+"-"+DateFormatUtils.formatTwoDigits(calendar.get(Calendar.MONTH) + 1));
                break;
            case TYPE_ITEM:
                h.titleText.setText(item.getTitle());
                h.dateView.setText(dateFormat.format(calendar.getTime()));
                // Exchange and Withdraw records count as spending, so a score of 50 reads -50; any
                // other type reads +50.
                if(item.getType().equals("Exchange") || item.getType().equals("Withdraw"))
                    h.scoreText.setText("-"+ item.getScore());
                else h.scoreText.setText("+"+ item.getScore());
                // Both branches set the line visibility and the text colours because recycled
                // holders would otherwise keep the previous row's look.
                if(item.getStatus() == 4) {
                    h.scoreText.setTextColor(Color.parseColor("#949494"));

                    h.titleText.setTextColor(Color.parseColor("#949494"));

                    h.titleLine.setVisibility(View.VISIBLE);
                    h.scoreLine.setVisibility(View.VISIBLE);
                }
                else {
                    h.titleLine.setVisibility(View.GONE);
                    h.scoreLine.setVisibility(View.GONE);

                    h.titleText.setTextColor(Color.BLACK);

                    // Outside status 4, the score colour again separates Exchange and Withdraw
                    // from every other type.
                    if(item.getType().equals("Exchange")
                     || item.getType().equals("Withdraw"))
                        h.scoreText.setTextColor(Color.parseColor("#8BC34A"));
                    else h.scoreText.setTextColor(Color.parseColor("#fdb758"));
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch(viewType) {
            case TYPE_GROUP:
                v = inflater.inflate(R.layout.task_detailed_group_item_layout,parent,false);
                break;
            case TYPE_ITEM:
                v = inflater.inflate(R.layout.task_detailed_item_layout,parent,false);
                break;
        }
        // Any view type other than the two constants leaves v null, and no holder is returned.
        if (v == null) {
            return null;
        }
        // The tag must be set before the holder is built, because its constructor reads it to
        // decide which child views to look up.
        v.setTag(viewType);
        return new ItemViewHolder(v);
    }
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleText;
        TextView dateView;
        TextView scoreText;
        FrameLayout titleLine,scoreLine;
        public ItemViewHolder(View itemView) {
            super(itemView);
            // Reads the view-type Integer left by onCreateViewHolder; at this point the tag does
            // not yet hold a position.
            int viewType = (Integer) itemView.getTag();
            switch(viewType) {
                case TYPE_GROUP:
                    dateView = (TextView) itemView.findViewById(R.id.date);
                    break;
                case TYPE_ITEM:
                    titleLine = (FrameLayout) itemView.findViewById(R.id.title_line);
                    scoreLine = (FrameLayout) itemView.findViewById(R.id.score_line);
                    titleText = (TextView) itemView.findViewById(R.id.title_text);
                    dateView = (TextView) itemView.findViewById(R.id.date_text);
                    scoreText = (TextView) itemView.findViewById(R.id.score_text);
                    break;
            }
            // Header rows and record rows are both clickable.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The tag holds the position recorded at the last bind, so the listener receives that
            // index into the adapter's list.
            if(listener != null) listener.onDetailClick((Integer) v.getTag());
        }
    }

}
