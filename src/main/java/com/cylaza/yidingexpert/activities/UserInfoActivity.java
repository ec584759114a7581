/*
 * Shows the signed-in expert's profile as label/value rows under an avatar, and lets the user
 * replace the avatar from the camera or the gallery. Tapping the avatar opens a chooser; the
 * camera path may first ask for storage permission, and the result callbacks then decode the
 * image, which updateAvatar crops to 200x200 and uploads as multipart data. The file name the
 * server returns is saved by updateValue, which refreshes the image and posts an UpdateAvatarEvent
 * on the event bus. A UserInfoEvent on the bus reloads the expert from the server and rebuilds the
 * rows in place. progressDialog is shared by the upload and save steps, and the callback that ends
 * the chain hides it.
 */
package com.cylaza.yidingexpert.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.adapters.UserInfoAdapter;
import com.cylaza.yidingexpert.decorations.SimpleDividerItemDecoration;
import com.cylaza.yidingexpert.events.UpdateAvatarEvent;
import com.cylaza.yidingexpert.events.UserInfoEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.JsonObjectRequestAuth;
import com.cylaza.yidingexpert.helpers.StringRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;
import com.cylaza.yidingexpert.model.Expert;
import com.cylaza.yidingexpert.model.UserInfo;
import com.cylaza.yidingexpert.utils.FileUtil;
import com.cylaza.yidingexpert.utils.MultipartRequest;
import com.cylaza.yidingexpert.utils.ScalingUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends AppCompatActivity {
    @Bind(R.id.tool_bar) Toolbar toolBar;
    @Bind(R.id.rv_info) RecyclerView rvInfo;
    @Bind(R.id.iv_avatar) SimpleDraweeView ivAvatar;
    private List<UserInfo> userInfos;
    private UserInfoAdapter userInfoAdapter;
    private Expert expert;

    /**
     * onActivityResult tells a camera result from a gallery result by these two request codes.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    public static final int PICK_PHOTO_CODE = 1046;
    /**
     * The camera writes to this file, onActivityResult reads the same file back, and the upload
     * uses the same name for its part.
     */
    public String photoFileName = "yde_avatar_photo.png";
    /**
     * doNext acts on a permission result only when it carries this code.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 99;
    /**
     * updateAvatar overwrites this with the encoded body before each upload request.
     */
    private byte[] multipartBody;
    /**
     * Built in onCreate and shown when an upload starts; it can be dismissed with back but not by
     * touching outside it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Must follow setContentView because the views are looked up in the inflated layout, and
        // must precede setSupportActionBar, which needs toolBar.
        ButterKnife.bind(this);
        // Registration lets onUserEvent receive events; onDestroy unregisters so the bus stops
        // holding this activity.
        EventBus.getDefault().register(this);

        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //动画效果
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        // Lets a swipe from the left edge close the screen once it passes a quarter of the width
        // or a fling of 2400.
        SlidrConfig config = new SlidrConfig.Builder()
                .position(SlidrPosition.LEFT)
                .velocityThreshold(2400f)
                .distanceThreshold(.25f)
                .build();
        Slidr.attach(this, config);

        initView();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving its activity.
        progressDialog.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's up arrow acts like back and is reported as handled; any other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the enter animation set in onCreate.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
        this.finish();
    }

    /**
     * Reads the cached expert from Common and sets the avatar only when a file name is present.
     * The row list is created before the adapter, so the adapter holds the same list that
     * loadExpert later clears and refills.
     */
    private void initView() {
        expert = Common.getExpert();
        if (expert.getAvatar() != null) {
            String avatarUrl = Common.getBase_expert_avatar_url() + "/" + expert.getAvatar();
            Uri uri = Uri.parse(avatarUrl);
            ivAvatar.setImageURI(uri);
        }
        userInfos = new ArrayList<>();
        bindList(expert);

        userInfoAdapter = new UserInfoAdapter(userInfos);
        rvInfo.setAdapter(userInfoAdapter);
        rvInfo.setLayoutManager(new LinearLayoutManager(this));
        SimpleDividerItemDecoration itemDecoration = new SimpleDividerItemDecoration(this);
        rvInfo.addItemDecoration(itemDecoration);
    }

    /**
     * Appends eleven rows in a fixed order without clearing, so callers must empty the list first.
     * The experience and password rows carry empty values, and String.valueOf turns the
     * certification value into text.
     */
    private void bindList(Expert expert) {
        userInfos.add(new UserInfo("userName", "账号", expert.getUserName(), true));
        userInfos.add(new UserInfo("name", "姓名", expert.getName(), true));
        userInfos.add(new UserInfo("sex", "性别", expert.getSex(), true));
        userInfos.add(new UserInfo("phoneNumber", "手机", expert.getPhoneNumber(), true));
        userInfos.add(new UserInfo("idnumber", "身份证号", expert.getDocumentNumber(), true));
        userInfos.add(new UserInfo("certification", "资格证书", String.valueOf(expert.getCertification()), true));
        userInfos.add(new UserInfo("email", "邮箱", expert.getEmail(), false));
        userInfos.add(new UserInfo("address", "地址", expert.getAddress(), false));
        userInfos.add(new UserInfo("brief", "擅长", expert.getBrief(), false));
        userInfos.add(new UserInfo("experience", "从业经历", "", false));
        userInfos.add(new UserInfo("password", "修改密码", "", false));
    }

    /**
     * EventBus subscribe
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserInfoEvent event) {
        // Any UserInfoEvent triggers a full reload from the server rather than a local update.
        loadExpert();
    }

    /**
     * Fetches the expert with a GET, parses it with Gson, stores it through Common.setExpert and
     * rebuilds the rows inside the list the adapter already holds.
     */
    private void loadExpert() {
        String tag_json_obj = "json_load_expert_req";
        String url = Common.getBaseUrl() + "/api/Account/Expert/";

        JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.GET,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Dates in the JSON must match this pattern, with no time zone or fractional
                // seconds, or Gson cannot parse them.
                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Gson gson = gsonBuilder.create();
                Expert expert = gson.fromJson(response.toString(), Expert.class);
                Common.setExpert(expert);
                // Needed because bindList only appends; without it every reload would repeat all
                // eleven rows.
                userInfos.clear();
                bindList(expert);
                userInfoAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Builds a chooser from R.array.photo_arrays: item 0 opens the camera and item 1 the gallery.
     * Any other index does nothing.
     */
    @OnClick(R.id.iv_avatar)
    public void avatarClick() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择头像")
                .setItems(R.array.photo_arrays, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Without the storage permission the camera does not open here;
                                // the request is sent, and doNext opens the camera only if the
                                // permission is granted.
                                if (ContextCompat.checkSelfPermission(UserInfoActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(UserInfoActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE );
                                }
                                else {
                                    showCamera();
                                }
                                break;
                            case 1:
                                try {
                                    Intent i = new Intent();
                                    i.setType("image/*");
                                    i.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(i, PICK_PHOTO_CODE);
                                } catch (ActivityNotFoundException act) {
                                    Toast.makeText(UserInfoActivity.this, "上传图片失败!", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * EXTRA_OUTPUT makes the camera save the full image to photoFileName's file instead of
     * returning it in the result Intent. Failures are only printed, so the user gets no message.
     */
    private void showCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getPhotoFileUri(photoFileName));
            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permission[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Only one permission is requested, so only the first result is checked, and only for this
     * activity's own request code.
     */
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // grantResults is empty when the permission request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The capture Intent returns no image data, so the photo is decoded from the file the
        // camera wrote, and only when the result is RESULT_OK.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Result is good.
                // Find picture on disk, decode it and upload it.
                Uri takenPhotoUri = FileUtil.getPhotoFileUri(photoFileName);
                Bitmap takenImage = BitmapFactory.decodeFile(takenPhotoUri.getPath());
                updateAvatar(takenImage);
            }
        }
        if (requestCode == PICK_PHOTO_CODE) {
            // This branch checks only that data is present, not resultCode; the chosen image is
            // loaded through the content resolver.
            if (data != null) {
                Uri photoUri = data.getData();
                Bitmap selectedImage = null;
                try {
                    selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                    updateAvatar(selectedImage);
                } catch (IOException e) {
                    Toast.makeText(this, "上传图片失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Scales and crops the image to 200x200, writes it as one multipart part followed by the
     * closing boundary, and queues the upload. On success the server's JSON array yields a file
     * name, which updateValue saves. For example, a reply of [{"FileName":"a.png"}] leads to
     * updateValue("avatar", "a.png").
     */
    private void updateAvatar(Bitmap bitmap) {
        try {
            Bitmap temp = ScalingUtil.createScaledBitmap(bitmap, 200, 200, ScalingUtil.ScalingLogic.CROP);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            byte[] fileData1 = FileUtil.getFileDataFromBitmap(temp);
            // Only the scaled copy is recycled, once its bytes are taken; the bitmap passed in is
            // left alone.
            temp.recycle();
            FileUtil.buildPart(dos, fileData1, photoFileName);
            // The closing boundary, with two dashes before and after, marks the end of the
            // multipart body.
            dos.writeBytes("--" + FileUtil.boundary + "--\r\n");
            multipartBody = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        progressDialog.show();
        String url = Common.getBaseUrl() + "/api/uploadAvatar";
        Map<String, String> params = new HashMap<>();
        MultipartRequest multipartRequest = new MultipartRequest(url, params, FileUtil.mimeType, multipartBody,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            String json = new String(response.data);
                            JSONArray jArray = new JSONArray(json);
                            String fileName = jArray.getJSONObject(0).getString("FileName");
                            // The dialog stays visible here so it also covers the save step;
                            // updateValue's callbacks hide it.
                            updateValue("avatar", fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Hidden here because a failed parse means updateValue never runs.
                            progressDialog.hide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "上传图片失败!", Toast.LENGTH_SHORT).show();
                        progressDialog.hide();
                    }
                });
        AppController.getInstance().addToRequestQueue(multipartRequest, "update_avatar_request");
    }

    /**
     * POSTs the Type and Value form fields to the expert account endpoint. On success the value is
     * used as an avatar file name, the image is refreshed and an UpdateAvatarEvent carries the
     * name to other subscribers.
     */
    private void updateValue(final String type, final String value) {
        String tag_json_obj = "json_update_userinfo_req";
        String url = Common.getBaseUrl() + "/api/Account/Expert/";

        StringRequestAuth request = new StringRequestAuth(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Builds the avatar URL the same way initView does: the avatar base URL, a slash,
                // then the file name.
                Uri uri = Uri.parse(Common.getBase_expert_avatar_url() + "/" + value);
                ivAvatar.setImageURI(uri);
                progressDialog.hide();
                EventBus.getDefault().post(new UpdateAvatarEvent(value));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHelper.handleError(error, getBaseContext());
                progressDialog.hide();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Type", type);
                map.put("Value", value);
                return map;
            }
        };
        AppController.getInstance().addToRequestQueue(request, tag_json_obj);
    }
}
