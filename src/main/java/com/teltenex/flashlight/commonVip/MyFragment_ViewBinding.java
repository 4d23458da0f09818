/*
 * Generated-style ButterKnife binding for MyFragment. The constructor looks up six views into the
 * fragment's fields and puts one debouncing click listener on each id in CLICK_IDS, and every
 * listener forwards the tapped view to MyFragment.onClick. unbind undoes this and can run only
 * once per binding. Three ids, score_text, score_text_tip and score_unit_name, are both bound
 * fields and click targets.
 */
package com.teltenex.flashlight.commonVip;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.doudoubird.whiteflashlight.R;
import com.teltenex.flashlight.task.TaskView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds MyFragment's @BindView fields and routes its @OnClick ids to MyFragment.onClick.
 */
public class MyFragment_ViewBinding implements Unbinder {
    /**
     * Ids whose taps go to MyFragment.onClick. Each must exist in the layout, because the
     * constructor looks every one up as a required view. clickViews keeps the same order.
     */
    private static final int[] CLICK_IDS = {R.id.check_update, R.id.score_text, R.id.score_text_tip, R.id.score_unit_name,
            R.id.feedback, R.id.agreement_layout, R.id.setting, R.id.black_setting, R.id.third_party_info_layout,
            R.id.sign_in_bt, R.id.privacy_policy, R.id.personal_infor_layout, R.id.account_info, R.id.record_number_text,
            R.id.btn_praise};

    /**
     * The bound fragment; null marks the binding as already cleared.
     */
    private MyFragment target;
    /**
     * Views that got click listeners, kept so unbind can detach them.
     */
    private View[] clickViews;

    /**
     * Must run on the UI thread, after the fragment's view exists. A missing id makes the
     * required-view lookup fail here.
     */
    @UiThread
    public MyFragment_ViewBinding(final MyFragment target, View source) {
        this.target = target;

        target.scoreText = Utils.findRequiredViewAsType(source, R.id.score_text, "field 'scoreText'", TextView.class);
        target.scoreTip = Utils.findRequiredViewAsType(source, R.id.score_text_tip, "field 'scoreTip'", TextView.class);
        target.scoreUnitName = Utils.findRequiredViewAsType(source, R.id.score_unit_name, "field 'scoreUnitName'", TextView.class);
        target.taskView = Utils.findRequiredViewAsType(source, R.id.task_view, "field 'taskView'", TaskView.class);
        target.lifeServicesRecycler = Utils.findRequiredViewAsType(source, R.id.life_services_recycler, "field 'lifeServicesRecycler'", RecyclerView.class);
        target.lifeServicesLayout = Utils.findRequiredViewAsType(source, R.id.life_services_layout, "field 'lifeServicesLayout'", RelativeLayout.class);
        // Each view gets its own listener instance, but they all call the same fragment method,
        // which tells the source apart by the view passed in.
        clickViews = new View[CLICK_IDS.length];
        for (int i = 0; i < CLICK_IDS.length; i++) {
            clickViews[i] = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onClick'");
            // The debouncing listener drops a tap that comes too soon after another bound tap, so
            // a double tap reaches onClick once.
            clickViews[i].setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onClick(p0);
                }
            });
        }
    }

    /**
     * Calling this a second time throws instead of nulling fields twice.
     */
    @CallSuper
    @Override
    public void unbind() {
        MyFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that a repeated call hits the check above.
        this.target = null;

        target.scoreText = null;
        target.scoreTip = null;
        target.scoreUnitName = null;
        target.taskView = null;
        target.lifeServicesRecycler = null;
        target.lifeServicesLayout = null;
        // Detaching the listeners drops their references to the fragment, so the views no longer
        // hold it after unbind.
        for (View view : clickViews) {
            view.setOnClickListener(null);
        }
        clickViews = null;
    }
}
