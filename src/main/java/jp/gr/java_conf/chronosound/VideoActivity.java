/*
 * Plays one remote MP4 with standard controls and, for users who have not paid, shows an
 * interstitial ad when the screen closes. The ad begins loading in onCreate whatever the paid flag
 * says, so it can load during playback. onDestroy shows it only if "paid" was false, the destroy
 * is not a configuration change, and loading has finished.
 */
package jp.gr.java_conf.chronosound;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class VideoActivity extends AppCompatActivity {

    private boolean paid;
    private static final String I_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(I_AD_UNIT_ID);
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);

        // Read once into a field so onDestroy can check it without reading preferences again.
        paid = getSharedPreferences("pref", MODE_PRIVATE).getBoolean("paid", false);


        VideoView videoView = (VideoView) findViewById(R.id.activity_video);
        // Attaches play, pause and seek controls to the video view.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse("https://media-storage.example/v0/b/app-bucket/o/mp4%2FCommentary01.mp4?alt=media&token=YOUR_MEDIA_TOKEN"));
        videoView.requestFocus();
        // Playback is requested right away and begins once the stream is prepared.
        videoView.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!paid && !isChangingConfigurations()) {
            // Shows the ad on leaving, not on a rotation, only if it finished loading by then;
            // otherwise nothing is shown.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

}
