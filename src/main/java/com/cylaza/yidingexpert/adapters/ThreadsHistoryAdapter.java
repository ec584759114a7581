/*
 * Lists threads in the same my-thread row layout, but fills the status label with the thread's
 * status name, and opens HistoryThreadInfoActivity with the thread's id on a tap. Binding stores
 * the thread on the holder and sets the text, the status and the first image from the thread's
 * comma-separated image list, clearing the image when that list is empty. The holder is its own
 * click listener and reads the stored thread at tap time, so a recycled row opens the thread it
 * currently shows.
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
import com.cylaza.yidingexpert.activities.HistoryThreadInfoActivity;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.model.Thread;

import java.util.List;

public class ThreadsHistoryAdapter extends RecyclerView.Adapter<ThreadsHistoryAdapter.ViewHolder> {

    private List<Thread> threads;

    public ThreadsHistoryAdapter(List<Thread> threads){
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
        holder.thread = threads.get(position);
        holder.tvContent.setText(holder.thread.getContent());
        // Unlike ThreadsAdapter, which hides this label, this adapter sets the status on every
        // bind, so a reused row never keeps another thread's status.
        holder.tvStatus.setText(holder.thread.getStatusName());

        if(!holder.thread.getImageList().isEmpty()) {
            holder.images = holder.thread.getImageList().split(",");
            // For an image list of "p1,p2", the pattern from Common.getImageUrl() is formatted
            // with "p1" alone.
            Uri uriSmall =  Uri.parse(String.format(Common.getImageUrl(), holder.images[0]));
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

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public String[] images;
        private Context context;
        private Thread thread;
        @Bind(R.id.iv_background) SimpleDraweeView ivBackground;
        @Bind(R.id.tv_content) TextView tvContent;
        @Bind(R.id.tv_status) TextView tvStatus;

        public ViewHolder(Context context, View itemView){
            super(itemView);
            this.context = context;
            ButterKnife.bind(this, itemView);
            // The listener is registered once per holder; which thread a tap opens depends only on
            // the thread bound when the tap happens.
            itemView.setOnClickListener(this);

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setProgressBarImage(new ProgressBarDrawable())
                    .build();
            ivBackground.setHierarchy(hierarchy);
        }

        @Override
        public void onClick(View v){
            Intent intent = new Intent(context, HistoryThreadInfoActivity.class);
            intent.putExtra("id", thread.getId());
            context.startActivity(intent);
        }
    }


}
