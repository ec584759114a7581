/*
 * Collects a reply to a thread and posts it to the server. onCreate binds the form, reads the
 * thread id from the intent and sets up the toolbar and swipe-to-close. submitClick checks the
 * four text fields in order and, if all are filled, builds a combined text and calls submit.
 * submit shows its own progress dialog, POSTs every value as a JSON string map and keeps the
 * request in a field so onDestroy can cancel it. On success the user confirms an alert, a
 * ReplyEvent is posted on the default EventBus and control returns to MainActivity.
 */
package com.cylaza.yidingexpert.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.events.ReplyEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.JsonObjectRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class
        ReplyThreadActivity extends AppCompatActivity {
    @Bind(R.id.til_name)
    TextInputLayout tilName;
    @Bind(R.id.et_name)
    EditText etName;
    @Bind(R.id.til_age)
    TextInputLayout tilAge;
    @Bind(R.id.et_age)
    EditText etAge;
    @Bind(R.id.til_value)
    TextInputLayout tilValue;
    @Bind(R.id.et_value)
    EditText etValue;
    @Bind(R.id.til_result)
    TextInputLayout tilResult;
    @Bind(R.id.et_result)
    EditText etResult;
    @Bind(R.id.btn_submit)
    Button btnSubmit;
    @Bind(R.id.tool_bar)
    Toolbar toolBar;
    @Bind(R.id.cb_IsValuable)
    CheckBox cbIsValuable;

    /**
     * Thread id from the "id" intent extra; sent as ThreadId with the reply.
     */
    private String id;
    // The reply in flight, cancelled when the screen is destroyed so no answer reaches it.
    private JsonObjectRequestAuth request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_thread);
        // Binding must follow setContentView, because it looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        id = getIntent().getStringExtra("id");

        // Opening animation; onBackPressed sets the reverse pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);

        setSupportActionBar(toolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A swipe from the left edge closes the form once it passes velocity 2400 or a quarter of
        // the screen (.25f).
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // request is null until submit has run at least once.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after super.onBackPressed starts finishing, so this pair replaces the default
        // exit transition.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Also wired by the view binder through a debouncing listener, so a rapid double tap calls
     * this once.
     */
    @OnClick(R.id.btn_submit)
    public void submitClick() {
        final String name = etName.getText().toString();
        String age = etAge.getText().toString();
        String value = etValue.getText().toString();
        String result = etResult.getText().toString();

        // Only the first empty field is reported, in the order name, age, value, result. For
        // example, with name filled and both age and value empty, only the age warning shows.
        // isEmpty accepts whitespace-only input.
        if (name.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.reply_warning_name)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Focus moves to the offending field only after OK is pressed.
                                    etName.requestFocus();
                                }
                            })
                    .create()
                    .show();
        } else if (age.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.reply_warning_age)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    etAge.requestFocus();
                                }
                            })
                    .create()
                    .show();
        } else if (value.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.reply_warning_value)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    etValue.requestFocus();
                                }
                            })
                    .create()
                    .show();
        } else if (result.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.reply_warning_result)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    etResult.requestFocus();
                                }
                            })
                    .create()
                    .show();
        } else {
            // The four values are joined into one text, each after a label line and a line break.
            // The same values are still sent again as separate fields.
            String content = String.format("藏品名称：\n%s\n藏品年代：\n%s\n藏品估值：\n%s\n鉴定结果：\n%s",
                    name, age, value, result);
            // The checkbox state is read only at submit time and becomes the IsValuable field.
            boolean isValuable = cbIsValuable.isChecked();
            submit(id, content, name, age, value, result, isValuable);

        }
    }


    /**
     * Builds the JSON body from its arguments and queues an authenticated POST. Results arrive
     * only through the two listeners below, on the main thread, and nothing is returned.
     */
    private void submit(String id, String content, final String name, String age, String value, String result, final boolean valuable) {
        String tag_json_obj = "json_reply_req";
        String url = Common.getBaseUrl() + "/api/ReplyThread/";

        // The dialog is a local final so both listeners can dismiss it. Cancelling it hides it but
        // leaves the request running until the screen is destroyed.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Every value is a string, so IsValuable goes out as the text "true" or "false" rather
        // than a JSON boolean.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ThreadId", id);
        map.put("Content", content);
        map.put("ReplyName", name);
        map.put("ReplyAge", age);
        map.put("ReplyValue", value);
        map.put("ReplyResult", result);
        map.put("IsValuable", String.valueOf(valuable));

        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The progress dialog is closed before the success alert appears, so the
                        // two never overlap.
                        progressDialog.dismiss();
                        new AlertDialog.Builder(ReplyThreadActivity.this)
                                .setMessage(R.string.reply_success)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The event is posted before returning to
                                                // MainActivity, so any subscriber on the default bus
                                                // learns of the reply first.
                                                EventBus.getDefault().post(new ReplyEvent());
                                                Intent intent = new Intent(ReplyThreadActivity.this, MainActivity.class);
                                                // With CLEAR_TOP and SINGLE_TOP, an existing
                                                // MainActivity in the task is brought forward with
                                                // the screens above it finished, and it receives the
                                                // intent instead of being recreated.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                .create()
                                .show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the form and its input stay as they were, so the user can
                        // press submit again.
                        VolleyErrorHelper.handleError(error, getBaseContext());
                        progressDialog.dismiss();
                    }
                });

        // Each submit overwrites this field, so onDestroy can cancel only the most recent request.
        request = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
