/*
 * Shows a list of promoted apps in a RecyclerView and lets each row start, stop or install a
 * download. Binding reads shared adapter state that an outside caller pushes in through
 * setDownloadProgress and setFinishedPosition: the one row currently downloading with its
 * progress, and the one row just finished. A row click goes to DownloadToggleListener, which
 * either queues a remove broadcast on App.threadPool or calls startDownload. startDownload
 * installs an APK already found on disk, or else starts the download service once and broadcasts
 * the URL. postRemoveVisibilityEvent posts a TextHolder on EventBus saying whether any unhidden
 * item is left.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.teltenex.flashlight.service.DownLoadManagerService;
import com.teltenex.flashlight.util.App;
import com.teltenex.flashlight.util.AppInfoUtils;
import com.teltenex.flashlight.view.RectProgressView;
import com.doudoubird.whiteflashlight.R;

import org.greenrobot.eventbus.EventBus;

import app.remote.TextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多应用
 */
public class AppSpreadAdapter extends RecyclerView.Adapter<AppSpreadAdapter.AppSpreadViewHolder> {

    /**
     * Backing list, never null after construction because a null argument is replaced with an
     * empty list; each item's downloaded flag is changed in place by clicks and by startDownload.
     */
    List<AppSpreadItem> items;
    final Context context;
    /**
     * Adapter index of the row whose bar shows live progress; -1 means none, and only one row at a
     * time carries progress.
     */
    int downloadingPosition = -1;
    boolean loading = false;
    /**
     * 下载完成的位置
     */
    int finishedPosition = -1;

    public AppSpreadAdapter(Context context, List<AppSpreadItem> list) {
        this.context = context;
        this.items = list;
        if (items == null) {
            items = new ArrayList<>();
        }

    }

    /**
     * Records the downloading row and its progress, then rebinds only that row; a later call with
     * a different index moves the live bar, but the previous row is not rebound here.
     */
    public void setDownloadProgress(int current, float progress) {
        downloadingPosition = current;
        this.progress = progress;
        notifyItemChanged(current);
    }

    /**
     * Rebinding the finished row hides its bar and resets it to 0, unless that item's downloaded
     * flag forces the bar visible again further down in onBindViewHolder.
     */
    public void setFinishedPosition(int position) {
        finishedPosition = position;
        notifyItemChanged(position);
    }

    float progress;

    @Override
    public void onBindViewHolder(AppSpreadViewHolder holder, final int position) {

        // A hidden item is blanked rather than skipped: icon, name and bar are cleared and clicks
        // are disabled, so a recycled holder shows nothing from an earlier row.
        if (items.get(position).hidden) {
            holder.comView.setVisibility(View.INVISIBLE);
            holder.iconView.setImageDrawable(null);
            holder.nameView.setText("");
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.itemView.setClickable(false);
            return;
        }

        holder.comView.setVisibility(View.INVISIBLE);

        Glide.with(context).load(items.get(position).iconUrl).into(holder.iconView);

        holder.nameView.setText(items.get(position).title);

        // Clickable is turned back on because a recycled holder may have been disabled by the
        // hidden branch above.
        holder.itemView.setClickable(true);

        // Order matters: the live-progress check runs first, the finished check may override it,
        // and the downloaded flag decides last. Example: a row that is both finishedPosition and
        // downloaded ends with a visible bar at 0.
        if (downloadingPosition == position) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(progress);
        } else {
            holder.progressView.setVisibility(View.INVISIBLE);
        }
        if (finishedPosition == position) {
            holder.progressView.setProgress(0f);
            holder.progressView.setVisibility(View.INVISIBLE);
        }

        if (items.get(position).downloaded) {
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(0f);
        }

