/*
 * Downloads an APK from a URL given in the start intent on a background thread, shows its progress
 * in a custom notification, and sends broadcasts for progress, completion, failure and
 * cancellation that carry the position and task id. onStartCommand copies the intent extras into
 * instance fields. startDownload streams the response into a temporary file and renames it when
 * complete, and the notification helpers rewrite the shared remoteViews and notification before
 * each notify. DownloadCompletionReceiver is registered in onCreate and removed in onDestroy; it
 * answers the completion broadcast by opening the system installer for files inside the APK
 * directory. All downloads share these fields, so each start overwrites them while earlier threads
 * may still read them.
 */
package com.teltenex.flashlight.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.ContextCompat;

import com.teltenex.flashlight.util.AdEventReporter;
import com.teltenex.flashlight.util.App;
import com.teltenex.flashlight.util.DigestUtil;
import com.doudoubird.whiteflashlight.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DownLoadService extends Service {


    /**
     * Broadcast action sent when a file has been renamed into place, and also, with stopService
     * "over", on failure; the receiver registered in onCreate listens for it.
     */
    public static final String ACTION_DOWNLOAD_COMPLETE = "DouDouDownloadCompletecom.doudoubird.whiteflashlight";
    /**
     * Action of the delete intent attached to the progress notification; when the user dismisses
     * that notification, the receiver lowers downloadCount.
     */
    public static final String ACTION_CANCEL_DOWNLOAD_FAIL = "CancelDouDouDownloadFailcom.doudoubird.whiteflashlight";

    /**
     * Final APK path, set by each download thread; it stays null until the first thread builds it.
     */
    private File apkFile;

    private NotificationManager notificationManager;

    private Notification notification;

    private RemoteViews remoteViews;

    private String downloadUrl;

    private DownloadCompletionReceiver downloadReceiver;//广播接收器

    /**
     * Shared with GrayInnerService, so both foreground notifications use the same id.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 324351;

    private int notificationId;
    private String totalSizeText;
    private int position;
    PackageBroadcastReceiver packageReceiver;

    /**
     * Incremented before every PendingIntent so each gets its own request code; with
     * FLAG_UPDATE_CURRENT, an equal Intent under a reused code would have its extras replaced.
     */
    public int requestCode = 3538;        //用该此变量区分每个 PendingIntent

    /**
     * Raised by showDownloadNotification and lowered by the receiver on an install tap, a
     * dismissal or a retry.
     */
    private int downloadCount = 0;        //记录当前下载的个数

    /**
     * Static flag checked by the download loop after each chunk; once it is false, the running
     * download stops and deletes its temp file.
     */
    public static boolean isDownloading = true;
    /**
     * Static, so a value from one start intent carries over into later starts that have no
     * autoDownload extra.
     */
    public static boolean autoDownload = false;
    String taskId = "";

    public static final String ACTION_STOP_DOWNLOAD = "DouDouDownloadComplete.lingdianfalshlight.stop.download";
    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel, so the channel is created before
        // startForeground uses it; low importance with sound and vibration off keeps the frequent
        // progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道
            NotificationChannel notificationChannel = new NotificationChannel(DownLoadManagerService.channelId,
                    DownLoadManagerService.channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);

            //取消震动
            notificationChannel.enableVibration(false);
            //取消声音
            notificationChannel.setSound(null, null);
            //锁屏显示全部内容
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, DownLoadManagerService.channelId);
            builder.setSmallIcon(R.mipmap.logo);
            builder.setContentTitle(getString(R.string.doudou_download_tip));
            startForeground(FOREGROUND_NOTIFICATION_ID, builder.build());
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.logo);
            builder.setContentTitle(getString(R.string.doudou_download_tip));

            startForeground(FOREGROUND_NOTIFICATION_ID, builder.build());

            // Below O, the companion service is started after this service has entered the
            // foreground with the same notification id.
            startService(new Intent(this, GrayInnerService.class));
        }

        // Registered once per service instance; onDestroy unregisters this same receiver object.
        registerCompletionReceiver();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent arrives when the system restarts this sticky service after killing it; no
        // download details survive, so all notifications are cleared instead.
        if (intent != null) {
            try {
                downloadUrl = intent.getStringExtra("downloadUrl");
                // Without a URL no download starts, and the superclass result is returned instead
                // of START_STICKY.
                if (downloadUrl == null)
                    return super.onStartCommand(intent, flags, startId);

                if (intent.hasExtra("autoDownload")) {
                    autoDownload = intent.getBooleanExtra("autoDownload", false);
                }

                // When the caller omits them, position defaults to 50 and the notification id to
                // 0; both overwrite values a running thread may still be reading.
                position = intent.getIntExtra("position", 50);
                notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
                if (intent.hasExtra("task_id")){
                    taskId = intent.getStringExtra("task_id");
                }
                // Each call starts a new thread, so several downloads can run at once over the
                // same fields.
                startDownload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            notificationManager.cancelAll();
        }

        return START_STICKY;
    }

    /**
     * 在后台线程中下载安装包，先写入临时文件，完成后重命名为正式文件。
     */
    private void startDownload() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name joins an MD5 of the URL, the separator and a yyyy-MM-dd date, so the
                // same URL on the same day maps to the same file names.
                String addressMd5 = DigestUtil.md5(downloadUrl.getBytes(Charset.forName("UTF-8")));
                String formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

                //和中间文件一样的格式
                String fileName =  addressMd5 + "$#&"+ formatDate;

                try {
                    // Runs inside the try, so if deleteOldApks or getApkDir throws, control falls
                    // through to the cleanup and retry branch.
                    DownLoadManagerService.deleteOldApks(DownLoadService.this);

                    File appDir = DownLoadManagerService.getApkDir(DownLoadService.this);
                    apkFile = new File(appDir, fileName + ".apk");

                    // Data is written to the _false temp file, and only after the read loop
                    // reaches end of stream is it renamed to the .apk name.
                    File fileTemp = new File(appDir, fileName + "_false.apk");
                    try {
                        if (!fileTemp.exists()) {
                            fileTemp.createNewFile();
                        }
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }


                    int downLoadFileSize = 0;
                    // Must run before remoteViews is used below, because it builds the RemoteViews
                    // and Notification that this thread and the retry and install helpers update.
                    showDownloadNotification(DownLoadService.this);

                    URL url = new URL(downloadUrl);
                    //打开连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // Allows 10 s to connect and 70 s between reads; a timeout throws and ends in
                    // the catch block that shows the retry notification.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(70000);
                    conn.setDoInput(true);



                    remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_ing_doudou) + "...");

                    //获得文件的总大小
                    int fileSize = conn.getContentLength();
                    //计算总大小
                    totalSizeText = formatSize(fileSize);

                    // Any status other than 200 shows the retry notification without reading the
                    // body.
                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        InputStream is = conn.getInputStream();

                        FileOutputStream fileOutputStream = null;

                        fileOutputStream = new FileOutputStream(fileTemp, false);

                        // A 92,160-byte buffer (45 × 2048).
                        byte[] buffer = new byte[45 * 2048];

                        int length = -1;

                        int i = 0;

                        while ((length = is.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                            downLoadFileSize += length;

                            // Throttles notification updates: i starts at 0, so read 1 updates, i
                            // is reset to 1 and then incremented to 2, and the next update comes
                            // at read 50, then every 49 reads after that.
                            if (i % 50 == 0) {
                                updateProgress(fileSize, downLoadFileSize);
                                i = 1;
                            }
                            i++;

                            //下载被取消时，断开连接并删除临时文件
                            if (!isDownloading){
                                // Copied before the one-second sleep, so the cancel broadcast
                                // carries this download's values even if onStartCommand replaces
                                // the fields in the meantime.
                                int positionVal = position;
                                String taskIdVal = taskId;
                                try {
                                    conn.disconnect();
                                    fileOutputStream.flush();
                                    is.close();
                                    fileOutputStream.close();
                                    if (fileTemp.exists()){
                                        fileTemp.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                cancelNotification();

                                // Sends the stop broadcast first, then after a one-second pause
                                // the cancel broadcast with position and task id; the return ends
                                // the thread without a retry notification.
                                Intent intent = new Intent(ACTION_STOP_DOWNLOAD);
                                sendBroadcast(intent);

                                try{
                                    Thread.sleep(1000);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                Intent cancelIntent = new Intent("DOWNLOAD_CANCELL.lingdianflashlight");
                                cancelIntent.putExtra("position", positionVal);
                                cancelIntent.putExtra("task_id", taskIdVal);
                                sendBroadcast(cancelIntent);
                                return;
                            }
                        }

                        // Streams are flushed and closed before the rename, so the temp file is
                        // complete on disk.
                        conn.disconnect();
                        fileOutputStream.flush();
                        is.close();
                        fileOutputStream.close();

                        // Forces the notification to 100%, because the throttled loop may have
                        // last reported a lower value.
                        updateProgress(fileSize, fileSize);
                        try{
                            Thread.sleep(400);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // renameTo returns false instead of throwing, so a failed rename goes to
                        // the else branch, which deletes the temp file and offers a retry.
                        boolean renamed = fileTemp.renameTo(apkFile);

                        if (renamed) {
                            //下载完成，安装
                            showInstallNotification();

                            // With stopService "false" the receiver skips cancelling and goes
                            // straight to the installer, so the install prompt opens as soon as
                            // the file is ready; the notification button sends the same action
                            // with "true".
                            Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
                            intent.putExtra("downLoadPath", apkFile.toString());
                            intent.putExtra("stopService", "false");
                            intent.putExtra("position", position);
                            intent.putExtra("task_id", taskId);
                            sendBroadcast(intent);

                        } else {
                            //给出重新下载的提示
                            fileTemp.delete();

                            showRetryNotification();

                        }

                    } else {
                        showRetryNotification();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    // Cleanup for any exception: removes the final file if it was already created,
                    // and the temp file rebuilt from fileName, since fileTemp is scoped to the try
                    // block.
                    if (apkFile != null && apkFile.exists()) {
                        apkFile.delete();
                    }
                    new File(DownLoadManagerService.getApkDir(DownLoadService.this), fileName + "_false.apk").delete();

                    try{
                        Thread.sleep(400);
                    }catch (Exception e0){
                        e0.printStackTrace();
                    }

                    showRetryNotification();
                }

            }
        }).start();


    }

    /*
     * 单位转换工具
     * byte -> KB
     */
    private int toKilobytes(int bytes) {
        // bytes / 1024 is integer division, so the value is truncated before Math.round sees it:
        // 1535 bytes gives 1.
        bytes = Math.round(bytes / 1024);

        return bytes;
    }

    /*
     * 单位转换工具
     * byte -> M
     */
    private float toMegabytes(int bytes) {
        // US symbols keep the decimal separator a dot, which Float.valueOf needs; for example,
        // 3,000,000 / 1,048,576 = 2.861, which formats as "2.86".
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        return Float.valueOf(decimalFormat.format(bytes / 1.048576E06));
    }

    private void cancelNotification(){
        // Removes only this download's notification, not the foreground one.
        notificationManager.cancel(notificationId);
    }

    /**
     * Needs the remoteViews and notification built by showDownloadNotification; it reuses them and
     * turns the button into a retry that broadcasts the URL, position and notification id with new
     * set to "no".
     */
    private void showRetryNotification() {
        int positionVal = position;
        String taskIdVal = taskId;
        remoteViews.setViewVisibility(R.id.bt, View.VISIBLE);
        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_retry));
        Intent retryIntent = new Intent("DouDouRetryUrl.com.doudou.calculator");            //不同的Intent,不能给集合中可能是同一个Intent的PendingIntent里设置
        retryIntent.putExtra("downloadUrl", downloadUrl);
        retryIntent.putExtra("new", "no");
        retryIntent.putExtra("position", position);
        retryIntent.putExtra("NOTIFICATION_ID", notificationId);
        PendingIntent btPendingIntent = PendingIntent.getBroadcast(this, ++requestCode,
                retryIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.bt, btPendingIntent);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_fail));

        // Replaces FLAG_NO_CLEAR so the failed notification can be swiped or tapped away.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(notificationId, notification);

        // stopService "over" makes the receiver return before any install step; the second
        // broadcast reports the failure with the position and task id captured on entry.
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        intent.putExtra("stopService", "over");
        sendBroadcast(intent);

        Intent failIntent = new Intent("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL");
        failIntent.putExtra("position", positionVal);
        failIntent.putExtra("task_id", taskIdVal);
        sendBroadcast(failIntent);
    }

    /**
     * Points the button at an ACTION_DOWNLOAD_COMPLETE broadcast with stopService "true", so a tap
     * cancels this notification, lowers downloadCount and opens the installer; apkFile must
     * already be set.
     */
    private void showInstallNotification() {

        Intent btnInstallIntent = new Intent(ACTION_DOWNLOAD_COMPLETE);
        btnInstallIntent.putExtra("NOTIFICATION_ID", notificationId);
        btnInstallIntent.putExtra("stopService", "true");
        btnInstallIntent.putExtra("position", position);
        btnInstallIntent.putExtra("downLoadPath", apkFile.toString());
        btnInstallIntent.putExtra("task_id", taskId);
        PendingIntent btnInstallPendingIntent = PendingIntent.getBroadcast(this, ++requestCode,
                btnInstallIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.bt, btnInstallPendingIntent);


        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_install));

        remoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_complete_doudou));
        remoteViews.setTextViewText(R.id.tv_size, totalSizeText + "/" + totalSizeText);
        remoteViews.setTextViewText(R.id.tv_progress, "100%");
        remoteViews.setProgressBar(R.id.pb, 100, 100, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_complete));

        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(notificationId, notification);

    }

    /*
     * 格式化大小，单位判断
     */
    private String formatSize(int fileSize) {
        //小于1k,显示byte的单位
        if (fileSize < 1024) {
            // Below 1024 the raw byte count is shown, so 512 gives "512b"; below 1 MiB whole
            // kilobytes are shown, so 5000 gives "4k"; larger sizes use two-decimal megabytes.
            return fileSize + "b";
        } else if (fileSize < 1024 * 1024) {
            fileSize = toKilobytes(fileSize);
            return fileSize + "k";
        } else {
            return toMegabytes(fileSize) + "M";
        }
    }

    private void registerCompletionReceiver() {

        downloadReceiver = new DownloadCompletionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(ACTION_CANCEL_DOWNLOAD_FAIL);

        // Registered on the application context as not exported, so other apps cannot send to it;
        // onDestroy unregisters it from that same context.
        ContextCompat.registerReceiver(getApplication(), downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean isInApkDir(File file) {
        // Canonical paths resolve ".." and symbolic links before the comparison, and the appended
        // separator stops a sibling such as apks2 from matching a directory named apks; any
        // exception returns false, which the receiver treats as a refusal.
        try {
            File dir = DownLoadManagerService.getApkDir(DownLoadService.this).getCanonicalFile();
            File target = file.getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public class PackageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Only reads the intent's data URI and logs any exception that occurs.
                intent.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to completion broadcasts by opening the installer, and to dismissal broadcasts by
     * adjusting downloadCount.
     */
    public class DownloadCompletionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_DOWNLOAD_COMPLETE)) {
                //这里面是直接开始安装的操作
                if (autoDownload) {
                    if (App.recomApp != null && App.recomApp.eventTypes.contains("down")) {
                        AdEventReporter.reportAsync(context, "down", App.recomApp.appId, System.currentTimeMillis(), 0);
                    }
                }

                String downFile = "";
                String stopService = intent.getStringExtra("stopService");

                // "true" comes from the install button and cancels that notification; "over" comes
                // from a failed download and ends handling here.
                if ("true".equals(stopService)) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));

                    downloadCount--;

                } else if ("over".equals(stopService)) {
                    return;
                }

                downFile = intent.getStringExtra("downLoadPath");

                // The path comes from the broadcast, so the file is checked to lie inside the APK
                // directory before the installer is opened.
                File file = new File(downFile);
                if (!isInApkDir(file)) {
                    return;
                }
                Intent installIntent = new Intent();
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setAction(Intent.ACTION_VIEW);
                installIntent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 7.0 以上
                    uri = FileProvider.getUriForFile(context, "com.doudoubird.whiteflashlight" + ".fileProvider", file);
                } else {
                    // 7.0 以下
                    uri = Uri.fromFile(file);
                }
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(installIntent);

            } else if (action.equals(ACTION_CANCEL_DOWNLOAD_FAIL)) {
                downloadCount--;

            } else if (action.equals("DouDouDownloadUrl.calculator.download.url")) {

                // Only a retry of an existing notification, with new set to "no" as
                // showRetryNotification does, cancels that notification and lowers the count.
                if (intent.getStringExtra("new").equals("no")) {
                    notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                    downloadCount--;
                }

            }


        }
    }

    /**
     * 显示下载进度通知，并设置删除通知时发送的广播
     */
    public void showDownloadNotification(Context context) {

        // Builds a fresh RemoteViews and Notification for each download, replacing the shared
        // fields that an earlier download's thread may still be updating.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        remoteViews.setProgressBar(R.id.pb, 100, 0, false);
        remoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_ing) + "...");


        remoteViews.setTextViewText(R.id.bt, getString(R.string.download_ing));
        remoteViews.setImageViewResource(R.id.iv, R.mipmap.logo);

        Intent intent = new Intent(ACTION_CANCEL_DOWNLOAD_FAIL);
        // Gives the delete intent its own request code.
        requestCode++;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建一个推送,在创建前，还要自己创建一个channel
            notification = new Notification.Builder(this, DownLoadManagerService.channelId).setChannelId(DownLoadManagerService.channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.logo)
                    .setCustomContentView(remoteViews)
                    .setTicker(getString(R.string.download_start)+ "...")
                    .setDeleteIntent(PendingIntent.getBroadcast(context, requestCode,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE))
                    .build();

        } else {
            NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);
            notificationCompat.setOngoing(true);
            notificationCompat.setSmallIcon(R.mipmap.logo);

            notificationCompat.setCustomContentView(remoteViews);
            notificationCompat.setTicker(getString(R.string.download_start)+ "...");

            notificationCompat.setDeleteIntent(PendingIntent.getBroadcast(context, requestCode,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));

            notification = notificationCompat.build();
        }

        // Assigning flags replaces every flag the builder set, including the ongoing flag, leaving
        // only FLAG_NO_CLEAR.
        notification.flags = Notification.FLAG_NO_CLEAR;

        notificationManager.notify(notificationId, notification);

        ++downloadCount;

    }

    /**
     * 跟新进度
     *
     * @param downLoadSize 已下载
     * @param fileSize     全部大小
     */
    public void updateProgress(int fileSize, int downLoadSize) {

        remoteViews.setTextViewText(R.id.tv_size, formatSize(downLoadSize) + "/" + totalSizeText);
        // Progress is downLoadSize / fileSize × 100, rounded; for example, 46,080 of 92,160 bytes
        // gives 50, and that value goes both to the notification bar and to the dynamic-progress
        // broadcast with position and task id.
        int progress = Math.round((downLoadSize / (float) fileSize) * 100);
        remoteViews.setTextViewText(R.id.tv_progress, progress + "%");
        remoteViews.setProgressBar(R.id.pb, 100, progress, false);
        Intent intent = new Intent("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADING_DYNAMIC");
        intent.putExtra("position", position);
        intent.putExtra("result", progress);
        intent.putExtra("task_id", taskId);
        sendBroadcast(intent);
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from the application context it was registered on.
        getApplication().unregisterReceiver(downloadReceiver);
    }

    /**
     * Enters the foreground under FOREGROUND_NOTIFICATION_ID, then 100 ms later leaves it, removes
     * that notification and stops itself; onCreate starts it only below Android O.
     */
    public static class GrayInnerService extends Service {
        @Override
        @RequiresApi(api = android.os.Build.VERSION_CODES.JELLY_BEAN)
        public void onCreate() {
            super.onCreate();
            // 给用户造成前台的感觉
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.logo);
            startForeground(FOREGROUND_NOTIFICATION_ID, builder.build());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(FOREGROUND_NOTIFICATION_ID);
                    stopSelf();
                }
            }, 100);
        }

        @Override
        @Nullable
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

}
