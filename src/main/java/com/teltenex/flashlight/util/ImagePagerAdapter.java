/*
 * Shows one ImageView per drawable resource id in a ViewPager, each stretched with FIT_XY.
 * instantiateItem returns the view itself as the page key, so isViewFromObject compares by
 * identity and destroyItem removes that view. A null list gives zero pages.
 */
package com.teltenex.flashlight.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<Integer> resourceIds;

    public ImagePagerAdapter(Context context,List<Integer> resourceIds ){
        this.context = context;
        this.resourceIds = resourceIds;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return resourceIds!=null?resourceIds.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resourceIds.get(position));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
