/*
 * Copies the views of the thread detail layout into the activity's fields and clears them again.
 * bind looks up each of twenty-one ids in source and casts each view to its field's declared type.
 * unbind sets the same fields back to null. The activity calls ButterKnife.bind right after
 * setContentView, and ButterKnife finds this class by its name. So every id must already exist in
 * the inflated layout when bind runs.
 */
package com.cylaza.yidingexpert.activities;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.cylaza.yidingexpert.R;

/**
 * Assigns the target's fields directly, so those fields must not be private and this class must
 * stay in the activity's package.
 */
public class HistoryThreadInfoActivity$$ViewBinder<T extends com.cylaza.yidingexpert.activities.HistoryThreadInfoActivity> implements ViewBinder<T> {
  /**
   * Each pair of calls first fetches a view by id, failing with the quoted field description if
   * the layout lacks that id. It then casts the view to the field's type, failing the same way on
   * a type mismatch. When bound from the activity's onCreate, source is the activity itself.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.tool_bar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.iv_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tv_number, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tv_number, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.tv_username, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tv_username, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tv_postdate, "field 'tvPostdate'");
    target.tvPostdate = finder.castView(view, R.id.tv_postdate, "field 'tvPostdate'");
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tv_content, "field 'tvContent'");
    view = finder.findRequiredView(source, R.id.layout_images, "field 'layoutImages'");
    target.layoutImages = finder.castView(view, R.id.layout_images, "field 'layoutImages'");
    view = finder.findRequiredView(source, R.id.tv_replyDate, "field 'tvReplyDate'");
    target.tvReplyDate = finder.castView(view, R.id.tv_replyDate, "field 'tvReplyDate'");
    view = finder.findRequiredView(source, R.id.tv_replyName, "field 'tvReplyName'");
    target.tvReplyName = finder.castView(view, R.id.tv_replyName, "field 'tvReplyName'");
    view = finder.findRequiredView(source, R.id.tv_replyAge, "field 'tvReplyAge'");
    target.tvReplyAge = finder.castView(view, R.id.tv_replyAge, "field 'tvReplyAge'");
    view = finder.findRequiredView(source, R.id.tv_replyValue, "field 'tvReplyValue'");
    target.tvReplyValue = finder.castView(view, R.id.tv_replyValue, "field 'tvReplyValue'");
    view = finder.findRequiredView(source, R.id.tv_replyResult, "field 'tvReplyResult'");
    target.tvReplyResult = finder.castView(view, R.id.tv_replyResult, "field 'tvReplyResult'");
    view = finder.findRequiredView(source, R.id.tv_rateDate, "field 'tvRateDate'");
    target.tvRateDate = finder.castView(view, R.id.tv_rateDate, "field 'tvRateDate'");
    // The three rating bars and their labels are bound in alternating pairs, one pair for each of
    // the value1 to value3 fields.
    view = finder.findRequiredView(source, R.id.rb_value1, "field 'rbValue1'");
    target.rbValue1 = finder.castView(view, R.id.rb_value1, "field 'rbValue1'");
    view = finder.findRequiredView(source, R.id.tv_value1, "field 'tvValue1'");
    target.tvValue1 = finder.castView(view, R.id.tv_value1, "field 'tvValue1'");
    view = finder.findRequiredView(source, R.id.rb_value2, "field 'rbValue2'");
    target.rbValue2 = finder.castView(view, R.id.rb_value2, "field 'rbValue2'");
    view = finder.findRequiredView(source, R.id.tv_value2, "field 'tvValue2'");
    target.tvValue2 = finder.castView(view, R.id.tv_value2, "field 'tvValue2'");
    view = finder.findRequiredView(source, R.id.rb_value3, "field 'rbValue3'");
    target.rbValue3 = finder.castView(view, R.id.rb_value3, "field 'rbValue3'");
    view = finder.findRequiredView(source, R.id.tv_value3, "field 'tvValue3'");
    target.tvValue3 = finder.castView(view, R.id.tv_value3, "field 'tvValue3'");
    view = finder.findRequiredView(source, R.id.fl_tags, "field 'flTags'");
    target.flTags = finder.castView(view, R.id.fl_tags, "field 'flTags'");
    // The activity hides this card when the thread has no user review, so the card must still
    // exist in the layout in that case.
    view = finder.findRequiredView(source, R.id.cv_review, "field 'cvReview'");
    target.cvReview = finder.castView(view, R.id.cv_review, "field 'cvReview'");
  }

  /**
   * Clears the same twenty-one fields, so the target no longer holds the view tree and any later
   * use of them sees null.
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
    target.tvRateDate = null;
    target.rbValue1 = null;
    target.tvValue1 = null;
    target.rbValue2 = null;
    target.tvValue2 = null;
    target.rbValue3 = null;
    target.tvValue3 = null;
    target.flTags = null;
    target.cvReview = null;
  }
}
