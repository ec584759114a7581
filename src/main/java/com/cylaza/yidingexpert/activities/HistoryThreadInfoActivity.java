/*
 * Shows one past appraisal thread, its expert reply and, when present, the user's review. onCreate
 * reads the thread id from the launching Intent, shows a progress dialog and calls loadData. Its
 * response may chain into loadReview, and whichever answer comes last dismisses the dialog and
 * calls initView to fill the views. The thread and review fields are shared between these
 * callbacks. The request field holds the most recently queued request, so onDestroy can cancel it.
 * A network error only dismisses the dialog and reports the error, and the views are never filled.
 */
package com.cylaza.yidingexpert.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.cylaza.yidingexpert.model.Review;

import java.text.SimpleDateFormat;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONObject;

/**
 * Expects a String extra named id. Leaving through the Up button or Back plays the slide-out
 * animation.
 */
public class HistoryThreadInfoActivity extends AppCompatActivity {
    public static final String TAG = HistoryThreadInfoActivity.class.getSimpleName();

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
    @Bind(R.id.tv_rateDate)
    TextView tvRateDate;
    @Bind(R.id.rb_value1)
    RatingBar rbValue1;
    @Bind(R.id.tv_value1)
    TextView tvValue1;
    @Bind(R.id.rb_value2)
    RatingBar rbValue2;
    @Bind(R.id.tv_value2)
    TextView tvValue2;
    @Bind(R.id.rb_value3)
    RatingBar rbValue3;
    @Bind(R.id.tv_value3)
    TextView tvValue3;
    @Bind(R.id.fl_tags)
    FlowLayout flTags;
    @Bind(R.id.cv_review)
    CardView cvReview;

    private ProgressDialog progressDialog;
    private String id;
    /**
     * Set from the thread response before initView runs; initView reads it without a null check.
     */
    private com.cylaza.yidingexpert.model.Thread thread;
    /**
     * Set only when the thread status is 50, and initView reads it only in that same case, so the
     * two status checks must stay in step.
     */
    private Review review;
    // The request in flight, cancelled when the screen is destroyed so no answer reaches it.
    private JsonObjectRequestAuth request;

    /**
     * Labels for ratings 1 to 5. initView picks the label at rating minus one, so a rating of 3
     * shows the third label, and ratings must stay within 1 to 5 for the lookup to stay in range.
     */
    private final String[] rateStringArray = {"差劲", "一般", "还不错", "比较满意", "巨赞"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_thread_info);

        // Binding must follow setContentView, because the views are looked up in the layout that
        // call just inflated.
        ButterKnife.bind(this);

        // Slides this screen in from the right while the previous one fades back; onBackPressed
        // plays the reverse pair.
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        // Lets the user close the screen by swiping from the left edge once the fling is fast
        // enough or the drag covers a quarter of the width.
        final SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .build();
        Slidr.attach(this, config);

        setSupportActionBar(toolBar);

        // Enable the Up button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // The id goes unchanged into both request URLs. A missing extra yields null, which
        // String.format writes into the URL as the text null.
        id = intent.getStringExtra("id");

        // Back can cancel it but an outside tap cannot; otherwise it stays up until the last
        // request in the chain succeeds or fails, or the screen is destroyed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Started last so the dialog is already showing when either response listener dismisses
        // it.
        loadData(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the last queued request keeps Volley from delivering its answer, so neither
        // listener runs on this destroyed screen.
        if (request != null) {
            request.cancel();
        }
        // Dismissing here keeps the dialog from outliving its window when the screen closes
        // mid-load.
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        // The toolbar Up arrow reports android.R.id.home. Routing it through onBackPressed gives
        // it the same exit animation and finish, and other items fall to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Set right after super so this pair replaces the default exit animation.
        this.overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
        finish();
    }

