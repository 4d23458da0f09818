/*
 * Queues download requests that arrive as broadcasts and hands them one at a time to
 * DownLoadService, while this service itself stays in the foreground. The queue is four parallel
 * lists (URL, notification id, position, task id): index 0 is the task handed to DownLoadService,
 * and each add or remove touches all four at the same index. onStartCommand must run first,
 * because it creates the lists and registers the receiver that does all queue work. Completion and
 * stop broadcasts pop the head and start the next task; when the queue empties, both services are
 * stopped after short delays. Static helpers locate today's downloaded APK and delete files from
 * other days in the same directory.
 */
package com.teltenex.flashlight.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.teltenex.flashlight.util.App;
import com.teltenex.flashlight.util.DigestUtil;
import com.doudoubird.whiteflashlight.R;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownLoadManagerService extends Service {

	/**
	 * Action that cancels a queued or running download; it is public so that senders can use the
	 * same string.
	 */
	public static final String removeAction = "DouDouDownloadUrl.com.lingdianflashlight.calculator.remove";
	/**
	 * Shared by this service and GrayInnerService, so the inner service's stopForeground and
	 * cancel act on a notification with this same id.
	 */
	private static final int foregroundNotificationId = 324351;
	/**
	 * Because the counter is incremented before use, ids start at 1, and they are never reset
	 * while this instance lives.
	 */
	private int notificationCounter = 0; // 生成的通知id的计算器, 但生成的时候就要加1
	/**
	 * Parallel to downloadUrls: entry i is the notification id of the task at URL index i.
	 */
	private List<Integer> notificationIds;
	private List<Integer> positions;
	private List<String> taskIds;
	private DownLoadManagerReceiver receiver;
	private Intent serviceIntent; // 启动下载的service
	private NotificationManager notificationManager;
	/**
	 * Static, so it outlives a single instance; onStartCommand replaces it whenever it is null or
	 * this instance has no receiver yet.
	 */
	public static List<String> downloadUrls;
	public static final String retryAction = "DouDouRetryUrl.com.doudou.calculator";
	/**
	 * Set while a task has been handed to DownLoadService and no completion or stop broadcast has
	 * popped it yet.
	 */
	private boolean downloading;
	/**
	 * Holds the last value sent by a request that carried the extra, and is passed with every task
	 * started after that, not stored per task.
	 */
	boolean autoDownload = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 根据url查找当天已下载的apk文件, 找不到时返回空字符串
	 */
	public static String findApkFile(Context context, String url) {
		// The name is the digest of the URL's UTF-8 bytes, then "$#&", then today's date, then
		// ".apk"; because the match is exact, a file saved on an earlier day is not found.
		String fileName = DigestUtil.digest(url.getBytes(Charset.forName("UTF-8"))) + "$#&"
				+ new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + ".apk";
		File dir = getApkDir(context);
		File[] apks = dir.listFiles();
		if (apks != null) {
			for (File file : apks) {
				if (fileName.equals(file.getName())) {
					return file.getAbsolutePath();
				}
			}
		}
		// An empty string, not null, is returned when nothing matches or the directory cannot be
		// listed.
		return "";
	}

	public static File getApkDir(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		// The base is the app's external files directory when storage is mounted and the internal
		// one otherwise, so files saved under one base are not seen while the other is in use.
		String path = sdCardExist ? context.getExternalFilesDir(null) + "/apk" : context.getFilesDir() + "/apk";
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			// The result of mkdirs is not checked; listFiles can then return null, which both
			// callers test for.
			dir.mkdirs();
		}
		return dir;
	}

	public static void deleteOldApks(Context context) {
		String todayStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		File dir = getApkDir(context);
		File[] apks = dir.listFiles();
		if (apks != null && apks.length > 0) {
			for (File apk : apks) {
				try {
					String name = apk.getName();
					if (name.contains("$#&") && name.endsWith(".apk")) {
						// The date is the text between the last "$#&" and the four-character
						// ".apk"; for example "abc$#&X.apk" gives "X", which is compared with
						// today's formatted date.
						String date = name.substring(name.lastIndexOf("$#&") + 3, name.length() - 4);
						if (!todayStr.equals(date)) {
							// 隔夜的, 删除
							apk.delete();
						}
					} else {
						// Files that do not follow the naming pattern are deleted whatever their
						// date.
						apk.delete();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// 显示通知
	public void showDownloadNotification(Context context, String downloadUrl, int notificationId) {
		Notification notification = null;

		// Builds the waiting state for a queued task: an empty progress bar out of 100 plus the
		// waiting texts and logo.
		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
		// 更改下载进度
		mRemoteViews.setProgressBar(R.id.pb, 100, 0, false);
		// 设置等待文字
		mRemoteViews.setTextViewText(R.id.tv_message, getString(R.string.download_wait) + "...");
		mRemoteViews.setTextViewText(R.id.bt, getString(R.string.download_wait_ing));
		mRemoteViews.setImageViewResource(R.id.iv, R.mipmap.logo);
		mRemoteViews.setTextViewText(R.id.tv_name, getString(R.string.download_ing_doudou_ing) + "...");
		// channelId must already be a registered channel here; onCreate creates it on the same API
		// levels before any request can arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification = new Notification.Builder(this, channelId)
					.setChannelId(channelId)
					.setOngoing(true)
					.setSmallIcon(R.mipmap.logo)
					.setCustomContentView(mRemoteViews)
					.setTicker(getString(R.string.download_wait) + "...")
					.build();
		} else {
			// 适配比较低的手机 自定义Notification的样式
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setOngoing(true);
			builder.setSmallIcon(R.mipmap.logo);
			builder.setContent(mRemoteViews);
			builder.setTicker(getString(R.string.download_wait) + "...");
			notification = builder.build();
		}
		// 设置通知不可清除
		notification.flags = Notification.FLAG_NO_CLEAR;
		// Posting under the task's own id lets the remove and stop branches cancel exactly this
		// notification later.
		notificationManager.notify(notificationId, notification);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One intent is reused for every task; each start overwrites its extras with the head
		// entry of the lists.
		serviceIntent = new Intent(DownLoadManagerService.this, DownLoadService.class);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 开启前台服务
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Low importance together with a null sound and no vibration keeps the channel silent.
			NotificationChannel notificationChannel =
					new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.setShowBadge(true);
			notificationChannel.enableVibration(false);
			notificationChannel.setSound(null, null);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationManager.createNotificationChannel(notificationChannel);
			Notification.Builder builder = new Notification.Builder(this, channelId);
			builder.setSmallIcon(R.mipmap.logo);
			// 设置前台服务的标题
			builder.setContentTitle(getString(R.string.doudou_download_tip));

			// startForeground is called in onCreate, so the foreground requirement is met as soon
			// as the service exists.
			startForeground(foregroundNotificationId, builder.build());
		} else {
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.mipmap.logo);
			// 设置前台服务的标题
			builder.setContentTitle(getString(R.string.doudou_download_tip));
			// 开启前台服务
			startForeground(foregroundNotificationId, builder.build());
			// 启动内部的服务
			startService(new Intent(this, GrayInnerService.class));
		}
	}

	@Override
	public void onDestroy() {
		// The receiver exists only after onStartCommand, so this check covers a service destroyed
		// before any start.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}

		if (serviceIntent != null) {
			stopService(serviceIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// All four lists and the receiver are created together, so indices start aligned; a fresh
		// instance also resets the static URL list, because its receiver is still null.
		if (downloadUrls == null || receiver == null) {
			downloadUrls = new ArrayList<>();
			positions = new ArrayList<>();
			notificationIds = new ArrayList<>();
			taskIds = new ArrayList<>();
			receiver = new DownLoadManagerReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("DouDouDownloadUrl.calculator.download.url");
			filter.addAction("DouDouDownloadCompletecom.doudoubird.whiteflashlight");
			filter.addAction(removeAction);
			filter.addAction("DouDouDownloadComplete.lingdianfalshlight.stop.download");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// On API 33 and later, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent
				// from this app.
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
		}

		// START_STICKY lets the system recreate the service after it is killed; the intent is not
		// read here, so a null intent on restart is harmless.
		return START_STICKY;
	}

	/**
	 * 管理下载进程
	 */
	public class DownLoadManagerReceiver extends BroadcastReceiver {

		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("DouDouDownloadUrl.calculator.download.url")) {
				String downloadUrl = intent.getStringExtra("downloadUrl");
				// A URL already in the queue, including the one being downloaded, is ignored, so a
				// URL is never queued twice.
				if (downloadUrls.contains(downloadUrl)) {
					return;//如果已经存在列表里面，就不再添加
				}

				if (intent.hasExtra("autoDownload")) {
					autoDownload = intent.getBooleanExtra("autoDownload", false);
				}
				downloadUrls.add(downloadUrl);
				// When the request has no position extra, 10 is stored.
				int position = intent.getIntExtra("position", 10);
				positions.add(position);
				if (intent.hasExtra("task_id")) {
					String taskId = intent.getStringExtra("task_id");
					taskIds.add(taskId);
				} else {
					// An empty string keeps taskIds the same length as the other lists when no
					// task id is sent.
					taskIds.add("");
				}
				// 每下载一个文件，都创建一个通知和id, 因为通知id不可能这么多，所以随意怎么生成都没问题
				notificationCounter++;
				notificationIds.add(notificationCounter);
				// 如果此时没有下载任务
				if (!downloading && DownLoadService.isDownloading) {
					// 下载启动下载的服务
					downloading = true;
					serviceIntent.putExtra("downloadUrl", downloadUrls.get(0));
					serviceIntent.putExtra("NOTIFICATION_ID", notificationIds.get(0));
					serviceIntent.putExtra("position", positions.get(0));
					serviceIntent.putExtra("autoDownload", autoDownload);
					if (taskIds != null && taskIds.size() > 0) {
						serviceIntent.putExtra("task_id", taskIds.get(0));
					}
					DownLoadService.isDownloading = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(serviceIntent);
					} else {
						startService(serviceIntent);
					}
				} else {
					// 如果此时已经有下载任务,就通知 已添加下载列表 创建通知被另一条通知替代的笨拙解决方法
					showDownloadNotification(DownLoadManagerService.this, downloadUrl, notificationCounter);
				}

			} else if (action.equals("DouDouDownloadCompletecom.doudoubird.whiteflashlight")) {
				String stopService = intent.getStringExtra("stopService");
				// Only "false" or "over" pop the head; any other value, or a missing extra, leaves
				// the queue and the downloading flag unchanged.
				if ("false".equals(stopService) || "over".equals(stopService)) {
					// 删除已完成的url
					downloadUrls.remove(0);
					notificationIds.remove(0);
					positions.remove(0);
					if (taskIds != null && taskIds.size() > 0) {
						taskIds.remove(0);
					}
					downloading = false;
					// 如果还有 下载,则开始下一个下载任务
					if (downloadUrls != null && downloadUrls.size() > 0) {
						// 下载启动下载的服务
						downloading = true;
						serviceIntent.putExtra("downloadUrl", downloadUrls.get(0));
						serviceIntent.putExtra("NOTIFICATION_ID", notificationIds.get(0));
						serviceIntent.putExtra("position", positions.get(0));
						serviceIntent.putExtra("autoDownload", autoDownload);
						if (taskIds != null && taskIds.size() > 0) {
							serviceIntent.putExtra("task_id", taskIds.get(0));
						}
						DownLoadService.isDownloading = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							startForegroundService(serviceIntent);
						} else {
							startService(serviceIntent);
						}
					}
				}
			} else if (action.equals(removeAction)) {
				// 下载列表为空时, 直接通知取消
				if (downloadUrls == null || downloadUrls.size() <= 0) {
					int position = intent.getIntExtra("position", 0);
					Intent cancelIntent = new Intent("DOWNLOAD_CANCELL.lingdianflashlight");
					cancelIntent.putExtra("position", position);
					sendBroadcast(cancelIntent);
					return;
				}
				String downloadUrl = intent.getStringExtra("downloadUrl");
				if (downloadUrls.contains(downloadUrl)) {
					// 要取消的下载任务排在第一位, 是正在下载的任务
					if (downloadUrls.get(0).equals(downloadUrl)) {
						// For the head task only this flag is cleared; its list entries stay until
						// a completion or stop broadcast pops them.
						DownLoadService.isDownloading = false;
					} else {
						// 删除非正在下载的任务
						int index = downloadUrls.indexOf(downloadUrl);
						downloadUrls.remove(index);
						Integer notificationId = notificationIds.remove(index);
						notificationManager.cancel(notificationId);// 从通知栏取消
						Integer position = positions.remove(index);
						taskIds.remove(index);
						Intent cancelIntent = new Intent("DOWNLOAD_CANCELL.lingdianflashlight");
						cancelIntent.putExtra("position", position);
						sendBroadcast(cancelIntent);
					}
				} else {
					int position = intent.getIntExtra("position", 0);
					Intent cancelIntent = new Intent("DOWNLOAD_CANCELL.lingdianflashlight");
					cancelIntent.putExtra("position", position);
					sendBroadcast(cancelIntent);
				}
			} else if (action.equals("DouDouDownloadComplete.lingdianfalshlight.stop.download")) {
				// Unlike the completion branch, this one also cancels the head's notification
				// before popping it.
				if (downloadUrls != null && downloadUrls.size() > 0) {
					downloadUrls.remove(0);
					Integer notificationId = notificationIds.remove(0);
					notificationManager.cancel(notificationId);// 从通知栏取消
					positions.remove(0);
					if (taskIds != null && taskIds.size() > 0) {
						taskIds.remove(0);
					}
				}
				// 如果还有下载任务,则正常进行下一个下载,否则该进行退出
				if (downloadUrls != null && downloadUrls.size() > 0) {
					// 下载启动下载的服务
					downloading = true;
					serviceIntent.putExtra("downloadUrl", downloadUrls.get(0));
					serviceIntent.putExtra("NOTIFICATION_ID", notificationIds.get(0));
					serviceIntent.putExtra("position", positions.get(0));
					serviceIntent.putExtra("autoDownload", autoDownload);
					if (taskIds != null && taskIds.size() > 0) {
						serviceIntent.putExtra("task_id", taskIds.get(0));
					}
					DownLoadService.isDownloading = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(serviceIntent);
					} else {
						startService(serviceIntent);
					}
				} else {
					// 延迟停止下载服务和本服务
					App.threadPool.execute(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// This restores the value that the start condition in the download
							// branch checks for.
							DownLoadService.isDownloading = true;
							downloading = false;
							stopService(new Intent(DownLoadManagerService.this, DownLoadService.class));
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							stopSelf();
							App.downloadServiceStarted = false;
						}
					});
				}
			}
		}
	}



	/**
	 * 以同一通知id短暂前台运行后移除通知的内部服务
	 */
	public static class GrayInnerService extends Service {
		@Override
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		public void onCreate() {
			super.onCreate();
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.mipmap.logo);
			startForeground(foregroundNotificationId, builder.build());
			// 延迟 移除
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 延迟移除通知
					stopForeground(true);
					// 延迟移除通知
					NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					mManager.cancel(foregroundNotificationId);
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
	/**
	 * Read both when the channel is created and when waiting notifications are built, so both must
	 * see the same value.
	 */
	public static String channelId = "com.doudoubird.whiteflashlight.server";
	public static String channelName = "豆豆计算器";
}
