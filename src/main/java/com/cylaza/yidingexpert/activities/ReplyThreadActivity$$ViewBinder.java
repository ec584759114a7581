/*
 * Connects the reply form's eleven view fields to their layout views and wires the submit button.
 * bind looks up each required id in source, casts the view to the field's type and stores it on
 * target. For the submit button it also attaches a click listener that calls the activity's
 * submitClick. unbind nulls the fields again.
 */
package com.cylaza.yidingexpert.activities;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cylaza.yidingexpert.R;

public class ReplyThreadActivity$$ViewBinder<T extends ReplyThreadActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Any missing id or wrong view type fails with an error naming the quoted field. The submit
   * description mentions both the field and the method, because one lookup serves both.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = (Toolbar) finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'etName'");
    target.etName = (EditText) finder.castView(view, R.id.et_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.til_name, "field 'tilName'");
    target.tilName = (TextInputLayout) finder.castView(view, R.id.til_name, "field 'tilName'");
    view = finder.findRequiredView(source, R.id.et_age, "field 'etAge'");
    target.etAge = (EditText) finder.castView(view, R.id.et_age, "field 'etAge'");
    view = finder.findRequiredView(source, R.id.til_age, "field 'tilAge'");
    target.tilAge = (TextInputLayout) finder.castView(view, R.id.til_age, "field 'tilAge'");
    view = finder.findRequiredView(source, R.id.et_value, "field 'etValue'");
    target.etValue = (EditText) finder.castView(view, R.id.et_value, "field 'etValue'");
    view = finder.findRequiredView(source, R.id.til_value, "field 'tilValue'");
    target.tilValue = (TextInputLayout) finder.castView(view, R.id.til_value, "field 'tilValue'");
    view = finder.findRequiredView(source, R.id.et_result, "field 'etResult'");
    target.etResult = (EditText) finder.castView(view, R.id.et_result, "field 'etResult'");
    view = finder.findRequiredView(source, R.id.til_result, "field 'tilResult'");
    target.tilResult = (TextInputLayout) finder.castView(view, R.id.til_result, "field 'tilResult'");
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitClick'");
    target.btnSubmit = (Button) finder.castView(view, R.id.btn_submit, "field 'btnSubmit'");
    // The debouncing listener drops clicks that arrive before the next main-loop pass re-enables
    // it, so a quick double tap calls submitClick once. target is final so the listener can reach
    // it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cb_IsValuable, "field 'cbIsValuable'");
    target.cbIsValuable = (CheckBox) finder.castView(view, R.id.cb_IsValuable, "field 'cbIsValuable'");
  }

  /**
   * Only the fields are cleared; the button and its listener are left as they are.
   */
  @Override public void unbind(T target) {
    target.toolBar = null;
    target.etName = null;
    target.tilName = null;
    target.etAge = null;
    target.tilAge = null;
    target.etValue = null;
    target.tilValue = null;
    target.etResult = null;
    target.tilResult = null;
    target.btnSubmit = null;
    target.cbIsValuable = null;
  }
}
