/*
 * Lists threads in the my-thread row layout, showing each thread's text and its first image, and
 * opens ThreadInfoActivity with the thread's id when a row is tapped. The row layout has a status
 * label, but this adapter hides it on every bind. Binding stores the thread on the holder, which
 * acts as its own click listener and reads that stored thread on a tap. Each holder also installs
 * a progress-bar hierarchy on its image view once, in its constructor.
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
import com.cylaza.yidingexpert.activities.ThreadInfoActivity;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.model.Thread;

import java.util.List;

public class ThreadsAdapter extends RecyclerView.Adapter<ThreadsAdapter.ViewHolder> {

    private List<Thread> threads;

    public ThreadsAdapter(List<Thread> threads){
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
        // The status label is hidden on every bind; GONE takes no layout space, unlike INVISIBLE,
        // so the row closes up around it.
        holder.tvStatus.setVisibility(View.GONE);
        if(!holder.thread.getImageList().isEmpty()) {
            // The string is split on commas and only index 0 is loaded; "x.png" with no comma
            // gives a one-element array, so that name is still the image shown.
            holder.images = holder.thread.getImageList().split(",");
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
            itemView.setOnClickListener(this);

            // Each holder builds its own hierarchy with a fresh ProgressBarDrawable, so every row
            // shows load progress over its image while the image is fetched.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setProgressBarImage(new ProgressBarDrawable())
                    .build();
            ivBackground.setHierarchy(hierarchy);
        }

        @Override
        public void onClick(View v){
            // The activity is started from the context captured at construction, which is the
            // parent RecyclerView's context.
            Intent intent = new Intent(context, ThreadInfoActivity.class);
            intent.putExtra("id", thread.getId());
            context.startActivity(intent);
        }
    }


}
