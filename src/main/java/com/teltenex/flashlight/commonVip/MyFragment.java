/*
 * Builds the account page: avatar, name, VIP mark and score, a rotating commodity banner pager, a
 * task-banner grid, a task strip, a recommended-apps grid with download progress, a life-services
 * grid, and links to other pages. onCreateView binds the views, sets them up through initViewPager
 * and initViews, fills the profile with refreshUserInfo, and registers EventBus and the receivers
 * that onDestroyView later releases. Loaded data comes back on mainHandler as codes 12, 92 and 91,
 * and update checks come back on updateHandler. Broadcasts for login, tasks, installs and
 * downloads trigger reloads. The static pendingTarget and buyMemberPending fields carry the goal
 * of a logged-out tap through login to onActivityResult.
 */
package com.teltenex.flashlight.commonVip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.teltenex.accounts.activity.LoginActivity;
import com.teltenex.accounts.activity.MemberInfoActivity;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.activity.FeedBackActivity;
import com.teltenex.flashlight.activity.NewSettingActivity;
import com.teltenex.flashlight.commonVip.view.IconTextView;
import com.teltenex.flashlight.lifeServices.adapter.ServiceGridAdapter;
import com.teltenex.flashlight.service.DownLoadManagerService;
import com.teltenex.flashlight.task.SignInActivity;
import com.teltenex.flashlight.task.TaskActivity;
import com.teltenex.flashlight.task.TaskHelper;
import com.teltenex.flashlight.task.TaskView;
import com.teltenex.flashlight.util.App;
import com.teltenex.flashlight.util.AppInfoUtils;
import com.teltenex.flashlight.util.AppRatingHelper;
import com.teltenex.flashlight.util.BackgroundRunHelper;
import com.teltenex.flashlight.util.BitmapUtil;
import com.teltenex.flashlight.view.MyGridLayoutManager;
import com.doudoubird.whiteflashlight.R;

import account.AccountManager;
import account.ApiConfig;
import account.UserAccount;
import banner.BannerItem;
import banner.BannerLoader;
import app.score.SignInData;
import callback.AccountCallback;
import callback.SimpleCallback;
import commodity.BannerAdapter;
import commodity.CommodityPagerAdapter;
import item.CommodityItem;
import launcher.LifeServiceLauncher;
import lifeservice.LifeServicesLoader;
import listener.LifeServicesCallback;
import app.remote.TextHolder;
import app.score.AdItem;
import request.AdListCallback;
import app.score.ScoreApi;
import app.settings.AppSettings;
import store.TaskStore;
import app.ui.adapter.AppSpreadAdapter;
import user.UserHelper;
import common.ImageTransform;
import common.ScreenUtil;
import common.StringEmptyUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the bound views and its own page-change listener for
 * the banner pager. onClick and onPageSelected below therefore run directly on those events.
 */
