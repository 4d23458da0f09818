/*
 * Binds the more-tools screen's views to its activity. The constructor looks up two layouts and
 * stores them in the activity's fields. It then gives thirteen views a debouncing click listener,
 * and every listener forwards the clicked view to the same target.onClickItem. Each of those
 * thirteen views is also kept in a field of this binder so unbind can detach its listener. unbind
 * clears the activity fields and the listeners, and it may run only once per binder.
 */
package com.teltenex.flashlight.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.doudoubird.whiteflashlight.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MoreToolsActivity_ViewBinding implements Unbinder {
  /**
   * The activity that receives the bound fields and the clicks. unbind sets it to null, and that
   * null is how a second unbind is detected.
   */
  private MoreToolsActivity target;

  /**
   * Each View field here keeps one clickable view so unbind can remove its listener. The field is
   * null after unbind.
   */
  private View marqueeItemView;

  private View danceItemView;

  private View flashLampItemView;

  private View rulerItemView;

  private View cycleRulerItemView;

  private View levelItemView;

  private View alarmItemView;

  private View sosItemView;

  private View policeItemView;

  private View bulbItemView;

  private View colorItemView;

  private View screenItemView;

  private View closeButtonView;

  @UiThread
  public MoreToolsActivity_ViewBinding(MoreToolsActivity target, View source) {
    this.target = target;

    View view;
    // The AsType lookup also casts to LinearLayout, and a view of another class makes it fail with
    // an exception instead of a bad field.
    target.toolsLayout = Utils.findRequiredViewAsType(source, R.id.tools_view, "field 'toolsLayout'", LinearLayout.class);
    target.permissionDialog = Utils.findRequiredViewAsType(source, R.id.permission_dialog, "field 'permissionDialog'", LinearLayout.class);
    // The quoted text only names the method in the failure message when the id is missing.
    view = Utils.findRequiredView(source, R.id.item_marquee_layout, "method 'onClickItem'");
    marqueeItemView = view;
    // The debouncing base class ignores a repeated click until it resets itself, so a quick double
    // tap reaches onClickItem once. The anonymous listener keeps a reference to target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_dance, "method 'onClickItem'");
    danceItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.flash_lamp_layout, "method 'onClickItem'");
    flashLampItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_ruler_layout, "method 'onClickItem'");
    rulerItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_cycle_ruler_layout, "method 'onClickItem'");
    cycleRulerItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_level_layout, "method 'onClickItem'");
    levelItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_alarm_layout, "method 'onClickItem'");
    alarmItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_sos_layout, "method 'onClickItem'");
    sosItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_police_layout, "method 'onClickItem'");
    policeItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_bulb_layout, "method 'onClickItem'");
    bulbItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_color_layout, "method 'onClickItem'");
    colorItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_screen_layout, "method 'onClickItem'");
    screenItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
    // The close button goes to the same handler as the tool items. The clicked view passed in is
    // the only thing that tells the handler which one was pressed.
    view = Utils.findRequiredView(source, R.id.close_bt, "method 'onClickItem'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickItem(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreToolsActivity target = this.target;
    // A second call finds target already null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the remaining steps, so any later call fails the check above.
    this.target = null;

    target.toolsLayout = null;
    target.permissionDialog = null;

    // Removing the listener drops the view's reference to the anonymous listener and, through it,
    // to the activity.
    marqueeItemView.setOnClickListener(null);
    marqueeItemView = null;
    danceItemView.setOnClickListener(null);
    danceItemView = null;
    flashLampItemView.setOnClickListener(null);
    flashLampItemView = null;
    rulerItemView.setOnClickListener(null);
    rulerItemView = null;
    cycleRulerItemView.setOnClickListener(null);
    cycleRulerItemView = null;
    levelItemView.setOnClickListener(null);
    levelItemView = null;
    alarmItemView.setOnClickListener(null);
    alarmItemView = null;
    sosItemView.setOnClickListener(null);
    sosItemView = null;
    policeItemView.setOnClickListener(null);
    policeItemView = null;
    bulbItemView.setOnClickListener(null);
    bulbItemView = null;
    colorItemView.setOnClickListener(null);
    colorItemView = null;
    screenItemView.setOnClickListener(null);
    screenItemView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
