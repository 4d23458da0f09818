package com.teltenex.flashlight.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.accounts.activity.LoginActivity;
import com.teltenex.flashlight.AppStart;
import com.teltenex.flashlight.MainActivity1;
import com.teltenex.flashlight.commonVip.BuyMemberActivity;
import com.teltenex.flashlight.commonVip.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import account.AccountManager;
import account.UserAccount;
import app.score.ScoreApi;
import app.score.ScoreUrls;
import billing.BillingStandIn;
import callback.SimpleCallback;
import request.DataCallback;
import server.PointsServer;

/** The points screens against the points server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /**
     * A clock that stands still at one instant until a test assigns a new value to now; the server
     * receives this object at start, so its idea of "today" changes as soon as a test adds days.
     */
    static class TestClock extends Clock {
        Instant now = Instant.parse("2024-03-10T08:00:00Z");

        @Override
        public ZoneId getZone() {
            return ZoneId.of("UTC");
        }

        @Override
        public Clock withZone(ZoneId zone) {
            // Returns the same object, not a copy, so whatever holds the result still sees later
            // changes to now.
            return this;
        }

        @Override
        public Instant instant() {
            return now;
        }
    }

    /**
     * JUnit makes a new test instance for each test method, so every test starts from the same
     * instant.
     */
    TestClock clock = new TestClock();
    PointsServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 is the usual way to ask for any free port; the tests only reach the server
        // through baseUrl(), so they never depend on a fixed number.
        server = PointsServer.start(0, clock);
        // Sends every score request the app makes to this server rather than to a remote host.
        ScoreUrls.setBase(server.baseUrl());
        UserAccount account = new UserAccount();
        account.setUserId("u1");
        account.setAccessToken("token-u1");
        // The lottery test expects this same access token to appear in its page URL.
        new AccountManager(RuntimeEnvironment.getApplication()).login(account);
    }

    @After
    public void tearDown() throws Exception {
        // The paid flag is static, and buyVipListsProductsAndStaysUnpaid sets it to true, so it is
        // cleared here to keep it out of later tests.
        BillingStandIn.setPaidForTest(false);
        AppStart.awaitRequests();
        server.stop();
    }

    /**
     * Checks first and returns at once if the condition already holds; otherwise it sleeps 20 ms
     * and idles the main looper each round so posted callbacks and UI updates run, failing with
     * "timed out" once 20 seconds have passed.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Throws a ClassCastException if the view with that id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInAddsPointsOnceADay() throws Exception {
        // setup() takes the activity through create, start and resume, so it starts loading its
        // data right away.
        SignInActivity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button button = first.findViewById(R.id.sign_in_button);
        // Waits for both the enabled button and the zero balance, since the points arrive from the
        // server after the screen is shown.
        waitFor(() -> button.isEnabled() && text(first, R.id.sign_in_points).equals("我的豆豆: 0"));
        assertEquals("签到 +10", button.getText().toString());
        button.performClick();
        waitFor(() -> text(first, R.id.sign_in_points).equals("我的豆豆: 10"));
        assertFalse(button.isEnabled());
        assertEquals("今日已签到", button.getText().toString());
        assertEquals("已连续签到 1 天", text(first, R.id.sign_in_days));
        // The sign-in also sends the task-finish broadcast, which the test finds among all
        // broadcasts the application sent.
        assertTrue(shadowOf(first.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.teltenex.flashlight.action.task.finish".equals(i.getAction())));

        // The same day: a second sign-in is refused and adds nothing.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // A new screen on the same day loads the existing 10 points and shows the button already
        // disabled.
        waitFor(() -> text(again, R.id.sign_in_points).equals("我的豆豆: 10"));
        assertFalse(((Button) again.findViewById(R.id.sign_in_button)).isEnabled());
        // Clears earlier toasts so the next check sees only the toast that this sign-in call
        // produces.
        ShadowToast.reset();
        // Called directly because the disabled button would ignore a click; the test expects the
        // success toast while the balance and the total stay at 10 and 1.
        again.signIn();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast())
                && ((Button) again.findViewById(R.id.sign_in_button)).getText().toString().equals("今日已签到"));
        waitFor(() -> text(again, R.id.sign_in_points).equals("我的豆豆: 10") && again.data.totalSignIn == 1);

        // The next day it adds its points again, two days in a row.
        clock.now = clock.now.plus(Duration.ofDays(1));
        // A fresh screen is built after the clock moves, so it reads the state of the new day from
        // the server.
        SignInActivity nextDay = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button nextButton = nextDay.findViewById(R.id.sign_in_button);
        waitFor(nextButton::isEnabled);
        nextButton.performClick();
        // 10 points from the first day plus 10 from this one make 20, and the streak counts both
        // days.
        waitFor(() -> text(nextDay, R.id.sign_in_points).equals("我的豆豆: 20"));
        assertEquals("已连续签到 2 天", text(nextDay, R.id.sign_in_days));
        assertEquals("累计签到 2 天", text(nextDay, R.id.sign_in_total));
    }

    @Test
    public void pointsDetailListsRecordsPageByPage() throws Exception {
        // Signs in through the API, without any screen, to build up many records quickly.
        ScoreApi api = new ScoreApi(RuntimeEnvironment.getApplication());
        final int[] done = {0};
        // Counts failures as well as successes, so a failed sign-in still ends the wait; a failure
        // then shows up later as a wrong balance or record count.
        SimpleCallback count = new SimpleCallback() {
            @Override
            public void onSuccess() {
                done[0]++;
            }

            @Override
            public void onFailure() {
                done[0]++;
            }
        };
        // 25 days of sign-ins: 25 records, more than one page of 20.
        for (int day = 0; day < 25; day++) {
            api.signIn(count, 0);
            final int expected = day + 1;
            // The loop waits for each reply before moving the clock, so every sign-in is counted
            // on its own day.
            waitFor(() -> done[0] == expected);
            // One day per round gives 25 separate daily records worth 10 each, 250 points in all.
            clock.now = clock.now.plus(Duration.ofDays(1));
        }
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // Waits for both the balance and a non-empty list, because the balance and the records may
        // arrive separately.
        waitFor(() -> text(activity, R.id.task_points).equals("我的豆豆: 250") && activity.items.size() > 0);
        // First page: the 20 newest records under their month headers (March 10 + 24 days: March and April).
        assertEquals(20, activity.items.stream().filter(r -> r.getViewType() == TaskDetailAdapter.TYPE_ITEM).count());
        // The list starts with a month header, so the first record sits at position 1.
        assertEquals(TaskDetailAdapter.TYPE_GROUP, activity.items.get(0).getViewType());
        RecyclerView list = activity.findViewById(R.id.task_detail_recycler);
        list.measure(0, 0);
        // Measuring and laying out the list makes it bind rows, without which
        // findViewHolderForAdapterPosition would return null.
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("每日签到", ((TextView) row.itemView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("+10", ((TextView) row.itemView.findViewById(R.id.score_text)).getText().toString());
        // A tap on a row tells the detail listener that row's position.
        final int[] tapped = {-1};
        // Replaces the activity's own listener so the test can record which position a tap
        // reports.
        activity.adapter.setOnDetailClickListener(position -> tapped[0] = position);
        row.itemView.performClick();
        assertEquals(1, tapped[0]);
        // The end of the list asks for the page after the last record shown.
        activity.loadRecords();
        // All 25 records are shown only once the second page has been appended to the first 20.
        waitFor(() -> activity.items.stream().filter(r -> r.getViewType() == TaskDetailAdapter.TYPE_ITEM).count() == 25);
        // The 25 days cross one month boundary, so exactly two headers appear.
        assertEquals(2, activity.items.stream().filter(r -> r.getViewType() == TaskDetailAdapter.TYPE_GROUP).count());
    }

    /**
     * The row must already be laid out; otherwise the holder is null and this throws.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.commodity_title)).getText().toString();
    }

    @Test
    public void buyVipListsProductsAndStaysUnpaid() throws Exception {
        ActivityController<BuyMemberActivity> controller = Robolectric.buildActivity(BuyMemberActivity.class).setup();
        BuyMemberActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.commodity_recycler);
        // Waits for the three products, since the list fills only after the product request
        // returns.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The pay-mode-2 products, in their order numbers.
        assertEquals("1个月会员", title(list, 0));
        assertEquals("3个月会员", title(list, 1));
        assertEquals("12个月会员", title(list, 2));
        assertEquals("¥25.00", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.commodity_price)).getText().toString());
        // Selects the middle product before paying, so the pay button acts on that choice.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.buy_pay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // The same click with the flag set finishes the activity with RESULT_PAID; tearDown clears
        // the flag afterwards.
        BillingStandIn.setPaidForTest(true);
        activity.findViewById(R.id.buy_pay).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(BuyMemberActivity.RESULT_PAID, shadowOf(activity).getResultCode());
    }

    /** MainActivity1 on the member page (the pager's last page), its views laid out. */
    static MainActivity1 memberPage() throws Exception {
        MainActivity1 main = AppStart.launch().get();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        // Passing false jumps straight to the last page without a smooth-scroll animation, and the
        // idle that follows lets the page switch run.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Lays the list out at a fixed 1080 by 1920 size so its visible rows get bound view holders.
     */
    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Lays the task list out again on each call, so the label read reflects the data most recently
     * bound.
     */
    static String rowLabel(Activity activity, int position) {
        return ((TextView) laidOut(activity, R.id.task_recycler_view).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.goto_sign_in)).getText().toString();
    }

    static void tapRow(Activity activity, int position) {
        laidOut(activity, R.id.task_recycler_view).findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.goto_sign_in).performClick();
    }

    /**
     * Asks the server for the current balance; -1 means the reply has not arrived yet and -2 marks
     * a failure or unparsable JSON, so the wait always ends and a wrong value then fails the
     * assertion.
     */
    int serverPoints() throws Exception {
        final int[] points = {-1};
        new ScoreApi(RuntimeEnvironment.getApplication()).getUserInfo(new DataCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    points[0] = new JSONObject(data).getInt("score");
                } catch (JSONException e) {
                    points[0] = -2;
                }
            }

            @Override
            public void onFailure() {
                points[0] = -2;
            }
        });
        waitFor(() -> points[0] != -1);
        return points[0];
    }

    @Test
    public void eachTaskTypeDoesItsWorkAndAddsPointsOnce() throws Exception {
        MainActivity1 main = memberPage();
        RecyclerView tasks = main.findViewById(R.id.task_recycler_view);
        // The server's six tasks less the "Advertising" one.
        waitFor(() -> tasks.getAdapter() != null && tasks.getAdapter().getItemCount() == 5);
        // Row 1 still shows the label for an undone task before the web page is visited.
        assertEquals("去完成", rowLabel(main, 1));

        // SignIn opens the sign-in screen; signing in there shows the new points on the member page.
        tapRow(main, 0);
        // The sign-in screen is built from the intent the member page started, so it gets the same
        // extras a real start would pass.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> signIn.findViewById(R.id.sign_in_button).isEnabled());
        signIn.findViewById(R.id.sign_in_button).performClick();
        // The member page shows the new balance of 10 once the sign-in on the other screen has
        // finished.
        waitFor(() -> text(main, R.id.score_text).equals("10"));

        // OpenWeb: the page stayed its time (result 0x0B) completes the task, once.
        tapRow(main, 1);
        ShadowActivity.IntentForResult web = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TaskView.REQUEST_WEB, web.requestCode);
        // The task passes its required viewing time to the web page as the "effectTime" extra.
        assertEquals(10, web.intent.getIntExtra("effectTime", 0));
        shadowOf(main).receiveResult(web.intent, 0x0B, null);
        waitFor(() -> rowLabel(main, 1).equals("已完成"));
        // 10 from signing in plus 20 from this task give 30.
        assertEquals(30, serverPoints());
        // Delivering the same result a second time must leave the balance at 30.
        shadowOf(main).receiveResult(web.intent, 0x0B, null);
        assertEquals(30, serverPoints());

        // DownloadApp queues its APK for the download service.
        tapRow(main, 2);
        waitFor(() -> shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "DouDouDownloadUrl.calculator.download.url".equals(i.getAction())
                        && "t3".equals(i.getStringExtra("task_id"))
                        && (server.baseUrl() + "/files/app.apk").equals(i.getStringExtra("downloadUrl"))));
        // Its package installed (the system's broadcast) completes the task, once.
        Intent installed = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"));
        // Sent through the application, as the system's package-added broadcast would arrive.
        RuntimeEnvironment.getApplication().sendBroadcast(installed);
        waitFor(() -> rowLabel(main, 2).equals("已完成"));
        // 30 plus 50 for the install give 80.
        assertEquals(80, serverPoints());
        RuntimeEnvironment.getApplication().sendBroadcast(installed);
        // Lets any receiver of the second broadcast run before the balance is checked, so a second
        // award would show up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, serverPoints());

        // ShareApp: sharing from the share screen completes the task, once.
        tapRow(main, 3);
        Intent shareIntent = shadowOf(main).getNextStartedActivity();
        SignInShareActivity share = Robolectric.buildActivity(SignInShareActivity.class, shareIntent).setup().get();
        share.findViewById(R.id.share_button).performClick();
        waitFor(() -> rowLabel(main, 3).equals("已完成"));
        // 80 plus 15 for sharing give 95.
        assertEquals(95, serverPoints());
        share.findViewById(R.id.share_button).performClick();
        // Checked right after the second share with no wait, so it confirms the balance has not
        // moved at that point.
        assertEquals(95, serverPoints());

        // InviteJoin opens the invitation page with the encrypted key and query, shareable.
        tapRow(main, 4);
        Intent invite = shadowOf(main).getNextStartedActivity();
        assertTrue(invite.getStringExtra("KEY_URL").startsWith(server.baseUrl() + "/files/invite.html?key="));
        assertTrue(invite.getStringExtra("KEY_URL").contains("&paramd="));
        assertTrue(invite.getBooleanExtra("KEY_SHARE", false));
    }

    @Test
    public void bannersShowAndOpenTheirScreens() throws Exception {
        MainActivity1 main = memberPage();
        RecyclerView banners = main.findViewById(R.id.recycler_layout);
        ViewPager vipPager = main.findViewById(R.id.view_pager);
        // Waits for both the three banners and the two pages of the VIP pager, since each fills
        // from its own request.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() == 3
                && vipPager.getAdapter() != null && vipPager.getAdapter().getCount() == 2);
        laidOut(main, R.id.recycler_layout);
        assertEquals("每日任务", ((TextView) banners.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.banner_title)).getText().toString());
        banners.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The banner at position 1 opens the task detail screen.
        assertEquals(TaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        banners.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BuyMemberActivity.class.getName(), buy.intent.getComponent().getClassName());
        // The banner at position 0 opens the purchase screen for a result with request code 11.
        assertEquals(11, buy.requestCode);
    }

    /** The lottery banner asks for a missing permission first, explains a denial, and opens when granted. */
    @Test
    public void lotteryBannerAsksForPermissionsFirst() throws Exception {
        MainActivity1 main = memberPage();
        RecyclerView banners = main.findViewById(R.id.recycler_layout);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() == 3);
        laidOut(main, R.id.recycler_layout).findViewHolderForAdapterPosition(2).itemView.performClick();
        // No screen opens yet, because the permission is missing and a dialog appears first.
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The dialog's positive button triggers the permission request with code 97.
        assertEquals(97, shadowOf(main).getLastRequestedPermission().requestCode);

        // Called directly to stand in for the system reporting that the user refused.
        main.onRequestPermissionsResult(97, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString()
                .startsWith("权限已被拒绝"));

        // Grants the permission so the next tap passes the check and opens the page.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(Looper.getMainLooper()).idle(); // the page's clicks are debounced
        laidOut(main, R.id.recycler_layout).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The lottery URL carries the token of the account logged in by setUp.
        assertEquals(server.baseUrl() + "/files/lottery.html?access_token=token-u1", page.getStringExtra(WebViewActivity.urlExtraKey));
    }

    @Test
    public void loggedOutAsksForLogin() throws Exception {
        // Logs out before the page is built, so it starts in the logged-out state.
        new AccountManager(RuntimeEnvironment.getApplication()).logout();
        MainActivity1 main = memberPage();
        RecyclerView banners = main.findViewById(R.id.recycler_layout);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() == 3);
        // The task list is not shown while logged out.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.task_view).getVisibility());
        main.findViewById(R.id.sign_in_bt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle(); // the page's clicks are debounced
        main.findViewById(R.id.score_text).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase banner also asks for login instead of opening the purchase screen.
        laidOut(main, R.id.recycler_layout).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
