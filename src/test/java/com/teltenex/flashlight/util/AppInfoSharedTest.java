/*
 * Checks how AppInfoUtils reads the channel and other manifest meta-data values, and how
 * CommonParams builds the query tail the app appends to server requests. The first test changes
 * the application's meta-data through Robolectric's package manager, so later lookups see the new
 * values without restarting the app. The second swaps the static AppConfig.deviceId for a value
 * with special characters and puts the old one back in a finally block.
 */
package com.teltenex.flashlight.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.remote.AppConfig;
import common.CommonParams;

/**
 * The channel the app start (App.onCreate compares it with "samsung") and the server requests
 * read from the manifest meta-data, and the common request fields they append.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoSharedTest {

    @Test
    public void channelComesFromMetaDataAndIsEmptyWithout() {
        Application app = RuntimeEnvironment.getApplication();
        // The app started (App.onCreate ran) with no channel in the manifest.
        assertTrue(app instanceof App);
        // Without any meta-data the channel comes back as an empty string, not null.
        assertEquals("", AppInfoUtils.getChannel(app));

        Bundle metaData = new Bundle();
        metaData.putString("BaiduMobAd_CHANNEL", "samsung");
        // Editing the package info Robolectric keeps changes what every later meta-data lookup
        // returns.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        assertEquals("samsung", AppInfoUtils.getChannel(app));
        assertEquals("samsung", AppInfoUtils.getChannel(app, "BaiduMobAd_CHANNEL"));
        assertEquals("samsung", AppInfoUtils.getMetaData(app, "BaiduMobAd_CHANNEL"));
        // A key that is absent gives null.
        assertEquals(null, AppInfoUtils.getMetaData(app, "other"));
    }

    @Test
    public void commonParamsStartWithTheirOwnSeparatorAndEncodeValues() {
        Application app = RuntimeEnvironment.getApplication();
        String old = AppConfig.deviceId;
        // The ampersand and space would break the query unless the value is encoded.
        AppConfig.deviceId = "a&b c";
        try {
            String params = CommonParams.build(app);
            // Starting with its own "&", the tail can be appended directly after an existing query
            // parameter.
            assertTrue(params.startsWith("&"));
            Uri uri = Uri.parse("http://h/p?access_token=t" + params);
            assertEquals("t", uri.getQueryParameter("access_token"));
            // Parsing with Uri decodes the value back to the original text, which proves it was
            // encoded.
            assertEquals("a&b c", uri.getQueryParameter("deviceId"));
            assertEquals(app.getPackageName(), uri.getQueryParameter("packageName"));
        } finally {
            // The device id is static, so it is restored even when an assertion fails.
            AppConfig.deviceId = old;
        }
    }
}
