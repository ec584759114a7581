/*
 * Shows the expert's documents in a vertical RecyclerView, fetched from /api/Account/Documents/
 * through the shared Volley queue with an authenticated request. onCreate sets up the toolbar, the
 * Slidr swipe-to-close and the list, then calls loadDocuments. Each response replaces the contents
 * of the one documents list the adapter holds, then notifies the adapter. Subclasses change the
 * adapter, the menu target and the menu title through three protected hooks, which onCreate and
 * the menu code call.
 */
package com.cylaza.yidingexpert.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.adapters.ExpertDocumentViewAdapter;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.JsonArrayRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;
import com.cylaza.yidingexpert.model.ExpertDocument;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The expert's certificates, read only. Its menu opens CertificateActivity to manage them.
 */
public class CertificateViewActivity extends AppCompatActivity {
    /**
     * Final and shared with the adapter: loads change its contents in place rather than replacing
     * it, so the adapter always sees the current rows.
     */
    private final List<ExpertDocument> documents = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.certificates);
        }
        // Slides in from the right; onBackPressed plays the reverse pair, so the exit mirrors the
        // entry.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        // A drag from the left edge closes the screen once it passes a quarter of the screen or
        // flings faster than the 2400 velocity threshold.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);

        RecyclerView rvDocuments = (RecyclerView) findViewById(R.id.rv_documents);
        rvDocuments.setLayoutManager(new LinearLayoutManager(this));
        // The hook is called only after the list exists, so whichever adapter a subclass returns
        // is bound to the same list that loadDocuments fills.
        adapter = createAdapter(documents);
        rvDocuments.setAdapter(adapter);
        loadDocuments();
    }

    protected RecyclerView.Adapter createAdapter(List<ExpertDocument> documents) {
        return new ExpertDocumentViewAdapter(documents);
    }

    /**
     * The next screen its menu item opens, and that item's title.
     */
    protected Class<?> getMenuTarget() {
        return CertificateActivity.class;
    }

    protected int getMenuTitle() {
        return R.string.manage;
    }

    /**
     * Replaces the list with the expert's documents from the server.
     */
    protected void loadDocuments() {
        String url = Common.getBaseUrl() + "/api/Account/Documents/";
        JsonArrayRequestAuth request = new JsonArrayRequestAuth(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Gson maps the array to ExpertDocument objects using the TypeToken's
                        // generic type; an empty array leaves the list empty after the clear
                        // below.
                        List<ExpertDocument> newList = new Gson().fromJson(response.toString(),
                                new TypeToken<List<ExpertDocument>>() {}.getType());
                        // Clearing and then adding keeps the list object the adapter was given;
                        // assigning a new list here would leave the adapter showing the old rows.
                        documents.clear();
                        documents.addAll(newList);
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list keeps its previous rows and only the error is reported.
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });
        // The tag lets AppController.cancelPendingRequests drop this load.
        AppController.getInstance().addToRequestQueue(request, "json_documents_req");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // One item with no id, always shown in the action bar; its title comes from the subclass
        // hook.
        menu.add(getMenuTitle()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back; any other item, which here can only be the single item added in
        // onCreateOptionsMenu, opens getMenuTarget().
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            startActivity(new Intent(this, getMenuTarget()));
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so it replaces the default closing animation.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }
}
