// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK, which can't be
// used here. Only the members the app calls: new AdRequest.Builder().build().
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
