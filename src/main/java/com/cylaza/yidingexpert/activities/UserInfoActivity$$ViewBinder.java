/*
 * Fills a UserInfoActivity's toolbar, list and avatar fields from views found by resource id, and
 * routes taps on the avatar to its avatarClick method through a debouncing listener; unbind sets
 * the same three fields back to null.
 */
package com.cylaza.yidingexpert.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class UserInfoActivity$$ViewBinder<T extends com.cylaza.yidingexpert.activities.UserInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.rv_info, "field 'rvInfo'");
    target.rvInfo = finder.castView(view, R.id.rv_info, "field 'rvInfo'");
    // One lookup serves both the avatar field and its click binding, so the description names
    // both; findRequiredView throws when the id is absent from the source.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'avatarClick'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.toolBar = null;
    target.rvInfo = null;
    target.ivAvatar = null;
  }
}
