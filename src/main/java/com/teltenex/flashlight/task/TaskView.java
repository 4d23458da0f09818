/*
 * Hosts the task list screen: it inflates task_layout, binds its RecyclerView through ButterKnife
 * and feeds a TaskItemAdapter backed by taskList, which TaskView owns and refills in setData. Row
 * clicks dispatch on the AdItem type string to sign-in, share, web page, invite and download
 * flows, and the web and invite flows open WebViewActivity, with the invite URL carrying an
 * encrypted query. Download progress is pushed in from outside through showWaiting, updateProgress
 * and resetDownloadState, which update the row's visible holder. The App.downloading and
 * App.downloadServiceStarted flags and the App.metaData map are shared with other code. The
 * constructor's context is cast to Activity for transitions and results, so it must be one.
 */
package com.teltenex.flashlight.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teltenex.flashlight.commonVip.WebViewActivity;
import com.teltenex.flashlight.service.DownLoadManagerService;
import com.teltenex.flashlight.util.App;
import com.teltenex.flashlight.util.AppInfoUtils;
import com.doudoubird.whiteflashlight.R;

import account.AccountManager;
import account.UserAccount;

import com.teltenex.flashlight.util.AesCrypto;
import com.teltenex.flashlight.util.RsaCipherUtil;
import common.CommonParams;
import common.NetworkUtils;
import com.teltenex.flashlight.util.RandomStrings;
import common.StringEmptyUtil;
import common.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import ad.AdVendor;

