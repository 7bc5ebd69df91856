/*
 * Stand-in for the Google Mobile Ads AdRequest, used by MainActivity, VideoActivity and
 * DownloadActivity; not the real SDK.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries nothing here.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Makes requests.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
