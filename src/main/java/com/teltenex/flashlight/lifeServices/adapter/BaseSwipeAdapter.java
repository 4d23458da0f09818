/*
 * A RecyclerView adapter base that inflates one row layout for every item and hands each item to
 * the subclass's bindItem. When a holder is created, it finds the row's id_move_layout
 * LinearLayout, scrolls it horizontally to the current scrollOffset and appends it to openedViews,
 * which getOpenedViews exposes. scrollOffset is read only at holder creation, so setScrollOffset
 * affects rows created after the call. A null item list gives a count of zero.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑adapter
 */
public abstract class BaseSwipeAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private LayoutInflater inflater;
    private List<T> items;
    private int layoutId; //布局ID
    private int scrollOffset; //侧滑距离
    /**
     * Each created holder's move layout is appended here, and this class never removes any, so the
     * list holds every row view created so far.
     */
    private ArrayList<View> openedViews = new ArrayList<>(); //需要侧滑的View集合

    public ArrayList<View> getOpenedViews() {
        return openedViews;
    }

    public BaseSwipeAdapter(Context context, List<T> list, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.items = list;
        this.layoutId = layoutId;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, items.get(position));
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(layoutId, parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);

        // The row layout must hold a LinearLayout with id id_move_layout, since the result is cast
        // and used with no check.
        LinearLayout mMoveLayout = (LinearLayout) holder.findView(R.id.id_move_layout);
        //初始化侧滑偏移量
        mMoveLayout.scrollTo(scrollOffset, 0);
        //填充需要侧滑的View
        openedViews.add(mMoveLayout);

        return holder;
    }

    /**
     * 设置侧滑偏移量
     */
    public void setScrollOffset(int offset) {
        // Binding does not reapply the offset, so rows that already exist keep whatever scroll
        // position they have.
        this.scrollOffset = offset;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Called from onBindViewHolder with the item at the bound position; the holder may be a
     * recycled one that showed another item.
     */
    public abstract void bindItem(BaseViewHolder holder, T item);
}