import app.remote.HttpTask;
import app.score.AdItem;
import app.score.ScoreApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskView extends RelativeLayout {

    View contentView;
    @BindView(R.id.task_recycler_view)
    RecyclerView mRecyclerView;

    TaskItemAdapter adapter;
    /**
     * Request code for the OpenWeb launch of WebViewActivity; the result goes to the hosting
     * Activity, and pendingTaskId identifies the task it belongs to.
     */
    public static final int REQUEST_WEB = 199;
    /**
     * Sent as the aidx parameter in both the invite query and the ad platform request.
     */
    public static final int AD_INDEX = 11;
    /**
     * 任务列表
     *
     * SignIn
     * OpenWeb
     * DownloadApp
     * ShareApp
     * InviteJoin
     * Advertising
     * */
    List<AdItem> taskList = new ArrayList<AdItem>();
    /**
     * taskList is the same instance the adapter holds, so it is cleared and refilled in place
     * rather than replaced; a null or empty list leaves no tasks.
     */
    private void updateTasks(List<AdItem> list) {
        taskList.clear();
        if(list != null && list.size() > 0) {
            taskList.addAll(list);
        }
        if(adapter != null) {
            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * 拼接加密后的请求参数
     * */
    private String buildParams(String key,String paramd) {
        // For key "K" and paramd "P" this returns "key=K&paramd=P". Values are appended as given.
        StringBuilder buffer = new StringBuilder();
        buffer.append("key=").append(key)
                .append("&")
                .append("paramd=").append(paramd);
        return buffer.toString();
    }
    private Dialog loadingDialog;
    private OnTaskListener taskListener;
    /**
     * Set to the OpenWeb task's id just before its page is opened for a result.
     */
    public String pendingTaskId = "";
    String extraInfo = "";

    public interface OnTaskListener {
        void onTaskChanged();
    }

    public void setData (List<AdItem> list) {
        updateTasks(list);
    }

    private void setupRecyclerView() {
        // The adapter shares taskList by reference, so later changes from updateTasks and
        // removeTask reach it without building a new adapter.
        adapter = new TaskItemAdapter(context,taskList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        // Vertical scrolling is turned off in the layout manager, so the RecyclerView never
        // scrolls its own rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter.setOnItemClickListener(new TaskItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is used as an index into taskList, the list the adapter was built
                // with.
                AdItem taskItem = taskList.get(position);
                if(taskItem != null) {
                    if("SignIn".equals(taskItem.getType())) {//签到
                        Intent intent = new Intent(context, SignInActivity.class);
                        intent.putExtra("taskId",taskItem.getTaskId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                    }
                    else if("OpenWeb".equals(taskItem.getType())) {//打开网页，指定URL
                        if(!StringEmptyUtil.isEmpty(taskItem.url)){
                            // Stored before launching, so it names this task when the REQUEST_WEB
                            // result arrives.
                            pendingTaskId = taskItem.id;
                            Intent intent = new Intent(context,WebViewActivity.class);
                            intent.putExtra("KEY_URL",taskItem.url);
                            intent.putExtra("KEY_TITLE","");
                            intent.putExtra("effectTime",taskItem.getEffectTime());
                            ((Activity) context).startActivityForResult(intent, REQUEST_WEB);
                            ((Activity) context).overridePendingTransition(R.anim.out_anim,R.anim.enter_anim);
                        }
                        else{
                            ToastHelper.show(context,"返回的URL为空");
                        }
                    }
                    else if("DownloadApp".equals(taskItem.getType())) {//下载app
                        // Nothing happens when the item has no download URL or is already
                        // downloading, so repeated taps do not start a second download.
                        if(!StringEmptyUtil.isEmpty(taskItem.getDownloadUrl())
                                && !taskItem.isDownloading()) {
                            // Records the item's downloadTag in the shared App.metaData map under
                            // the item id before either branch below runs.
                            App.metaData.put(taskItem.id,taskItem.downloadTag);
                            // An empty path means no local APK matched this URL, so a new download
                            // starts; otherwise the existing file is installed straight away.
                            final String newApkPath = DownLoadManagerService.findApkFile(context, taskItem.getDownloadUrl());
                            if(StringEmptyUtil.isEmpty(newApkPath)) {
                                // The shared flag, the waiting label and the item's loading state
                                // are all set on the UI thread before the background work starts.
                                App.downloading = true;
                                showWaiting(position);
                                taskItem.setLoading(true);
                                // The service check, the wait and the broadcast run on
                                // App.threadPool, so the sleep does not block the UI thread.
                                App.threadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!AppInfoUtils.isServiceRunning(context, DownLoadManagerService.class.getName())) {
                                            Intent intent = new Intent(context, DownLoadManagerService.class);
                                            context.startService(intent);
                                            //等待下载服务启动
                                            try {
                                                Thread.sleep(700);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // This is set only when this code starts the service;
                                            // if the service was already running, the flag is left
                                            // as it was.
                                            App.downloadServiceStarted = true;
                                        }
                                        // task_id carries getTaskId, the same value updateProgress
                                        // matches on to find the row, and position and the "new"
                                        // flag travel with the request.
                                        Intent downloadIntent = new Intent("DouDouDownloadUrl.calculator.download.url");
                                        downloadIntent.putExtra("downloadUrl", taskItem.getDownloadUrl());
                                        downloadIntent.putExtra("position", position);
                                        downloadIntent.putExtra("new", "yes");
                                        downloadIntent.putExtra("task_id", taskItem.getTaskId());
                                        context.sendBroadcast(downloadIntent);
                                    }
                                });
                                // The toast appears at once on the UI thread without waiting for
                                // the background broadcast.
                                Toast.makeText(context, R.string.add_download, Toast.LENGTH_SHORT).show();
                            }
                            else {//如果本地包存在
                                taskItem.setLoading(false);
                                AppInfoUtils.installApk(context, newApkPath);
                            }
                        }
                    }
                    else if("ShareApp".equals(taskItem.getType())) {//分享应用
                        // For a share started from the task list, conSignIn and totalSignIn are
                        // passed as 0 and share_type as 1.
                        Intent intent = new Intent(context, SignInShareActivity.class);
                        intent.putExtra("taskId",taskItem.getTaskId());
                        intent.putExtra("conSignIn",0);
                        intent.putExtra("totalSignIn",0);
                        intent.putExtra("share_type",1);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);

                    }
                    else if("InviteJoin".equals(taskItem.getType())){//邀请加入，指定url
                        if(!StringEmptyUtil.isEmpty(taskItem.url)) {
                            // Nothing is opened when the user is not logged in; the account is
                            // read before the login check but only used once it passes.
                            UserAccount ua = new AccountManager(context).getUserAccount();
                            if (AccountManager.isLogin(context) && !StringEmptyUtil.isEmpty(taskItem.url)) {
                                String access_token = ua.getAccessToken();
                                String common = CommonParams.build(TaskView.this.context);
                                // A random 16-character key encrypts the query. That key is itself
                                // encrypted and sent alongside it. The resulting URL is "<task
                                // url>?key=<encrypted key>&paramd=<encrypted query>". "paramd"
                                // carries the encrypted query, not aesKey.
                                String aesKey = RandomStrings.randomAlphanumeric(16);
                                // With AD_INDEX 11 and token T this is "access_token=T&aidx=11"
                                // followed by CommonParams.build's result exactly as returned,
                                // with no separator added here.
                                String param = "access_token=" + access_token
                                        + "&aidx=" + AD_INDEX + common;
                                String encryptedParam = AesCrypto.encrypt(param,aesKey);
                                String key = RsaCipherUtil.encryptChunks(aesKey);
                                String params = buildParams(key,encryptedParam);
                                // A "?" is appended directly, so the key/paramd pair becomes the
                                // URL's query string.
                                String url = taskItem.url + "?" + params;

                                Intent intent = new Intent(context,WebViewActivity.class);
                                intent.putExtra("task_id", taskItem.id);
                                intent.putExtra("KEY_URL",url);
                                // Unlike the OpenWeb flow, this page is started without asking for
                                // a result and is marked shareable through KEY_SHARE.
                                intent.putExtra("KEY_SHARE", true);
                                intent.putExtra("KEY_TITLE","");
                                context.startActivity(intent);
                            }
                        }
                        else{
                            ToastHelper.show(context,"邀请的URL为空");
                        }
                    }
                    else if ("Advertising".equals(taskItem.getType())) {
                        //广告
                        if (!NetworkUtils.isConnected(getContext())) {
                            Toast.makeText(getContext(), "请检查网络状态", Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        });
    }
    public TaskView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
    /**
     * Each constructor assigns this before initView, which needs it to inflate the layout and
     * build the adapter.
     */
    Context context;
    /**
     * Filled by requestAdTasks with the platform entries that pass its filter; it is cleared at
     * the start of each non-empty response.
     */
    List<AdVendor> adList = new ArrayList<>();
    private void requestAdTasks(String adPlaceId) {
        // With no ad place id, no request is made and any open loading dialog is cancelled.
        if(StringEmptyUtil.isEmpty(adPlaceId)){
            if(loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.cancel();
            return;
        }
        // The channel meta-data value is sent as the source parameter.
        String packageName = AppInfoUtils.getMetaData(getContext(),"BaiduMobAd_CHANNEL");
        String common = CommonParams.build(context);

        // With AD_INDEX 11 the query is "aidx=11&source=<channel>&adPlaceId=<id>" followed
        // directly by the common parameters.
        new HttpTask(getContext(), new HttpTask.Callback() {
            @Override
            public void onSuccess(String result) {
                if(!StringEmptyUtil.isEmpty(result)) {
                    try {
                        // Clearing before parsing means a failed parse leaves no entries from an
                        // earlier response.
                        adList.clear();
                        JSONObject obj = new JSONObject(result);
                        JSONArray array = obj.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            AdVendor adVendor = new AdVendor();
                            // Each entry has its own try, so an entry that fails to decrypt or
                            // parse is skipped without dropping the others.
                            try {
                                JSONObject object = array.getJSONObject(i);
                                String platform = RsaCipherUtil.decryptChunks(object.getString("platfrom"));
                                adVendor.platform = platform;
                                //只保留穿山甲和广点通平台
                                if ("穿山甲".equals(platform) || "广点通".equals(platform)) {
                                    adVendor.appId = RsaCipherUtil.decryptChunks(object.getString("appid"));
                                    adVendor.asid = RsaCipherUtil.decryptChunks(object.getString("asid"));
                                    // percent arrives as decrypted text parsed to an int; a
                                    // non-numeric value throws and that entry is skipped.
                                    adVendor.percent = Integer.parseInt(RsaCipherUtil.decryptChunks(object.getString("percent")));
                                    adList.add(adVendor);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning when at least one vendor was kept skips the dialog cancel
                        // below, while empty results, parse errors and fully filtered lists fall
                        // through to it.
                        if (adList != null && adList.size() > 0) {
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.cancel();
            }

            @Override
            public void onFailure() {
                if(loadingDialog!=null&&loadingDialog.isShowing()) loadingDialog.cancel();
            }
        },true).executeOnExecutor(Executors.newCachedThreadPool(), ScoreApi.getAdPlatformUrl(),"aidx=" + AD_INDEX + "&source=" + packageName+"&adPlaceId="+adPlaceId+common);
    }

    private void initView() {
        // The layout is inflated with no parent and becomes the only child once removeAllViews has
        // run.
        contentView = RelativeLayout.inflate(context, R.layout.task_layout, null);
        // Binding must come before setupRecyclerView, which uses mRecyclerView.
        ButterKnife.bind(this, contentView);
        setupRecyclerView();

        removeAllViews();
        addView(contentView);
    }
    /**
     * The row is located by matching id against getTaskId, the value sent as task_id with the
     * download broadcast; an empty id returns at once.
     */
    public void updateProgress(int percent,int position,String id) {
        if(StringEmptyUtil.isEmpty(id)) return;
        if(adapter != null && taskList != null && taskList.size()>0){
            int itemIndex = -1;
            for(int i=0;i<taskList.size();i++) {
                AdItem item = taskList.get(i);
                if(item.getTaskId().equals(id)) {
                    itemIndex = i;
                    break;
                }
            }
            if(itemIndex != -1){
                // Only a row currently laid out has a holder, so an off-screen row is not updated.
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(itemIndex);
                if(holder != null) {
                    if(holder instanceof TaskItemAdapter.TaskViewHolder) {
                        TaskItemAdapter.TaskViewHolder taskViewHolder = (TaskItemAdapter.TaskViewHolder) holder;
                        taskViewHolder.gotoSignIn.setText(percent+"%");
                        // Every progress update sets App.downloading; reaching 100 clears it and
                        // switches the button text.
                        App.downloading = true;
                        if(percent == 100) {
                            App.downloading = false;
                            taskViewHolder.gotoSignIn.setText("安装");
                        }
                    }
                }
            }
        }
    }

    public void refreshAdapter() {
        if(adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Walks taskList and removes every item whose ad id equals adId; an empty adId removes
     * nothing.
     */
    public void removeTask(String adId) {
        if(taskList != null && taskList.size() > 0) {
            for(int i=0;i<taskList.size();i++) {
                AdItem item = taskList.get(i);
                if(item != null && !StringEmptyUtil.isEmpty(adId) && adId.equals(item.getAdId())) {
                    taskList.remove(i);
                    // Stepping i back re-checks the element that shifted into slot i. With matches
                    // at 0 and 1, removing index 0 sets i to -1, the loop raises it to 0, and the
                    // second match is found.
                    i--;
                }
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * The shared download flag is cleared even when position is out of range, but the item's
     * loading state is reset only for a valid index.
     */
    public void resetDownloadState(int position) {
        App.downloading = false;
        if(position>=0&&taskList!=null&&taskList.size()>position) {
            if(taskList.get(position) != null)
                taskList.get(position).setLoading(false);
        }
    }
    public void showWaiting(int position){
        // Uses the same visible-holder lookup as updateProgress, but by position; the waiting
        // label is set only when that row is on screen.
        if(adapter != null && position>=0 && taskList != null &&position<taskList.size()) {
            RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
            if(holder != null) {
                if(holder instanceof TaskItemAdapter.TaskViewHolder) {
                    TaskItemAdapter.TaskViewHolder taskViewHolder = (TaskItemAdapter.TaskViewHolder) holder;
                    taskViewHolder.gotoSignIn.setText("等待");
                }
            }
        }
    }

    public void setOnTaskListener(OnTaskListener listener) {
        this.taskListener = listener;
    }
}
