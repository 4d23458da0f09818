/*
 * Feeds a ViewPager one inflated page per CommodityItem. Each page shows the item's title and,
 * when the image URL is not empty, a picture loaded by Glide. Each page view is also the key
 * object the pager tracks. So instantiateItem adds and returns the view, isViewFromObject compares
 * by identity, and destroyItem removes that same view.
 */
package commodity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.doudoubird.whiteflashlight.R;

import java.util.List;

import common.StringEmptyUtil;
import item.CommodityItem;

/**
 * Pages of the member page's VIP banner pager: each shows its title and, when it has one, its
 * picture.
 */
public class CommodityPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<CommodityItem> items;

    public CommodityPagerAdapter(Activity activity, List<CommodityItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Makes the pager read getCount again after the caller has changed the list it passed in.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity holds because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.commodity_pager_item, container, false);
        CommodityItem item = items.get(position);
        ((TextView) page.findViewById(R.id.pager_title)).setText(item.title);
        if (!StringEmptyUtil.isEmpty(item.imageUrl)) {
            Glide.with(activity).load(item.imageUrl).into((ImageView) page.findViewById(R.id.pager_image));
        }
        // The page must be added to the container here; a PagerAdapter that only returned it would
        // leave it off screen.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because every key this adapter hands out is a View.
        container.removeView((View) object);
    }
}
