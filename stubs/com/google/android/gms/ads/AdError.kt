// Stand-in for Google Mobile Ads' AdError: a plain error code and message.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String) {
    override fun toString(): String = "AdError(code=$code, message=$message)"
}
