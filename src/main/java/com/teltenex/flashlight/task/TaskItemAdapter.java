/*
 * RecyclerView adapter for the task list. It reads the caller's list directly, so the caller
 * changes items and then calls refresh. Each row shows the title, the points prefixed with "+",
 * and a finished or go label. A tap on the row's button gives its current position to the listener
 * set with setOnItemClickListener, and does nothing while no listener is set.
 */
package com.teltenex.flashlight.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;

import java.util.List;

import app.score.AdItem;

/**
 * Rows of the task list: title, the points the task adds, and a button that says whether the task
 * is done today; a tap on the button hands the row's position to the listener.
 */
public class TaskItemAdapter extends RecyclerView.Adapter<TaskItemAdapter.TaskViewHolder> {

    /**
     * Gets the adapter position of the tapped row's button. The receiver reads that index from its
     * own list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Held by reference and not copied. Changes made by the owner show after refresh.
     */
    private final List<AdItem> items;
    private OnItemClickListener listener;

    public TaskItemAdapter(Context context, List<AdItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws every row. Use it after any change to the shared list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskViewHolder(LayoutInflater.from(context).inflate(R.layout.task_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskViewHolder holder, int position) {
        AdItem item = items.get(position);
        holder.title.setText(item.title);
        // A score of 5 shows as "+5".
        holder.score.setText("+" + item.score);
        holder.gotoSignIn.setText(item.finished ? R.string.task_finished : R.string.task_go);
        // A new listener is set on each bind and replaces the one from the row's earlier item.
        holder.gotoSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind time, so a row that moved
                // still reports its current index. NO_POSITION, during a pending layout, is
                // skipped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView score;
        TextView gotoSignIn;

        public TaskViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.task_title);
            score = itemView.findViewById(R.id.task_score);
            gotoSignIn = itemView.findViewById(R.id.goto_sign_in);
        }
    }
}
