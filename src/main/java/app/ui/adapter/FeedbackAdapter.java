/*
 * Binds a list of FeedbackItem rows showing title, count and icon, and passes a tapped row's item
 * to an optional listener. The root view's tag holds the view type just after inflation, then is
 * overwritten with the adapter position on each bind. The holder's click handler reads that tag
 * back to find the item.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;

import java.util.ArrayList;
import java.util.List;

import app.model.FeedbackItem;

/**
 * 意见反馈适配器
 */
public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null after construction: a null argument becomes an empty list.
     */
    List<FeedbackItem> items;
    private Context context;
    OnFeedbackItemClickListener listener;

    public FeedbackAdapter(Context context, List<FeedbackItem> items) {
        this.context = context;
        this.items = items;
        if (items == null) {
            this.items = new ArrayList<>();
        }
    }

    public void setOnItemClickListener(OnFeedbackItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        FeedbackViewHolder holder = (FeedbackViewHolder) viewHolder;

        // onClick reads this tag back as the position, so it must be refreshed on every bind of a
        // recycled view.
        holder.itemView.setTag(position);

        FeedbackItem item = items.get(position);

        holder.titleView.setText(item.getTitle());

        holder.countView.setText(item.getNum());

        holder.iconView.setBackgroundResource(item.getIconRes());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View view =
                LayoutInflater.from(context).inflate(R.layout.feed_back_item_layout, viewGroup, false);

        // Set before the holder is built, because the holder's constructor casts this tag to int.
        view.setTag(viewType);
        return new FeedbackViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // One view type, so every row uses the same layout.
        return 0;
    }

    public interface OnFeedbackItemClickListener {
        void onItemClick(FeedbackItem item);
    }

    public class FeedbackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView iconView;
        public TextView countView;

        public FeedbackViewHolder(View view) {
            super(view);

            int type = (int) view.getTag();
            titleView = view.findViewById(R.id.title_text);
            iconView = view.findViewById(R.id.icon);
            countView = view.findViewById(R.id.num_text);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = (int) v.getTag();
                // Drops a click whose stored position no longer fits the list, for example after
                // it shrank without a rebind.
                if (position < items.size()) {
                    listener.onItemClick(items.get(position));
                }
            }
        }
    }
}
