package com.teltenex.flashlight.share;

import android.os.Bundle;

import com.teltenex.flashlight.activity.CommonShareActivity;

/**
 * Shares a title, a text and a link handed in the intent ("title", "content", "url") through the
 * system's share sheet; the QQ and WeChat SDKs this screen offered can't be had.
 */
public class ShareActivity extends CommonShareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share(getIntent().getStringExtra("title"), getIntent().getStringExtra("content"), getIntent().getStringExtra("url"));
        finish();
    }
}
