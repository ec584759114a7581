/*
 * Fills an ExpertDocumentViewAdapter.ViewHolder's photo and title fields from a row view,
 * requiring both ids to be present and casting each view to its field's type; unbind sets both
 * fields back to null.
 */
package com.cylaza.yidingexpert.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class ExpertDocumentViewAdapter$ViewHolder$$ViewBinder<T extends ExpertDocumentViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.iv_photo, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
  }

  @Override public void unbind(T target) {
    target.ivPhoto = null;
    target.tvTitle = null;
  }
}
