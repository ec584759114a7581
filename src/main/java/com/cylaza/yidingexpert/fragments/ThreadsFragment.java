/*
 * Shows a paged, pull-to-refresh list of the expert's threads for one fixed status value, loading
 * further pages as the list scrolls. Views are bound by ButterKnife. loadData is reached from view
 * creation, the scroll listener, a swipe and a ReplyEvent. One loadingStatus flag lets a single
 * page request run at a time and blocks list touches meanwhile, and each response appends to the
 * list the adapter shows. All requests carry one tag, so a refresh, the bus handler and view
 * teardown can cancel them together.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.adapters.ThreadsAdapter;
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

public class ThreadsFragment extends Fragment  {
    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by unbind in onDestroyView.
     */
    @Bind(R.id.rv_threads) RecyclerView rvThreads;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;

    private List<Thread> threads;
    private ThreadsAdapter threadsAdapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;

    private boolean loadingStatus = false;
    private final String tag_json_obj = "my_thread_req";
    /**
     * Sent as the last path segment of every page request.
     */
    private final int status = 30;

    public ThreadsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_threads, container, false);
        // Must run before rvThreads or swipeContainer is used below, since both stay null until
        // bound.
        ButterKnife.bind(this, view);

        // Paired with the unregister in onDestroyView, so each new view registers exactly once.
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
                // Cancelled before the flag is cleared, so the old run's page is not delivered
                // after the list is emptied.
                AppController.getInstance().cancelPendingRequests(tag_json_obj);

                loadingStatus = false;
                threads.clear();
                loadData(0);
                endlessRecyclerOnScrollListener.reset();
                swipeContainer.setRefreshing(false);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.primaryColor, R.color.hintColor3);

        // Adapter and fragment share one list, so a page only needs appending and
        // notifyDataSetChanged.
        threadsAdapter = new ThreadsAdapter(threads);
        rvThreads.setAdapter(threadsAdapter);
        rvThreads.addOnScrollListener(endlessRecyclerOnScrollListener);
        rvThreads.setLayoutManager(linearLayoutManager);
        rvThreads.setHasFixedSize(true);

        // Consuming touches while loadingStatus is true stops the user scrolling during a load.
        rvThreads.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Return true, when loading data from server
                return loadingStatus;
            }
        });

        // Posted so it runs once the view is attached; loadData's callbacks turn it off.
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
        // A page still in flight must not reach the destroyed view, nor block the next one's load.
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;
        // Unbound only after cancelling, because the response callbacks touch swipeContainer.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Same reset as a swipe, pending requests cancelled first.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ReplyEvent event) {
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;

        threads.clear();
        loadData(0);
        endlessRecyclerOnScrollListener.reset();
    }

    /**
     * Requests one page unless a request is already in flight, in which case the call is dropped.
     */
    private void loadData(int pageIndex) {
        if (loadingStatus == false){
            loadingStatus = true;
        } else return;

        // Page and status go in the path: page 2 gives <base>/api/ThreadProcesses/2/30, and no
        // JSON object is passed to the request.
        String url = Common.getBaseUrl() + "/api/ThreadProcesses/"
                + String.format("%d/%d", pageIndex, this.status);

        JsonArrayRequestAuth jsonObjReq = new JsonArrayRequestAuth(Request.Method.POST,
                url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Gson maps the array to Thread objects using the date pattern set below;
                        // an empty array still clears the flag and spinner.
                        Type listType = new TypeToken<List<Thread>>() {}.getType();

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();

                        List<Thread> newList = gson.fromJson(response.toString(), listType);

                        for (Thread item : newList) {
                            threads.add(item);
                        }

                        threadsAdapter.notifyDataSetChanged();
                        // Cleared after the rows are in, so the next page cannot start earlier.
                        loadingStatus = false;
                        swipeContainer.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared on failure as well, or loadData's guard would refuse every later page.
                loadingStatus = false;
                swipeContainer.setRefreshing(false);
                VolleyErrorHelper.handleError(error, getContext());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
