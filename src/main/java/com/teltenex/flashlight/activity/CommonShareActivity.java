package com.teltenex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.doudoubird.whiteflashlight.R;

/**
 * Base of the screens that can share what they show. The share title, text, picture and link come
 * in the intent under the keys below; sharing hands the text and the link to the system's share
 * sheet. showShareKey false hides the share menu item.
 */
public class CommonShareActivity extends AppCompatActivity {
    public static final String showShareKey = "show_share";
    public static final String shareTitleKey = "share_title";
    public static final String shareContentKey = "share_content";
    public static final String shareImageKey = "share_image";
    public static final String shareUrlKey = "share_url";
    /** The same keys under the names the hot page uses. */
    public static final String EXTRA_SHARE_ENABLED = showShareKey;
    public static final String EXTRA_SHARE_TITLE = shareTitleKey;
    public static final String EXTRA_SHARE_SUMMARY = shareContentKey;
    public static final String EXTRA_SHARE_LINK = shareUrlKey;

    protected boolean showShare = true;
    protected String shareTitle = "";
    protected String shareText = "";
    protected String shareImage = "";
    protected String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showShare = intent.getBooleanExtra(showShareKey, true);
        shareTitle = extra(intent, shareTitleKey);
        shareText = extra(intent, shareContentKey);
        shareImage = extra(intent, shareImageKey);
        shareUrl = extra(intent, shareUrlKey);
    }

    private static String extra(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem share = menu.findItem(R.id.action_share);
        if (share != null) {
            share.setVisible(showShare);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** Opens the system's share sheet with the title as subject and the text followed by the link. */
    protected void share(String title, String text, String url) {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (url != null && !url.isEmpty()) {
            body.append(body.length() > 0 ? " " : "").append(url);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        startActivity(Intent.createChooser(send, title));
    }
}
