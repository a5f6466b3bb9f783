// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: callbacks that do nothing unless
// overridden.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

open class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
