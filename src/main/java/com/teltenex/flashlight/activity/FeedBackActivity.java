/*
 * Collects a user report and posts it as form parameters through HttpTask. A local preferences
 * file counts the reports sent successfully from this device per category. refreshItems rebuilds
 * the adapter's list from those counts, so each category tile shows its running total. The chosen
 * category is held in a field, and submit captures it before the request goes out.
 */
package com.teltenex.flashlight.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.util.AppInfoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.model.FeedbackItem;
import app.remote.AppConfig;
import app.remote.HttpTask;
import app.ui.adapter.FeedbackAdapter;
import common.NetworkUtils;

/**
 * Feedback: the user picks a category, writes what is wrong and how to reach him, and the report is
 * posted to the feedback server. Each category shows how many reports this device has sent in it.
 * The system property "flashlight.feedback.url" points a run at another server.
 */
public class FeedBackActivity extends AppCompatActivity {

    /**
     * The titles and icons match by index. Each title is both the preference key for its count and
     * the type value sent to the server.
     */
    private static final String[] CATEGORIES = {"功能建议", "使用问题", "其他"};
    private static final int[] ICONS = {R.drawable.feedback_suggest, R.drawable.feedback_problem, R.drawable.feedback_other};

    private final List<FeedbackItem> items = new ArrayList<>();
    private FeedbackAdapter adapter;
    private SharedPreferences counts;
    /**
     * Until a tile is tapped, reports go under the first category.
     */
    private String category = CATEGORIES[0];
    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.title)).setText(R.string.feedback_title);
        counts = getSharedPreferences("feedback_counts", MODE_PRIVATE);
        contentEdit = findViewById(R.id.feedback_content);
        contactEdit = findViewById(R.id.feedback_contact);
        RecyclerView recycler = findViewById(R.id.feedback_recycler);
        // One grid column per category puts all tiles in a single row.
        recycler.setLayoutManager(new GridLayoutManager(this, CATEGORIES.length));
        adapter = new FeedbackAdapter(this, items);
        adapter.setOnItemClickListener(new FeedbackAdapter.OnFeedbackItemClickListener() {
            @Override
            public void onItemClick(FeedbackItem item) {
                // The tile's title is stored as the category, and the hint names it so the user
                // sees which one is chosen.
                category = item.getTitle();
                contentEdit.setHint(getString(R.string.feedback_hint) + "（" + category + "）");
            }
        });
        recycler.setAdapter(adapter);
        // This runs after the adapter is attached, because refreshItems notifies it.
        refreshItems();
        findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * The list is cleared and refilled in place because the adapter holds this same list object.
     */
    private void refreshItems() {
        items.clear();
        for (int i = 0; i < CATEGORIES.length; i++) {
            items.add(new FeedbackItem(CATEGORIES[i], String.valueOf(counts.getInt(CATEGORIES[i], 0)), ICONS[i]));
        }
        adapter.notifyDataSetChanged();
    }

    private void submit() {
        final String content = contentEdit.getText().toString().trim();
        // The content is trimmed first, so input made only of whitespace counts as empty.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Copied before sending, so a tile tapped while the request runs does not change which
        // count is increased.
        final String sentCategory = category;
        String params = "aidx=11_&apkname=" + encode(getPackageName()) + "&version=" + AppInfoUtils.getVersionCode(this)
                + "&type=" + encode(sentCategory) + "&content=" + encode(content)
                + "&contact=" + encode(contactEdit.getText().toString().trim());
        new HttpTask(this, new HttpTask.Callback() {
            @Override
            public void onSuccess(String html) {
                // The count grows only on a successful reply. A failed send leaves the counts and
                // the typed text as they were.
                counts.edit().putInt(sentCategory, counts.getInt(sentCategory, 0) + 1).apply();
                refreshItems();
                contentEdit.setText("");
                Toast.makeText(FeedBackActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(FeedBackActivity.this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            }
        }).execute(System.getProperty("flashlight.feedback.url", AppConfig.FEEDBACK_URL), params);
    }

    /**
     * Each value is URL-encoded so that "&" or "=" in user text cannot split the parameters.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback is not
            // expected to run.
            return value;
        }
    }
}
