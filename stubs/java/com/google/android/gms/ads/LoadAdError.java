// Stand-in for com.google.android.gms.ads.LoadAdError of the Google Mobile Ads SDK, which can't be
// used here. The stand-in's InterstitialAd.load() reports every request with one of these (no fill).
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "{\"Code\":" + code + ",\"Message\":\"" + message + "\",\"Domain\":\"" + domain + "\"}";
    }
}
