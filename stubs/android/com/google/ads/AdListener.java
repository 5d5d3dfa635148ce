/*
 * Stand-in for the Google AdMob SDK (com.google.ads), an ad service that is not rebuilt here. It
 * holds only the members the app names, and it loads and shows no ad.
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
