/*
 * Shows an expert's profile as a list of label and value rows, and a tap on a row starts the
 * matching edit. onCreateViewHolder keeps the parent's context, which onBindViewHolder then uses
 * to color each label by isRequired. Each ViewHolder keeps its row's UserInfo, and onClick routes
 * by its type to one of two certificate screens or one of four dialogs. Dialog input goes to one
 * of three POST requests: updateValue saves a field, submitForReview sends long text for review,
 * and updatePassword changes the password. The first two post a UserInfoEvent on success and leave
 * the list here unchanged.
 */
package com.cylaza.yidingexpert.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.activities.CertificateActivity;
import com.cylaza.yidingexpert.activities.CertificateViewActivity;
import com.cylaza.yidingexpert.events.UserInfoEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.StringRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;
import com.cylaza.yidingexpert.model.UserInfo;
import com.cylaza.yidingexpert.utils.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.ViewHolder> {
    private List<UserInfo> userInfos;
    /**
     * Set in onCreateViewHolder and read by onBindViewHolder, so binding depends on at least one
     * holder having been created first.
     */
    private Context context;
    public UserInfoAdapter(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_user_info, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.userInfo = userInfos.get(position);
        holder.tvTypeName.setText(holder.userInfo.getTypeName());
        // The label color depends only on isRequired. The value text is set the same way in both
        // cases.
        if(holder.userInfo.isRequired()){
            holder.tvTypeName.setTextColor(ContextCompat.getColor(context, R.color.hintColor6));
        }else {
            holder.tvTypeName.setTextColor(ContextCompat.getColor(context, R.color.hintColor5));
        }
        holder.tvValue.setText(holder.userInfo.getValue());
    }

    @Override
    public int getItemCount() {
        return userInfos.size();
    }

    /**
     * Holds one row's views and its UserInfo, and owns every edit flow that starts from a tap on
     * that row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.tv_typeName)
        TextView tvTypeName;
        @Bind(R.id.tv_value)
        TextView tvValue;
        private UserInfo userInfo;
        private Context context;
        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getType must not be null here, because equals is called on it. For certification,
            // isRequired picks the read-only view screen when true and the certificate entry
            // screen when false.
            if(userInfo.getType().equals("certification")) {
                if(userInfo.isRequired()) {
                    Intent intent = new Intent(context, CertificateViewActivity.class);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, CertificateActivity.class);
                    context.startActivity(intent);
                }
            }else if(!userInfo.isRequired()) {
                // Short fields use a one-line dialog saved directly by updateValue. brief and
                // experience use the long-text dialog sent for review by submitForReview. sex uses
                // a single-choice list.
                switch (userInfo.getType()) {
                    case "name":
                        openTextViewDialog();
                        break;
                    case "phoneNumber":
                        openTextViewDialog();
                        break;
                    case "idnumber":
                        openTextViewDialog();
                        break;
                    case "email":
                        openTextViewDialog();
                        break;
                    case "address":
                        openTextViewDialog();
                        break;
                    case "brief":
                        openBigTextViewDialog();
                        break;
                    case "experience":
                        openBigTextViewDialog();
                        break;
                    case "sex":
                        openSingleChoiseDialog(R.array.sex_arrays);
                        break;
                    case "password":
                        openPasswordDialog();
                        break;
                }
            }
        }

        public void openPasswordDialog(){
            String title = "修改密码";
            // The layout is inflated without a parent because the dialog becomes its container
            // through setView.
            ScrollView layout = (ScrollView) LayoutInflater.from(context).inflate(R.layout.dialog_password_view, null);
            AlertDialog dialog = new AlertDialog.Builder(this.context)
                    .setTitle(title)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, null)
                    .create();
            // The keyboard resizes the dialog instead of covering the three password fields. This
            // is set on the window before show.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            // getButton returns the button only after show, so this must follow dialog.show(). A
            // listener set this way replaces the builder's auto-dismiss, so the dialog stays open
            // until PasswordListener accepts the input.
            Button theButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            theButton.setOnClickListener(new PasswordListener(dialog));

        }

        /**
         * items is the id of a string-array resource. The current value is preselected by its
         * position in that array.
         */
        public void openSingleChoiseDialog(int items){
            String title = "选择"+userInfo.getTypeName();
            final String[] array = context.getResources().getStringArray(items);
            // indexOf gives -1 when the stored value is not in the array, and then no item starts
            // checked. For example, with array {A, B} and value B the default is 1.
            int defaultValue= Arrays.asList(array).indexOf(userInfo.getValue());
            new AlertDialog.Builder(this.context)
                    .setTitle(title)
                    .setSingleChoiceItems(items, defaultValue, null)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                    // The checked position is read from the dialog's own list,
                                    // because no item listener was given to setSingleChoiceItems.
                                    int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                                    // nothing selected
                                    if (selectedPosition < 0) {
                                        return;
                                    }
                                    // The chosen string is sent, not its index, so the server
                                    // receives the same text the list shows.
                                    String value = array[selectedPosition];
                                    updateValue(userInfo.getType(), value, context);
                                }
                            }
                    )
                    .show();
        }

        /**
         * Checks the long-text input before sending. Only valid input dismisses the dialog and
         * reaches submitForReview.
         */
        class BigTextListener implements View.OnClickListener {
            /**
             * The dialog whose fields are read on each click. It is dismissed only when the input
             * passes.
             */
            private final Dialog dialog;
            public BigTextListener(Dialog dialog) {
                this.dialog = dialog;
            }
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) dialog.findViewById(R.id.editText_userinfo);
                TextInputLayout textInputLayout = (TextInputLayout) dialog.findViewById(R.id.editText_wrapper);
                String value = editText.getText().toString();
                // Only brief has a minimum length of 10 characters, and experience is sent at any
                // length, including empty. With the 30-character input filter, a brief must be 10
                // to 30 characters. A 9-character entry shows the error and keeps the dialog open.
                if("brief".equals(userInfo.getType()) && value.length()<10) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("擅长的字数不能少于10个字");
                }else {
                    textInputLayout.setErrorEnabled(false);
                    dialog.dismiss();
                    submitForReview(userInfo.getType(), value, context);
                }
            }
        }

        //密码修改
        class PasswordListener implements View.OnClickListener {
            private final Dialog dialog;
            public PasswordListener(Dialog dialog) {
                this.dialog = dialog;
            }
            @Override
            public void onClick(View v) {
                // The old password is read but not checked here. It goes to the server as typed.
                EditText editTextOldPassword = (EditText) dialog.findViewById(R.id.editText_oldPassword);
                String oldPassword = editTextOldPassword.getText().toString();
                EditText editTextPassword1 = (EditText) dialog.findViewById(R.id.editText_password);
                TextInputLayout passwordWrapper = (TextInputLayout) dialog.findViewById(R.id.passwordWrapper);
                String password1 = editTextPassword1.getText().toString();
                EditText editTextPassword2 = (EditText) dialog.findViewById(R.id.editText_password2);
                TextInputLayout password2Wrapper = (TextInputLayout) dialog.findViewById(R.id.password2Wrapper);
                String password2 = editTextPassword2.getText().toString();
                // The checks run in order: new password empty, then its length, then whether both
                // copies match. Only the first failing check shows an error, and the dialog stays
                // open.
                if (!UserUtil.validatePasswordEmpty(password1)) {
                    passwordWrapper.setError(context.getString(R.string.password_empty_error));
                }else {
                    // Clears an error left by an earlier attempt once this check passes.
                    passwordWrapper.setErrorEnabled(false);
                    if (!UserUtil.validatePasswordlength(password1)){
                        passwordWrapper.setError(context.getString(R.string.password_length_error));
                    }else {
                        passwordWrapper.setErrorEnabled(false);
                        if (!UserUtil.validatePasswordEqual(password1, password2)){
                            password2Wrapper.setError(context.getString(R.string.password_equal_error));
                        }else {
                            password2Wrapper.setErrorEnabled(false);
                            // The dialog closes before the request is sent. Any server error is
                            // then shown in a separate dialog or toast by updatePassword.
                            dialog.dismiss();
                            updatePassword(oldPassword, password1);
                        }
                    }
                }

            }
        }

        //修改文本对话框
        public void openTextViewDialog(){
            // Inflated without a parent because setView makes the dialog its container.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_edittext_view, null);
            final EditText editText = (EditText) layout.findViewById(R.id.editText_userinfo);
            // Prefilled with the current value so the user edits it instead of retyping it.
            editText.setText(userInfo.getValue());
            String title = "输入" + userInfo.getTypeName();
            AlertDialog dialog = new AlertDialog.Builder(this.context)
                    .setTitle(title)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String value = editText.getText().toString();
                            updateValue(userInfo.getType(), value, context);
                        }
                    })
                    .create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
        }

        //修改长文本对话框
        public void openBigTextViewDialog(){
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_big_edittext_view, null);
            final EditText editText = (EditText) layout.findViewById(R.id.editText_userinfo);
            editText.setText(userInfo.getValue());
            // Only brief is capped, at 30 characters. setFilters replaces any filters the layout
            // gave this field.
            if("brief".equals(userInfo.getType())) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(30);
                editText.setFilters(fArray);
            }
            String title = "输入" + userInfo.getTypeName();
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, null)
                    .create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
            // Same pattern as openPasswordDialog. This runs after show, so OK no longer closes the
            // dialog on its own and BigTextListener decides when it closes.
            Button theButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            theButton.setOnClickListener(new BigTextListener(dialog));
        }

        //修改文本
        private void updateValue(final String type, final String value, final Context context) {
            // Tag used to cancel the request
            String tag_json_obj = "json_update_userinfo_req";

            // The POST goes to the expert account endpoint with the field type and its new value.
            // The change is saved directly, not queued for review.
            String url = Common.getBaseUrl() + "/api/Account/Expert/";
            // The spinner covers the request. Back can close it but a touch outside cannot.
            // Closing it does not cancel the request, because no cancel listener is set.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.data_submitting));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            StringRequestAuth jsonObjReq = new StringRequestAuth(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // Subscribers to UserInfoEvent reload the profile. This adapter's list is not
                    // updated here.
                    EventBus.getDefault().post(new UserInfoEvent());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors go to the shared helper, and the spinner is dismissed on this path as
                    // well.
                    VolleyErrorHelper.handleError(error, context);
                    progressDialog.dismiss();
                }
            }){

                @Override
                protected Map<String, String> getParams() throws AuthFailureError{
                    // The request parameters are the two keys Type and Value.
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("Type", type);
                    map.put("Value", value);
                    return map;
                }

            };

            // The tag lets pending requests be cancelled together. updateValue and submitForReview
            // share the same tag.
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }

        //修改文本
        private void submitForReview(final String type, final String value, final Context context) {
            // Tag used to cancel the request
            String tag_json_obj = "json_update_userinfo_req";

            // A different endpoint from updateValue, and different keys: PropertyName and
            // NewValue. The server records the change as pending instead of applying it.
            String url = Common.getBaseUrl() + "/api/Account/AddExpertDataChange/";
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.data_submitting));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            StringRequestAuth jsonObjReq = new StringRequestAuth(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // The event is posted first, then a notice tells the user the data awaits
                    // review.
                    EventBus.getDefault().post(new UserInfoEvent());
                    new AlertDialog.Builder(context)
                            .setMessage("信息已提交，请等待审核！")
                            .setPositiveButton(R.string.ok, null)
                            .create().show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.handleError(error, context);
                    progressDialog.dismiss();
                }
            }){

                @Override
                protected Map<String, String> getParams() throws AuthFailureError{
                    Map<String,String> map = new HashMap<String,String>();
                    // The same type and value as updateValue, under the names this endpoint
                    // expects.
                    map.put("PropertyName", type);
                    map.put("NewValue", value);
                    return map;
                }

            };

            // This uses the same tag as updateValue, so cancelling by that tag drops pending
            // requests of both kinds.
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }

        private void updatePassword(final String oldPassword, final String password) {
            // Tag used to cancel the request
            String tag_json_obj = "change_password_req";

            // The new password is not sent through updateValue but to its own endpoint, with its
            // own error handling below.
            String url = Common.getBaseUrl() + "/api/account/ChangePassword";

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.data_submitting));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();
            StringRequestAuth jsonObjReq = new StringRequestAuth(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // The success notice's OK listener does nothing, so tapping it only closes the
                    // notice.
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.change_password_success_msg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A null networkResponse means no HTTP reply arrived, which is reported as a
                    // network problem. Any reply with a body is parsed for messages.
                    NetworkResponse response = error.networkResponse;
                    if(response != null) {
                        try {
                            String jsonError = new String(response.data);
                            JSONObject jsonObject = new JSONObject(jsonError);
                            // The body must be a JSON object with a ModelState object. Otherwise
                            // getJSONObject throws, and the catch below shows the server-exception
                            // toast.
                            JSONObject jsonObjectMS = jsonObject.getJSONObject("ModelState");
                            String errors = null;
                            // The first message under the empty key is a general error.
                            if(!jsonObjectMS.isNull("")) {
                                JSONArray jsonArray = jsonObjectMS.getJSONArray("");
                                errors = jsonArray.getString(0);
                            }
                            // The first NewPassword message, when present, overrides the general
                            // one. If both keys exist, only the NewPassword text is shown.
                            if(!jsonObjectMS.isNull("model.NewPassword")) {
                                JSONArray jsonArray = jsonObjectMS.getJSONArray("model.NewPassword");
                                errors = jsonArray.getString(0);
                            }
                            // When neither key carries a message, a generic server-exception toast
                            // is shown instead of an empty dialog.
                            if(errors != null) {
                                new AlertDialog.Builder(context)
                                        .setMessage(errors)
                                        .setPositiveButton(R.string.ok, null)
                                        .create().show();
                            } else {
                                Toast.makeText(context, R.string.server_exception, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A body that fails to parse is logged and reported as a server
                            // error. The spinner is still dismissed below.
                            e.printStackTrace();
                            Toast.makeText(context, R.string.server_exception, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
                    }
                    // Reached on every error path, including after a parse failure, so the spinner
                    // never stays open.
                    progressDialog.dismiss();
                }
            }){

                @Override
                protected Map<String, String> getParams() throws AuthFailureError{
                    Map<String,String> params = new HashMap<String,String>();
                    // The server receives oldPassword and newPassword. The confirmation copy is
                    // checked only on the device.
                    params.put("oldPassword", oldPassword);
                    params.put("newPassword", password);
                    return params;
                }

            };
            // Its own tag keeps password requests apart from the profile-field tag used by
            // updateValue and submitForReview.
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }
}
