/*
 * Holds the navigation action from this dialog back to player selection. It carries only an action
 * id and no arguments.
 */
package com.sybelor.teammaker.presentation.selectplayers.newplayer

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sybelor.teammaker.R

class NewPlayerDialogDirections private constructor() {
    companion object {
        fun newPlayerToSelectPlayer(): NavDirections = ActionOnlyNavDirections(R.id.new_player_to_select_player)
    }
}
