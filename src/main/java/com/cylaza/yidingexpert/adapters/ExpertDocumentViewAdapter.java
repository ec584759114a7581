/*
 * Shows expert documents read-only, one row per list entry with the document name and an image
 * loaded from its file path. onCreateViewHolder inflates the view-only certificate row, and
 * onBindViewHolder copies the entry at the given position into the holder. Unlike the editable
 * document adapter, it has no delete control and makes no network call.
 */
package com.cylaza.yidingexpert.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.model.ExpertDocument;

import java.util.List;

public class ExpertDocumentViewAdapter extends RecyclerView.Adapter<ExpertDocumentViewAdapter.ViewHolder> {

    private List<ExpertDocument> documents;

    public ExpertDocumentViewAdapter(List<ExpertDocument> documents){
        this.documents = documents;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false so the RecyclerView, not the inflater, adds the row to the parent,
        // while the parent's layout params still apply.
        View threadView = inflater.inflate(R.layout.item_certificate_view, parent, false);

        ViewHolder viewHolder = new ViewHolder(context, threadView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder keeps the bound document, so each rebind of a recycled holder replaces both
        // the stored entry and the views it shows.
        holder.document = documents.get(position);
        holder.tvTitle.setText(holder.document.getDocumentName());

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

        public ViewHolder(Context context, View itemView){
            super(itemView);
            this.context = context;
            ButterKnife.bind(this, itemView);
        }
    }
}
