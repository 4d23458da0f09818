/*
 * Shows a list of BannerItem objects as RecyclerView rows. Each row gets the item's title and,
 * when its drawing URL can be used, a picture loaded by Glide. The list is held by reference, so
 * the caller's later changes appear once the adapter is notified. A tap hands that row's item to
 * the listener, and playAnimation pulses a bound row's picture.
 */
package commodity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.doudoubird.whiteflashlight.R;

import java.util.List;

import banner.BannerItem;
import common.StringEmptyUtil;

/**
 * The member page's task banner grid: each banner shows its title and picture, and a tap hands
 * the banner to the listener.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    public interface OnBannerClickListener {
        void onBannerClick(BannerItem item);
    }

    private final Context context;
    private final List<BannerItem> items;
    /**
     * May stay null. It is read on each tap, not at bind time, so a listener set after rows are
     * bound still gets their taps.
     */
    private OnBannerClickListener listener;

    public BannerAdapter(Context context, List<BannerItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /** Draws the eye to a banner: its picture pulses once. */
    public void playAnimation(BannerViewHolder holder) {
        // Loads a new animation object on each call, so rows pulsing at the same time do not share
        // one.
        holder.image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.banner_pulse));
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent only
        // supplies layout params.
        return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.banner_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        final BannerItem item = items.get(position);
        holder.title.setText(item.title);
        // Skips the load when the URL is empty or is the four-letter text "null".
        if (!StringEmptyUtil.isEmpty(item.drawingUrl) && !"null".equals(item.drawingUrl)) {
            Glide.with(context).load(item.drawingUrl).into(holder.image);
        }
        // A new listener on each bind captures this position's item, so a recycled row taps
        // through to the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder never reads it.
        return items == null ? 0 : items.size();
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public BannerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.banner_image);
            title = itemView.findViewById(R.id.banner_title);
        }
    }
}
