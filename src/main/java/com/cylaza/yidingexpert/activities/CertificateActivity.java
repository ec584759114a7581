/*
 * Reuses the read-only certificate screen and overrides its three hooks: rows use
 * ExpertDocumentAdapter, and the single menu item is titled add_certificate and opens
 * AddCertificateActivity. It listens on the EventBus from onCreate to onDestroy. Each
 * UserInfoEvent, delivered on the main thread, calls the inherited loadDocuments, which refills
 * the same list in place.
 */
package com.cylaza.yidingexpert.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.adapters.ExpertDocumentAdapter;
import com.cylaza.yidingexpert.events.UserInfoEvent;
import com.cylaza.yidingexpert.model.ExpertDocument;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * Manages the certificates: each row can be deleted, the menu adds one, and a UserInfoEvent (sent
 * after either) reloads the list.
 */
public class CertificateActivity extends CertificateViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, which has already bound the adapter and started the
        // first load; unregistered in onDestroy so a finished screen gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(List<ExpertDocument> documents) {
        return new ExpertDocumentAdapter(documents);
    }

    @Override
    protected Class<?> getMenuTarget() {
        return AddCertificateActivity.class;
    }

    @Override
    protected int getMenuTitle() {
        return R.string.add_certificate;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserInfoEvent event) {
        loadDocuments();
    }
}
