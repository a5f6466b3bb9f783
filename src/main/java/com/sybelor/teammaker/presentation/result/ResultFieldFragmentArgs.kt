/*
 * Packs the teamsSize navigation argument into a Bundle and reads it back. Both directions use the
 * "teamsSize" key, so a value of 6 survives a round trip.
 */
package com.sybelor.teammaker.presentation.result

import android.os.Bundle
import androidx.navigation.NavArgs

data class ResultFieldFragmentArgs(
        val teamsSize: Int
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("teamsSize", this.teamsSize)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ResultFieldFragmentArgs {
            bundle.classLoader = ResultFieldFragmentArgs::class.java.classLoader
            // A missing key throws here instead of letting getInt fall back to 0.
            if (bundle.containsKey("teamsSize")) {
                val teamsSize = bundle.getInt("teamsSize")
                return ResultFieldFragmentArgs(teamsSize)
            } else {
                throw IllegalArgumentException("Required argument \"teamsSize\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
