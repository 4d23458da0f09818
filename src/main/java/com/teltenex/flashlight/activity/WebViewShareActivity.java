package com.teltenex.flashlight.activity;

import android.os.Bundle;

/**
 * Shares the page the web screen shows: title, text and link go to the system's share sheet.
 */
public class WebViewShareActivity extends CommonShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share(shareTitle, shareText, shareUrl);
        finish();
    }
}
