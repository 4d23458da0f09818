/*
 * Wraps SettingFragment in a titled activity with no layout of its own.
 */
package com.teltenex.flashlight.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.fragments.SettingFragment;

/**
 * The settings screen that the member page opens: it hosts SettingFragment.
 */
public class NewSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_title);
        // When the activity is recreated, the fragment manager restores the fragment itself, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingFragment())
                    .commit();
        }
    }
}
