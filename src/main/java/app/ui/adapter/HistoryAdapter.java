/*
 * Lists saved DanmakuItem history entries loaded through ToolStore and lets the user pick or
 * delete one. reloadHistory replaces the list and tells HistoryActionListener whether any entry
 * exists. Tapping an entry's text forwards it to the listener. Tapping its delete icon opens a
 * confirmation dialog whose positive button informs the listener first, then removes the item from
 * the adapter list and rebinds.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltenex.flashlight.view.CustomDialog;
import com.doudoubird.whiteflashlight.R;

import app.remote.ToolStore;

import java.util.ArrayList;
import java.util.List;

import app.model.DanmakuItem;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Only cleared and refilled, never reassigned, so one list instance lives as long as the
     * adapter.
     */
    List<DanmakuItem> items = new ArrayList<>();
    final Context context;

    /**
     * Text clicks and delete confirmation call this without a null check, so those paths need a
     * listener; only reloadHistory checks it.
     */
    HistoryActionListener listener;

    public HistoryAdapter(final Context context, HistoryActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final DanmakuItem item = items.get(position);
        // A null entry returns early and leaves the recycled holder's earlier text and listeners
        // in place.
        if (item == null) return;

        viewHolder.textView.setText(item.getText());

        // Both listeners capture the item rather than the position, so deletion works by identity
        // even after the list has shifted.
        viewHolder.deleteIcon.setOnClickListener(new DeleteClickListener(this, item));
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.marquee_history_item_layout, viewGroup, false);

        return new HistoryViewHolder(view);
    }

    /**
     * 重新加载历史数据
     */
    public void reloadHistory(Context context) {

        // Clear-then-add keeps the same list instance; notifyDataSetChanged rebinds every row
        // because no per-row change is tracked.
        List<DanmakuItem> list = ToolStore.loadItems(context);
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();

        if (listener != null) {
            // Passes true when at least one entry was loaded and false for an empty result.
            if (items != null && items.size() > 0) {
                listener.onEmptyStateChanged(true);
            } else {
                listener.onEmptyStateChanged(false);
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Opens the delete confirmation for one captured item; the nested dialog listeners reach the
     * adapter and item through this instance.
     */
    class DeleteClickListener implements View.OnClickListener {
        final HistoryAdapter adapter;
        final DanmakuItem item;

        DeleteClickListener(HistoryAdapter adapter, DanmakuItem item) {
            this.adapter = adapter;
            this.item = item;
        }

        class ConfirmDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener deleteListener;

            ConfirmDeleteListener(DeleteClickListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // The listener is told before the local removal, so it still sees the item while
                // the list holds it; List.remove drops the first element equal to it.
                deleteListener.adapter.listener.onItemDelete(deleteListener.item);
                deleteListener.adapter.items.remove(deleteListener.item);
                deleteListener.adapter.notifyDataSetChanged();
            }
        }

        class CancelDeleteListener implements DialogInterface.OnClickListener {
            final DeleteClickListener deleteListener;

            CancelDeleteListener(DeleteClickListener deleteListener) {
                this.deleteListener = deleteListener;
            }

            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // Cancel only dismisses the dialog; nothing is removed.
                dialog.dismiss();
            }
        }

        @Override
        public void onClick(final View v) {
            new CustomDialog.Builder(adapter.context)
                    .setTitle("")
                    .setMessage("确定要删除该条记录吗？")
                    .setPositiveButton("删除", new ConfirmDeleteListener(this))
                    .setNegativeButton("取消", new CancelDeleteListener(this))
                    .create()
                    .show();
        }
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        ImageView deleteIcon;

        public HistoryViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.text);
            deleteIcon = (ImageView) view.findViewById(R.id.delete_icon);
        }
    }

    public interface HistoryActionListener {
        void onItemDelete(DanmakuItem item);

        void onItemClick(DanmakuItem item);

        void onEmptyStateChanged(boolean showDelete);
    }
}
