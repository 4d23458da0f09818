/*
 * Sign-in screen. load fetches the sign-in record, fills three counters and sets the button: it is
 * enabled with the points on offer, or disabled with a done label once signedToday holds. signIn
 * posts the sign-in with the "boost" extra (0 when absent), then broadcasts within the app and
 * calls load again. The share button passes the loaded counts on, using 0 before any load has
 * succeeded.
 */
package com.teltenex.flashlight.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.doudoubird.whiteflashlight.R;

import app.score.ScoreApi;
import app.score.SignInData;
import callback.SimpleCallback;
import common.ToastHelper;
import request.SignInCallback;

/**
 * Daily sign-in for points: shows the days signed in a row and all told and the user's points,
 * signs in once a day (extra "boost" is handed to the server), and opens the sign-in share.
 * A sign-in sends the task-finish broadcast, on which the member page reloads points and tasks.
 */
public class SignInActivity extends AppCompatActivity {

    /**
     * Consecutive days signed in.
     */
    TextView daysText;
    /**
     * Total days signed in.
     */
    TextView totalText;
    TextView pointsText;
    Button signInButton;
    ScoreApi scoreApi;
    /**
     * Last record from load; null until a load succeeds.
     */
    SignInData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        daysText = findViewById(R.id.sign_in_days);
        totalText = findViewById(R.id.sign_in_total);
        pointsText = findViewById(R.id.sign_in_points);
        signInButton = findViewById(R.id.sign_in_button);
        scoreApi = new ScoreApi(this);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.sign_in_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this, SignInShareActivity.class);
                // Before data arrives, the share screen gets 0 for both counts.
                intent.putExtra("conSignIn", data == null ? 0 : data.conSignIn);
                intent.putExtra("totalSignIn", data == null ? 0 : data.totalSignIn);
                intent.putExtra("share_type", 0);
                startActivity(intent);
            }
        });
        load();
    }

    /**
     * Also runs after each successful sign-in. That second call is what moves the button to its
     * done state.
     */
    void load() {
        scoreApi.getSignInData(new SignInCallback() {
            @Override
            public void onSuccess(SignInData signInData) {
                data = signInData;
                daysText.setText(getString(R.string.sign_in_days, signInData.conSignIn));
                totalText.setText(getString(R.string.sign_in_total, signInData.totalSignIn));
                pointsText.setText(getString(R.string.sign_in_points, signInData.totalScore));
                // The button is enabled only when today has no sign-in.
                signInButton.setEnabled(!signInData.signedToday);
                signInButton.setText(signInData.signedToday ? getString(R.string.sign_in_done)
                        : getString(R.string.sign_in_go, signInData.score));
            }

            @Override
            public void onFailure() {
                // On failure the texts and the button keep whatever they showed before.
                ToastHelper.show(SignInActivity.this, getString(R.string.points_load_fail));
            }
        });
    }

    /**
     * The button is disabled before the request so that repeated taps cannot send a second sign-in
     * while one is pending.
     */
    void signIn() {
        signInButton.setEnabled(false);
        scoreApi.signIn(new SimpleCallback() {
            @Override
            public void onSuccess() {
                ToastHelper.show(SignInActivity.this, getString(R.string.sign_in_success));
                // Limited to this package, so only the app's own receivers get the task-finish
                // action.
                sendBroadcast(new Intent("com.teltenex.flashlight.action.task.finish").setPackage(getPackageName()));
                // The button stays disabled on success. load then sets its final text from
                // signedToday.
                load();
            }

            @Override
            public void onFailure() {
                // Only a failure re-enables the button, so the user can retry.
                signInButton.setEnabled(true);
                ToastHelper.show(SignInActivity.this, getString(R.string.sign_in_fail));
            }
        }, getIntent().getIntExtra("boost", 0));
    }
}
