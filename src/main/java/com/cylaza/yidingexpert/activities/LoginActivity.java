/*
 * Checks the typed user name and password, then makes two requests in a row. The first is a form
 * POST to /Token with grant_type password; its access_token is stored with Common.setToken. The
 * second is an authenticated GET of /api/Account/Expert/, parsed into an Expert. One progress
 * dialog covers both steps: it is shown before the first request and dismissed on every way out,
 * whether the JSON is bad, either request fails, or the login succeeds. A rejected login shows its
 * message on the password field; other errors go to VolleyErrorHelper.
 */
package com.cylaza.yidingexpert.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import com.cylaza.yidingexpert.model.Expert;
import com.cylaza.yidingexpert.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: signs the expert in with a bearer token from /Token, loads the expert into Common and
 * opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {
    private TextInputLayout usernameWrapper;
    private TextInputLayout passwordWrapper;
    private EditText etUsername;
    private EditText etPassword;
    /**
     * One dialog reused for every attempt; touching outside it does not close it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        usernameWrapper = (TextInputLayout) findViewById(R.id.usernameWrapper);
        passwordWrapper = (TextInputLayout) findViewById(R.id.passwordWrapper);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginClick();
            }
        });
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog's window does not outlive the activity.
        progressDialog.dismiss();
    }

    private void loginClick() {
        final String username = etUsername.getText().toString();
        final String password = etPassword.getText().toString();
        // Old errors are cleared first, and the checks stop at the first failure, so only one
        // error from the current attempt is shown.
        usernameWrapper.setErrorEnabled(false);
        passwordWrapper.setErrorEnabled(false);
        // What counts as valid is decided by UserUtil; a failed check sends no request.
        if (!UserUtil.validateUsernameLength(username)) {
            usernameWrapper.setError(getString(R.string.username_length_error));
            return;
        }
        if (!UserUtil.validatePasswordEmpty(password)) {
            passwordWrapper.setError(getString(R.string.password_empty_error));
            return;
        }
        progressDialog.show();
        // Volley delivers both listeners on the main thread, so they can touch views and the
        // dialog directly.
        StringRequest request = new StringRequest(Request.Method.POST, Common.getBaseUrl() + "/Token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The token is stored before loadExpert is called, so the second
                            // request is built only after it is set.
                            Common.setToken(new JSONObject(response).getString("access_token"));
                            loadExpert();
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            passwordWrapper.setError(getString(R.string.server_exception));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The token endpoint answers 400 for a wrong user name or password.
                if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                    passwordWrapper.setError(getString(R.string.login_failed));
                } else {
                    VolleyErrorHelper.handleError(error, getBaseContext());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("grant_type", "password");
                map.put("username", username);
                map.put("password", password);
                return map;
            }
        };
        // Both steps use the login_req tag, so one cancel by that tag stops whichever step is
        // pending.
        AppController.getInstance().addToRequestQueue(request, "login_req");
    }

    private void loadExpert() {
        String url = Common.getBaseUrl() + "/api/Account/Expert/";
        JsonObjectRequestAuth request = new JsonObjectRequestAuth(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dates in the response are read with this pattern: seconds precision and
                        // no time zone.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                        Common.setExpert(gson.fromJson(response.toString(), Expert.class));
                        progressDialog.dismiss();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // finish takes the login screen off the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });
        AppController.getInstance().addToRequestQueue(request, "login_req");
    }
}
