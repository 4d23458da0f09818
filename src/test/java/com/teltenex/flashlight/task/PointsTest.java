package com.teltenex.flashlight.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.commonVip.BuyMemberActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import server.PointsServer;

/** The points jobs (P5-P9) against the points server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    static class TestClock extends Clock {
        Instant now = Instant.parse("2024-03-10T08:00:00Z");

        @Override
        public ZoneId getZone() {
            return ZoneId.of("UTC");
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            return now;
        }
    }

    TestClock clock = new TestClock();
    PointsServer server;

    @Before
    public void setUp() throws Exception {
        server = PointsServer.start(0, clock);
        ScoreUrls.setBase(server.baseUrl());
        UserAccount account = new UserAccount();
        account.setUserId("u1");
        account.setAccessToken("token-u1");
        new AccountManager(RuntimeEnvironment.getApplication()).login(account);
    }

    @After
    public void tearDown() {
        BillingStandIn.setPaidForTest(false);
        server.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signInAddsPointsOnceADay() throws Exception {
        SignInActivity first = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button button = first.findViewById(R.id.sign_in_button);
        waitFor(() -> button.isEnabled() && text(first, R.id.sign_in_points).equals("我的豆豆: 0"));
        assertEquals("签到 +10", button.getText().toString());
        button.performClick();
        waitFor(() -> text(first, R.id.sign_in_points).equals("我的豆豆: 10"));
        assertFalse(button.isEnabled());
        assertEquals("今日已签到", button.getText().toString());
        assertEquals("已连续签到 1 天", text(first, R.id.sign_in_days));
        assertTrue(shadowOf(first.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.teltenex.flashlight.action.task.finish".equals(i.getAction())));

        // The same day: a second sign-in is refused and adds nothing.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        waitFor(() -> text(again, R.id.sign_in_points).equals("我的豆豆: 10"));
        assertFalse(((Button) again.findViewById(R.id.sign_in_button)).isEnabled());
        ShadowToast.reset();
        again.signIn();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast())
                && ((Button) again.findViewById(R.id.sign_in_button)).getText().toString().equals("今日已签到"));
        waitFor(() -> text(again, R.id.sign_in_points).equals("我的豆豆: 10") && again.data.totalSignIn == 1);

        // The next day it adds its points again, two days in a row.
        clock.now = clock.now.plus(Duration.ofDays(1));
        SignInActivity nextDay = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Button nextButton = nextDay.findViewById(R.id.sign_in_button);
        waitFor(nextButton::isEnabled);
        nextButton.performClick();
        waitFor(() -> text(nextDay, R.id.sign_in_points).equals("我的豆豆: 20"));
        assertEquals("已连续签到 2 天", text(nextDay, R.id.sign_in_days));
        assertEquals("累计签到 2 天", text(nextDay, R.id.sign_in_total));
    }

    @Test
    public void pointsDetailListsRecordsPageByPage() throws Exception {
        ScoreApi api = new ScoreApi(RuntimeEnvironment.getApplication());
        final int[] done = {0};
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
            waitFor(() -> done[0] == expected);
            clock.now = clock.now.plus(Duration.ofDays(1));
        }
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        waitFor(() -> text(activity, R.id.task_points).equals("我的豆豆: 250") && activity.items.size() > 0);
        // First page: the 20 newest records under their month headers (March 10 + 24 days: March and April).
        assertEquals(20, activity.items.stream().filter(r -> r.getViewType() == TaskDetailAdapter.TYPE_ITEM).count());
        assertEquals(TaskDetailAdapter.TYPE_GROUP, activity.items.get(0).getViewType());
        RecyclerView list = activity.findViewById(R.id.task_detail_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("每日签到", ((TextView) row.itemView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("+10", ((TextView) row.itemView.findViewById(R.id.score_text)).getText().toString());
        // The end of the list asks for the page after the last record shown.
        activity.loadRecords();
        waitFor(() -> activity.items.stream().filter(r -> r.getViewType() == TaskDetailAdapter.TYPE_ITEM).count() == 25);
        assertEquals(2, activity.items.stream().filter(r -> r.getViewType() == TaskDetailAdapter.TYPE_GROUP).count());
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.commodity_title)).getText().toString();
    }

    @Test
    public void buyVipListsProductsAndStaysUnpaid() throws Exception {
        ActivityController<BuyMemberActivity> controller = Robolectric.buildActivity(BuyMemberActivity.class).setup();
        BuyMemberActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.commodity_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The pay-mode-2 products, in their order numbers.
        assertEquals("1个月会员", title(list, 0));
        assertEquals("3个月会员", title(list, 1));
        assertEquals("12个月会员", title(list, 2));
        assertEquals("¥25.00", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.commodity_price)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.buy_pay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        BillingStandIn.setPaidForTest(true);
        activity.findViewById(R.id.buy_pay).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(BuyMemberActivity.RESULT_PAID, shadowOf(activity).getResultCode());
    }
}
