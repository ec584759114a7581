/*
 * Adds a certificate in two stages. First, a photo from the gallery or camera is scaled, sent as a
 * multipart upload, and the FileInfo the server returns is kept in fileInfo and shown in ivPhoto.
 * Then submitClick combines that FileInfo with the typed title into an ExpertDocument and posts it
 * as JSON, so the upload must succeed before a submit can go out. One ProgressDialog built in
 * onCreate is shown for each request, hidden by every response and error callback, and dismissed
 * when the screen closes. The camera path first checks storage permission and resumes through
 * onRequestPermissionsResult once it is granted.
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
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.events.UserInfoEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.JsonObjectRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;
import com.cylaza.yidingexpert.model.ExpertDocument;
import com.cylaza.yidingexpert.model.FileInfo;
import com.cylaza.yidingexpert.utils.FileUtil;
import com.cylaza.yidingexpert.utils.MultipartRequest;
import com.cylaza.yidingexpert.utils.ScalingUtil;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCertificateActivity extends AppCompatActivity {
    @Bind(R.id.tool_bar)
    Toolbar toolBar;
    @Bind(R.id.et_title)
    EditText etTitle;
    @Bind(R.id.usernameWrapper)
    TextInputLayout usernameWrapper;
    @Bind(R.id.iv_photo)
    SimpleDraweeView ivPhoto;
    @Bind(R.id.btn_submit)
    Button btnSubmit;

    /**
     * Shared by the upload and the submit request; callbacks hide it rather than dismiss it so it
     * can be shown again for the next request.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only by a successful upload response and null until then, which makes submitClick refuse
     * to send.
     */
    private FileInfo fileInfo;

    /**
     * Rebuilt by uploadFile for each upload and handed to the MultipartRequest as its body.
     */
    private byte[] multipartBody;

    /**
     * doNext compares this against the code returned in the permission callback.
     */
    private int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 99;

    /**
     * The camera writes to this same file each time, onActivityResult reads it back by the same
     * name, and the upload part is named after it.
     */
    public String photoFileName = "yde_certificate_photo.png";

    /**
     * onActivityResult branches on these two codes to tell a camera capture from a gallery pick.
     */
    public final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1034;
    public final static int PICK_PHOTO_CODE = 1046;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_certificate);
        ButterKnife.bind(this);
        setSupportActionBar(toolBar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_back);
        // Swiping from the left edge closes the screen once the fling speed passes 2400 or the
        // drag passes a quarter of the screen.
        SlidrConfig config = new SlidrConfig.Builder().position(SlidrPosition.LEFT).velocityThreshold(2400).distanceThreshold(.25f).build();
        Slidr.attach(this, config);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_submitting));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but a tap outside it cannot; cancelling only closes the
        // dialog and leaves the queued request running.
        progressDialog.setCancelable(true);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is only hidden between requests, so it is dismissed with the screen.
        progressDialog.dismiss();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Up button for navigation
            case android.R.id.home:
                this.onBackPressed();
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
        // Called after super.onBackPressed so this exit animation replaces the default one.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
        progressDialog.dismiss();
        finish();
    }
    @OnClick(R.id.btn_submit)
    public void submitClick(){
        String title = etTitle.getText().toString();
        // The checks run in order, title first and then the upload, so only one message shows per
        // tap and nothing is sent until both pass.
        if(title.isEmpty()){
            new AlertDialog.Builder(this).setMessage("请输入证书名称！").
                    setPositiveButton(R.string.ok, null).create().show();
        } else if(fileInfo == null){
            new AlertDialog.Builder(this).setMessage("请上传证书照片！").
                    setPositiveButton(R.string.ok, null).create().show();
        } else {
            // The document copies the uploaded file's name, path, size and type, so the record
            // refers to the file already stored by uploadFile.
            ExpertDocument document = new ExpertDocument();
            document.setDocumentName(title);
            document.setFileName(fileInfo.getFileName());
            document.setFilePath(fileInfo.getFilePath());
            document.setFileSize(fileInfo.getFileSize());
            document.setFileType(fileInfo.getFileType());
            String  tag_json_obj = "json_add_expertdocument_req";
            String url = Common.getBaseUrl() + "/api/Account/AddDocument/";
            progressDialog.show();
            // Post document.
            Gson gson = new Gson();
            // Gson turns the document into a string, which is parsed again into the JSONObject
            // that the request takes as its body.
            final String json = gson.toJson(document);
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody = new JSONObject(json);
            } catch (JSONException e){
                Toast.makeText(AddCertificateActivity.this, R.string.server_exception, Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the user must tap OK before UserInfoEvent is posted and the screen
            // finishes; on error the helper reports the failure and the screen stays open so the
            // user can submit again.
            JsonObjectRequestAuth jsonObjReq = new JsonObjectRequestAuth(Request.Method.POST, url, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AddCertificateActivity.this.progressDialog.hide();
                            new AlertDialog.Builder(AddCertificateActivity.this).setMessage(R.string.submit_success).
                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EventBus.getDefault().post(new UserInfoEvent());
                                            AddCertificateActivity.this.finish();
                                        }
                                    }).create().show();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyErrorHelper.handleError(error, getBaseContext());
                    AddCertificateActivity.this.progressDialog.hide();
                }
            });
            // The tag names this request in the queue held by AppController.
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }
    }
    @OnClick(R.id.iv_photo)
    public void photoClick(){
        pickImage();
    }

    /**
     * Shows a dialog to choose between camera and gallery
     */
    public void pickImage() {
        // The tapped item's position in R.array.photo_arrays picks the branch: 0 opens the camera,
        // 1 the gallery, and any other position does nothing.
        AlertDialog dialog = new AlertDialog.Builder(this).
                setTitle("选择图片").
                setItems(R.array.photo_arrays,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Without storage permission, this asks for it and
                                        // returns; the camera opens later from doNext, and only if
                                        // the user grants it.
                                        if (ContextCompat.checkSelfPermission(AddCertificateActivity.this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(AddCertificateActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                            return;
                                        }
                                        showCamera();
                                        break;
                                    case 1:
                                        try {
                                            Intent intent = new Intent();
                                            intent.setType("image/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(intent, PICK_PHOTO_CODE);
                                        } catch (ActivityNotFoundException anfe) {
                                            Toast.makeText(AddCertificateActivity.this, "上传图片失败!", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                }
                            }
                        })
                .create();
        dialog.show();
    }
    /**
     * Open camera
     */
    private void showCamera() {
        try {
            // EXTRA_OUTPUT points the camera at the fixed file from FileUtil, so onActivityResult
            // reads the image back from that file and never from the returned Intent.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri fileUri = FileUtil.getPhotoFileUri(photoFileName);
            // If you do not specify this, you will get a preview instead
            // of the picture.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent,
                    CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

        } catch (Exception e) {
            // Any failure to build the intent or start the camera ends in a toast and no request
            // code is sent.
            e.printStackTrace();
            Toast.makeText(this, "照片拍摄不成功！", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        doNext(requestCode,grantResults);
    }
    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result array or a denial does nothing, so the user has to tap the photo
            // again to retry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Granted. Open the camera
                showCamera();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera results are read from the fixed photo file rather than from data, which is why
        // this branch has no null check on data.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //get the path for temp photo
                Uri fileUri = FileUtil.getPhotoFileUri(photoFileName);
                //decode the photo file
                Bitmap takenImage = BitmapFactory.decodeFile(fileUri.getPath());

                //need to scalling bimap object and use it
                Bitmap temp = ScalingUtil.createScaledBitmap(takenImage, 1024,
                        1024, ScalingUtil.ScalingLogic.FIT);
                // Camera and gallery images both pass through the same 1024 by 1024 scaling call
                // before they reach uploadFile.
                uploadFile(temp);
            } else { 
                // A cancelled or failed capture only shows a toast, and fileInfo keeps any earlier
                // upload.
                Toast.makeText(this, "照片拍摄不成功！", Toast.LENGTH_SHORT)
                        .show();

            }
        }
        // The null check on data is the only guard here, so a gallery pick that returns no data is
        // skipped without looking at resultCode.
        if (requestCode == PICK_PHOTO_CODE && data != null) {
            Uri photoUri = data.getData();
            // Do something with the photo based on Uri
            Bitmap selectedImage;
            try {
                // An IOException while loading the image shows the failure toast, and nothing is
                // uploaded.
                selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
                //need to scalling bitmap and use it
                Bitmap temp = ScalingUtil.createScaledBitmap(selectedImage, 1024, 1024, ScalingUtil.ScalingLogic.FIT);
                uploadFile(temp);

            } catch (IOException ioe) {
                Toast.makeText(this, "上传图片失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void uploadFile(Bitmap bitmap) {
        try {

            /** Step.1 get the binary data of photo **/
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // The body holds a single part built by FileUtil under photoFileName, followed by the
            // boundary wrapped in leading and trailing dashes, which ends a multipart body.
            byte[] fileData = FileUtil.getFileDataFromBitmap(bitmap);
            FileUtil.buildPart(dos, fileData, photoFileName);
            dos.writeBytes("--" + FileUtil.boundary + "--\r\n");
            multipartBody = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Shown after the body is built; only the response or error callback below hides it.
        progressDialog.show();

        /** Step.2 Server side url **/
        String url = Common.getBaseUrl() + "/api/uploadCertification";

        /** Step.3 Create an empty HashMap object **/
        Map<String, String> params = new HashMap<String, String>();

        /** Step.4 Create your own request object **/
        MultipartRequest multipartRequest = new MultipartRequest(url, params, FileUtil.mimeType, multipartBody, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                try {
                    /** Step.1 Parse the uploaded file info **/
                    String str = new String(response.data);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // TypeToken keeps the List<FileInfo> element type, which Gson needs to build
                    // FileInfo objects instead of generic maps.
                    Type listType = new TypeToken<List<FileInfo>>() {
                    }.getType();
                    List<FileInfo> newList = gson.fromJson(str, listType);
                    // Only the first entry is kept, replacing any earlier upload; an empty or null
                    // result throws, and the catch hides the dialog and leaves fileInfo as it was.
                    fileInfo = newList.get(0);
                    // The preview loads the path the server returned, not the local bitmap, so it
                    // shows the stored copy.
                    Uri picUri = Uri.parse(fileInfo.getFilePath());
                    ivPhoto.setImageURI(picUri);
                    progressDialog.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.hide();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /** Step.1 deal about some error handlers**/
                progressDialog.hide();
                // An upload failure leaves fileInfo as it was, so an earlier successful upload can
                // still be submitted.
                Toast.makeText(getBaseContext(),
                        "上传图片失败!",
                        Toast.LENGTH_SHORT).show();
            }
        });
        // The tag names this multipart request in the AppController queue, separate from the
        // submit request's tag.
        AppController.getInstance().addToRequestQueue(multipartRequest, "update_avatar_request");
    }
}
