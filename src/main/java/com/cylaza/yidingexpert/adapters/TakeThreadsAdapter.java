/*
 * Lists threads, with each row showing the thread's text and the first of its images, and opens
 * ThreadDetailsActivity for the thread that is tapped. onBindViewHolder stores the thread on the
 * holder and sets the text and image. The holder is its own click listener and reads that stored
 * thread on a tap, so a recycled row opens the thread it currently shows. Each holder gives its
 * image view a hierarchy with a progress bar that shows while the image loads.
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
import com.cylaza.yidingexpert.activities.ThreadDetailsActivity;
import com.cylaza.yidingexpert.helpers.Common;
import com.cylaza.yidingexpert.model.Thread;

import java.util.List;

public class TakeThreadsAdapter extends RecyclerView.Adapter<TakeThreadsAdapter.ViewHolder> {

    private List<Thread> threads;

    public TakeThreadsAdapter(List<Thread> threads){
        this.threads = threads;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View threadView = inflater.inflate(R.layout.item_thread, parent, false);

        ViewHolder viewHolder = new ViewHolder(context, threadView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.thread = threads.get(position);
        holder.tvContent.setText(holder.thread.getContent());
        if(!holder.thread.getImageList().isEmpty()) {
            // The image list is a comma-separated string and only the first entry is shown; for
            // example, "a.jpg,b.jpg" gives images ["a.jpg","b.jpg"] and loads "a.jpg".
            holder.images = holder.thread.getImageList().split(",");
            // Common.getImageUrl() serves as a format pattern, and the first entry is substituted
            // into it to form the full image address.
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

        public ViewHolder(Context context, View itemView){
            super(itemView);
            this.context = context;
            ButterKnife.bind(this, itemView);
            // The tap is handled on the whole row, not on a single child view.
            itemView.setOnClickListener(this);

            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setProgressBarImage(new ProgressBarDrawable())
                    .build();
            ivBackground.setHierarchy(hierarchy);
        }

        @Override
        public void onClick(View v){
            Intent intent = new Intent(context, ThreadDetailsActivity.class);
            // The tapped thread's id is passed to the activity under the extra key "id".
            intent.putExtra("id", thread.getId());
            context.startActivity(intent);
        }
    }


}
