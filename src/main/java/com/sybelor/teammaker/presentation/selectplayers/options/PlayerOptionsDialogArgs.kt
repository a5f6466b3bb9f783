/*
 * Navigation arguments for PlayerOptionsDialog, carrying one required Player under the "player"
 * key in both directions.
 */
package com.sybelor.teammaker.presentation.selectplayers.options

import android.os.Bundle
import androidx.navigation.NavArgs
import com.sybelor.teammaker.model.Player

data class PlayerOptionsDialogArgs(
        val player: Player
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelable("player", this.player)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PlayerOptionsDialogArgs {
            // Lets the Player Parcelable be unmarshalled with the app's class loader.
            bundle.classLoader = PlayerOptionsDialogArgs::class.java.classLoader
            // A missing or null entry throws instead of giving args without a player.
            val player = bundle.get("player") as Player?
                    ?: throw IllegalArgumentException("Required argument \"player\" is missing or null")
            return PlayerOptionsDialogArgs(player)
        }
    }
}
