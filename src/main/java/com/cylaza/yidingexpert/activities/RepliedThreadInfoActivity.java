/*
 * Shows one thread together with its recorded reply. onCreate inflates and binds the layout,
 * enables swipe-to-close, sets up the toolbar, reads the thread id from the intent and shows a
 * progress dialog before calling loadData. loadData sends an authenticated GET through the
 * app-wide request queue. Its response listener parses the JSON into the thread field, hides the
 * dialog and calls InitView, which fills the text views and adds one tappable image per listed
 * entry. The thread field is set only by that listener and read only by InitView, so InitView may
 * run only after a successful response.
 */
package com.cylaza.yidingexpert.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.JsonObjectRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;
import com.cylaza.yidingexpert.model.Thread;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class RepliedThreadInfoActivity extends AppCompatActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null until then.
     */
    @Bind(R.id.tool_bar)
    Toolbar toolBar;
    @Bind(R.id.iv_avatar)
    SimpleDraweeView ivAvatar;
    @Bind(R.id.tv_number)
    TextView tvNumber;
    @Bind(R.id.tv_username)
    TextView tvUsername;
    @Bind(R.id.tv_postdate)
    TextView tvPostdate;
    @Bind(R.id.tv_content)
    TextView tvContent;
    @Bind(R.id.layout_images)
    LinearLayout layoutImages;

    @Bind(R.id.tv_replyDate)
    TextView tvReplyDate;
    @Bind(R.id.tv_replyName)
    TextView tvReplyName;
    @Bind(R.id.tv_replyAge)
    TextView tvReplyAge;
    @Bind(R.id.tv_replyValue)
    TextView tvReplyValue;
    @Bind(R.id.tv_replyResult)
    TextView tvReplyResult;

    /**
     * Created and shown in onCreate, hidden when the request answers or fails, and dismissed in
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    private String id;
    /**
     * Null until the GET succeeds; InitView reads it without a check.
     */
    private Thread thread;

    public static final String TAG = RepliedThreadInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replied_thread_info);
        // Must follow setContentView, since the views are looked up in the layout it inflates;
        // toolBar is needed just below.
        ButterKnife.bind(this);

        // Sets the opening animation; the matching closing pair is set in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);

        // Lets a swipe from the left edge close the screen once it is fast enough (velocity 2400)
        // or covers a quarter of the screen (.25f).
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);

        setSupportActionBar(toolBar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the back arrow is only configured when a bar
        // exists.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // If the extra is absent, id is null and the formatted path ends in the text "null".
        id = getIntent().getStringExtra("id");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but an outside touch cannot. Cancelling only hides it; the
        // request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();

        loadData(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the finished activity.
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is overridden right after super.onBackPressed starts finishing, so it
        // replaces the default transition.
        progressDialog.hide();
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
        finish();
    }

    private void loadData(String id) {
        String tag_json_obj = "thread_info_req";
        // For id "42" the URL is the base URL followed by /api/Thread/42.
        String url = (Common.getBaseUrl() + String.format("/api/Thread/%s", id));

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth (Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Dates in the JSON must match this pattern exactly (no fraction, no
                        // zone), otherwise Gson fails to parse them.
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        thread = gson.fromJson(response.toString(), Thread.class);
                        progressDialog.hide();
                        // Runs only after thread is assigned, because InitView dereferences it
                        // directly.
                        InitView();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are reported through the shared helper; the views stay empty and
                        // thread stays null.
                        VolleyErrorHelper.handleError(error, getBaseContext());
                        progressDialog.hide();
                    }
                });

        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void InitView(){
        // Dates are shown with dots and minute precision, for example 2.5 hours past noon shows as
        // 14:30.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        // An avatar name that is present and non-empty is appended to the avatar base URL after a
        // slash and drawn as a circle. Otherwise the bundled default image is loaded through
        // Fresco's res:/ scheme using its resource id.
        if ((thread.getUserAvatar()!=null) && (!thread.getUserAvatar().isEmpty())) {
            String avatarUrl  = Common.getBase_user_avatar_url() + "/" + thread.getUserAvatar();
            Uri uri = Uri.parse(avatarUrl);
            ivAvatar.setImageURI(uri);

            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            // Round-as-circle takes over from the 5-pixel corner radius it was created with.
            roundingParams.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(roundingParams);

        }
        else {
            Uri uri = Uri.parse("res:/" + R.drawable.default_avatar);
            ivAvatar.setImageURI(uri);
        }
        tvUsername.setText(thread.getUserName());
        tvContent.setText(thread.getContent());
        tvPostdate.setText(sdf.format(thread.getPostDate()));
        tvNumber.setText("编号：" + thread.getNumber());
        tvReplyDate.setText("回复时间：" + sdf.format(thread.getReplyDate()));
        tvReplyName.setText(thread.getReplyName());
        tvReplyAge.setText(thread.getReplyAge());
        tvReplyValue.setText(thread.getReplyValue());
        tvReplyResult.setText(thread.getReplyResult());

        // An empty list string still splits into one empty element, which adds no image view.
        String[] images = thread.getImageList().split(",");
        // Images are appended in list order. Each tap handler captures its own final entry.
        for (final String url: images) {
            if (url.isEmpty()) {
                continue;
            }
            // Common.getImageUrl() is used as a String.format pattern, with the raw entry as its
            // argument.
            final Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), url));
            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            // 300 dp is converted to pixels for the current density; at density 2.0 each image is
            // 600 px tall and fills the width.
            int px = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    300,
                    getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    px);
            // The 20-unit bottom gap is in raw pixels, not dp.
            lp.setMargins(0,0,0,20);
            draweeView.setLayoutParams(lp);
            draweeView.setImageURI(uriSmall);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                    // The preview receives the raw list entry, not the formatted URL.
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
            layoutImages.addView(draweeView);
        }
    }
}
