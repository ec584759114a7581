/*
 * Feeds a RecyclerView with rows for replied threads. Each row shows the thread's text and, when
 * the thread has images, the first image in a drawee view with a progress bar. onCreateViewHolder
 * inflates a row and builds a holder that binds its views and listens for clicks. onBindViewHolder
 * fills that holder from the list and stores the thread in it. A click on the row opens
 * RepliedThreadInfoActivity with that thread's id.
 */
package com.cylaza.yidingexpert.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cylaza.yidingexpert.R;
import com.cylaza.yidingexpert.activities.RepliedThreadInfoActivity;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.model.Thread;

import java.util.List;

public class ThreadsRepliedAdapter extends RecyclerView.Adapter<ThreadsRepliedAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, so getItemCount and onBindViewHolder always read its
     * current contents.
     */
    private List<Thread> threads;
    public ThreadsRepliedAdapter(List<Thread> threads) {
        this.threads = threads;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View threadView = inflater.inflate(R.layout.item_my_thread, parent, false);
        ViewHolder viewHolder = new ViewHolder(context, threadView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stored so that a later click on this row knows which thread to open.
        holder.thread = threads.get(position);
        holder.tvContent.setText(holder.thread.getContent());
        // The status view is hidden for every thread in this list.
        holder.tvStatus.setVisibility(View.GONE);
        if(!holder.thread.getImageList().isEmpty()){
            // getImageList is a comma-separated string and only its first name is shown. For
            // example "a,b" gives images {"a", "b"}, and the row loads the URL made from "a".
            holder.images = holder.thread.getImageList().split(",");
            Uri uriSmall = Uri.parse(String.format(Common.getImageUrl(), holder.images[0]));
            holder.ivBackground.setImageURI(uriSmall);
        } else {
            // A recycled row may still hold the previous thread's image.
            holder.ivBackground.setImageURI((Uri) null);
        }
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Thread thread;
        public String[] images;
        private Context context;
        @Bind(R.id.tv_content)
        TextView tvContent;
        @Bind(R.id.iv_background)
        SimpleDraweeView ivBackground;
        @Bind(R.id.tv_status)
        TextView tvStatus;
        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            // Replaces the drawee's default hierarchy so a progress bar shows while the image
            // loads.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).setProgressBarImage(new ProgressBarDrawable()).build();
            ivBackground.setHierarchy(hierarchy);

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, RepliedThreadInfoActivity.class);
            // The thread id travels under the "id" extra key, so the opened screen must read it by
            // that name.
            intent.putExtra("id", thread.getId());
            context.startActivity(intent);
        }
    }
}
