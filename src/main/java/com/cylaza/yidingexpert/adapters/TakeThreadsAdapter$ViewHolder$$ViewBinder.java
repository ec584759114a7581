/*
 * Fills a TakeThreadsAdapter.ViewHolder's background image and content text fields from a row
 * view, requiring both ids to exist and casting each view to its field's type. unbind sets the two
 * fields to null so the holder no longer keeps the views.
 */
package com.cylaza.yidingexpert.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class TakeThreadsAdapter$ViewHolder$$ViewBinder<T extends TakeThreadsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivBackground'");
    target.ivBackground = finder.castView(view, R.id.iv_background, "field 'ivBackground'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
  }

  @Override public void unbind(T target) {
    target.ivBackground = null;
    target.tvContent = null;
  }
}
