/*
 * Shows a paged, pull-to-refresh list of threads fetched for the current expert's skill, loading
 * further pages as the list scrolls. loadData is the only path to the network. It is entered from
 * view creation, from the scroll listener's onLoadMore, from a swipe refresh and from a
 * TakeThreadEvent on the bus. The loadingStatus flag is shared by all of them, so only one page
 * request runs at a time, and the list swallows touches while it runs. Each response appends to
 * the threads list that the adapter renders, then clears the flag.
 */
package com.cylaza.yidingexpert.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.cylaza.yidingexpert.adapters.TakeThreadsAdapter;
import com.cylaza.yidingexpert.events.TakeThreadEvent;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeThreadsFragment extends Fragment {
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private TabLayout mTabLayout;
    private SwipeRefreshLayout swipeContainer;
    private List<Thread> threads;
    private TakeThreadsAdapter takeThreadsAdapter;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * True from the moment loadData sends a request until its success or error callback runs; it
     * gates both further loads and touches on the list.
     */
    private boolean loadingStatus = false;
    /**
     * Volley tag put on every request here, so a refresh and the bus handler can cancel them as a
     * group.
     */
    private final String tag_json_obj = "take_thread_req";

    public TakeThreadsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_take_threads, container, false);

        mToolbar = (Toolbar) rootView.findViewById(R.id.tool_bar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_threads);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        // Paired with the unregister in onDestroyView; registering again without it would make
        // EventBus throw when the view is recreated.
        EventBus.getDefault().register(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_home);
        actionBar.setTitle(R.string.takeThread);
        actionBar.setDisplayHomeAsUpEnabled(true);

        threads = new ArrayList<>();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        // Passes the listener's page number to loadData; if a page is still loading, that call is
        // dropped by loadData's guard, not queued.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                loadData(current_page);
            }
        };

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cancelled before the flag is cleared and the list emptied, so a late page from
                // the old run is not delivered into the new list.
                AppController.getInstance().cancelPendingRequests(tag_json_obj);

                loadingStatus = false;
                // Emptied before loadData(0) so page 0 fills the list instead of landing after the
                // old rows.
                threads.clear();
                loadData(0);
                endlessRecyclerOnScrollListener.reset();
                swipeContainer.setRefreshing(false);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.primaryColor, R.color.hintColor3);

        // The adapter holds this same list instance, which is why appending to threads and calling
        // notifyDataSetChanged is enough to show new rows.
        takeThreadsAdapter = new TakeThreadsAdapter(threads);
        mRecyclerView.setAdapter(takeThreadsAdapter);
        mRecyclerView.addOnScrollListener(endlessRecyclerOnScrollListener);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Returning true consumes the event, so touches on the list are swallowed while
        // loadingStatus is set.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Return true, when loading data from server
                return loadingStatus;
            }
        });

        // Posted so the spinner is switched on once the view is attached; loadData's success or
        // error callback switches it off.
        swipeContainer.post(new Runnable() {

            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        loadData(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes the list, the adapter and the scroll listener. It
     * does the same reset as a swipe, pending requests cancelled first.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(TakeThreadEvent event) {
        AppController.getInstance().cancelPendingRequests(tag_json_obj);
        loadingStatus = false;
        threads.clear();
        loadData(0);
        endlessRecyclerOnScrollListener.reset();
    }

    private void loadData(int pageIndex) {
        if (loadingStatus == false){
            loadingStatus = true;
        } else return;

        // The body holds the expert's skill and the page index as a string; for page 2 it is
        // {"Skill": <skill>, "Index": "2"}.
        Map<String, String> map = new HashMap<>();
        map.put("Skill", Common.getExpert().getSkill());
        map.put("Index", String.valueOf(pageIndex));

        JSONObject jsonObject  = new JSONObject(map);

        String url = Common.getBaseUrl() + "/api/Threads/";

        JsonArrayRequestAuth jsonObjReq = new JsonArrayRequestAuth(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Gson maps the array to Thread objects, reading dates in the pattern set
                        // below; an empty array adds nothing but still clears the flag and
                        // spinner.
                        Type listType = new TypeToken<List<Thread>>() {}.getType();

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();

                        List<Thread> newList = gson.fromJson(response.toString(), listType);

                        for (Thread item : newList) {
                            threads.add(item);
                        }

                        takeThreadsAdapter.notifyDataSetChanged();
                        // Cleared only after the rows are added, so the next page cannot start
                        // before this one is in the list.
                        loadingStatus = false;
                        swipeContainer.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared on failure too, or loadData's guard would refuse every later load.
                loadingStatus = false;
                swipeContainer.setRefreshing(false);
                VolleyErrorHelper.handleError(error, getContext());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
