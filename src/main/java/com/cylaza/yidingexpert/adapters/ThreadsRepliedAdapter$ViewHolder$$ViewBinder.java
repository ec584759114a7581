/*
 * Connects the three views of a replied-thread row to the holder's fields. bind looks up each id
 * in the source view and casts it to the field's type. unbind sets the same fields back to null so
 * the holder no longer holds the row's views.
 */
package com.cylaza.yidingexpert.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class ThreadsRepliedAdapter$ViewHolder$$ViewBinder<T extends ThreadsRepliedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the layout lacks the id. The quoted
    // text names the field in that failure.
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.tv_status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tv_status, "field 'tvStatus'");
  }

  @Override public void unbind(T target) {
    target.ivBackground = null;
    target.tvContent = null;
    target.tvStatus = null;
  }
}
