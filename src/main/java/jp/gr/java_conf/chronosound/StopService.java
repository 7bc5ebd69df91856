package jp.gr.java_conf.chronosound;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from TestService's notification: stops the background playback and closes at once.
 */
public class StopService extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopService(new Intent(this, TestService.class));
        finish();
    }
}
