/*
 * Shows a list of expert documents as rows with a title and an image, each with a delete control
 * that removes the document on the server. onCreateViewHolder inflates the certificate row and
 * builds a holder whose constructor binds the views and wires the delete click. onBindViewHolder
 * stores the document on the holder, so a later click deletes whichever document the row currently
 * shows. Deleting sends an authenticated POST to the account API. On success it posts a
 * UserInfoEvent on the default EventBus rather than editing the list, and errors go to
 * VolleyErrorHelper.
 */
package com.cylaza.yidingexpert.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.AppController;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.events.UserInfoEvent;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.helpers.StringRequestAuth;
import com.cylaza.yidingexpert.helpers.VolleyErrorHelper;
import com.cylaza.yidingexpert.model.ExpertDocument;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ExpertDocumentAdapter extends RecyclerView.Adapter<ExpertDocumentAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so getItemCount and binding always read its current
     * contents.
     */
    private List<ExpertDocument> documents;

    public ExpertDocumentAdapter(List<ExpertDocument> documents){
        this.documents = documents;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View threadView = inflater.inflate(R.layout.item_certificate, parent, false);

        ViewHolder viewHolder = new ViewHolder(context, threadView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The document is stored on the holder so the delete listener, created once per holder,
        // acts on the document bound to this row at the moment of the tap.
        holder.document = documents.get(position);
        holder.tvTitle.setText(holder.document.getDocumentName());

        // The file path is parsed as the image URI as it stands, with no base URL added.
        Uri uri = Uri.parse(holder.document.getFilePath());
        holder.ivPhoto.setImageURI(uri);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private Context context;
        private ExpertDocument document;
        @Bind(R.id.iv_photo) SimpleDraweeView ivPhoto;
        @Bind(R.id.tv_title) TextView tvTitle;
        @Bind(R.id.iv_delete) ImageView ivDelete;

        public ViewHolder(Context context, View itemView){
            super(itemView);
            this.context = context;
            ButterKnife.bind(this, itemView);

            ivDelete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The document field is read at click time rather than at construction, so
                    // rebinding a recycled holder also changes which document its delete removes.
                    deleteDecument(document.getId());
                }
            });
        }

        private void deleteDecument(String id) {
            String tag_json_obj = "json_delete_document_req";

            // The id becomes the last path segment; for an id of abc the URL ends in
            // /api/Account/DeleteDocument/abc.
            String url = Common.getBaseUrl() + "/api/Account/DeleteDocument/" + id;
            StringRequestAuth jsonObjReq = new StringRequestAuth(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Success only posts a UserInfoEvent; nothing here removes the row or
                            // changes this adapter's list.
                            EventBus.getDefault().post( new UserInfoEvent());
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are reported with the context captured when the holder was built,
                    // which is the parent RecyclerView's context.
                    VolleyErrorHelper.handleError(error, context);

                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq,
                    tag_json_obj);
        }
    }
}
