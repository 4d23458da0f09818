package com.teltenex.flashlight.task;

import android.app.Activity;

/** The member page's task helper; the page keeps one for its activity. */
public class TaskHelper {

    private final Activity activity;

    public TaskHelper(Activity activity) {
        this.activity = activity;
    }
}
