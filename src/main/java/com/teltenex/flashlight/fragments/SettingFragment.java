/*
 * Builds a settings screen that keeps two on/off options in shared preferences, links to rating,
 * feedback, an update check, a background-run guide and a privacy page, and shows a five-column
 * grid of recommended apps. onCreateView reads the preferences, builds the views, registers the
 * download receiver, and then fills recommendList from the JSON configuration text, so the adapter
 * and RecyclerView exist before any item is touched. Download broadcasts then update single grid
 * cells through findAdapterPosition. The update check runs an HTTP POST on a worker thread and
 * reports back through messageHandler. EventBus events, delivered from onCreate to onDestroy, show
 * or hide the recommendation section.
 */
package com.teltenex.flashlight.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobstat.StatService;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.activity.FeedBackActivity;
import com.teltenex.flashlight.commonVip.WebViewActivity;
import com.teltenex.flashlight.service.DownLoadManagerService;
import com.teltenex.flashlight.util.AppRatingHelper;
import com.teltenex.flashlight.util.BackgroundRunHelper;
import com.doudoubird.whiteflashlight.R;

import app.remote.TextHolder;
import app.ui.adapter.AppSpreadAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every settings row and the change listener for both switches,
 * telling them apart by view id.
 */
public class SettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    View rootView;

    /**
     * Mirrors the "settingStartLight" preference, which defaults to true when it has never been
     * saved.
     */
    private boolean startLightEnabled;

    /**
     * Mirrors the "settingOftenLight" preference, which defaults to false.
     */
    private boolean oftenLightEnabled;

    private SharedPreferences preferences;

    /**
     * Items not yet installed come first, with position equal to their index; installed ones
     * follow as hidden items. The adapter holds this same list object, so changes show after
     * notifyDataSetChanged.
     */
    List<AppSpreadAdapter.AppSpreadItem> recommendList = new ArrayList<>();
    AppSpreadAdapter adapter;
    LinearLayout remLayout;
    RecyclerView recyclerView;

    /**
     * Written by the update-check worker thread when the server reports an update, and read by
     * startUpdateDownload.
     */
    private String apkDownloadUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, a longer span than the view, so onMessageEvent can
        // arrive while remLayout belongs to a view that was already destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.ui_setting_2, container, false);
        // Order matters: loadSettings fills the flags that initViews copies into the switches, and
        // initViews creates the adapter and recyclerView that the receiver and loadRecommendations
        // both use.
        loadSettings();
        initViews();
        registerDownloadReceiver();
        // The recommended apps of the configuration loaded at the app's start; installed ones are kept hidden.
        List<String> installed = new ArrayList<>();
        for (PackageInfo info : getContext().getPackageManager().getInstalledPackages(0)) {
            installed.add(info.packageName);
        }
        // Runs on the main thread here, so the runOnUiThread block inside runs at once, before the
        // view is returned.
        loadRecommendations(MainActivity1.config, installed);

        // The permission row only gets a click listener when the helper reports a settings page
        // for this device; otherwise its whole parent row is removed from the layout.
        if (BackgroundRunHelper.hasSettingsPage(getContext())) {
            rootView.findViewById(R.id.permission_setting).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.permission_setting_parent).setVisibility(View.GONE);
        }

        initExtras();

        return rootView;
    }

    private void initExtras() {

    }

    private void releaseExtras() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private boolean initialized;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag keeps unregisterReceiver from being called twice or without a prior
        // registration, which would throw IllegalArgumentException.
        if (receiverRegistered) {
            receiverRegistered = false;
            getContext().unregisterReceiver(downloadReceiver);
        }
        releaseExtras();
    }

    /**
     * Each action carries the grid item's position extra; progress and cancel default to 10 when
     * it is missing, fail and complete default to 0.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if ("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADING_DYNAMIC".equals(intent.getAction())) {
                int adapterPosition = intent.getIntExtra("position", 10);
                // The result extra is a 0–100 percentage, scaled to the 0–1 range the progress
                // view takes; for example 45 becomes 0.45.
                int progress = intent.getIntExtra("result", 0);
                if (adapter != null) {
                    updateProgress(adapterPosition, progress / 100f);
                }
            } else if ("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL".equals(intent.getAction())) {
                int adapterPosition = intent.getIntExtra("position", 0);
                if (adapter != null) {
                    finishItemDownload(adapterPosition, 0);
                }
                Toast.makeText(context, getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
            } else if ("DouDouDownloadCompletecom.doudoubird.whiteflashlight".equals(intent.getAction())) {
                int adapterPosition = intent.getIntExtra("position", 0);
                if (adapter != null) {
                    finishItemDownload(adapterPosition, 0);
                }
            } else if ("DOWNLOAD_CANCELL.lingdianflashlight".equals(intent.getAction())) {
                int adapterPosition = intent.getIntExtra("position", 10);
                // Unlike the other branches there is no adapter check; any exception from the
                // lookup is caught inside finishItemDownload.
                finishItemDownload(adapterPosition, 0);
            }

        }
    };

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            try {
                intent.getData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private boolean receiverRegistered;

    /**
     * Called from onCreateView and undone in onDestroyView, so the receiver lives only as long as
     * the view. RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
     */
    private void registerDownloadReceiver() {
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADING_DYNAMIC");
        downloadFilter.addAction("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL");
        downloadFilter.addAction("DouDouDownloadCompletecom.doudoubird.whiteflashlight");
        downloadFilter.addAction("DOWNLOAD_CANCELL.lingdianflashlight");


        if (!receiverRegistered) {
            receiverRegistered = true;
            ContextCompat.registerReceiver(getContext(), downloadReceiver, downloadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void loadSettings(){
        // 获取设置
        preferences = getActivity().getSharedPreferences("com.teltenex.flashlight_preferences", Context.MODE_PRIVATE);

        // getBoolean falls back to the given default only when the key is missing, so a saved
        // false is kept.
        startLightEnabled = preferences.getBoolean("settingStartLight", true);
        oftenLightEnabled = preferences.getBoolean("settingOftenLight", false);

    }

    private void initViews() {

        remLayout = rootView.findViewById(R.id.rem_layout);

        // 启动开灯
        SwitchCompat startLightSwitch = rootView.findViewById(R.id.checkbox_1);
        //  常用功能打开
        SwitchCompat oftenLightSwitch = rootView.findViewById(R.id.checkbox_3);

        TextView settingVersion = rootView.findViewById(R.id.setting_version);
        // getVersionName already starts with a space, so version 2.1 shows as " V 2.1", or " V
        // unknow" if the lookup fails.
        settingVersion.setText(" V" + getVersionName());

        rootView.findViewById(R.id.setting_update).setOnClickListener(this);
        rootView.findViewById(R.id.feedback).setOnClickListener(this);
        rootView.findViewById(R.id.privacy_policy).setOnClickListener(this);

        RelativeLayout ratingLayout = rootView.findViewById(R.id.setting_getting_comment);


        startLightSwitch.setChecked(startLightEnabled);
        oftenLightSwitch.setChecked(oftenLightEnabled);

        startLightSwitch.setOnCheckedChangeListener(this);
        oftenLightSwitch.setOnCheckedChangeListener(this);


        ratingLayout.setOnClickListener(this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        adapter = new AppSpreadAdapter(getActivity(), recommendList);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The grid uses five columns, so each row shows up to five recommended apps.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(layoutManager);
        // Size is fixed because later updates go through notifyDataSetChanged and direct view
        // holder changes, not layout changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Maps the position carried by a broadcast to a list index by matching item.position. Visible
     * items are numbered 0, 1, 2… in list order, so with recomVos [A, B(installed), C] the list is
     * [A(0), C(1), B], and position 1 gives index 1 (C). With no match the input is returned
     * unchanged.
     */
    private int findAdapterPosition(int position) {
        if (recommendList != null) {
            for (int j = 0; j < recommendList.size(); j++) {
                if (position == recommendList.get(j).position) {
                    return j;
                }
            }
        }
        return position;
    }

    private void updateProgress(int position, float progress) {
        int adapterPosition = findAdapterPosition(position);
        // Returns null when the row is not laid out, for example while scrolled off screen; the
        // progress update is then simply skipped.
        RecyclerView.ViewHolder recyclerHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);
        if (recyclerHolder != null) {
            if (recyclerHolder instanceof AppSpreadAdapter.AppSpreadViewHolder) {
                AppSpreadAdapter.AppSpreadViewHolder appSpreadViewHolder = ((AppSpreadAdapter.AppSpreadViewHolder) recyclerHolder);
                appSpreadViewHolder.progressView.setVisibility(View.VISIBLE);
                appSpreadViewHolder.progressView.setProgress(progress);
            }
        }
    }

    /**
     * Takes a list index directly, not a broadcast position. The downloaded flag is set even when
     * no view holder is on screen, so the flag is kept when the row is bound again later.
     */
    private void setItemDownloading(int adapterPosition) {
        try {
            RecyclerView.ViewHolder recyclerHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);
            if (recyclerHolder instanceof AppSpreadAdapter.AppSpreadViewHolder) {
                ((AppSpreadAdapter.AppSpreadViewHolder) recyclerHolder).progressView.setProgress(0f);
                ((AppSpreadAdapter.AppSpreadViewHolder) recyclerHolder).progressView.setVisibility(View.VISIBLE);
            }
            // An index outside the list throws here; the catch below only logs it.
            recommendList.get(adapterPosition).downloaded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress bar and clears the downloaded flag for a finished, failed or cancelled
     * download. Each caller here passes 0 as progress.
     */
    private void finishItemDownload(int position, float progress) {
        try {
            int adapterPosition = findAdapterPosition(position);

            RecyclerView.ViewHolder recyclerHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);

            if (recyclerHolder != null) {
                if (recyclerHolder instanceof AppSpreadAdapter.AppSpreadViewHolder) {
                    AppSpreadAdapter.AppSpreadViewHolder appSpreadViewHolder = ((AppSpreadAdapter.AppSpreadViewHolder) recyclerHolder);
                    appSpreadViewHolder.progressView.setProgress(progress);
                    appSpreadViewHolder.progressView.setVisibility(View.GONE);
                }
            }
            // Cleared even when the row is off screen, so the adapter sees the item as idle the
            // next time it binds it.
            recommendList.get(adapterPosition).downloaded = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks every visible recommended item whose download URL is in the service's list of active
     * downloads. The first entry of that list is always skipped, so nothing happens unless the
     * list has at least two entries; for [x, u1, u2] only u1 and u2 are matched.
     */
    private synchronized void markDownloadingItems() {
        List<String> downloadurls = DownLoadManagerService.downloadUrls;
        if (downloadurls != null && downloadurls.size() > 1 && recommendList != null && recommendList.size() > 0) {
            // Works on a copy so that changes to the shared static list during the loop cannot
            // break the iteration.
            List<String> urls = new ArrayList<String>(downloadurls);
            if (urls.size() > 1) {
                urls.remove(0);
                for (String url : urls) {
                    for (int i = 0; i < recommendList.size(); i++) {
                        // Hidden (installed) items are skipped, and the loop index i is passed on
                        // as a list index; visible items come first, so i also matches their
                        // adapter position.
                        if (!recommendList.get(i).hidden && recommendList.get(i).downloadUrl.equals(url)) {
                            setItemDownloading(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the stored update URL to the download component as a broadcast and logs an analytics
     * event; with no URL stored, only an error toast appears.
     */
    protected void startUpdateDownload() {
        if (!TextUtils.isEmpty(apkDownloadUrl)) {
            Intent localIntent = new Intent("DouDouDownloadUrl.calculator.download.url");
            localIntent.putExtra("downloadUrl", apkDownloadUrl);
            localIntent.putExtra("new", "yes");//是否是新版本  yes：是  no：不是
            //发送通知
            getContext().sendBroadcast(localIntent);
            Toast.makeText(getContext(), getString(R.string.is_downloading), Toast.LENGTH_SHORT).show();
            StatService.onEvent(getContext(), "检查更新", "检查更新");
        } else {
            Toast.makeText(getContext(), getString(R.string.update_error), Toast.LENGTH_SHORT).show();
        }
    }

    private int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            // Returns 0 if the package cannot be found, which the server then receives as the
            // current version.
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private String getVersionName() {
        String versionName;
        try {
            // The leading space is part of the returned value, and initViews relies on it for
            // spacing.
            versionName = " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = " unknow";
        }
        return versionName;
    }

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment, so
     * worker-thread results are shown there. Codes: 45 means any failure, 50 means no update, and
     * 55 opens the rating flow.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Results that arrive after the fragment is detached are dropped, because getString
            // and getContext need an attached fragment.
            if (!isAdded()) {
                return true;
            }
            switch (msg.what) {
                case 45:
                    Toast.makeText(getContext(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 50:
                    Toast.makeText(getContext(), getString(R.string.update_no_need), Toast.LENGTH_SHORT).show();
                    break;
                case 55:
                    AppRatingHelper.rateApp(getContext());
                    break;
                default:
                    break;
            }
            return true;
        }
    });


    /**
     * Runs the whole request on a new thread and answers only through messageHandler. A non-200
     * response sends no message at all, so the user sees no toast.
     */
    protected void checkUpdate(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Charset", "utf-8");

                    // If the fragment is detached, getContext() returns null. The resulting
                    // exception reaches the catch, which sends message 45, and the handler then
                    // drops it.
                    int ver = getVersionCode(getContext());

                    // Form body; for example version code 23 gives
                    // "aidx=11_&apkname=<package>&currentversion=23".
                    String content = "aidx=11_&apkname=" + getContext().getPackageName() + "&currentversion=" + ver;

                    //设置post请求的参数
                    conn.setRequestProperty("Content-Length", String.valueOf(content.length()));
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.connect();
                    // connect() comes before the body is written, but the request is only sent
                    // once getResponseCode is called after the stream is closed.
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    out.writeBytes(content);
                    out.flush();
                    out.close();

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        // 只是一个小字符串,不用使用缓存
                        int count;
                        byte[] data = new byte[1024];
                        ByteArrayOutputStream sb = new ByteArrayOutputStream();
                        // Reads the whole body into memory in 1 KB chunks until read returns -1 at
                        // end of stream.
                        while ((count = inputStream.read(data)) != -1) {
                            sb.write(data, 0, count);
                        }
                        inputStream.close();

                        // A body that is not a JSON object throws here and is reported as message
                        // 45.
                        JSONObject object = new JSONObject(sb.toString());

                        int isUpdate = object.optInt("isUpdate");
                        if (isUpdate == 1) {
                            // 更新
                            apkDownloadUrl = String.valueOf(object.opt("apkUrl"));
                            messageHandler.sendEmptyMessage(55);
                        } else {
                            // 不用更新
                            messageHandler.sendEmptyMessage(50);
                        }
                    }
                } catch (Exception e) {
                    messageHandler.sendEmptyMessage(45);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // One editor per change; apply() writes to disk in the background, so the new value is
        // readable from preferences at once.
        SharedPreferences.Editor editor = preferences.edit();
        switch (buttonView.getId()) {
            case R.id.checkbox_1:
                startLightEnabled = isChecked;
                editor.putBoolean("settingStartLight", isChecked);
                break;
            case R.id.checkbox_3:
                oftenLightEnabled = isChecked;
                editor.putBoolean("settingOftenLight", isChecked);
                // Other EventBus subscribers receive the new state as a plain string such as
                // "oftenLight:true".
                EventBus.getDefault().post("oftenLight:" + isChecked);
                break;
        }
        editor.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_getting_comment:
                AppRatingHelper.rateApp(getContext());
                break;
            case R.id.feedback:
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;
            case R.id.setting_update:
                // The update endpoint can be overridden with the flashlight.update.url system
                // property; otherwise the built-in address is used.
                checkUpdate(System.getProperty("flashlight.update.url", "https://www.vendor.example/app/AppUpdate"));
                break;
            case R.id.permission_setting:
                BackgroundRunHelper.showBackgroundGuide(getContext());
                break;
            case R.id.privacy_policy:
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The page address travels to the web view screen as an intent extra under the key
                // that WebViewActivity defines.
                intent.putExtra(WebViewActivity.urlExtraKey, "http://www.vendor.example/policy.html");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;

        }
    }

    /**
     * Runs on the main thread and only changes the visibility of the recommendation section; any
     * other text is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder event) {
        switch (event.text) {
            case "doudouRemInvisible":
                remLayout.setVisibility(View.GONE);
                break;
            case "doudouRemVisible":
                remLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills recommendList from the JSON configuration, but only when is_recommend is 1. If the key
     * is missing or has another value, the list and layout stay as they are. Null or empty text
     * hides the section. Any parse error is caught and logged, and the list may then be left
     * cleared or partly filled, with the UI not refreshed.
     */
    public void loadRecommendations(String apks, List<String> installedApks) {
        try {
            if (apks != null && !apks.equals("")) {
                JSONObject jsonObject = new JSONObject(apks);
                if (jsonObject.has("is_recommend")) {
                    int isRecommend = jsonObject.optInt("is_recommend");
                    if (isRecommend == 1) {
                        // Clearing happens before the loop, so a failure in the middle leaves only
                        // the visible items parsed so far.
                        recommendList.clear();
                        // 获取
                        JSONArray arrays = jsonObject.optJSONArray("recomVos");
                        if (arrays != null) {
                            List<AppSpreadAdapter.AppSpreadItem> hiddenList = new ArrayList<>();
                            int adapterIndex = 0;
                            for (int m = 0; m < arrays.length(); m++) {
                                JSONObject j_item = (JSONObject) arrays.get(m);
                                // getString throws if apkname is missing, which ends the whole
                                // load in the outer catch.
                                String pkgName = String.valueOf(j_item.get("apkname"));
                                // Installed apps are moved to the hidden tail of the list
                                boolean noInstalled = true;
                                // A linear search over every installed package name for each
                                // recommended item; an empty or null list means every item counts
                                // as not installed.
                                if (installedApks != null && installedApks.size() > 0) {
                                    for (String apkname : installedApks) {
                                        if (apkname.equals(pkgName)) {
                                            noInstalled = false;
                                            break;
                                        }
                                    }
                                }
                                if (noInstalled) {
                                    AppSpreadAdapter.AppSpreadItem item = new AppSpreadAdapter.AppSpreadItem();
                                    item.hidden = false;
                                    item.iconUrl = String.valueOf(j_item.get("imgUrl"));
                                    item.title = String.valueOf(j_item.get("title"));
                                    item.downloadUrl = String.valueOf(j_item.get("apkUrl"));
                                    item.pkgName = j_item.getString("apkname");
                                    // adapterIndex counts only visible items, which keeps position
                                    // equal to list index for everything before the hidden tail.
                                    item.position = adapterIndex;
                                    recommendList.add(item);

                                    adapterIndex++;


                                } else {
                                    AppSpreadAdapter.AppSpreadItem item = new AppSpreadAdapter.AppSpreadItem();
                                    item.hidden = true;
                                    item.iconUrl = String.valueOf(j_item.get("imgUrl"));
                                    item.title = String.valueOf(j_item.get("title"));
                                    item.downloadUrl = String.valueOf(j_item.get("apkUrl"));
                                    item.pkgName = j_item.getString("apkname");
                                    // Hidden items get no position, so findAdapterPosition never
                                    // matches them except by its fallback.
                                    hiddenList.add(item);
                                }
                            }
                            recommendList.addAll(hiddenList);
                            // Called from onCreateView on the main thread, this runs straight
                            // away. Otherwise it is queued and later runs the refresh and the
                            // download marking.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hidden items count toward the size, so when every
                                    // recommended app is installed the list is still not empty and
                                    // this branch does not hide the section.
                                    if (recommendList != null && recommendList.size() > 0) {
                                        if (adapter != null) {
                                            adapter.postRemoveVisibilityEvent();
                                        }
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (remLayout != null) {
                                            remLayout.setVisibility(View.GONE);
                                        }
                                    }
                                    // Runs after notifyDataSetChanged, but view holders are not
                                    // rebound until the next layout pass, so mostly the downloaded
                                    // flags take effect here.
                                    markDownloadingItems();

                                }
                            });

                        }

                    }
                }
            } else {
                if (remLayout != null) {
                    remLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
