/*
 * Fills an ExpertDocumentAdapter.ViewHolder's photo, title and delete views from a row view, and
 * clears them again. bind looks up each id in the source, which must be present, and casts it to
 * the field's type. unbind nulls the same three fields so the holder stops referencing the row's
 * views.
 */
package com.cylaza.yidingexpert.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class ExpertDocumentAdapter$ViewHolder$$ViewBinder<T extends ExpertDocumentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto'");
    target.ivPhoto = finder.castView(view, R.id.iv_photo, "field 'ivPhoto'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete'");
    target.ivDelete = finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
  }

  @Override public void unbind(T target) {
    target.ivPhoto = null;
    target.tvTitle = null;
    target.ivDelete = null;
  }
}
