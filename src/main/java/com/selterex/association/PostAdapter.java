/*
 * Inflates one post_item row per Post and fills its description and date views from the list given
 * at construction. RecyclerView calls getItemCount for the size and onCreateViewHolder for each
 * new row. It calls onBindViewHolder for each position it shows.
 */
package com.selterex.association;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds the posts of one activities_<year> node into post_item rows. The list is kept by
 * reference, so callers must notify the adapter after they change it.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {

    private Context mContext;
    private List<Post> mPost;

    public PostAdapter(Context mContext, List<Post> mPost) {
        this.mContext = mContext;
        this.mPost = mPost;
    }

    @NonNull
    @Override
    public PostAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.post_item, parent, false);
        return new PostAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PostAdapter.ViewHolder holder, int position) {
        // position indexes the shared list directly, so the list must not shrink without a notify
        // in between.
        Post post = mPost.get(position);
        holder.description.setText(post.getDescription());
        holder.date.setText(post.getDate());
    }

    @Override
    public int getItemCount() {
        return mPost.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView description;
        public TextView date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.description);
            // The date goes into the view whose id is publisherdate.
            date = itemView.findViewById(R.id.publisherdate);
        }
    }
}
