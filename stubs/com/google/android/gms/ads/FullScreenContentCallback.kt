// Stand-in for Google Mobile Ads' FullScreenContentCallback: callbacks that do nothing unless
// overridden.
package com.google.android.gms.ads

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
