/*
 * Connects the activity's twelve view fields to the views of its inflated layout. bind takes each
 * resource id in turn, asks the finder for that view in source, and casts it to the field's
 * declared type before storing it on target. unbind sets the same fields back to null. bind has to
 * run after the layout is set, because every lookup is required.
 */
package com.cylaza.yidingexpert.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class RepliedThreadInfoActivity$$ViewBinder<T extends RepliedThreadInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if an id is absent from source or the view has another type, the
   * finder fails with an error built from the quoted field description, so no field is left null.
   * The single local view is reused for every lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = (Toolbar) finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = (SimpleDraweeView) finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
    target.tvNumber = (TextView) finder.castView(view, R.id.tv_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = (TextView) finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_postdate, "field 'tvPostdate'");
    target.tvPostdate = (TextView) finder.castView(view, R.id.tv_postdate, "field 'tvPostdate'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = (TextView) finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.layout_images, "field 'layoutImages'");
    target.layoutImages = (LinearLayout) finder.castView(view, R.id.layout_images, "field 'layoutImages'");
    view = finder.findRequiredView(source, R.id.tv_replyDate, "field 'tvReplyDate'");
    target.tvReplyDate = (TextView) finder.castView(view, R.id.tv_replyDate, "field 'tvReplyDate'");
    view = finder.findRequiredView(source, R.id.tv_replyName, "field 'tvReplyName'");
    target.tvReplyName = (TextView) finder.castView(view, R.id.tv_replyName, "field 'tvReplyName'");
    view = finder.findRequiredView(source, R.id.tv_replyAge, "field 'tvReplyAge'");
    target.tvReplyAge = (TextView) finder.castView(view, R.id.tv_replyAge, "field 'tvReplyAge'");
    view = finder.findRequiredView(source, R.id.tv_replyValue, "field 'tvReplyValue'");
    target.tvReplyValue = (TextView) finder.castView(view, R.id.tv_replyValue, "field 'tvReplyValue'");
    view = finder.findRequiredView(source, R.id.tv_replyResult, "field 'tvReplyResult'");
    target.tvReplyResult = (TextView) finder.castView(view, R.id.tv_replyResult, "field 'tvReplyResult'");
  }

  /**
   * Clears every field that bind set, in the same order, so the activity no longer holds its
   * views. After this, any access to them sees null.
   */
  @Override public void unbind(T target) {
    target.toolBar = null;
    target.ivAvatar = null;
    target.tvNumber = null;
    target.tvUsername = null;
    target.tvPostdate = null;
    target.tvContent = null;
    target.layoutImages = null;
    target.tvReplyDate = null;
    target.tvReplyName = null;
    target.tvReplyAge = null;
    target.tvReplyValue = null;
    target.tvReplyResult = null;
  }
}
