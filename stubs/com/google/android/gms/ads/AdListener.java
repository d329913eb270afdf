/*
 * Stand-in for the ad SDK's listener, which no registry here serves: the calls an ad makes back.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
