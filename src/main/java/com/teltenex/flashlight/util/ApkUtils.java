/*
 * Downloads an update package on a background thread, stores it in an "apk" folder, passes the
 * finished file to a Handler as message 30, and starts the system installer for it. The download
 * methods read the URL from msg.obj and a version number from msg.arg1, and that number names the
 * files: "<arg1>_false.apk" while bytes are arriving and "<arg1>.apk" only after a full download
 * and rename. When a download fails, they call deleteApk with the same number. When the installer
 * can't be started, installApk gets the number back from the file name and deletes the file the
 * same way. deleteApk, downloadApk and downloadIfMissing each build the folder path with the same
 * rule, so all three must change together.
 */
package com.teltenex.flashlight.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import common.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUtils {

    /**
     * Deletes only the finished "<versionCode>.apk"; any leftover "_false" temp file stays. It
     * creates the folder if it is missing, and it only prints failures.
     */
    public static void deleteApk(Context context,int versionCode){
        try {
            String state = Environment.getExternalStorageState();
            String apkFolder;
            // External app files are used when storage is mounted, otherwise internal app files,
            // so the path depends on the storage state at each call.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                apkFolder = context.getExternalFilesDir(null) + "/apk";
            } else {
                apkFolder = context.getFilesDir() + "/apk";
            }
            File folder = new File(apkFolder);
            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }
            File file = new File(folder,versionCode+".apk");
            if(file.exists()){
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Always downloads, replacing any earlier copy, on a new thread. msg.obj must be a String URL,
     * because a failed cast lands in the catch like any other error. The Handler gets message 30
     * on its own thread, carrying the File.
     */
    public static void downloadApk(Context context, Message msg, Handler handler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 若手机中有SD卡，则保存到SD卡中
                    String state = Environment.getExternalStorageState();
                    String apkFolder;
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        apkFolder = context.getExternalFilesDir(null) + "/apk";
                    } else {
                        apkFolder = context.getFilesDir() + "/apk";
                    }
                    File folder = new File(apkFolder);
                    if (!folder.exists() || !folder.isDirectory()) {
                        folder.mkdirs();
                    }
                    // For arg1 = 12 the finished file is "12.apk" and the temp file is
                    // "12_false.apk".
                    final File apkFile = new File(folder,msg.arg1+".apk");
                    final File tempFile = new File(folder,msg.arg1+"_false.apk");
                    // A failure here is only printed, because the FileOutputStream below creates
                    // the file again anyway.
                    try {
                        if (!tempFile.exists()) {
                            tempFile.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // When offline the thread just ends: no message is sent and nothing is
                    // deleted.
                    if(NetworkUtils.isConnected(context)){
                        URL updateURL = new URL((String)(msg.obj));
                        final HttpURLConnection updateHttpURLConnection = (HttpURLConnection) updateURL.openConnection();
                        // The connect wait is 10 s; the 80 s read timeout applies to each blocking
                        // read, not to the whole download.
                        updateHttpURLConnection.setConnectTimeout(10000);
                        updateHttpURLConnection.setReadTimeout(80000);
                        updateHttpURLConnection.setDoInput(true);
                        if (updateHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = updateHttpURLConnection.getInputStream();
                            // false truncates any partial data left by an earlier attempt.
                            FileOutputStream fileOutputStream = new FileOutputStream(tempFile, false);
                            // The buffer is 1024 * 90 = 92160 bytes, and each read writes only
                            // count bytes from it.
                            byte[] buffer = new byte[1024 * 90];
                            int count = 0;
                            while ((count = inputStream.read(buffer)) != -1) {
                                fileOutputStream.write(buffer, 0, count);
                            }
                            fileOutputStream.flush();
                            updateHttpURLConnection.disconnect();
                            inputStream.close();
                            fileOutputStream.close();
                            // The rename comes after the streams close, so "<arg1>.apk" exists
                            // only with complete content; downloadIfMissing counts on that.
                            if (!tempFile.renameTo(apkFile)) {
                                throw new IOException("rename failed: " + tempFile);
                            }
                        } else {
                            // A status other than 200 becomes an IOException, so the catch below
                            // deletes the finished file for this version.
                            updateHttpURLConnection.disconnect();
                            throw new IOException("Unexpected code " + updateHttpURLConnection.getResponseCode());
                        }
                        // Runs only after a successful download and rename. It records the URL and
                        // version, and resets appUpdateTime and appUpdateCount to 0 in the "app"
                        // preferences.
                        SharedPreferences prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("url",String.valueOf(msg.obj));
                        editor.putInt("urlversion",msg.arg1);
                        editor.putLong("appUpdateTime",0);
                        editor.putInt("appUpdateCount",0);
                        editor.apply();
                        Message message = handler.obtainMessage(30);
                        message.obj = apkFile;
                        message.sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ApkUtils.deleteApk(context,msg.arg1);
                }

            }
        }).start();

    }

    /**
     * Same as downloadApk, except that an existing "<arg1>.apk" is handed over at once with no
     * network use, and the preferences are never written.
     */
    public static void downloadIfMissing(Context context, Message msg, Handler handler){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 若手机中有SD卡，则保存到SD卡中
                    String state = Environment.getExternalStorageState();
                    String apkFolder;
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        apkFolder = context.getExternalFilesDir(null) + "/apk";
                    } else {
                        apkFolder = context.getFilesDir() + "/apk";
                    }
                    File folder = new File(apkFolder);
                    if (!folder.exists() || !folder.isDirectory()) {
                        folder.mkdirs();
                    }
                    final File apkFile = new File(folder,msg.arg1+".apk");
                    final File tempFile = new File(folder,msg.arg1+"_false.apk");
                    // The file's existence is taken as proof that it is complete, because only the
                    // rename after a full download creates this name.
                    if(apkFile.exists()){
                        Message message = handler.obtainMessage(30);
                        message.obj = apkFile;
                        message.sendToTarget();
                    }else{
                        try {
                            if (!tempFile.exists()) {
                                tempFile.createNewFile();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if(NetworkUtils.isConnected(context)){
                            URL updateURL = new URL((String)(msg.obj));
                            final HttpURLConnection updateHttpURLConnection = (HttpURLConnection) updateURL.openConnection();
                            updateHttpURLConnection.setConnectTimeout(10000);
                            updateHttpURLConnection.setReadTimeout(80000);
                            updateHttpURLConnection.setDoInput(true);
                            if (updateHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = updateHttpURLConnection.getInputStream();
                                FileOutputStream fileOutputStream = new FileOutputStream(tempFile, false);
                                byte[] buffer = new byte[1024 * 90];
                                int count = 0;
                                while ((count = inputStream.read(buffer)) != -1) {
                                    fileOutputStream.write(buffer, 0, count);
                                }
                                fileOutputStream.flush();
                                updateHttpURLConnection.disconnect();
                                inputStream.close();
                                fileOutputStream.close();
                                if (!tempFile.renameTo(apkFile)) {
                                    throw new IOException("rename failed: " + tempFile);
                                }
                            } else {
                                updateHttpURLConnection.disconnect();
                                throw new IOException("Unexpected code " + updateHttpURLConnection.getResponseCode());
                            }
                            Message message = handler.obtainMessage(30);
                            message.obj = apkFile;
                            message.sendToTarget();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ApkUtils.deleteApk(context,msg.arg1);
                }

            }
        }).start();

    }

    /**
     * Opens the system installer with an ACTION_VIEW intent of the package-archive MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
     */
    public static void installApk(Context context,String apkPath){
        try {
            File file=(new File(apkPath));
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri uri;
            //版本在7.0以上是不能直接通过uri访问的
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context,
                        "com.doudoubird.whiteflashlight.fileProvider", file);
            }else{
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            try {
                // Gets the version back from the path: ".../apk/12.apk" gives "12.apk", then "12",
                // then deleteApk(context, 12). A non-numeric name throws NumberFormatException,
                // which the inner catch only prints.
                String[] parts = apkPath.split("/");
                int versionCode = Integer.valueOf(parts[parts.length-1].split("\\.")[0]);
                ApkUtils.deleteApk(context,versionCode);
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
    }

}
