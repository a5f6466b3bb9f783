// Stand-in for Google Mobile Ads' LoadAdError: an AdError raised while loading an ad.
package com.google.android.gms.ads

class LoadAdError(code: Int, message: String) : AdError(code, message) {
    override fun toString(): String = "LoadAdError(code=$code, message=$message)"
}
