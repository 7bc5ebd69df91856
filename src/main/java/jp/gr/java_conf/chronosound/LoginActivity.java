/*
 * Signs a user in with Firebase using the address and password typed on screen. On success it
 * shows a short message and finishes, returning to the screen that opened it. On failure it shows
 * an error message and stays open so the user can try again.
 */
package jp.gr.java_conf.chronosound;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs in with an email address and a password. On success it closes, back to the screen that
 * opened it; on failure it shows a message and stays.
 */
public class LoginActivity extends AppCompatActivity {

    private FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The instance is kept in a field so the click listener uses the same instance on every
        // press.
        auth = FirebaseAuth.getInstance();
        final EditText email = (EditText) findViewById(R.id.email);
        final EditText password = (EditText) findViewById(R.id.password);

        BootstrapButton signIn = (BootstrapButton) findViewById(R.id.signIn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at the moment of the click, as typed and without trimming.
                // Each press starts a new sign-in task.
                auth.signInWithEmailAndPassword(email.getText().toString(), password.getText().toString())
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                Toast.makeText(LoginActivity.this, getString(R.string.signedInMsg), Toast.LENGTH_SHORT).show();
                                // The toast is shown before finishing. Toasts remain visible after
                                // the activity closes.
                                finish();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Nothing else changes on failure, so the typed values stay in
                                // place for another try.
                                Toast.makeText(LoginActivity.this, getString(R.string.signInFail), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
