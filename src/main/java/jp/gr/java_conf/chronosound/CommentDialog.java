/*
 * A dialog for one shared recording. It reads its arguments (record id, storage path and text) and
 * builds an AlertDialog with three buttons: download, delete and comment. Each button starts an
 * asynchronous Firebase task. When the task succeeds or fails, the matching NoticeDialogListener
 * method is called on the host activity, so the activity decides what the user sees. Delete has a
 * fixed order. It first reads the file's metadata and compares the uploader stored there with the
 * signed-in address. Only then does it delete the file, and the database record is removed after
 * the file is gone. A comment is appended under the record with a generated key.
 */
package jp.gr.java_conf.chronosound;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.File;

/**
 * Shows one shared recording (argument "description") and offers to download its stored file
 * ("xPath") into files/TUtest.wav, to delete the record ("waves/" + "xId") and the file when the
 * signed-in address uploaded it, or to add a comment under the record. Each result goes to the
 * activity through NoticeDialogListener.
 */
public class CommentDialog extends DialogFragment {

    /**
     * Each method gets this dialog and whether its task succeeded. The host activity must
     * implement all three methods.
     */
    public interface NoticeDialogListener {
        void onDialogDownloadClick(DialogFragment dialog, boolean success);
        void onDialogDeleteClick(DialogFragment dialog, boolean success);
        void onDialogCommentClick(DialogFragment dialog, boolean success);
    }

    /**
     * This is set in onAttach. The task listeners use it later, after the button has already
     * dismissed the dialog.
     */
    private NoticeDialogListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with a ClassCastException at attach time if the host activity does not
        // implement NoticeDialogListener.
        mListener = (NoticeDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments bundle must hold "xId", "xPath" and "description". Both references are
        // built from those values when the dialog is created.
        final String xId = getArguments().getString("xId");
        final StorageReference fileRef = FirebaseStorage.getInstance("gs://app-storage.example")
                .getReference().child(getArguments().getString("xPath"));
        final DatabaseReference recordRef = FirebaseDatabase.getInstance("https://app-database.example/")
                .getReference("waves").child(xId);
        // Every download writes to this same file in the app's private files directory, replacing
        // the previous one.
        final File target = new File(getActivity().getFilesDir(), "TUtest.wav");

        // The view is inflated with no parent because AlertDialog supplies its own container
        // through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_comment, null);
        ((TextView) view.findViewById(R.id.description)).setText(getArguments().getString("description"));
        final EditText comment = (EditText) view.findViewById(R.id.commentText);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(getString(R.string.downloadString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // getFile runs asynchronously. Exactly one of the two listeners reports
                        // the outcome, after the dialog has closed.
                        fileRef.getFile(target).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                                mListener.onDialogDownloadClick(CommentDialog.this, true);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mListener.onDialogDownloadClick(CommentDialog.this, false);
                            }
                        });
                    }
                })
                .setNeutralButton(getString(R.string.deleteString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The metadata is fetched first to get the uploader's address, which is
                        // stored as the custom metadata key "sender".
                        fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                            @Override
                            public void onSuccess(StorageMetadata metadata) {
                                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                // With no signed-in user, or an address that differs from
                                // "sender", the delete is reported as failed and storage is not
                                // touched. A missing "sender" value also counts as a mismatch.
                                if (user == null || !user.getEmail().equals(metadata.getCustomMetadata("sender"))) {
                                    mListener.onDialogDeleteClick(CommentDialog.this, false);
                                    return;
                                }
                                // The file is deleted before the record. If the file delete fails,
                                // the record stays and failure is reported.
                                fileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        // The record removal is not awaited, so success is
                                        // reported as soon as the file is gone.
                                        recordRef.removeValue();
                                        mListener.onDialogDeleteClick(CommentDialog.this, true);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        mListener.onDialogDeleteClick(CommentDialog.this, false);
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            // If the metadata cannot be read, the delete is reported as failed and
                            // nothing is deleted.
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mListener.onDialogDeleteClick(CommentDialog.this, false);
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.commentString), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // push() makes a new unique key under "comments", so comments never
                        // overwrite each other. The text is stored exactly as typed, even when it
                        // is empty.
                        recordRef.child("comments").push().setValue(comment.getText().toString())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        mListener.onDialogCommentClick(CommentDialog.this, true);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        mListener.onDialogCommentClick(CommentDialog.this, false);
                                    }
                                });
                    }
                })
                .create();
    }
}
