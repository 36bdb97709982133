/*
 * Binds a list of Message objects to chat rows in a RecyclerView. Each bound row shows either an
 * image or linkified text, then the date, and a tap on the name opens the publisher's profile. The
 * name is filled by a Firestore snapshot listener, and its registration is kept in the name view's
 * tag so a reused row can drop the old one. On the signed-in user's own messages, a delete button
 * removes the matching Realtime Database entries and, for image messages, the stored file.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.FirebaseStorage;

import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Used for inflating rows, Glide loads, toasts and starting activities.
     */
    private Context mContext;
    /**
     * Kept as the caller's list. Binding and getItemCount read it directly, so the caller must
     * notify the adapter after changing it.
     */
    private List<Message> mMessage;


    public MessageAdapter(Context mContext, List<Message> mMessage) {
        this.mContext = mContext;
        this.mMessage = mMessage;
    }

    @NonNull
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
        return new MessageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MessageAdapter.ViewHolder holder, int position) {
        final Message message = mMessage.get(position);
        // A plain text such as "hello" has no separator and splits to one piece, so arr[0] is the
        // whole text. An image message splits into the first marker and the image URL in arr[1].
        final String[] arr = message.getMessage().split("MYMMYB160");
        // Image case: arr[1] is both the URL Glide loads and the URL the tap opens.
        if (arr[0].equals("MYBRITWIK")) {
            holder.photoView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(arr[1]).into(holder.photoView);
            // A fixed prompt replaces the raw marked-up text.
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
        else {
            // The photo view is hidden because a reused row may still hold an image from an
            // earlier binding.
            holder.comment.setText(message.getMessage());
            holder.photoView.setVisibility(View.GONE);
            // NEW_TASK is added because mContext is only known to be a Context, not an Activity.
            BetterLinkMovementMethod.linkify(Linkify.ALL, holder.comment).setOnLinkClickListener((textView, s) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                Intent j = Intent.createChooser(intent, "Open via..");
                j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(j);
                return true;
            });
        }

        holder.date.setText(message.getDate());
        // The profile screen receives the publisher id under "key" and the value "chat" under
        // "sent".
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, Profile.class);
                intent.putExtra("key", message.getPublisher());
                intent.putExtra("sent" , "chat");
                mContext.startActivity(intent);
            }
        });

        // With no signed-in user, neither the name nor the delete button is changed here.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (message.getPublisher().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                getUserInfo(holder.username, message.getPublisher(), "own");
            }
            else{
                getUserInfo(holder.username, message.getPublisher(), "other");
                // Hidden for other users' messages. The next block makes it visible again for own
                // messages on a reused row.
                holder.deletebtn.setVisibility(View.GONE);

            }
        }

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {

            if (message.getPublisher().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                holder.deletebtn.setVisibility(View.VISIBLE);

                holder.deletebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored file is deleted only for image messages that carry a URL
                        // piece.
                        if (arr.length > 1 && arr[1] != null && arr[0].equals("MYBRITWIK")) {
                            FirebaseStorage.getInstance().getReferenceFromUrl(arr[1]).delete();
                        }

                        // Reads Messages/group once for every child whose postid equals this
                        // message's, and removes each one. "Deleted" is shown even when no child
                        // matched.
                        FirebaseDatabase.getInstance().getReference().child("Messages")
                                .child("group").orderByChild("postid").equalTo(message.getPostid())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                            snapshot.getRef().removeValue();
                                        }
                                        Toast.makeText(mContext, "Deleted", Toast.LENGTH_SHORT).show();


                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        // Runs when the read is cancelled, for example when it is
                                        // refused, and nothing is removed.
                                        Toast.makeText(mContext, "Cannot Delete", Toast.LENGTH_SHORT).show();
                                    }
                                });


                    }
                });
            }
        }

    }


    @Override
    public int getItemCount() {
        return mMessage.size();
    }

    /**
     * Caches the views of one comment_item row so binding does not look them up again.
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
            deletebtn=itemView.findViewById(R.id.deletebtn);
            date=itemView.findViewById(R.id.publisherdate);
            photoView=itemView.findViewById(R.id.post_image);
        }
    }

    /**
     * For "own", the document contents are not read and the label is always "You". The row's
     * listener of the message bound before is removed first, so it no longer writes that name here.
     */
    private void getUserInfo(final TextView username, String publisherId, final String type) {

        if (username.getTag() != null) {
            ((ListenerRegistration) username.getTag()).remove();
        }
        // The new registration is stored in the tag so the next binding of this row can remove it.
        // The listener fires on every change to the user document, so the name follows later
        // edits. For "own" a listener is still registered even though the snapshot is ignored.
        username.setTag(FirebaseFirestore.getInstance().collection("users").document(publisherId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (type.equals("own"))
                {
                    username.setText("You");
                }
                else if (documentSnapshot != null){
                    // For example, an fname of "abc" shows as "CA ABC"; a member without one shows
                    // no name.
                    username.setText(documentSnapshot.getString("fname") == null ? "" : "CA "+ documentSnapshot.getString("fname").toUpperCase());
                }
            }
        }));
    }
}