    /**
     * Second step of the chain started by loadData. It fetches the review stored under the same id
     * as the thread and replaces request, so onDestroy cancels this one instead.
     */
    private void loadReview(String id){
        String tag_json_obj = "thread_review_req";
        String url = Common.getBaseUrl() +
                String.format("/api/Review/%s", id);
        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Dates in the response are parsed with this pattern, which has no time
                        // zone or fractional seconds; initView later shows them in a shorter
                        // pattern.
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        review = gson.fromJson(response.toString(), Review.class);
                        // The dialog stays up until here because, for a reviewed thread, this is
                        // the last step of the chain.
                        progressDialog.dismiss();
                        initView();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure initView is never called, so the views keep their layout defaults;
                // the error is reported using the base context.
                progressDialog.dismiss();
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });

        request = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * First request of the chain: it fetches the thread by id. The id is final so the response
     * listener can pass it on to loadReview.
     */
    private void loadData(final String id) {
        String tag_json_obj = "thread_info_req";
        String url = Common.getBaseUrl() +
                String.format("/api/Thread/%s", id);
        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        Gson gson = gsonBuilder.create();
                        thread = gson.fromJson(response.toString(),
                                com.cylaza.yidingexpert.model.Thread.class);
                        // status 50: the thread has a user review to load
                        if (thread.getStatus() == 50) {
                            // The dialog stays open and initView waits for the review, because
                            // initView reads review whenever status is 50.
                            loadReview(id);
                        } else {
                            progressDialog.dismiss();
                            initView();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });

        request = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Fills every view from thread, and also from review when status is 50. It runs inside the
     * Volley response listeners on the main thread, after the fields it reads have been set.
     */
    private void initView() {
        // Shows dates as year.month.day hour:minute, dropping the seconds that the parsed value
        // carries.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // A non-empty avatar name is appended to the avatar base URL and drawn cropped to a
        // circle. Otherwise the bundled default avatar is loaded through a res:/ URI holding its
        // resource id.
        if (thread.getUserAvatar() != null && !thread.getUserAvatar().isEmpty()) {
            String url = Common.getBase_user_avatar_url() + "/" + thread.getUserAvatar();
            Uri uri = Uri.parse(url);
            ivAvatar.setImageURI(uri);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setRoundAsCircle(true);
            ivAvatar.getHierarchy().setRoundingParams(roundingParams);
        } else {
            String path = "res:/" + R.drawable.default_avatar;
            Uri uri = Uri.parse(path);
            ivAvatar.setImageURI(uri);
        }
        tvUsername.setText(thread.getUserName());
        tvContent.setText(thread.getContent());
        tvPostdate.setText(sdf.format(thread.getPostDate()));
        tvNumber.setText("编号：" + thread.getNumber());

        tvReplyDate.setText("鉴定师回复 " + sdf.format(thread.getReplyDate()));
        tvReplyName.setText(thread.getReplyName());
        tvReplyAge.setText(thread.getReplyAge());
        tvReplyValue.setText(thread.getReplyValue());
        tvReplyResult.setText(thread.getReplyResult());

        if (thread.getStatus() == 50){
            tvRateDate.setText("用户评价 " + sdf.format(review.getReviewDate()));
            rbValue1.setRating(review.getValue1());
            rbValue2.setRating(review.getValue2());
            rbValue3.setRating(review.getValue3());

            // The cast expects each rating bar's progress drawable to be a LayerDrawable. Layer 2,
            // the filled-star layer in the standard rating bar drawable, is tinted.
            LayerDrawable stars = (LayerDrawable) rbValue1.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.hintColor6), PorterDuff.Mode.SRC_ATOP);
            stars = (LayerDrawable) rbValue2.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.hintColor6), PorterDuff.Mode.SRC_ATOP);
            stars = (LayerDrawable) rbValue3.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.hintColor6), PorterDuff.Mode.SRC_ATOP);

            // The float rating is truncated before the lookup, so 4.5 becomes 4, index 3, and
            // shows the label for a rating of 4.
            tvValue1.setText(rateStringArray[(int)review.getValue1() - 1]);
            tvValue2.setText(rateStringArray[(int)review.getValue2() - 1]);
            tvValue3.setText(rateStringArray[(int)review.getValue3() - 1]);

            // Tags are comma separated, and empty pieces are skipped. For example, a,,b adds two
            // tags, and a leading comma adds none for its empty first piece.
            if (review.getContent() != null) {
                String reviews[] = review.getContent().split(",");

                for (String tag : reviews) {
                    if (tag.length() != 0) {
                        TextView tv = new TextView(this);
                        tv.setText(tag);

                        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                                FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        // Margins and padding are raw pixels, not dips, so tag spacing changes
                        // with screen density.
                        lp.setMargins(10, 10, 10, 10);
                        tv.setPadding(10, 10, 10, 10);
                        tv.setLayoutParams(lp);
                        tv.setBackgroundColor(ContextCompat.getColor(this, R.color.hintColor6));
                        tv.setTextColor(ContextCompat.getColor(this, R.color.hintColor));

                        flTags.addView(tv);
                    }
                }
            }
        } else {
            // Without a review, the whole review card is removed from the layout rather than shown
            // blank.
            cvReview.setVisibility(View.GONE);
        }

        // Image names are comma separated, and each one is put into Common.getImageUrl() with
        // String.format. Empty names, such as the one element of an empty list, are skipped.
        String[] images = thread.getImageList().split(",");

        for (final String url : images) {
            if (url.isEmpty()) {
                continue;
            }
            Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), url));
            SimpleDraweeView draweeView = new SimpleDraweeView(this);
            int dpValue = 300; // image height in dips
            // Converts 300 dips to pixels for this screen, giving 600 pixels at a density of 2.0.
            // Each image fills the width at that fixed height, with 20 pixels of space below it.
            int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            lp.setMargins(0, 0, 0, 20);
            draweeView.setLayoutParams(lp);
            draweeView.setImageURI(uriSmall);

            // The preview screen receives the raw image name from the list, not the full URL built
            // above.
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ImagePreviewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            });

            // Images appear in the order their names are listed.
            layoutImages.addView(draweeView);
        }
    }
}
