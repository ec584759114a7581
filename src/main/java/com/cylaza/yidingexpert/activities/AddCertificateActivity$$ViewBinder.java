/*
 * Connects the AddCertificateActivity layout to the activity's fields. bind looks up each view by
 * id, casts it into its field, and attaches debounced click listeners that call photoClick and
 * submitClick on the target. unbind sets the same five fields back to null.
 */
package com.cylaza.yidingexpert.activities;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class AddCertificateActivity$$ViewBinder<T extends com.cylaza.yidingexpert.activities.AddCertificateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.et_title, "field 'etTitle'");
    target.etTitle = finder.castView(view, R.id.et_title, "field 'etTitle'");
    view = finder.findRequiredView(source, R.id.usernameWrapper, "field 'usernameWrapper'");
    target.usernameWrapper = finder.castView(view, R.id.usernameWrapper, "field 'usernameWrapper'");
    // One view both fills ivPhoto and gets the listener, so the description names the field and
    // the method for the error reported when the id is missing.
    view = finder.findRequiredView(source, R.id.iv_photo, "field 'ivPhoto' and method 'photoClick'");
    target.ivPhoto = finder.castView(view, R.id.iv_photo, "field 'ivPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners attached in bind stay on their views.
    target.toolBar = null;
    target.etTitle = null;
    target.usernameWrapper = null;
    target.ivPhoto = null;
    target.btnSubmit = null;
  }
}
