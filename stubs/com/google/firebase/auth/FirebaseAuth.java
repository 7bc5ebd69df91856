/*
 * Stand-in for Firebase Authentication, used by MainActivity, DownloadActivity, LoginActivity,
 * AccountActivity and CommentDialog; not the real SDK. A plain local sign-in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The sign-in state of the process: one instance, signed out at start.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in as the given address. The task fails with an IllegalArgumentException when the
     * address or the password is empty or null.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            source.setException(new IllegalArgumentException("Given email or password is empty"));
        } else {
            currentUser = new FirebaseUser(email);
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
