package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in the member page rests on: logged out at first with an account object it can read,
 * login and logout reach a receiver registered as the member page registers its own (not exported),
 * and signing in grants no VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSharedTest {

    @Test
    public void loginAndLogoutAreBroadcastToTheAppAndVipStaysExpired() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("doudou.action.account.login.success");
        filter.addAction("doudou.action.account.logout");
        filter.addAction("doudou.action.account.info.success");
        ContextCompat.registerReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        AccountManager manager = new AccountManager(app);
        assertFalse(AccountManager.isLogin(app));
        assertNotNull(manager.getUserAccount());

        UserAccount account = new UserAccount();
        account.setUserId("u1");
        account.setAccessToken("t1");
        manager.login(account);
        manager.refreshAccountInfo(null);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AccountManager.isLogin(app));
        assertEquals("t1", new AccountManager(app).getUserAccount().getAccessToken());
        assertTrue(new AccountManager(app).getUserAccount().getVipExpireTime() < System.currentTimeMillis());

        manager.logout();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountManager.isLogin(app));
        assertEquals(null, new AccountManager(app).getUserAccount().getAccessToken());
        assertEquals(3, received.size());
        assertEquals("doudou.action.account.login.success", received.get(0));
        assertEquals("doudou.action.account.info.success", received.get(1));
        assertEquals("doudou.action.account.logout", received.get(2));
    }
}