        // A new listener is attached on every bind, so its stop throttle counters start from zero
        // again whenever the row is rebound.
        holder.itemView.setOnClickListener(new DownloadToggleListener(this, holder, position));

    }

    @Override
    public AppSpreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.app_spread_item_layout, parent, false);

        return new AppSpreadViewHolder(itemView);
    }

    /**
     * 获取item数，最多5个
     */
    @Override
    public int getItemCount() {
        // Counts unhidden items and caps the total at 5. Example: 7 items with 1 hidden gives 6,
        // which is returned as 5; an empty list gives 0.
        int size = 0;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).hidden) {
                    size++;
                }
            }
        }
        if (size > 5) size = 5;
        return size;
    }

    /**
     * Decides between stop and start from whether the row's progress bar is visible, not from the
     * item's own fields.
     */
    class DownloadToggleListener implements View.OnClickListener {
        final int position;
        final AppSpreadAdapter adapter;
        final AppSpreadViewHolder viewHolder;
        /**
         * stopRequested and clickCount throttle repeated stop requests while the bar stays
         * visible.
         */
        boolean stopRequested;
        int clickCount;

        DownloadToggleListener(AppSpreadAdapter adapter, AppSpreadViewHolder viewHolder, int position) {
            this.adapter = adapter;
            this.viewHolder = viewHolder;
            this.position = position;
            this.stopRequested = false;
            this.clickCount = 0;
        }

        class StopDownloadTask implements Runnable {

            final DownloadToggleListener toggle;

            StopDownloadTask(DownloadToggleListener toggle) {
                this.toggle = toggle;
            }

            @Override
            public void run() {
                // Runs on App.threadPool. The URL is read from items at run time, and position is
                // the adapter index.
                Intent intent = new Intent("DouDouDownloadUrl.com.lingdianflashlight.calculator.remove");
                intent.putExtra("downloadUrl", toggle.adapter.items.get(toggle.position).downloadUrl);
                intent.putExtra("position", toggle.position);
                toggle.adapter.context.sendBroadcast(intent);
            }
        }

        @Override
        public synchronized void onClick(View v) {

            if (viewHolder.progressView.getVisibility() == View.VISIBLE) {
                // Trace: the first click sends a stop (stopRequested true, count 0); clicks two to
                // five raise clickCount to 4; the sixth sees 4 > 3 and sends another stop, which
                // resets the count.
                if (!stopRequested || clickCount > 3) {
                    stopRequested = true;
                    clickCount = 0;
                    App.threadPool.execute(new StopDownloadTask(this));
                    Toast.makeText(
                            adapter.context,
                            adapter.context.getString(R.string.stop_download),
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    clickCount++;
                }
                // Cleared on every click while the bar is visible, throttled or not, so the next
                // bind no longer forces the bar on through the downloaded branch.
                adapter.items.get(position).downloaded = false;
            } else {
                // Resetting here lets the first stop click after a start be sent immediately.
                stopRequested = false;
                clickCount = 0;
                startDownload(viewHolder, position);
            }
        }
    }

    /**
     * 开始下载服务
     */
    final void startDownload(final AppSpreadViewHolder viewHolder, final int position) {

        // An empty or null result means no downloaded file was found for this URL; any other value
        // is passed straight to the installer.
        String apkFile = DownLoadManagerService.findApkFile(context, items.get(position).downloadUrl);
        if (TextUtils.isEmpty(apkFile)) {

            // The bar is shown before any progress arrives, so the next click on this row takes
            // the stop path.
            viewHolder.progressView.setVisibility(View.VISIBLE);

            //启动服务去下载
            App.threadPool.execute(
                    new Runnable() {
                        @Override
                        public void run() {

                            // App.downloadServiceStarted makes the service start only once. From
                            // Android O a background start must use startForegroundService. The
                            // 700 ms sleep runs on the pool thread, delaying the URL broadcast
                            // after that first start; an interruption is only logged and the flag
                            // is still set.
                            if (!App.downloadServiceStarted) {
                                Intent intent = new Intent(context, DownLoadManagerService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(intent);
                                } else {
                                    context.startService(intent);
                                }
                                try {
                                    Thread.sleep(700L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                App.downloadServiceStarted = true;
                            }

                            // This broadcast carries the item's own position field, whereas
                            // StopDownloadTask sends the adapter index.
                            Intent intent = new Intent("DouDouDownloadUrl.calculator.download.url");
                            intent.putExtra("downloadUrl", items.get(position).downloadUrl);
                            intent.putExtra("new", "yes");
                            intent.putExtra("position", items.get(position).position);
                            context.sendBroadcast(intent);
                        }
                    });

            // Runs on the calling thread right after the task is queued, so the toast, the
            // downloaded flag and the StatService event keyed by title happen before the broadcast
            // may have been sent.
            Toast.makeText(context, R.string.add_download, Toast.LENGTH_SHORT).show();
            items.get(position).downloaded = true;
            StatService.onEvent(context, items.get(position).title, items.get(position).title);
        } else {
            AppInfoUtils.installApk(context, apkFile);
        }
    }

    /**
     * Same unhidden count as getItemCount but without the cap; only zero versus non-zero matters,
     * and that picks the TextHolder tag that EventBus subscribers receive.
     */
    public void postRemoveVisibilityEvent() {

        int size = 0;
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).hidden) {
                    size++;
                }
            }
        }
        if (size == 0) {
            EventBus.getDefault().post(new TextHolder("doudouRemInvisible"));
        } else {
            EventBus.getDefault().post(new TextHolder("doudouRemVisible"));
        }
    }

    public class AppSpreadViewHolder extends RecyclerView.ViewHolder {
        public RectProgressView progressView;
        public ImageView iconView;
        public TextView nameView;
        public int index;
        public View comView;

        public AppSpreadViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.name);
            progressView = (RectProgressView) view.findViewById(R.id.progress_view);
            comView = view.findViewById(R.id.com);
        }
    }

    /**
     * hidden drops an item from the count and blanks its row, downloaded forces its bar visible,
     * and position is the value sent with a download request.
     */
    public static class AppSpreadItem {
        public String title;
        public String iconUrl;
        public String pkgName;
        public boolean downloaded;
        public String downloadUrl;
        public boolean hidden;
        public int position;
    }
}
