/*
 * Stand-in for the Google AdMob SDK (com.google.ads), an ad service that is not rebuilt here. It
 * holds only the members the app names, and it loads and shows no ad.
 */
package com.google.ads;

public class InterstitialAd implements Ad {
    public void show() {
    }
}
