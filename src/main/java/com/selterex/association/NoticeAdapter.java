/*
 * Binds uploadPDF notices to list rows. A row shows the description as linkified text when it is
 * not empty, and the date. Non-text notices also get a tappable preview and month and year labels.
 * The tap opens the notice URL as an image or a PDF. On the signed-in user's own notices, a delete
 * button removes the matching Realtime Database entries, then the stored file when there is a URL,
 * with a toast for each outcome.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.ViewHolder>{

    public Context mContext;
    /**
     * Read directly for each binding and for the item count. The caller must notify the adapter
     * after changing it.
     */
    public List<uploadPDF> mPost;

    private FirebaseUser firebaseUser;

    public NoticeAdapter(Context mContext, List<uploadPDF> mPost) {
        this.mContext = mContext;
        this.mPost = mPost;
    }

    @NonNull
    @Override
    public NoticeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_pdf_notice, parent, false);
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new NoticeAdapter.ViewHolder(view);    }

    @Override
    public void onBindViewHolder(@NonNull final NoticeAdapter.ViewHolder holder, int position) {
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        final uploadPDF post = mPost.get(position);

        // An empty name hides the description. getName must not return null, or equals throws
        // here.
        if (post.getName().equals("")) {
            holder.description.setVisibility(View.GONE);

        } else {
            // Made visible again because a reused row may have been hidden for an empty
            // description.
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(post.getName());
            BetterLinkMovementMethod.linkify(Linkify.ALL, holder.description).setOnLinkClickListener((textView, s) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(s));
                Intent j = Intent.createChooser(intent, "Open via..");
                j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(j);
                return true;
            });
        }
        holder.dates.setText(post.getDate());

        // Only the type "text" hides the preview and the month and year views. Every other type
        // shows them.
        if (post.getType().equals("text")) {
            holder.post_image.setVisibility(View.GONE);
            holder.montt.setVisibility(View.GONE);
            holder.yeartt.setVisibility(View.GONE);
        } else {
            holder.post_image.setVisibility(View.VISIBLE);
            holder.montt.setVisibility(View.VISIBLE);
            holder.yeartt.setVisibility(View.VISIBLE);
        }

        // Both month and year go into montt, on lines separated by a blank one. This text is set
        // even when the view is hidden.
        holder.montt.setText(post.getMonth() + "\n\n" + post.getYear());

        holder.post_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Only the type "jpeg" opens as an image. Any other type, such as a PDF notice, is
                // opened as application/pdf.
                if (post.getType().equals("jpeg")) {
                    intent.setDataAndType(Uri.parse(post.getUrl()), "image/*");
                } else {
                    intent.setDataAndType(Uri.parse(post.getUrl()), "application/pdf");
                }
                Intent j = Intent.createChooser(intent, "Open Notice via..");
                j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(j);
            }
        });


        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (post.getPublisher().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                holder.deletebtn.setVisibility(View.VISIBLE);
                holder.deletebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The node name is built from the notice's month M and year Y as
                        // "notice_M_Y". The query matches children whose postid equals this
                        // notice's.
                        FirebaseDatabase.getInstance().getReference().child("notice_" + post.getMonth() + "_" + post.getYear()).orderByChild("postid")
                                .equalTo(post.getPostid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // Each removal is started without waiting for it. The file
                                // deletion below runs right after the removals are issued.
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    snapshot.getRef().removeValue();
                                }


                                // Text notices with an empty URL skip storage and go straight to
                                // the "Notice Deleted" toast.
                                if (!post.getUrl().toString().equals("")) {
                                    FirebaseStorage.getInstance().getReferenceFromUrl(post.getUrl()).delete()
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Toast.makeText(mContext, "Notice deleted", Toast.LENGTH_SHORT).show();

                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    // The exception's text is appended to the toast.
                                                    Toast.makeText(mContext, "Deletion Error ! " + exception, Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                } else {
                                    Toast.makeText(mContext, "Notice Deleted", Toast.LENGTH_SHORT).show();
                                }


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                Toast.makeText(mContext, "Cannot Delete", Toast.LENGTH_SHORT).show();

                            }
                        });

                    }
                });
            } else {

                // Hidden for other users' notices, because a reused row may have shown it for an
                // own notice.
                holder.deletebtn.setVisibility(View.GONE);

            }
        }




    }

    @Override
    public int getItemCount() {
        return mPost.size();
    }

    /**
     * Holds the views of one list_pdf_notice row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView post_image;
        public TextView description;
        ImageButton deletebtn;
        public TextView montt;
        public TextView yeartt;
        public TextView dates;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            post_image = itemView.findViewById(R.id.post_image);
            description = itemView.findViewById(R.id.publisherpdf);
            deletebtn=itemView.findViewById(R.id.deletebtnbts);
            montt=itemView.findViewById(R.id.montxt);
            yeartt=itemView.findViewById(R.id.yeartxt);
            dates=itemView.findViewById(R.id.publisherdate);

        }
    }
}
