/*
 * Builds the NavDirections for the two routes out of the player options dialog: edit player and
 * delete confirmation. Each pairs its action id with a Bundle holding the player under "player".
 * The outer class cannot be created, so callers go through the companion functions. Only the
 * new-player route accepts a null player. Being data classes, two directions with equal players
 * compare equal.
 */
package com.sybelor.teammaker.presentation.selectplayers.options

import android.os.Bundle
import androidx.navigation.NavDirections
import com.sybelor.teammaker.R
import com.sybelor.teammaker.model.Player

class PlayerOptionsDialogDirections private constructor() {
    private data class PlayerOptionsToNewPlayer(val player: Player?) : NavDirections {
        override fun getActionId(): Int = R.id.player_options_to_new_player

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putParcelable("player", this.player)
            return result
        }
    }

    private data class PlayerOptionsToDeleteConfirmation(val player: Player) : NavDirections {
        override fun getActionId(): Int = R.id.player_options_to_delete_confirmation

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putParcelable("player", this.player)
            return result
        }
    }

    companion object {
        fun playerOptionsToNewPlayer(player: Player?): NavDirections = PlayerOptionsToNewPlayer(player)

        fun playerOptionsToDeleteConfirmation(player: Player): NavDirections = PlayerOptionsToDeleteConfirmation(player)
    }
}
