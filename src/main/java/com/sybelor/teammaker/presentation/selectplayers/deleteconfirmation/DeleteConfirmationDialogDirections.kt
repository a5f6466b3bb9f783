/*
 * Supplies the single navigation action from the delete dialog back to player selection, reached
 * only through the companion.
 */
package com.sybelor.teammaker.presentation.selectplayers.deleteconfirmation

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sybelor.teammaker.R

class DeleteConfirmationDialogDirections private constructor() {
    companion object {
        fun deleteConfirmationToSelectPlayer(): NavDirections = ActionOnlyNavDirections(R.id.delete_confirmation_to_select_player)
    }
}
