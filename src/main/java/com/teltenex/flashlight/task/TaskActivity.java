/*
 * Points detail screen. onCreate shows the score from getUserInfo and asks for the first page of
 * records. Reaching the bottom of the list asks for the next page. loadRecords appends each page
 * to items, the same list the adapter reads, and puts a header item before the first record of
 * each new month. lastId is the paging cursor, loading blocks overlapping requests and hasMore
 * stops paging once a short page arrives.
 */
package com.teltenex.flashlight.task;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.doudoubird.whiteflashlight.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.score.ScoreApi;
import app.score.ScoreRecord;
import request.DataCallback;
import request.RecordListCallback;

/**
 * Points detail: the user's points and the points records, newest first under a header for each
 * month. Scrolling to the end loads the next page (20 records after the last one shown).
 */
public class TaskActivity extends AppCompatActivity {

    /**
     * A page with fewer records than this is taken as the last page.
     */
    static final int PAGE_SIZE = 20;

    TextView pointsText;
    TextView emptyText;
    RecyclerView recyclerView;
    TaskDetailAdapter adapter;
    List<ScoreRecord> items = new ArrayList<>();
    ScoreApi scoreApi;
    /**
     * Id of the last record appended; empty for the first request.
     */
    String lastId = "";
    /**
     * onScrolled fires many times while the list sits at the bottom. This flag keeps it to one
     * request in flight.
     */
    boolean loading;
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        pointsText = findViewById(R.id.task_points);
        emptyText = findViewById(R.id.task_empty);
        recyclerView = findViewById(R.id.task_detail_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TaskDetailAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) is false once the list cannot move further down, so the
                // next page is asked for.
                if (!view.canScrollVertically(1)) {
                    loadRecords();
                }
            }
        });
        scoreApi = new ScoreApi(this);
        scoreApi.getUserInfo(new DataCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Reads "score" from the JSON reply. A missing key shows 0, and bad JSON
                    // leaves the text as it was.
                    pointsText.setText(getString(R.string.sign_in_points, new JSONObject(data).optInt("score")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        });
        loadRecords();
    }

    void loadRecords() {
        // Exits when a request is pending or a short page has already arrived.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        scoreApi.getScoreRecords("", "", lastId, 1, new RecordListCallback() {
            @Override
            public void onSuccess(List<ScoreRecord> records) {
                loading = false;
                // 20 records means there may be more, and 13 means the end. When the total is an
                // exact multiple of 20, one more request returns an empty page and sets this
                // false.
                hasMore = records.size() >= PAGE_SIZE;
                for (ScoreRecord record : records) {
                    // A header goes in when the list is empty or the last item falls in another
                    // month. For records dated in two months, the result is header, two records,
                    // header, record. A header carries a record's time, so comparing against it
                    // works.
                    if (items.isEmpty() || month(items.get(items.size() - 1).getTime()) != month(record.getTime())) {
                        items.add(ScoreRecord.header(record.getTime()));
                    }
                    items.add(record);
                    // After the loop this holds the last record of the page, which is the cursor
                    // for the next request.
                    lastId = record.getId();
                }
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure() {
                // hasMore is left unchanged, so a later scroll to the bottom retries the same
                // cursor.
                loading = false;
            }
        });
    }

    /**
     * Key that is equal only for the same calendar month and year: year*12 plus the zero-based
     * month. December (11) and the following January (0) differ by 1.
     */
    static int month(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
    }
}
