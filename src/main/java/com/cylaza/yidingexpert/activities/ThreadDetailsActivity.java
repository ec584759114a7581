/*
 * Shows one thread, fetched by the id passed in the intent, and lets the user claim it. onCreate
 * shows a progress dialog and calls loadData, whose GET to /api/Thread/{id} is parsed with Gson
 * into thread and handed to InitView to fill the bound views and add one image view per picture.
 * takeClick does nothing until thread is set. It then either confirms and calls takeThread, which
 * POSTs to /api/ProcessThread/{id}, or shows the already-taken notice. The notice and the POST
 * reply alert both post TakeThreadEvent and leave through onBackPressed.
 */
package com.cylaza.yidingexpert.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.cylaza.yidingexpert.events.TakeThreadEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.JsonObjectRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreadDetailsActivity extends AppCompatActivity {
    public static final String TAG = ThreadDetailsActivity.class.getSimpleName();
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
    @Bind(R.id.btn_take)
    Button btnTake;
    /**
     * Read from the "id" extra, and both URLs are built from it. If the extra is absent it is
     * null, and String.format writes "null" into the path.
     */
    private String id;
    /**
     * Null until the GET reply is parsed, and takeClick returns early while it is null.
     */
    private com.cylaza.yidingexpert.model.Thread thread;
    /**
     * Created once in onCreate and reused by both requests with a changed message. Callbacks hide
     * it so it can be shown again, while onDestroy and onBackPressed dismiss it.
     */
    private ProgressDialog progressDialog;
    // The request in flight, cancelled when the screen is destroyed so no answer reaches it.
    private JsonObjectRequestAuth request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_details);
        // Must follow setContentView so the views exist, and precede setSupportActionBar, which
        // needs toolBar bound.
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .build();
        // Slidr lets a drag from the left edge close the screen; the velocity and distance
        // thresholds set how fast or how far that drag must go.
        Slidr.attach(this, config);
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        id = this.getIntent().getStringExtra("id");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back dismisses the dialog, but nothing here cancels the GET, so its reply still fills
        // the views.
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
        // Cancelling tells Volley not to deliver the pending reply, so neither callback runs
        // against the destroyed screen.
        if (request != null) {
            request.cancel();
        }
        // Dismissed rather than hidden, so the dialog's window goes away with the activity.
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow reuses the back path to get the same exit animation and
                // dialog dismissal.
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed has finished the activity, reversing the slide used on
        // entry.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
        progressDialog.dismiss();
        this.finish();
    }

    private void loadData(String id) {
        // The same tag as takeThread, so both requests are grouped under one tag in the queue.
        String tag_json_obj = "take_thread_req";
        String url = Common.getBaseUrl() + String.format("/api/Thread/%s", id);
        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Gson reads Date fields, such as the one InitView formats into
                        // tvPostdate, with this pattern, which has no time-zone part.
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        thread = gson.fromJson(response.toString(), com.cylaza.yidingexpert.model.Thread.class);
                        // hide, not dismiss, keeps the dialog so takeThread can show it again.
                        progressDialog.hide();
                        InitView(thread);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
            }
        });
        // Kept so onDestroy can cancel it; takeThread later replaces it with its own request.
        request = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    private void InitView(com.cylaza.yidingexpert.model.Thread thread) {
        // Formats with the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");

        // A null or empty avatar name falls back to the bundled default image.
        if (thread.getUserAvatar() != null && !thread.getUserAvatar().isEmpty()) {
            String avatarUrl = Common.getBase_user_avatar_url() + "/" + thread.getUserAvatar();
            Uri uri = Uri.parse(avatarUrl);
            ivAvatar.setImageURI(uri);
            // setRoundAsCircle overrides the 5f corner radius, so the avatar is drawn as a circle;
            // the default avatar in the else branch is left unrounded.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(roundingParams);
        } else {
            // Fresco's res:/ scheme followed by a resource id loads an image bundled with the app.
            Uri uri = Uri.parse("res:/" + R.drawable.default_avatar);
            ivAvatar.setImageURI(uri);
        }

        tvUsername.setText(thread.getUserName());
        tvContent.setText(thread.getContent());
        tvPostdate.setText(sdf.format(thread.getPostDate()));
        tvNumber.setText("编号：" + thread.getNumber());

        // Names are comma-separated, so "a.jpg,b.jpg" gives two views. Empty names, such as the one
        // element of an empty list, add no view.
        String[] images = thread.getImageList().split(",");
        for (final String url : images) {
            if (url.isEmpty()) {
                continue;
            }
            // Common.getImageUrl() is used as a format pattern whose %s receives the image name.
            Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), url));
            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            // 300dp in pixels for this screen: at a density of 2.0 it is 600 px, and the cast
            // drops any fraction.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            // The 20 is in pixels, not dp, so the gap below each image varies with screen density.
            lp.setMargins(0, 0, 0, 20);
            draweeView.setLayoutParams(lp);
            draweeView.setImageURI(uriSmall);
            // url is final, so each listener keeps its own name. The preview gets the bare name,
            // not the full URL.
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });
            // Views are only appended and never cleared; InitView runs once per GET reply, and
            // loadData runs once from onCreate.
            layoutImages.addView(draweeView);
        }
    }

    /**
     * Does nothing until loadData has set thread. Only status 20 offers the take
     * confirmation. Any other status shows the already-taken notice, then posts TakeThreadEvent
     * and leaves.
     */
    @OnClick(R.id.btn_take)
    public void takeClick(Button btnTake) {
        if (thread == null) {
            return;
        }
        // The status is the one loaded when the screen opened; it is not fetched again before this
        // check.
        if (thread.getStatus() == 20) {
            new AlertDialog.Builder(this)
                    .setTitle("确定要抢单吗？")
                    .setMessage("抢单后您必须在30分钟内进行回复，否则视为放弃!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // takeThread runs only after the user confirms; the null negative
                            // listener just closes the dialog.
                            takeThread();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().show();
        }else{
            new AlertDialog.Builder(this)
                    .setMessage("您已经慢了一步，此问题已被其他鉴定师抢走！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Posted before leaving so TakeThreadEvent subscribers hear of the
                            // change first.
                            EventBus.getDefault().post(new TakeThreadEvent());
                            onBackPressed();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Reuses progressDialog with the submitting message and POSTs to /api/ProcessThread/{id}. The
     * reply's Message is shown in an alert, and its button hides the dialog, posts TakeThreadEvent
     * and leaves. An error response only hides the dialog and reports the error, so the screen
     * stays open.
     */
    private void takeThread() {
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.show();

        String tag_json_obj = "take_thread_req";
        String url = Common.getBaseUrl() + String.format("/api/ProcessThread/%s", id);
        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            response.getBoolean("IsError");
                            // Shown as the server sent it, and the same OK path follows whatever
                            // the message says.
                            String msg = response.getString("Message");
                            new AlertDialog.Builder(ThreadDetailsActivity.this)
                                    .setTitle(R.string.alert)
                                    .setMessage(msg)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The progress dialog stays up behind the alert until
                                            // this button is pressed.
                                            progressDialog.hide();
                                            EventBus.getDefault().post(new TakeThreadEvent());
                                            onBackPressed();
                                        }
                                    }).create().show();

                        }catch(JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });
        // Replaces the GET request, so onDestroy cancels this one instead.
        request = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
