/*
 * Shows the signed-in user's email address, and has a button that signs out of Firebase and closes
 * this screen.
 */
package jp.gr.java_conf.chronosound;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Shows the signed-in address and signs out.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Final so that the click listener below can use the same auth instance.
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        TextView email = (TextView) findViewById(R.id.accountEmail);
        // The user is read once, when the screen is created, so a signed-in user is expected on
        // entry.
        email.setText(auth.getCurrentUser().getEmail());

        BootstrapButton signOut = (BootstrapButton) findViewById(R.id.signOut);
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth.signOut();
                // Closing after sign-out returns to the screen that opened this one.
                finish();
            }
        });
    }
}
