/*
 * Holds an optional Player for the new-player dialog and converts it to and from a Bundle under
 * the key "player". Both directions check at runtime whether Player is Parcelable or Serializable
 * to choose how it is stored.
 */
package com.sybelor.teammaker.presentation.selectplayers.newplayer

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.sybelor.teammaker.model.Player
import java.io.Serializable

data class NewPlayerDialogArgs(
        val player: Player? = null
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Player that implements both is stored as Parcelable.
        // If it implements neither, the bundle is returned empty.
        if (Parcelable::class.java.isAssignableFrom(Player::class.java)) {
            result.putParcelable("player", this.player as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Player::class.java)) {
            result.putSerializable("player", this.player as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NewPlayerDialogArgs {
            // Lets the bundle find the Player class when it unmarshals the stored value.
            bundle.setClassLoader(NewPlayerDialogArgs::class.java.classLoader)
            var __player : Player? = null
            // A missing key gives a null player, the same as the default.
            if (bundle.containsKey("player")) {
                if (Parcelable::class.java.isAssignableFrom(Player::class.java)
                        || Serializable::class.java.isAssignableFrom(Player::class.java)) {
                    __player = bundle.get("player") as Player?
                } else {
                    throw UnsupportedOperationException(Player::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            }
            return NewPlayerDialogArgs(__player)
        }
    }
}
