/*
 * Looks up task_recycler_view in a source view and stores it in TaskView.mRecyclerView; unbind
 * clears the field and may run only once.
 */
package com.teltenex.flashlight.task;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.doudoubird.whiteflashlight.R;

import butterknife.internal.Utils;

public class TaskView_ViewBinding implements Unbinder {
    private TaskView target;

    @UiThread
    public TaskView_ViewBinding(TaskView target) {
        // With no separate source given, the TaskView itself is searched for the view.
        this(target, target);
    }

    @UiThread
    public TaskView_ViewBinding(TaskView target, View source) {
        this.target = target;

        // Fails if the id is missing or is not a RecyclerView, and the field description is used
        // in that error.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.task_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TaskView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first makes any second unbind throw the exception above.
        this.target = null;

        target.mRecyclerView = null;
    }
}
