/*
 * Binds a ThreadsFragment's list and swipe container fields to views of the inflated layout by id,
 * and nulls them again on unbind.
 */
package com.cylaza.yidingexpert.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cylaza.yidingexpert.R;

public class ThreadsFragment$$ViewBinder<T extends ThreadsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The description string names the target field in the error ButterKnife raises when no view
    // has this id.
    View view = (View) finder.findRequiredView(source, R.id.rv_threads, "field 'rvThreads'");
    target.rvThreads = (RecyclerView) finder.castView(view, R.id.rv_threads, "field 'rvThreads'");
    View view1 = (View) finder.findRequiredView(source, R.id.swipeContainer, "field 'swipeContainer'");
    target.swipeContainer = (SwipeRefreshLayout) finder.castView(view1, R.id.swipeContainer, "field 'swipeContainer'");
  }

  @Override public void unbind(T target) {
    target.rvThreads = null;
    target.swipeContainer = null;
  }
}
