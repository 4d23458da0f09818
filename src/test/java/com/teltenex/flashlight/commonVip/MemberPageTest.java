/*
 * Robolectric tests of the member page, each reached by launching the main activity and finding
 * the MyFragment among its fragments. A loopback HttpServer records every request body in order
 * and answers from fields a test may change midway. Tests that need a signed-in account at launch
 * log in before start(). tearDown waits for the queued requests before stopping the server, so no
 * request meets a closed port or delays the next test.
 */
package com.teltenex.flashlight.commonVip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;
import com.sun.net.httpserver.HttpServer;
import com.teltenex.accounts.activity.LoginActivity;
import com.teltenex.accounts.activity.MemberInfoActivity;
import com.teltenex.flashlight.AppStart;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.activity.FeedBackActivity;
import com.teltenex.flashlight.commonVip.view.IconTextView;
import com.teltenex.flashlight.task.SignInActivity;
import com.teltenex.flashlight.util.BitmapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import account.UserAccount;
import app.score.ScoreUrls;

/**
 * The member page run from the app's start: the account comes from the sign-in stand-in, the
 * update check and the feedback go to a small server on loopback that the settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler threads and read on the test thread, hence a thread-safe
     * list. Index 0 is the first request the test caused.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the handler thread reads it. An isUpdate of 0 leads to the no-update toast,
     * and a test sets it to 1 to reach the store link.
     */
    private volatile String updateAnswer = "{\"isUpdate\":0}";
    /**
     * Status the feedback handler answers with; 200 gives the sent toast, and a test sets 500 to
     * reach the failure toast.
     */
    private volatile int feedbackStatus = 200;
    private Application app;
    private MainActivity1 main;
    /**
     * Set by start() and replaced when a test starts the app a second time.
     */
    private MyFragment page;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Records the form body before answering, so tests can check what the update check posted.
        server.createContext("/app/AppUpdate", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = updateAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The answer body is always the same; only the status code decides success or failure.
        server.createContext("/ddn_app/saveFeedBackInfo", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(feedbackStatus, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Uses the port the server actually got, since it was chosen at bind time.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The account stand-in asks the points server for the score; here that server answers nothing.
        ScoreUrls.setBase(base);
        System.setProperty("flashlight.update.url", base + "/app/AppUpdate");
        System.setProperty("flashlight.feedback.url", base + "/ddn_app/saveFeedBackInfo");
        System.setProperty("flashlight.member.host", base);
    }

    @After
    public void tearDown() throws Exception {
        // Must run before server.stop, or a request still queued would meet a closed port in this
        // test or hold up the next one.
        AppStart.awaitRequests();
        server.stop(0);
        // Cleared so a later test class falls back to the app's own addresses.
        System.clearProperty("flashlight.update.url");
        System.clearProperty("flashlight.feedback.url");
        System.clearProperty("flashlight.member.host");
    }

    private void start() {
        main = AppStart.launch().get();
        idle();
        // Takes the last MyFragment found. The assertions then fail early if the page or its view
        // is missing, rather than with a null pointer deep in a test.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyFragment) {
                page = (MyFragment) fragment;
            }
        }
        assertNotNull(page);
        assertNotNull(page.getView());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 800 times with 25 ms between tries, about 20 seconds in all. It idles the
        // main looper each time so callbacks posted from background requests run. The final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    /** Taps a view of the page; idling lets ButterKnife's click debouncer take the next tap. */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * userId and accountName share the given name, and the access token is that name prefixed with
     * "token-".
     */
    private static UserAccount account(String name) {
        UserAccount account = new UserAccount();
        account.setUserId(name);
        account.setAccountName(name);
        account.setAccessToken("token-" + name);
        return account;
    }

    private void login(UserAccount account) {
        // Logs in through a new AccountManager on the application context, as the app's own
        // screens would.
        new AccountManager(app).login(account);
        idle();
        idle();
    }

    @Test
    public void memberInfoLoggedOutThenLoggedIn() throws Exception {
        start();
        // Signed out, the page shows the vip_12 string, a score of "0" and no money tip.
        assertEquals(app.getString(R.string.vip_12), text(R.id.nick_name));
        assertEquals("0", text(R.id.score_text));
        assertEquals(View.GONE, view(R.id.score_text_tip).getVisibility());
        assertEquals("我的豆豆: ", text(R.id.score_unit_name));

        UserAccount account = account("u1");
        account.setNickName("小明");
        account.setScore("350");
        // Score 350 at rate 100 gives 350 / 100 = 3.50, which the tip below shows.
        account.setScoreRate(100);
        account.setScoreUnit("金币");
        login(account);
        // The nickname is awaited because the page's refresh after login arrives asynchronously.
        // Once it shows, the score, tip and unit are checked without further waiting.
        waitFor(() -> "小明".equals(text(R.id.nick_name)));
        assertEquals("350", text(R.id.score_text));
        assertEquals("约3.50元", text(R.id.score_text_tip));
        // The unit label is the account's score unit followed by ": ".
        assertEquals("金币: ", text(R.id.score_unit_name));

        // A single idle is enough for the page to return to its signed-out texts after logout.
        new AccountManager(app).logout();
        idle();
        assertEquals(app.getString(R.string.vip_12), text(R.id.nick_name));
        assertEquals("0", text(R.id.score_text));
    }

    @Test
    public void logInFromSignInRoutesToSignInAfterwards() throws Exception {
        start();
        // While signed out, the sign-in button starts the login screen for a result with
        // REQUEST_LOGIN instead of the sign-in screen.
        click(R.id.sign_in_bt);
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(MyFragment.REQUEST_LOGIN, toLogin.requestCode);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        // The login form's child 0 is the name field and child 1 the submit button.
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // Submitting with an empty name keeps the screen open and leaves the app signed out.
        form.getChildAt(1).performClick();
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.isLogin(app));
        ((EditText) form.getChildAt(0)).setText("tom");
        form.getChildAt(1).performClick();
        assertTrue(login.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AccountManager.isLogin(app));

        // Delivering RESULT_OK back to the main activity makes the page continue to the sign-in
        // screen it was first asked for.
        shadowOf(main).receiveResult(toLogin.intent, android.app.Activity.RESULT_OK, null);
        idle();
        ShadowActivity.IntentForResult toSignIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), toSignIn.intent.getComponent().getClassName());
        // The sign-in screen is started with a "boost" extra of 2; -1 would mean the extra is
        // missing.
        assertEquals(2, toSignIn.intent.getIntExtra("boost", -1));
        waitFor(() -> "tom".equals(text(R.id.nick_name)));
    }

    @Test
    public void memberInfoScreenSavesTheNicknameAndLogsOut() {
        // Logged in before start() so the page opens already showing this account.
        login(account("amy"));
        start();
        click(R.id.account_info);
        ShadowActivity.IntentForResult toInfo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MemberInfoActivity.class.getName(), toInfo.intent.getComponent().getClassName());
        assertEquals(MyFragment.REQUEST_ACCOUNT_INFO, toInfo.requestCode);

        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, toInfo.intent).setup().get();
        // On the info form, child 1 is the nickname field, child 2 saves and child 3 logs out.
        ViewGroup form = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("艾米");
        form.getChildAt(2).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(main).receiveResult(toInfo.intent, android.app.Activity.RESULT_OK, null);
        idle();
        // The page shows the saved nickname once the RESULT_OK has been delivered back.
        assertEquals("艾米", text(R.id.nick_name));

        MemberInfoActivity again = Robolectric.buildActivity(MemberInfoActivity.class, toInfo.intent).setup().get();
        ((ViewGroup) ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3).performClick();
        idle();
        assertFalse(AccountManager.isLogin(app));
        assertEquals(app.getString(R.string.vip_12), text(R.id.nick_name));
    }

    @Test
    public void vipBadgeFollowsTheExpiryTime() throws Exception {
        UserAccount account = account("vip");
        // Expiry one day ahead, 24 × 3600 × 1000 = 86,400,000 ms from now, counts as an active
        // membership.
        account.setVipExpireTime(System.currentTimeMillis() + 24 * 3600 * 1000L);
        login(account);
        start();
        assertEquals(View.VISIBLE, view(R.id.vip_decorate).getVisibility());
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the nickname shows its
        // member badge.
        assertNotNull(((IconTextView) view(R.id.nick_name)).getCompoundDrawables()[2]);

        AccountManager manager = new AccountManager(app);
        UserAccount expired = manager.getUserAccount();
        // Saving an expiry one second in the past and then refreshing the account makes the page
        // drop the badge. It waits because the refresh answers asynchronously.
        expired.setVipExpireTime(System.currentTimeMillis() - 1000);
        manager.saveUserAccount(expired);
        manager.refreshAccountInfo(null);
        // The decoration becomes INVISIBLE, not GONE, so the layout keeps its space.
        waitFor(() -> view(R.id.vip_decorate).getVisibility() == View.INVISIBLE);
        assertNull(((IconTextView) view(R.id.nick_name)).getCompoundDrawables()[2]);
    }

    @Test
    public void backgroundRunGuideOpensTheMakersScreen() {
        start();
        // With the default build settings there is no background-run guide, so the row is hidden.
        assertEquals(View.GONE, view(R.id.black_setting).getVisibility());

        // A maker name and a guide activity that the package manager can resolve are both set
        // before a second start(). The row's visibility is decided when the page is built.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName guide = new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(guide);
        start();
        assertEquals(View.VISIBLE, view(R.id.black_setting).getVisibility());
        click(R.id.black_setting);
        // Tapping the row starts exactly the registered guide component.
        assertEquals(guide, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void feedbackIsPostedToTheServer() throws Exception {
        start();
        click(R.id.feedback);
        Intent toFeedback = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), toFeedback.getComponent().getClassName());
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, toFeedback).setup().get();
        RecyclerView categories = feedback.findViewById(R.id.feedback_recycler);
        // Measuring and laying out the list creates its row holders, which
        // findViewHolderForAdapterPosition needs.
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 400);

        // Submitting with no content shows the feedback_empty toast and sends nothing to the
        // server.
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(bodies.isEmpty());

        // Chooses the category at position 1. Its name is sent as the type field checked below.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("灯不亮 & 闪退");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("tom@example.org");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> app.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The body is URL-decoded before comparing, so the check reads type, content and contact
        // as the user typed them, in that order.
        String body = URLDecoder.decode(bodies.get(0), "UTF-8");
        assertTrue(body, body.contains("type=使用问题&content=灯不亮 & 闪退&contact=tom@example.org"));
        // Laid out again so the category row rebinds and shows its updated count.
        categories.layout(0, 0, 1080, 400);
        TextView count = categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.num_text);
        // After one successful send in this category, its counter reads "1".
        assertEquals("1", count.getText().toString());

        // A 500 status turns the next send into the feedback_failed toast.
        feedbackStatus = 500;
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("再试一次");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor(() -> app.getString(R.string.feedback_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rateTheAppOpensTheStore() {
        start();
        click(R.id.btn_praise);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens an ACTION_VIEW intent with the app-store details URI for this package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void checkForUpdateAsksTheServer() throws Exception {
        start();
        click(R.id.check_update);
        waitFor(() -> app.getString(R.string.update_no_need).equals(ShadowToast.getTextOfLatestToast()));
        // The update check posts exactly three form fields, aidx, apkname and currentversion, in
        // that order.
        assertEquals("aidx=11_&apkname=" + app.getPackageName() + "&currentversion=1", bodies.get(0));

        updateAnswer = "{\"isUpdate\":1}";
        click(R.id.check_update);
        // peekNextStartedActivity is used because it does not consume the intent while waitFor
        // polls.
        waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && ("market://details?id=" + app.getPackageName()).equals(next.getDataString());
        });

        // With the server stopped, the same check ends in the update_fail toast.
        server.stop(0);
        click(R.id.check_update);
        waitFor(() -> app.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void legalPagesOpenInTheWebScreen() {
        start();
        click(R.id.agreement_layout);
        Intent agreement = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens a fixed address, while the privacy, personal-info and third-party
        // pages below are built on the configured member host.
        assertEquals("http://www.company.example/user/agreement.html", agreement.getStringExtra(WebViewActivity.urlExtraKey));
        assertEquals("用户协议", agreement.getStringExtra(WebViewActivity.titleExtraKey));

        click(R.id.privacy_policy);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        // The privacy URL starts with the member host and policy path with a source query, and it
        // ends with the aidx field.
        assertTrue(privacy.getStringExtra(WebViewActivity.urlExtraKey).startsWith(base + "/ddn/ddnPolicy.html?source="));
        assertTrue(privacy.getStringExtra(WebViewActivity.urlExtraKey).endsWith("&aidx=11_"));
        assertEquals("隐私政策", privacy.getStringExtra(WebViewActivity.titleExtraKey));

        click(R.id.personal_infor_layout);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.urlExtraKey).startsWith(base + "/auth/personalInfo?source="));
        click(R.id.third_party_info_layout);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(WebViewActivity.urlExtraKey).startsWith(base + "/auth/thirdPartyInfo?source="));
        // The record number also opens in the web screen, at a fixed address.
        click(R.id.record_number_text);
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("https://beian.miit.gov.cn/", record.getStringExtra(WebViewActivity.urlExtraKey));

        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, privacy).setup().get();
        // Built from the privacy intent, the web screen loads exactly its URL extra and shows its
        // title extra.
        assertEquals(privacy.getStringExtra(WebViewActivity.urlExtraKey), shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void deniedPermissionIsExplained() {
        start();
        List<String> denied = BitmapUtil.getDeniedPermissions(main);
        // Under this test setup the only permission not yet granted is READ_PHONE_STATE.
        assertEquals(Collections.singletonList(Manifest.permission.READ_PHONE_STATE), denied);
        BitmapUtil.requestPermissions(main, denied);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(main).getLastRequestedPermission().requestCode;

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // A granted result opens no new dialog, so the latest dialog is still the same object.
        main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());

        // A denied result opens a new dialog whose message names the phone permission, and its
        // positive button closes it.
        main.onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog != before);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.text);
        assertTrue(message.getText().toString().contains("电话"));
        dialog.findViewById(R.id.positive).performClick();
        assertFalse(dialog.isShowing());
    }
}
