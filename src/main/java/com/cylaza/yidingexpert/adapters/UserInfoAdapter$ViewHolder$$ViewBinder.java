/*
 * Connects a user-info row's label and value views to the holder's fields by id. bind fails if
 * either view is missing, and unbind clears both fields.
 */
package com.cylaza.yidingexpert.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cylaza.yidingexpert.R;

public class UserInfoAdapter$ViewHolder$$ViewBinder<T extends UserInfoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_typeName, "field 'tvTypeName'");
    target.tvTypeName = finder.castView(view, R.id.tv_typeName, "field 'tvTypeName'");
    view = finder.findRequiredView(source, R.id.tv_value, "field 'tvValue'");
    target.tvValue = finder.castView(view, R.id.tv_value, "field 'tvValue'");
  }

  @Override public void unbind(T target) {
    target.tvTypeName = null;
    target.tvValue = null;
  }
}
