/*
 * Binds Message objects to rows of an education chat list. Each row shows an image, a PDF
 * placeholder or linkified text, chosen by the first piece of the message text, and then the date.
 * The publisher's name comes from a Firestore snapshot listener whose registration is kept in the
 * name view's tag. Unlike the group chat adapter, rows here have no profile tap and no delete
 * action.
 */
package com.selterex.association;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class MessageAdapterEducation extends RecyclerView.Adapter<MessageAdapterEducation.ViewHolder> {

    /**
     * Used for inflating rows, Glide loads and starting the chooser activities.
     */
    private Context mContext;
    /**
     * Kept as given. Changes to it must be followed by an adapter notify call.
     */
    private List<Message> mMessage;


    public MessageAdapterEducation(Context mContext, List<Message> mMessage) {
        this.mContext = mContext;
        this.mMessage = mMessage;
    }

    @NonNull
    @Override
    public MessageAdapterEducation.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the education row layout, not the group chat one.
        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item_education, parent, false);
        return new MessageAdapterEducation.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageAdapterEducation.ViewHolder holder, int position) {
        final Message message = mMessage.get(position);
        // A message without the separator yields one piece, the whole text. A marked message
        // yields the marker in arr[0] and the file URL in arr[1].
        final String[] arr = message.getMessage().split("MYMMYB160");

        // Image case: the URL in arr[1] is loaded as a preview and opened on tap.
        if (arr[0].equals("MYBRITWIK")) {
            holder.photoView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(arr[1]).into(holder.photoView);
            holder.comment.setText("Click on the image to view it");

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(arr[1]), "image/*");
                    Intent j = Intent.createChooser(intent, "Open Image via..");
                    j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(j);

                }
            });
        }
        else if (arr[0].equals("MYMRITWIK")){
            holder.photoView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.pdf).into(holder.photoView);
            holder.comment.setText("Click on the PDF to view it");
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(arr[1]), "application/pdf");
                    Intent j = Intent.createChooser(intent, "Open PDF via..");
                    j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(j);

                }
            });
        }
        else {
            // The whole unsplit text is shown, since it had no marker.
            holder.comment.setText(message.getMessage());
            // Only plain-text rows get link handling.
            BetterLinkMovementMethod.linkify(Linkify.ALL, holder.comment).setOnLinkClickListener((textView, s) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                Intent j = Intent.createChooser(intent, "Open via..");
                j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(j);
                return true;
            });
            // Hides any image left over from an earlier binding of this reused row.
            holder.photoView.setVisibility(View.GONE);
        }

        holder.date.setText(message.getDate());

        // The name is set only when a user is signed in. Own messages show "You".
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (message.getPublisher().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                getUserInfo(holder.username, message.getPublisher(), "own");
            }
            else{
                getUserInfo(holder.username, message.getPublisher(), "other");

            }
        }





    }


    @Override
    public int getItemCount() {
        return mMessage.size();
    }

    /**
     * Holds the views of one comment_item_education row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public TextView comment;
        PhotoView photoView;
        ImageButton deletebtn;
        public TextView date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            username = itemView.findViewById(R.id.username);
            comment = itemView.findViewById(R.id.comment);
            date=itemView.findViewById(R.id.publisherdate);
            photoView=itemView.findViewById(R.id.post_image);
        }
    }

    /**
     * "own" shows "You". Other users show "CA " followed by their fname field upper-cased, or no
     * name without one. The row's listener of the message bound before is removed first, so it no
     * longer writes that name here.
     */
    private void getUserInfo(final TextView username, String publisherId, final String type) {

        if (username.getTag() != null) {
            ((ListenerRegistration) username.getTag()).remove();
        }
        // Storing the registration lets the next binding remove it. The listener fires again on
        // each change to the user document, so the shown name stays current.
        username.setTag(FirebaseFirestore.getInstance().collection("users").document(publisherId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (type.equals("own"))
                {
                    username.setText("You");
                }
                else if (documentSnapshot != null){
                    username.setText(documentSnapshot.getString("fname") == null ? "" : "CA "+ documentSnapshot.getString("fname").toUpperCase());
                }
            }
        }));
    }
}
