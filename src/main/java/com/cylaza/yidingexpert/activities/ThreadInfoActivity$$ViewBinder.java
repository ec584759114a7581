/*
 * Assigns the views of a ThreadInfoActivity layout to its fields and sends btn_reply taps to
 * replyClick. For each id, findRequiredView looks the view up in source, castView converts it to
 * the field's type, and the quoted description is what ButterKnife reports if a required view is
 * missing. unbind drops the view references again.
 */
package com.cylaza.yidingexpert.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;

public class ThreadInfoActivity$$ViewBinder<T extends ThreadInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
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
    view = finder.findRequiredView(source, R.id.btn_reply, "field 'btnReply' and method 'replyClick'");
    target.btnReply = finder.castView(view, R.id.btn_reply, "field 'btnReply'");
    // The debouncing listener accepts one click and ignores more until it is re-enabled on the
    // next frame, so a fast double tap opens the reply screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam turns the View into the Button that replyClick expects.
        target.replyClick(
          finder.<Button>castParam(p0, "doClick", 0, "replyClick", 0)
        );
      }
    });
  }

  /**
   * Clears all eight view fields, while btn_reply keeps the listener set in bind.
   */
  @Override public void unbind(T target) {
    target.toolBar = null;
    target.ivAvatar = null;
    target.tvNumber = null;
    target.tvUsername = null;
    target.tvPostdate = null;
    target.tvContent = null;
    target.layoutImages = null;
    target.btnReply = null;
  }
}
