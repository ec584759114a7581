/*
 * Pages replied threads from the server into one list behind a RecyclerView, with loadingStatus as
 * the single in-flight flag. Page 0 is requested when the view is created, and
 * EndlessRecyclerOnScrollListener asks for later pages as the user scrolls. A swipe refresh and a
 * ReplyEvent both cancel pending requests by tag, clear the flag and the list, request page 0 and
 * reset the scroll listener. Each response appends to threads, notifies the adapter and clears the
 * flag; an error only clears the flag and the spinner.
 */
package com.cylaza.yidingexpert.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.adapters.ThreadsRepliedAdapter;
import com.cylaza.yidingexpert.events.ReplyEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.JsonArrayRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;
import com.cylaza.yidingexpert.listeners.EndlessRecyclerOnScrollListener;
import com.cylaza.yidingexpert.model.Thread;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The twin of ThreadsFragment for my replied threads (status 40), shown with ThreadsRepliedAdapter.
 * A swipe or a ReplyEvent reloads from page 0.
 */
public class ThreadsRepliedFragment extends Fragment {
    private RecyclerView rvThreads;
    private SwipeRefreshLayout swipeContainer;

    /**
     * One list shared with the adapter; pages are appended to it, and reloads clear it in place.
     */
    private List<Thread> threads;
    private ThreadsRepliedAdapter threadsAdapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    /**
     * True while a page request is in flight: loadData refuses to start another, and the touch
     * listener blocks the list.
     */
    private boolean loadingStatus = false;
    private final String tag_json_obj = "my_thread_replied_req";
    /**
     * Sent as the second path segment of every page request, after the page index.
     */
    private final int status = 40;

    public ThreadsRepliedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_threads_replied, container, false);
        rvThreads = (RecyclerView) view.findViewById(R.id.rv_threads);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        threads = new ArrayList<>();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadData(current_page);
            }
        };

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancel first so a stale page cannot be appended after the clear.
                AppController.getInstance().cancelPendingRequests(tag_json_obj);
                // A cancelled Volley request delivers to neither listener, so the flag would stay
                // set; it is cleared here before loadData.
                loadingStatus = false;
                threads.clear();
                loadData(0);
                endlessRecyclerOnScrollListener.reset();
                // The spinner is hidden at once, even though page 0 is still loading.
                swipeContainer.setRefreshing(false);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.primaryColor, R.color.hintColor3);

        threadsAdapter = new ThreadsRepliedAdapter(threads);
        rvThreads.setAdapter(threadsAdapter);
        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);
        rvThreads.setHasFixedSize(true);

        // Swallows touches, including scrolling, while loadingStatus is true.
        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return loadingStatus;
            }
        });

        // Posted to the view's queue, so the spinner is turned on after the layout is attached
        // rather than during onCreateView.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        loadData(0);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ReplyEvent event) {
        // The same steps as a swipe refresh, except the spinner is left as it is.
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;
        threads.clear();
        loadData(0);
        endlessRecyclerOnScrollListener.reset();
    }

    /**
     * Fetches one page and appends it; a call made while a request is in flight is dropped.
     */
    private void loadData(int pageIndex) {
        // For example, a scroll asking for page 2 while page 1 is loading returns here without
        // sending a request.
        if (loadingStatus == false) {
            loadingStatus = true;
        } else return;

        // For example, page 0 gives <base>/api/ThreadProcesses/0/40.
        String url = Common.getBaseUrl() + "/api/ThreadProcesses/"
                + String.format("%d/%d", pageIndex, this.status);

        JsonArrayRequestAuth jsonObjReq = new JsonArrayRequestAuth(Request.Method.POST,
                url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Type listType = new TypeToken<List<Thread>>() {}.getType();
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        List<Thread> newList = gson.fromJson(response.toString(), listType);
                        // Pages are appended in the order they arrive; an empty page adds nothing
                        // but still clears the flag.
                        threads.addAll(newList);
                        threadsAdapter.notifyDataSetChanged();
                        loadingStatus = false;
                        swipeContainer.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the next scroll or swipe try again.
                loadingStatus = false;
                swipeContainer.setRefreshing(false);
                VolleyErrorHelper.handleError(error, getContext());
            }
        });

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
