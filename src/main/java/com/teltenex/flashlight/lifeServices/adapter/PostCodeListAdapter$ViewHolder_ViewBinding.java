/*
 * Binds the three view fields of PostCodeListAdapter.ViewHolder to the views with ids tv_title,
 * tv_des and tv_img inside a row. unbind clears those fields again and may run only once.
 */
package com.teltenex.flashlight.lifeServices.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.doudoubird.whiteflashlight.R;

public class PostCodeListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PostCodeListAdapter.ViewHolder target;

  @UiThread
  public PostCodeListAdapter$ViewHolder_ViewBinding(PostCodeListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name is used in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDes = Utils.findRequiredViewAsType(source, R.id.tv_des, "field 'tvDes'", TextView.class);
    target.tvImg = Utils.findRequiredViewAsType(source, R.id.tv_img, "field 'tvImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostCodeListAdapter.ViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a second unbind call throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDes = null;
    target.tvImg = null;
  }
}
