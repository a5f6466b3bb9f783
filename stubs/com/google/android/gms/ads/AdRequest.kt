// Stand-in for Google Mobile Ads' AdRequest: the ad service can't be had here, so a request
// carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
