package com.teltenex.flashlight.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.doudoubird.whiteflashlight.R;

import common.StringEmptyUtil;

/**
 * Shares the sign-in record (share_type 0) or the app (share_type 1, the ShareApp task) through
 * the system's share sheet. For a task (extra "taskId") the share reports the task done with the
 * broadcast the member page completes tasks on.
 */
public class SignInShareActivity extends AppCompatActivity {

    String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_share);
        Intent intent = getIntent();
        if (intent.getIntExtra("share_type", 0) == 1) {
            shareText = getString(R.string.share_app_text, getString(R.string.app_name));
        } else {
            shareText = getString(R.string.share_sign_in_text, intent.getIntExtra("conSignIn", 0),
                    intent.getIntExtra("totalSignIn", 0), getString(R.string.app_name));
        }
        ((TextView) findViewById(R.id.share_text)).setText(shareText);
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(send, getString(R.string.share_title)));
        String taskId = getIntent().getStringExtra("taskId");
        if (!StringEmptyUtil.isEmpty(taskId)) {
            Intent done = new Intent("com.teltenex.flashlight.action.sys.task.data").setPackage(getPackageName());
            done.putExtra("taskId", taskId);
            sendBroadcast(done);
        }
    }
}