public class MyFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Request codes for the activities this page starts through the host activity's
     * startActivityForResult; onActivityResult matches incoming results against them.
     */
    public static final int REQUEST_LOGIN = 0x01;
    public static final int REQUEST_ACCOUNT_INFO = 0x02;
    public static final int REQUEST_REFRESH_USER = 0x03;
    /**
     * SIGN_IN_RESULT_CODE is also matched as a request code in onActivityResult, where it reopens
     * the sign-in page.
     */
    public static final int SIGN_IN_REQUEST_CODE = 0x72;
    public static final int SIGN_IN_RESULT_CODE = 0x73;
    /**
     * Set by gotoLogin just before the login page opens. On a successful login, onActivityResult
     * clears it and opens the membership purchase page. Because it is static, every instance of
     * this fragment reads and writes the same flag.
     */
    public static boolean buyMemberPending = false;
    /**
     * Never assigned, so it holds 0, the same as pendingTarget's starting value. A login started
     * from the account-info row therefore matches neither SIGN_IN_TARGET nor TASK_TARGET
     * afterwards, and no page opens.
     */
    public static int ACCOUNT_INFO_TARGET;
    public static int SIGN_IN_TARGET = 0x01;
    public static int TASK_TARGET = 0x02;
    /**
     * Page to open once login succeeds when no purchase is pending: SIGN_IN_TARGET opens sign-in
     * and TASK_TARGET opens tasks. Any other value, including the starting 0, opens nothing.
     */
    public static int pendingTarget = 0;
    /**
     * The ButterKnife-bound views stay null until ButterKnife.bind runs in onCreateView. Code that
     * reads them must run after that point.
     */
    @BindView(R.id.score_text)
    TextView scoreText;
    @BindView(R.id.score_text_tip)
    TextView scoreTip;
    @BindView(R.id.score_unit_name)
    TextView scoreUnitName;
    @BindView(R.id.task_view)
    TaskView taskView;
    @BindView(R.id.life_services_recycler)
    RecyclerView lifeServicesRecycler;
    @BindView(R.id.life_services_layout)
    RelativeLayout lifeServicesLayout;
    /**
     * These lists are cleared and refilled in place by loadLifeServices, so the adapter and
     * LifeServiceLauncher always receive these same list objects.
     */
    List<model.AdItem> lifeServicesItems = new ArrayList<>();
    List<String> lifeServicesTypes = new ArrayList<>();
    /**
     * Task ids kept between launches of life services. loadSavedTaskIds fills the list from
     * taskStore, and saveTaskIds writes it back in ArrayList.toString form, such as "[a, b]".
     */
    ArrayList<String> taskIds = new ArrayList<>();
    ServiceGridAdapter lifeServicesAdapter;
    protected ViewPager bannerPager;
    protected View vipDecorate;
    protected View vipDecorateTop;
    /**
     * Replaced with a fresh list before every BannerLoader.loadBanners call. Case 92 of
     * mainHandler builds the pager adapter from whatever list is current at that moment.
     */
    protected ArrayList<CommodityItem> bannerList;
    protected CommodityPagerAdapter bannerAdapter;
    ImageView headPortrait;
    IconTextView nickName;
    UserHelper userHelper;
    TaskHelper taskHelper;
    AppSettings appSettings;
    AccountManager accountManager;
    UserAccount userInfo;
    private TaskStore taskStore;
    /**
     * Last value passed to setUserVisibleHint. onStart restarts the auto-advance tick only while
     * this is true.
     */
    private boolean userVisible;
    RecyclerView recommendRecycler;
    RecyclerView bannerRecycler;
    AppSpreadAdapter recommendAdapter;
    /**
     * Rebuilt by updateRecommendApps. Apps that are not installed come first and carry positions
     * 0, 1, 2 and so on. Installed apps follow them, marked hidden and without a position
     * assigned.
     */
    List<AppSpreadAdapter.AppSpreadItem> recommendItems = new ArrayList<>();
    /**
     * Stored by setBannerConfig. applyBannerConfig returns early while this field is empty, even
     * when it is handed a non-empty argument.
     */
    String bannerConfig = "";
    ImageView topBackground;
    ImageView tileImage1;
    ImageView tileImage2;
    ImageView tileImage3;
    protected BannerAdapter taskBannerAdapter;
    List<BannerItem> bannerItems = new ArrayList<>();
    /**
     * Integer score taken from the account in refreshUserInfo. The login and logout broadcasts
     * reset it to 0 before the account reloads.
     */
    int userScore = 0;
    List<AdItem> taskList = new ArrayList<>();
    /**
     * Built at field initialisation with no Looper argument, so the handler runs on the looper of
     * the thread that constructs the fragment. Code 12 carries task-banner JSON, code 92 signals
     * that bannerList is ready, and code 91 is the pager's auto-advance tick.
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    // The bundle string is a JSON object whose "data" field is itself a JSON array
                    // written as a string, so it is parsed twice. A missing or empty field returns
                    // before bannerItems is cleared, which leaves the previous banners showing.
                    String config = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(config);
                        if (!jsonObject.has("data") || StringEmptyUtil.isEmpty(jsonObject.optString("data"))) {
                            return true;
                        }
                        String bannersJson = jsonObject.optString("data");
                        JSONArray jsonArray = new JSONArray(bannersJson);
                        // An empty array also returns early and keeps the old banners. The list is
                        // cleared only once the new data has passed both checks.
                        if (jsonArray.length() <= 0) {
                            return true;
                        }
                        int size = jsonArray.length();
                        bannerItems.clear();
                        for (int i = 0;
                                i < size;
                                i++) {
                            JSONObject banner = jsonArray.getJSONObject(i);
                            BannerItem item = new BannerItem();
                            item.clickType = banner.optInt("clickType");
                            item.drawingUrl = banner.optString("drawingUrl");
                            item.clickUrl = banner.optString("clickUrl");
                            item.localType = banner.optString("localType");
                            if (banner.has("title")) {
                                item.title = banner.optString("title");
                            }
                            try {
                                // Only flag 1 makes a banner shareable, and then only when all
                                // three share fields are non-empty. For example, a title and image
                                // with an empty description give shared = false.
                                if (banner.optInt("flag") == 1) {
                                    item.shared = true;
                                    item.shareTitle = banner.optString("shareTitle");
                                    item.shareDesc = banner.optString("shareDesc");
                                    item.shareImg = banner.optString("shareImg");
                                    if (TextUtils.isEmpty(item.shareTitle) || TextUtils.isEmpty(item.shareDesc) || TextUtils.isEmpty(item.shareImg)) {
                                        item.shared = false;
                                    }
                                }
                            } catch (Exception e) {
                                item.shared = false;
                                item.shareTitle = "";
                                item.shareDesc = "";
                                item.shareImg = "";
                            }
                            bannerItems.add(item);
                        }
                        // Each successful parse rebuilds the grid and its adapter from scratch
                        // through showTaskBanners.
                        showTaskBanners(bannerItems);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 92:
                    // The pager is shown only when the adapter has at least one page. An empty
                    // list hides the pager entirely instead of leaving a blank area.
                    bannerAdapter = new CommodityPagerAdapter(getActivity(), bannerList);
                    if (!isRemoving() && !isDetached()) {
                        if (bannerAdapter.getCount() > 0) {
                            bannerPager.setVisibility(View.VISIBLE);
                            bannerPager.setAdapter(bannerAdapter);
                            bannerAdapter.refresh();
                        } else {
                            bannerPager.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 91:
                    // Auto-advance runs only with more than one page. Nothing queues the next 91
                    // here; onPageSelected, onStart and setUserVisibleHint do. When this branch removes the
                    // messages, the loop stops until one of those queues again.
                    if (bannerAdapter != null && !isRemoving() && !isDetached() && bannerAdapter.getCount() > 1) {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);// 更新页面
                    } else {
                        mainHandler.removeMessages(91);// 移除定时器
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    private LinearLayout remLayout;
    /**
     * Registered in initViews for five actions and unregistered in onDestroyView. It handles
     * account changes, task completion and task ids reported by other components.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("doudou.action.account.login.success".equals(intent.getAction()) || "doudou.action.account.logout".equals(intent.getAction())) {
                // A login or logout changes which user's data applies. The score is zeroed, the
                // account, commodity banners and tasks reload, and the stored recommend config is
                // applied again, which hides the recommend section once a user is logged in.
                userScore = 0;
                loadAccountInfo();
                reloadRecommendList();
                loadTasks();
                updateRecommendApps(recommendJson);
            } else if ("doudou.action.account.info.success".equals(intent.getAction())) {
                refreshUserInfo();
            } else if ("com.teltenex.flashlight.action.task.finish".equals(intent.getAction())) {
                loadTasks();
                loadAccountInfo();
            } else if ("com.teltenex.flashlight.action.sys.task.data".equals(intent.getAction())) {
                // Blank task ids are ignored. Any other id is reported to the server through
                // completeTask.
                String taskId = intent.getStringExtra("taskId");
                if (!StringEmptyUtil.isEmpty(taskId)) {
                    completeTask(context, taskId);
                }
            }
        }
    };
    /**
     * Receives the outcome codes of checkAppUpdate's background thread: 45 means the request
     * failed, 55 means the server reported an update and opens the rating helper, and 50 means no
     * update is needed. Handling them here keeps the Toast calls off the worker thread.
     */
    private Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 45:
                    Toast.makeText(getContext(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 55:
                    AppRatingHelper.rateApp(getContext());
                    break;
                case 50:
                    Toast.makeText(getContext(), getString(R.string.update_no_need), Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a package: URI, the scheme-specific part is the package name that was just
            // installed. It is matched against pending install tasks.
            completeInstalledTask(context, intent.getData().getSchemeSpecificPart());
        }
    };
    /**
     * 下载
     **/
    private boolean downloadReceiverRegistered;
    /**
     * Follows download broadcasts and mirrors their state on both the recommended-app rows and the
     * task strip. The method is synchronized, so two deliveries cannot update the rows at the same
     * time.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if ("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADING_DYNAMIC".equals(intent.getAction())) {
                // Missing extras fall back to position 10 and progress 0. The recommend row
                // receives progress / 100f, so 45 becomes 0.45, while the task view receives the
                // raw 45.
                int position = intent.getIntExtra("position", 10);
                int progress = intent.getIntExtra("result", 0);
                if (recommendAdapter != null) {
                    updateDownloadingItem(position, progress / 100f);
                }
                // Only broadcasts that carry a task_id extra update the task strip; the others
                // affect recommend rows alone.
                if (intent.hasExtra("task_id")) {
                    String taskId = intent.getStringExtra("task_id");
                    if (taskView != null) {
                        taskView.updateProgress(progress, position, taskId);
                    }
                }
            } else if ("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL".equals(intent.getAction())) {
                // On failure the row's bar is hidden, its downloaded flag is cleared and the task
                // strip's state is reset, followed by a short toast.
                int position = intent.getIntExtra("position", 0);
                if (recommendAdapter != null) {
                    updateDownloadProgress(position, 0);
                }
                if (taskView != null) {
                    taskView.resetDownloadState(position);
                }
                Toast.makeText(context, getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
            } else if ("DouDouDownloadCompletecom.doudoubird.whiteflashlight".equals(intent.getAction())) {
                int position = intent.getIntExtra("position", 0);
                if (recommendAdapter != null) {
                    updateDownloadProgress(position, 0);
                }
                if (taskView != null) {
                    taskView.resetDownloadState(position);
                }
            } else if ("DOWNLOAD_CANCELL.lingdianflashlight".equals(intent.getAction())) {
                // A cancellation resets the row and the task strip without a message, and the
                // position falls back to 10 when the extra is missing.
                int position = intent.getIntExtra("position", 10);
                updateDownloadProgress(position, 0);
                if (taskView != null) {
                    taskView.resetDownloadState(position);
                }
            }
        }
    };
    // The configuration loaded at the app's start; initViews applies it.
    String recommendJson = MainActivity1.config;

    /**
     * Converts a position reported by the download service into an index in recommendItems by
     * finding the item whose position field matches. With visible positions 0, 1 and 2, a report
     * of 1 returns index 1; a report of 7 matches nothing and comes back unchanged as 7.
     */
    private int getRecommendIndex(int position) {
        if (recommendItems != null) {
            for (int i = 0; i < recommendItems.size(); i++) {
                if (position == recommendItems.get(i).position) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * Returns the installed version name with a leading space, so initViews displays " V" + " 1.2"
     * as " V 1.2". A missing package gives a fixed fallback word instead of throwing.
     */
    private String getVersionName() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return " unknow";
        }
        return " " + packageInfo.versionName;
    }

    /**
     * Wires up the page body. It must run after ButterKnife.bind, because it uses the bound
     * lifeServicesRecycler. It builds the recommend grid and the life-services grid, registers
     * loginReceiver and installReceiver, and asks BannerLoader for task banners.
     */
    private void initViews(View view) {
        headPortrait = (ImageView) view.findViewById(R.id.head_portrait);
        nickName = (IconTextView) view.findViewById(R.id.nick_name);
        vipDecorate = view.findViewById(R.id.vip_decorate);
        view.findViewById(R.id.setting).setOnClickListener(this);
        // The background-run row shows only when BackgroundRunHelper finds a settings page.
        // Otherwise that row is hidden together with the second tile and its label.
        if (BackgroundRunHelper.hasSettingsPage(getContext())) {
            view.findViewById(R.id.black_setting).setOnClickListener(this);
        } else {
            view.findViewById(R.id.black_setting).setVisibility(View.GONE);
            view.findViewById(R.id.user_2).setVisibility(View.GONE);
            view.findViewById(R.id.user_2_text).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_version)).setText(" V" + getVersionName());
        bannerRecycler = view.findViewById(R.id.recycler_layout);
        remLayout = view.findViewById(R.id.rem_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());// 创建一个线性布局管理
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);// 需要手动设置布局方向
        recommendAdapter = new AppSpreadAdapter(getActivity(), recommendItems);
        recommendRecycler = view.findViewById(R.id.recycler_view);
        // Recommended apps are laid out five per row.
        recommendRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        recommendRecycler.setHasFixedSize(true);
        recommendRecycler.setAdapter(recommendAdapter);
        // remLayout and recommendAdapter are assigned just above, so the stored config can be
        // applied at this point.
        updateRecommendApps(recommendJson);
        topBackground = view.findViewById(R.id.user_top_background);
        tileImage1 = view.findViewById(R.id.user_1);
        tileImage2 = view.findViewById(R.id.user_2);
        tileImage3 = view.findViewById(R.id.user_3);
        // taskStore has to exist before loadSavedTaskIds reads it here and before saveTaskIds
        // writes to it later.
        taskStore = new TaskStore(getContext());
        loadSavedTaskIds();
        lifeServicesAdapter = new ServiceGridAdapter(getContext(), lifeServicesItems);
        lifeServicesRecycler.setNestedScrollingEnabled(false);
        // Life services are laid out four per row. The grid starts hidden.
        lifeServicesRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        lifeServicesRecycler.setHasFixedSize(true);
        lifeServicesRecycler.setVisibility(View.GONE);
        lifeServicesRecycler.setAdapter(lifeServicesAdapter);
        lifeServicesAdapter.setOnItemClickListener(new ServiceGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, final model.AdItem item) {
                // The ids are re-read from the store before the launch and written back after it.
                // Any ids the launcher adds to taskIds are therefore kept for the next launch.
                loadSavedTaskIds();
                Log.d("debug", "typeList111===" + lifeServicesTypes.toString());
                LifeServiceLauncher.launch(getActivity(), item, taskIds, lifeServicesItems, lifeServicesTypes);
                saveTaskIds();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("doudou.action.account.login.success");
        filter.addAction("doudou.action.account.logout");
        filter.addAction("doudou.action.account.info.success");
        filter.addAction("com.teltenex.flashlight.action.task.finish");
        filter.addAction("com.teltenex.flashlight.action.sys.task.data");
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver.
        ContextCompat.registerReceiver(getActivity(), loginReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        installFilter.addDataScheme("package");
        // The package-added broadcast comes from the system, which reaches a not-exported receiver.
        ContextCompat.registerReceiver(getActivity(), installReceiver, installFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // mainHandler is passed to the loader, and case 12 of the handler parses the task-banner
        // JSON it receives.
        BannerLoader.loadTaskBanners(getContext(), mainHandler);
    }

    /**
     * Restarts progress display for downloads the service still lists. The first URL is dropped
     * from a copy, so the service's own list stays untouched, and only the remaining URLs are
     * checked. For URLs [u0, u1, u2], only u1 and u2 are matched against visible items by
     * downloadUrl. Each match shows its progress bar and is flagged as downloaded.
     */
    private synchronized void resumePendingDownloads() {
        List<String> urls = DownLoadManagerService.downloadUrls;
        if (urls != null && urls.size() > 1) {
            if (recommendItems != null && recommendItems.size() > 0) {
                List<String> urlsCopy = new ArrayList<>(urls);
                if (urlsCopy.size() > 1) {
                    urlsCopy.remove(0);
                    for (String url : urlsCopy) {
                        for (int i = 0;
                                i < recommendItems.size();
                                i++) {
                            if (!recommendItems.get(i).hidden && recommendItems.get(i).downloadUrl.equals(url)) {
                                startDownloadItem(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets up the commodity banner pager: a vertical slide-and-fade page transition, this fragment
     * as the page listener, and a first banner load for the current user.
     */
    private void initViewPager(View view) {
        bannerPager = (ViewPager) view.findViewById(R.id.view_pager);
        vipDecorateTop = view.findViewById(R.id.vip_decorate);
        bannerPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // ViewPager places each page horizontally at position × width. Translating X by
                // −position × width cancels that offset, and translating Y by position × height
                // moves the page vertically instead. At position −0.5 a page has alpha 0.5 and is
                // shifted up by half its height. Pages outside −1 to 1 are fully transparent.
                float pageWidth = page.getWidth();
                float pageHeight = page.getHeight();
                if (position < -1) {
                    page.setAlpha(0);
                } else if (position <= 0) {
                    page.setAlpha(1 + position);
                    page.setTranslationY((position) * pageHeight);
                    page.setTranslationX((-position) * pageWidth);
                } else if (position <= 1) {
                    page.setAlpha(1 - position);
                    page.setTranslationY((position) * pageHeight);
                    page.setTranslationX((-position) * pageWidth);
                } else {
                    page.setAlpha(0);
                }
            }
        });
        bannerPager.addOnPageChangeListener(this);
        bannerList = new ArrayList<>();
        // The user id comes from a fresh AccountManager, so the banners requested match the
        // account stored at this moment.
        BannerLoader.loadBanners(getContext(), new AccountManager(getContext()).getUserAccount().getUserId(), mainHandler, bannerList);
    }

    /**
     * A user counts as VIP only when logged in with an expiry time later than the current epoch
     * milliseconds. INVISIBLE keeps the decoration's space in the layout. userInfo must already be
     * loaded, which refreshUserInfo does before it calls this method.
     */
    private void updateVipState() {
        if (AccountManager.isLogin(getContext())) {
            if (userInfo.getVipExpireTime() > System.currentTimeMillis()) {
                vipDecorate.setVisibility(View.VISIBLE);
                nickName.showVipIcon();
            } else {
                vipDecorate.setVisibility(View.INVISIBLE);
                nickName.hideVipIcon();
            }
        } else {
            vipDecorate.setVisibility(View.INVISIBLE);
            nickName.hideVipIcon();
        }
    }

    /**
     * Downloads the image on a new thread, because Glide's get() blocks until the file is ready.
     * Integer.MIN_VALUE requests the original size. The bitmap is then decoded and scaled on the
     * UI thread, which requires context to be an Activity. Errors are only printed, and the view
     * keeps its current image.
     */
    private void loadScaledImage(Context context, ImageView imageView, String imgUrl, int defaultResource) {
        if (imageView == null || StringEmptyUtil.isEmpty(imgUrl)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File cacheFile = Glide.with(context).load(imgUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap src = BitmapFactory.decodeFile(cacheFile.getPath());
                            int srcWidth = src.getWidth();
                            int srcHeight = src.getHeight();
                            // 缩放系数: the image becomes 35% of the screen wide, about one of the three tiles.
                            float scale = (float) ScreenUtil.getWidth(context) * 35 / 100 / srcWidth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale);
                            Bitmap fixed = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
                            imageView.setImageBitmap(fixed);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * An empty list is never written, so the stored value keeps the last non-empty set of ids.
     */
    private void saveTaskIds() {
        if (taskIds != null && taskIds.size() > 0) {
            taskStore.save(taskIds.toString());
        }
    }

    /**
     * Reloads the stored account and redraws the profile, score and VIP state. It also refreshes
     * the accountManager field that the lottery banner later reads the access token from. The
     * method is synchronized, so overlapping broadcasts do not interleave their updates.
     */
    private synchronized void refreshUserInfo() {
        accountManager = new AccountManager(getContext());
        userInfo = accountManager.getUserAccount();
        if (!TextUtils.isEmpty(userInfo.getHeadImage())) {
            // Values containing "http" load through Glide, with the current image as a placeholder
            // so the view does not flash blank. Any other value is looked up by reflection as a
            // drawable resource name, and an unknown name falls back to the default portrait. The
            // argument to getInt is ignored because R fields are static.
            if (userInfo.getHeadImage().contains("http")) {
                Glide.with(getContext()).load(userInfo.getHeadImage()).transform(new ImageTransform(getContext())).placeholder(headPortrait.getDrawable()).skipMemoryCache(false).dontAnimate().into(
                        headPortrait);
            } else {
                try {
                    Field field = R.drawable.class.getField(userInfo.getHeadImage());
                    int res = field.getInt(field);
                    headPortrait.setImageResource(res);
                } catch (Exception e) {
                    headPortrait.setImageResource(R.drawable.account_head_portrait5);
                }
            }
        } else {
            headPortrait.setImageResource(R.drawable.account_head_portrait5);
        }
        // The name shown falls back from nickname to account name, and then to a string resource.
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            nickName.setText(userInfo.getNickName());
        } else {
            String userName = userInfo.getAccountName();
            if (TextUtils.isEmpty(userName)) {
                nickName.setText(getString(R.string.vip_12));
            } else {
                nickName.setText(userName);
            }
        }
        /** 用户分数 **/
        String score = userInfo.getScore();
        // The tip shows points divided by the exchange rate, to two decimals. 250 points at a rate
        // of 100 show "约2.50元". One point at a rate of 1000 gives 0.001, below 0.01, so the tip is
        // hidden. A rate of 0 or a score of 0 also hides it.
        if (!StringEmptyUtil.isEmpty(score)) {
            int point = Integer.valueOf(score);
            scoreText.setText(score);
            userScore = point;
            if (point > 0 && userInfo.getScoreRate() != 0) {
                float price = (float) point / userInfo.getScoreRate();
                if (price >= 0.01) {
                    scoreTip.setVisibility(View.VISIBLE);
                    scoreTip.setText("约" + String.format("%.2f", price) + "元");
                } else {
                    scoreTip.setVisibility(View.GONE);
                }
            } else {
                scoreTip.setVisibility(View.GONE);
            }
        } else {
            scoreText.setText("0");
            scoreTip.setVisibility(View.GONE);
        }
        // The unit label gets a ": " suffix. When no unit is set, a fixed default label is used.
        if (!StringEmptyUtil.isEmpty(userInfo.getScoreUnit())) {
            scoreUnitName.setText(userInfo.getScoreUnit() + ": ");
        } else {
            scoreUnitName.setText("我的豆豆: ");
        }
        // update vip state
        updateVipState();
    }

    /**
     * Chooses the column count from the number of banners: 1 gives one column, 3 gives three, 2 or
     * 4 give two, and 5 or more keep three. Four banners therefore form a 2 × 2 grid and six form
     * 3 × 2. Scrolling is disabled so the grid lays out at full height inside the page. Each call
     * creates a new adapter.
     */
    private void showTaskBanners(List<BannerItem> banners) {
        if (banners != null && banners.size() > 0) {
            bannerRecycler.setVisibility(View.VISIBLE);
            int spanCount = 3;
            int bannerSize = banners.size();
            MyGridLayoutManager gridLayoutManager = null;
            if (bannerSize == 1) {
                gridLayoutManager = new MyGridLayoutManager(getActivity(), 1);
            } else if (bannerSize == 3) {
                gridLayoutManager = new MyGridLayoutManager(getActivity(), 3);
            } else {
                if (bannerSize <= 4) {
                    spanCount = 2;
                }
                gridLayoutManager = new MyGridLayoutManager(getActivity(), spanCount);
            }
            gridLayoutManager.setScrollEnabled(false);
            bannerRecycler.setLayoutManager(gridLayoutManager);
            taskBannerAdapter = new BannerAdapter(getContext(), banners);
            bannerRecycler.setHasFixedSize(true);
            bannerRecycler.setAdapter(taskBannerAdapter);
            taskBannerAdapter.setOnBannerClickListener(new BannerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(BannerItem item) {
                    if (item == null) {
                        return;
                    }
                    // Records a statistics event that uses the banner title as both the event id
                    // and the label.
                    StatService.onEvent(getContext(), item.title, item.title);
                    // 0 本地 1网页
                    if (item.clickType == 0 && !StringEmptyUtil.isEmpty(item.localType) && !item.localType.equals("null")) {
                        // 跳转购买会员页面
                        if (item.localType.equals("1")) {
                            if (AccountManager.isLogin(getActivity())) {
                                gotoBuyMember();
                            } else {
                                gotoLogin(getContext(), true);
                            }
                            // 跳转每日任务页面
                        } else if (item.localType.equals("2")) {
                            if (AccountManager.isLogin(getContext())) {
                                Intent taskIntent = new Intent(getActivity(), TaskActivity.class);
                                getActivity().startActivity(taskIntent);
                                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                            } else {
                                pendingTarget = TASK_TARGET;
                                gotoLogin(getContext(), false);
                            }
                        }
                    } else if (item.clickType == 1) {
                        if (!StringEmptyUtil.isEmpty(item.localType) && item.localType.equals("1")) {
                            if (AccountManager.isLogin(getActivity())) {
                                gotoBuyMember();
                            } else {
                                gotoLogin(getContext(), true);
                            }
                        } else if (!StringEmptyUtil.isEmpty(item.localType) && item.localType.equals("2")) {
                            if (AccountManager.isLogin(getContext())) {
                                Intent taskIntent = new Intent(getActivity(), TaskActivity.class);
                                getActivity().startActivity(taskIntent);
                                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                            } else {
                                pendingTarget = TASK_TARGET;
                                gotoLogin(getContext(), false);
                            }
                        } else if (!StringEmptyUtil.isEmpty(item.clickUrl) && !item.clickUrl.equals("null")) {
                            // The banner whose title matches this fixed text needs a logged-in
                            // user, because the opened URL gets the access token appended as a
                            // query parameter. It relies on the accountManager field that
                            // refreshUserInfo set.
                            if ("豆豆抽奖".equals(item.title)) {
                                if (AccountManager.isLogin(getActivity())) {
                                    WebViewActivity.showPermissionDialog(getActivity(), item.clickUrl + "?access_token=" + accountManager.getUserAccount().getAccessToken(), "");
                                    getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                                } else {
                                    gotoLogin(getActivity(), false);
                                }
                            } else {
                                // Other web banners open with their share data. The share data is
                                // empty or disabled unless the parse in case 12 accepted all three
                                // fields.
                                WebViewActivity.launchWithShare(getActivity(), item.clickUrl, item.shared, item.shareTitle, item.shareDesc, item.shareImg);
                                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Here position is used directly as both the adapter position and the list index. A row
     * scrolled off screen has no holder, so only its downloaded flag changes. Exceptions such as
     * an out-of-range index are printed and swallowed.
     */
    private void startDownloadItem(int position) {
        try {
            RecyclerView.ViewHolder holder = recommendRecycler.findViewHolderForAdapterPosition(position);
            if (holder instanceof AppSpreadAdapter.AppSpreadViewHolder) {
                AppSpreadAdapter.AppSpreadViewHolder appViewHolder = (AppSpreadAdapter.AppSpreadViewHolder) holder;
                appViewHolder.progressView.setProgress(0);
                appViewHolder.progressView.setVisibility(View.VISIBLE);
            }
            recommendItems.get(position).downloaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the service position to a list index, sets the bar's progress to the given value
     * (callers pass 0), hides the bar and clears the downloaded flag.
     */
    private void updateDownloadProgress(int position, float progress) {
        try {
            position = getRecommendIndex(position);
            RecyclerView.ViewHolder holder = recommendRecycler.findViewHolderForAdapterPosition(position);
            if (holder instanceof AppSpreadAdapter.AppSpreadViewHolder) {
                AppSpreadAdapter.AppSpreadViewHolder appViewHolder = (AppSpreadAdapter.AppSpreadViewHolder) holder;
                appViewHolder.progressView.setProgress(progress);
                appViewHolder.progressView.setVisibility(View.GONE);
            }
            recommendItems.get(position).downloaded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When logged out, the profile is redrawn straight from the stored defaults. When logged in,
     * the account is refreshed with callbacks that do nothing. The page then redraws when
     * loginReceiver gets the account-info action and calls refreshUserInfo.
     */
    private void loadAccountInfo() {
        if (!AccountManager.isLogin(getActivity())) {
            refreshUserInfo();
            return;
        }
        AccountManager accountManager = new AccountManager(getActivity());
        accountManager.refreshAccountInfo(new AccountCallback() {
            @Override
            public void onSuccess(UserAccount userInfo) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFail() {
            }
        });
    }

    /**
     * Reverses saveTaskIds by stripping the brackets, splitting on commas and trimming each part.
     * "[a, b]" becomes ["a", "b"]. The list is cleared first, so ids from an older read never
     * linger.
     */
    private void loadSavedTaskIds() {
        taskIds.clear();
        if (!StringEmptyUtil.isEmpty(taskStore.load())) {
            String[] ids = taskStore.load().replace("[", "").replace("]", "").split(",");
            for (int i = 0; i < ids.length; i++) {
                taskIds.add(ids[i].trim());
            }
        }
    }

    /**
     * Despite its name, this reloads the commodity banner pager. It uses a fresh bannerList and
     * the current user id, and case 92 of mainHandler picks up the result.
     */
    private void reloadRecommendList() {
        bannerList = new ArrayList<>();
        BannerLoader.loadBanners(getActivity(), new AccountManager(getActivity()).getUserAccount().getUserId(), mainHandler, bannerList);
    }

    /**
     * The filter is built on every call, but registration happens only once, guarded by
     * downloadReceiverRegistered.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADING_DYNAMIC");
        filter.addAction("DOU_DOU_BIRD_FLASHLIGHT_DOWNLOADED_FAIL");
        filter.addAction("DouDouDownloadCompletecom.doudoubird.whiteflashlight");
        filter.addAction("DOWNLOAD_CANCELL.lingdianflashlight");
        if (!downloadReceiverRegistered) {
            downloadReceiverRegistered = true;
            ContextCompat.registerReceiver(getContext(), downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private void unregisterDownloadReceiver() {
        if (downloadReceiverRegistered) {
            downloadReceiverRegistered = false;
            getContext().unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Shows the row's bar with the fraction already divided by 100. Rows that are off screen have
     * no holder and are skipped. The downloaded flag is left unchanged.
     */
    private void updateDownloadingItem(int position, float progress) {
        position = getRecommendIndex(position);
        RecyclerView.ViewHolder holder = recommendRecycler.findViewHolderForAdapterPosition(position);
        if (holder instanceof AppSpreadAdapter.AppSpreadViewHolder) {
            AppSpreadAdapter.AppSpreadViewHolder appViewHolder = (AppSpreadAdapter.AppSpreadViewHolder) holder;
            appViewHolder.progressView.setVisibility(View.VISIBLE);
            appViewHolder.progressView.setProgress(progress);
        }
    }

    /**
     * On success, the section is shown and both lists are refilled in place. setItems is called
     * only when there are more than eight items; otherwise a plain notify is enough. On failure
     * the whole section is hidden.
     */
    private void loadLifeServices() {
        LifeServicesLoader loader = new LifeServicesLoader(getContext());
        loader.load(new LifeServicesCallback() {
            @Override
            public void onSuccess(List<model.AdItem> items, List<String> typeList) {
                lifeServicesLayout.setVisibility(View.VISIBLE);
                lifeServicesItems.clear();
                lifeServicesItems.addAll(items);
                lifeServicesTypes.clear();
                lifeServicesTypes.addAll(typeList);
                if (lifeServicesItems != null && lifeServicesItems.size() > 8) {
                    lifeServicesAdapter.setItems(lifeServicesItems);
                }
                lifeServicesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                Log.d("debug", "onFail");
                lifeServicesLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * When logged out, the task strip is hidden and its data cleared. When logged in,
     * "Advertising" items are dropped and every other type is kept. A list of DownloadApp,
     * Advertising and SignIn items leaves two. A null or empty server list leaves the strip as it
     * was.
     */
    private void loadTasks() {
        if (!AccountManager.isLogin(getActivity())) {
            if (taskView != null) {
                taskView.setVisibility(View.GONE);
                taskView.setData(null);
            }
            return;
        }
        ScoreApi scoreApi = new ScoreApi(getActivity());
        scoreApi.getTaskList(new AdListCallback() {
            @Override
            public void onSuccess(List<AdItem> list) {
                if (list != null && list.size() > 0) {
                    taskList.clear();
                    for (int i = 0;
                            i < list.size();
                            i++) {
                        AdItem item = list.get(i);
                        if (item != null) {
                            if ("DownloadApp".equals(item.type)) {
                                taskList.add(item);
                            } else if ("Advertising".equals(item.type)) {
                                // 广告不显示在任务条
                            } else {
                                taskList.add(item);
                            }
                        }
                    }
                    if (taskView != null && taskList != null && taskList.size() > 0) {
                        taskView.setVisibility(View.VISIBLE);
                        taskView.setData(taskList);
                    } else {
                        taskView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * The config is stored first because applyBannerConfig checks the stored field. onCreateView
     * applies it again, so a config set before the views exist still takes effect once they do.
     */
    public void setBannerConfig(final String bannerConfig, final Context context) {
        this.bannerConfig = bannerConfig;
        applyBannerConfig(bannerConfig, context);
    }

    /**
     * Stores the config before anything else, so a later login or logout can apply it again. A
     * logged-in user never sees this section. Entries are kept only when is_recommend is 1. With
     * apps A, B and C where B is installed, the list becomes A at position 0, C at position 1,
     * then B hidden. The UI update and resumePendingDownloads then run on the UI thread.
     */
    public void updateRecommendApps(final String config) {
        recommendJson = config;
        if (AccountManager.isLogin(getContext())) {
            remLayout.setVisibility(View.GONE);
            return;
        }
        try {
            if (config == null || config.equals("")) {
                if (remLayout != null) {
                    remLayout.setVisibility(View.GONE);
                }
                return;
            }
            JSONObject jsonObject = new JSONObject(config);
            if (jsonObject.has("is_recommend")) {
                // optInt gives 0 when the value is missing or not numeric, so only a numeric 1
                // turns into the string "1".
                String is_recommend = jsonObject.optInt("is_recommend") + "";
                if (is_recommend.equals("1")) {
                    recommendItems.clear();
                    JSONArray jsonArray = jsonObject.optJSONArray("recomVos");
                    if (jsonArray != null) {
                        List<AppSpreadAdapter.AppSpreadItem> items = new ArrayList<>();
                        int index = 0;
                        for (int i = 0;
                                i < jsonArray.length();
                                i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String pkg = String.valueOf(object.get("apkname"));
                            if (!AppInfoUtils.isInstalled(getContext(), pkg)) {
                                AppSpreadAdapter.AppSpreadItem spreadItem = new AppSpreadAdapter.AppSpreadItem();
                                spreadItem.hidden = false;
                                spreadItem.iconUrl = String.valueOf(object.get("imgUrl"));
                                spreadItem.title = String.valueOf(object.get("title"));
                                spreadItem.downloadUrl = String.valueOf(object.get("apkUrl"));
                                spreadItem.pkgName = object.getString("apkname");
                                spreadItem.position = index++;
                                recommendItems.add(spreadItem);
                            } else {
                                AppSpreadAdapter.AppSpreadItem spreadItem = new AppSpreadAdapter.AppSpreadItem();
                                spreadItem.hidden = true;
                                spreadItem.iconUrl = String.valueOf(object.get("imgUrl"));
                                spreadItem.title = String.valueOf(object.get("title"));
                                spreadItem.downloadUrl = String.valueOf(object.get("apkUrl"));
                                spreadItem.pkgName = object.getString("apkname");
                                items.add(spreadItem);
                            }
                        }
                        recommendItems.addAll(items);
                        // After the list is rebuilt, the section's visibility follows the
                        // adapter's item count: zero hides it, anything else shows it.
                        // resumePendingDownloads then re-marks rows that are still downloading.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recommendItems != null && recommendItems.size() > 0) {
                                    if (recommendAdapter != null) {
                                        recommendAdapter.postRemoveVisibilityEvent();
                                    }
                                    if (recommendAdapter != null) {
                                        recommendAdapter.notifyDataSetChanged();
                                    }
                                    if (recommendAdapter != null) {
                                        if (recommendAdapter.getItemCount() == 0) {
                                            if (remLayout != null) {
                                                remLayout.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (remLayout != null) {
                                                remLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        if (remLayout != null) {
                                            remLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    if (remLayout != null) {
                                        remLayout.setVisibility(View.GONE);
                                    }
                                }
                                resumePendingDownloads();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first "head" entry's picUrl as the top background and up to three "middle" entries
     * as the tile images. "head" and "middle" are read with optString and parsed again, so they
     * can be nested arrays or arrays written as strings. Entries after the third are ignored.
     */
    public void applyBannerConfig(String bannerConfig, Context context) {
        if (StringEmptyUtil.isEmpty(this.bannerConfig)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(bannerConfig);
            String backPicture = "";
            String headJson = jsonObject.optString("head", "");
            if (!TextUtils.isEmpty(headJson)) {
                JSONArray headArray = new JSONArray(headJson);
                if (headArray.length() > 0) {
                    JSONObject head = headArray.getJSONObject(0);
                    backPicture = head.optString("picUrl", "");
                }
            }
            String middleJson = jsonObject.optString("middle", "");
            JSONArray middleConfig;
            if (TextUtils.isEmpty(middleJson)) {
                middleConfig = new JSONArray();
            } else {
                middleConfig = new JSONArray(middleJson);
            }
            JSONObject centerConfig;
            for (int i = 0;
                    i < middleConfig.length();
                    i++) {
                centerConfig = middleConfig.getJSONObject(i);
                if (i == 0) {
                    if (tileImage1 != null) {
                        loadScaledImage(context, tileImage1, centerConfig.optString("picUrl"), R.drawable.user_1);
                    }
                } else if (i == 1) {
                    if (tileImage2 != null) {
                        loadScaledImage(context, tileImage2, centerConfig.optString("picUrl"), R.drawable.user_2);
                    }
                } else if (i == 2) {
                    if (tileImage3 != null) {
                        loadScaledImage(context, tileImage3, centerConfig.optString("picUrl"), R.drawable.user_3);
                    }
                }
            }
            // 为空显示 默认背景
            for (int i = middleConfig.length();
                    i < 3;
                    i++) {
                if (i == 0) {
                    if (tileImage1 != null) {
                        tileImage1.setImageResource(R.drawable.user_1);
                    }
                } else if (i == 1) {
                    if (tileImage2 != null) {
                        tileImage2.setImageResource(R.drawable.user_2);
                    }
                } else if (i == 2) {
                    if (tileImage3 != null) {
                        tileImage3.setImageResource(R.drawable.user_3);
                    }
                }
            }
            // A missing background URL shows the default image, which also serves as Glide's
            // placeholder while a URL loads.
            if (topBackground != null && !TextUtils.isEmpty(backPicture)) {
                Glide.with(context).load(backPicture).placeholder(R.drawable.user_my).skipMemoryCache(false).dontAnimate().into(topBackground);
            } else if (topBackground != null) {
                topBackground.setImageResource(R.drawable.user_my);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Every page change, whether from a swipe or an auto-advance, restarts the five-second
     * countdown. A manual swipe therefore delays the next automatic step.
     */
    @Override
    public void onPageSelected(int position) {
        mainHandler.removeMessages(91);// 移除定时器
        mainHandler.sendEmptyMessageDelayed(91, 5000L);// 重新定时
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 登录成功
            case REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // A pending purchase takes priority over pendingTarget. After login with
                    // buyMemberPending set, the purchase page opens and no target page does.
                    if (buyMemberPending) {
                        buyMemberPending = false;
                        gotoBuyMember();
                    } else {
                        if (pendingTarget == SIGN_IN_TARGET) {
                            Intent intent = new Intent(getActivity(), SignInActivity.class);
                            // Sign-in opened after login passes boost 2, while the sign-in button
                            // passes 0.
                            intent.putExtra("boost", 2);
                            getActivity().startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
                            getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                        } else if (pendingTarget == TASK_TARGET) {
                            Intent intent = new Intent(getActivity(), TaskActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                        }
                    }
                }
                break;
            // 更新用户信息
            case REQUEST_ACCOUNT_INFO:
            // Both the member-info result and the refresh request redraw the profile from the
            // stored account when they return OK.
            case REQUEST_REFRESH_USER:
                if (resultCode == Activity.RESULT_OK) {
                    refreshUserInfo();
                }
                break;
            // 购买会员
            case 11:
                // Result 0x0A from the purchase page shows the VIP marks right away and reloads
                // the commodity banners for the user.
                if (resultCode == 0x0A) {
                    vipDecorateTop.setVisibility(View.VISIBLE);
                    nickName.showVipIcon();
                    bannerList = new ArrayList<>();
                    BannerLoader.loadBanners(getContext(), new AccountManager(getContext()).getUserAccount().getUserId(), mainHandler, bannerList);
                }
                break;
            // Reached with this constant as the request code. Sign-in opens again only while a
            // user is logged in.
            case SIGN_IN_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (AccountManager.isLogin(getContext())) {
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        intent.putExtra("boost", 2);
                        getActivity().startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
                        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                    }
                }
                break;
            case TaskView.REQUEST_WEB:
                // Result 0x0B from a task's web page completes the task id that the task view
                // recorded before it opened the page.
                if (resultCode == 0x0B) {
                    if (taskView != null) {
                        String taskId = taskView.pendingTaskId;
                        if (!StringEmptyUtil.isEmpty(taskId)) {
                            completeTask(getContext(), taskId);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * ButterKnife routes these ids here. initViews also sets this same listener on the two
     * settings rows directly.
     */
    @OnClick({R.id.check_update, R.id.score_text, R.id.score_text_tip, R.id.score_unit_name, R.id.feedback, R.id.agreement_layout, R.id.setting, R.id.black_setting, R.id.third_party_info_layout, R.id.sign_in_bt, R.id.privacy_policy, R.id.personal_infor_layout, R.id.account_info, R.id.record_number_text, R.id.btn_praise})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_praise:
                AppRatingHelper.rateApp(getContext());
                break;
            case R.id.setting:
                startActivity(new Intent(getContext(), NewSettingActivity.class));
                getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;
            case R.id.black_setting:
                BackgroundRunHelper.showBackgroundGuide(getContext());
                break;
            case R.id.feedback:
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;
            case R.id.personal_infor_layout:
                // The channel from the manifest metadata is appended as the source parameter. The
                // base URL is concatenated as it is, so it must already end with a query
                // separator.
                String personal = AppInfoUtils.getChannel(getActivity(), "BaiduMobAd_CHANNEL");
                personal = ApiConfig.getPersonalInfoUrl() + "source=" + personal + "&aidx=11_";
                // 打开web
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra(WebViewActivity.urlExtraKey, personal));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.third_party_info_layout:
                String thirdParty = AppInfoUtils.getChannel(getActivity(), "BaiduMobAd_CHANNEL");
                thirdParty = ApiConfig.getThirdPartyUrl() + "source=" + thirdParty + "&aidx=11_";
                // 打开web
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra(WebViewActivity.urlExtraKey, thirdParty));
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.agreement_layout:
                String userAgreement = "http://www.company.example/user/agreement.html";
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra(WebViewActivity.urlExtraKey, userAgreement).putExtra(WebViewActivity.titleExtraKey, "用户协议"));
                getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;
            case R.id.privacy_policy:
                String privacy = AppInfoUtils.getChannel(getActivity(), "BaiduMobAd_CHANNEL");
                privacy = ApiConfig.getPrivacyUrl() + "source=" + privacy + "&aidx=11_";
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra(WebViewActivity.urlExtraKey, privacy).putExtra(WebViewActivity.titleExtraKey, "隐私政策"));
                getActivity().overridePendingTransition(R.anim.enter_activity, R.anim.return_activity);
                break;
            case R.id.account_info:
                // When logged in, member info opens for a result that redraws the profile. When
                // logged out, login opens with ACCOUNT_INFO_TARGET (0) and a preference flag is
                // written. The transition applies in both cases.
                if (AccountManager.isLogin(getContext())) {
                    Intent intent = new Intent(getContext(), MemberInfoActivity.class);
                    getActivity().startActivityForResult(intent, REQUEST_ACCOUNT_INFO);
                } else {
                    buyMemberPending = false;
                    pendingTarget = ACCOUNT_INFO_TARGET;
                    gotoLogin(getActivity(), false);
                    getActivity().getSharedPreferences("theme_use", Context.MODE_MULTI_PROCESS).edit().putBoolean("isFirst1", false).apply();
                }
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.score_text:
            case R.id.score_text_tip:
            case R.id.score_unit_name:
                if (AccountManager.isLogin(getContext())) {
                    Intent intent = new Intent(getActivity(), TaskActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                } else {
                    pendingTarget = TASK_TARGET;
                    gotoLogin(getActivity(), false);
                }
                break;
            case R.id.sign_in_bt:
                if (AccountManager.isLogin(getContext())) {
                    Intent intent = new Intent(getActivity(), SignInActivity.class);
                    intent.putExtra("boost", 0);
                    getActivity().startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                } else {
                    pendingTarget = SIGN_IN_TARGET;
                    gotoLogin(getActivity(), false);
                }
                break;
            case R.id.record_number_text:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra(WebViewActivity.urlExtraKey, "https://beian.miit.gov.cn/");
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.check_update:
                // The update URL can be overridden by a system property; otherwise the built-in
                // default is used.
                checkAppUpdate(System.getProperty("flashlight.update.url", "https://www.company.example/app/AppUpdate"));
                break;
            default:
                break;
        }
    }

    /**
     * Reports a finished task to the server. Success broadcasts the task-finish action, which
     * loginReceiver answers by reloading tasks and the account. Failures are ignored. The caller
     * supplies the context because receivers call this method too.
     */
    public void completeTask(final Context context, String taskId) {
        // 调用接口完成任务
        ScoreApi scoreApi = new ScoreApi(context);
        scoreApi.finishTask(taskId, new SimpleCallback() {
            @Override
            public void onSuccess() {
                context.sendBroadcast(new Intent("com.teltenex.flashlight.action.task.finish"));
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * The flag is recorded before the login page opens, so onActivityResult knows whether to
     * continue to the purchase page.
     */
    public void gotoLogin(Context context, boolean buyMember) {
        MyFragment.buyMemberPending = buyMember;
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_LOGIN);
        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    /**
     * Opens the purchase page with request code 11, which onActivityResult checks for result 0x0A.
     */
    public void gotoBuyMember() {
        Intent intent = new Intent(getActivity(), BuyMemberActivity.class);
        getActivity().startActivityForResult(intent, 11);
        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. Views are bound first. initViewPager and initViews then use them.
        // refreshUserInfo needs the avatar and name views those set up. The EventBus and download
        // registrations made here are released in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        ButterKnife.bind(this, view);
        taskHelper = new TaskHelper(getActivity());
        userHelper = new UserHelper(getContext());
        appSettings = new AppSettings(getContext());
        initViewPager(view);
        initViews(view);
        // load userInfo
        refreshUserInfo();
        EventBus.getDefault().register(this);
        registerDownloadReceiver();
        // Applies any banner config delivered before the views existed.
        applyBannerConfig(bannerConfig, getContext());
        loadTasks();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases every registration made during view creation, so a recreated view can register
        // again without duplicates.
        getActivity().unregisterReceiver(loginReceiver);
        getActivity().unregisterReceiver(installReceiver);
        EventBus.getDefault().unregister(this);
        unregisterDownloadReceiver();
    }

    /**
     * Delivered on the main thread. The two texts hide or show the recommend section.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder textHolder) {
        switch (textHolder.text) {
            case "doudouRemInvisible":
                remLayout.setVisibility(View.GONE);
                break;
            case "doudouRemVisible":
                remLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled. If every permission was granted, including when no
        // results came back, nothing happens. If any was denied, a dialog lists the permissions to
        // grant by hand, and both of its buttons just dismiss it.
        if (requestCode == BitmapUtil.PERMISSION_REQUEST_CODE) {
            boolean denied = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    denied = true;
                    break;
                }
            }
            if (!denied) {
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
            View view = getActivity().getLayoutInflater().inflate(R.layout.delete_layout_4, null);
            view.setBackgroundResource(R.drawable.white_circle);
            TextView text = (TextView) view.findViewById(R.id.text);
            String tips = "权限已被拒绝\n请手动授予以下权限去参与活动\n\n";
            tips = tips + BitmapUtil.getPermissionText(getActivity());
            text.setText(tips);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            TextView positive = (TextView) view.findViewById(R.id.positive);
            positive.setText("确定");
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The dialog is 86% of the screen width: on a 1080-pixel screen, 1080 × 0.86 =
                // 928.8, which rounds to 929. The width is set after show() because the window's
                // attributes are read from the dialog as it is shown.
                lp.width = Math.round(getResources().getDisplayMetrics().widthPixels * 0.86f);
                dialogWindow.setAttributes(lp);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tick restarts only when the page is visible to the user. onStop removes it again, so
        // the pager does not advance while the page is stopped.
        if (userVisible) {
            mainHandler.sendEmptyMessageDelayed(91, 5000L);// 重新定时
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mainHandler.removeMessages(91);// 移除定时器
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mainHandler.sendEmptyMessageDelayed(91, 5000L);// 重新定时
            SignInData.update(getActivity());
            if (bannerRecycler != null) {
                RecyclerView.ViewHolder holder = bannerRecycler.findViewHolderForAdapterPosition(0);
                if (holder instanceof BannerAdapter.BannerViewHolder) {
                    BannerAdapter.BannerViewHolder bannerViewHolder = (BannerAdapter.BannerViewHolder) holder;
                    if (taskBannerAdapter != null) {
                        taskBannerAdapter.playAnimation(bannerViewHolder);
                    }
                }
            }
            StatService.onEvent(getContext(), "会员页-我的", "会员页-我的");
        } else {
            mainHandler.removeMessages(91);// 移除定时器
        }
        userVisible = isVisibleToUser;
    }

    /**
     * Looks up the task whose stored package matches the one just installed, completes it and
     * removes it from the map. The loop breaks right after the removal, so the iterator is not
     * advanced after the map has changed. Only the first matching task is completed.
     */
    public void completeInstalledTask(Context context, String packageName) {
        Map<String, String> pendingTasks = App.getMetaData();
        if (pendingTasks != null && pendingTasks.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = pendingTasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String taskId = entry.getKey();
                String taskPackage = entry.getValue();
                if (!StringEmptyUtil.isEmpty(taskPackage) && taskPackage.equals(packageName)) {
                    completeTask(context, taskId);
                    pendingTasks.remove(taskId);
                    break;
                }
            }
        }
    }

    /**
     * 版本检查
     **/
    protected void checkAppUpdate(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(30000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setInstanceFollowRedirects(true);
                    conn.setRequestProperty("Charset", "utf-8");
                    int code = AppInfoUtils.getVersionCode(getContext());
                    String params = "aidx=11_&apkname=" + getContext().getPackageName() + "&currentversion=" + code;
                    // params.length() equals the byte count, because writeBytes writes one byte per
                    // char and the package name and digits are ASCII.
                    conn.setRequestProperty("Content-Length", String.valueOf(params.length()));
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.connect();
                    DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                    outStream.writeBytes(params);
                    outStream.flush();
                    outStream.close();
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        byte[] data = new byte[1024];
                        int len = 0;
                        StringBuilder sb = new StringBuilder();
                        while ((len = is.read(data)) != -1) {
                            sb.append(new String(data, 0, len));
                        }
                        is.close();
                        JSONObject object = new JSONObject(sb.toString());
                        int isUpdate = object.optInt("isUpdate");
                        if (isUpdate == 1) {
                            updateHandler.sendEmptyMessage(55);
                        } else {
                            updateHandler.sendEmptyMessage(50);
                        }
                    }
                } catch (Exception e) {
                    updateHandler.sendEmptyMessage(45);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
