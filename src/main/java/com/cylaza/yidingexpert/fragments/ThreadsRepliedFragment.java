package com.cylaza.yidingexpert.fragments;

import android.support.v7.widget.RecyclerView;

import com.cylaza.yidingexpert.adapters.ThreadsRepliedAdapter;
import com.cylaza.yidingexpert.model.Thread;

import java.util.List;

/**
 * My replied threads (status 40): the list of ThreadsFragment, shown with ThreadsRepliedAdapter.
 */
public class ThreadsRepliedFragment extends ThreadsFragment {

    @Override
    protected int getStatus() {
        return 40;
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<Thread> threads) {
        return new ThreadsRepliedAdapter(threads);
    }
}
