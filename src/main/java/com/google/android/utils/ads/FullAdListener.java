package com.google.android.utils.ads;

/** Told when the interstitial ad is done (here: at once, as no ad is shown). */
public interface FullAdListener {
    void d(int id);
}
