package com.teltenex.flashlight;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.commonVip.MyFragment;
import com.teltenex.flashlight.fragments.FlashLightFragment;
import com.teltenex.flashlight.fragments.MoreToolsActivity;
import com.teltenex.flashlight.fragments.RecommendFragment;

import org.greenrobot.eventbus.EventBus;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.remote.AppConfig;
import app.remote.BackPressHandler;
import app.remote.HttpTask;
import app.remote.ResponseInfo;
import app.ui.adapter.PickerPagerAdapter;

/**
 * The launcher: a pager over the app's pages. Activity results and permission results that a page started on this
 * activity go back to the pages, the back key to the page shown when it handles it.
 */
public class MainActivity1 extends AppCompatActivity {

    /** While true, the tools pages may offer the rating prompt (its own count and time limits still apply). */
    public static boolean showRatingPrompt = true;
    /** The camera whose torch the app drives, filled by whoever opens the camera first. */
    public static String cameraId;
    /** The ad items of the app's configuration; the hot page looks for its "adhot" item here. */
    public static List<ResponseInfo> adItems = new ArrayList<>();
    /** The app configuration's text as loaded at start ("" when none answered); its recommended apps feed the lists. */
    public static String config = "";
    /** While true, the bulb and colour screens leave the window brightness as it is when they close. */
    public static boolean skipBrightnessReset;

    private final List<Fragment> pages = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_1);
        viewPager = findViewById(R.id.main_view_pager);
        // The pages read the app configuration when their views are built, so they are set up once it has answered
        // or failed. The system property "flashlight.config.url" points a run at another server.
        new HttpTask(this, new HttpTask.Callback() {
            @Override
            public void onSuccess(String html) {
                config = html;
                try {
                    JSONArray items = new JSONObject(html).optJSONArray("adItems");
                    if (items != null) {
                        adItems = new Gson().fromJson(items.toString(), new TypeToken<List<ResponseInfo>>() { }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setUpPages();
            }

            @Override
            public void onFailure() {
                setUpPages();
            }
        }, false).execute(System.getProperty("flashlight.config.url", AppConfig.getDoWhatUrl()), "");
    }

    private void setUpPages() {
        if (isDestroyed()) {
            return;
        }
        pages.add(new FlashLightFragment());
        pages.add(new MoreToolsActivity());
        pages.add(new RecommendFragment());
        pages.add(new MyFragment());
        // Every page stays alive: the torch page drives the torch through the tools page's engine.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new PickerPagerAdapter(getSupportFragmentManager(), pages, new boolean[pages.size()]));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The hot page loads its web page when it is shown.
                if (pages.get(position) instanceof RecommendFragment) {
                    EventBus.getDefault().post("recommendFragment");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment page : pages) {
            if (page.isAdded()) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment page : pages) {
            if (page.isAdded()) {
                page.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment shown = pages.isEmpty() ? null : pages.get(viewPager.getCurrentItem());
        if (shown instanceof BackPressHandler) {
            ((BackPressHandler) shown).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
