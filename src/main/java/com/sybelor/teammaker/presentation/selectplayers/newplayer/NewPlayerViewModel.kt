/*
 * Backs the player edit dialog by seeding the title and field LiveData from the optional player in
 * the arguments, checking the typed values on save and writing through PlayerDao. A null player
 * means a new row is inserted. Otherwise the existing player is updated through a copy that keeps
 * its id and other fields. Once the write in viewModelScope has returned, a route back to player
 * selection is posted on the shared one-shot navigate event. Factory lets ViewModelProvider build
 * it with these constructor arguments.
 */
package com.sybelor.teammaker.presentation.selectplayers.newplayer

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sybelor.teammaker.R
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.common.BaseViewModel
import com.sybelor.teammaker.respository.PlayerDao
import kotlinx.coroutines.launch

/**
 * Edits the player passed in the arguments, or makes a new one when none was passed.
 */
class NewPlayerViewModel(
    args: NewPlayerDialogArgs,
    private val playerDao: PlayerDao,
    application: Application
) : BaseViewModel(application) {

    private val player = args.player

    val title: LiveData<Int> = MutableLiveData(if (player == null) R.string.new_player else R.string.edit_player)
    val playerName: LiveData<String?> = MutableLiveData(player?.name)
    val playerAttack: LiveData<String?> = MutableLiveData(player?.attack?.toString())
    val playerDefense: LiveData<String?> = MutableLiveData(player?.defense?.toString())
    val playerStamina: LiveData<String?> = MutableLiveData(player?.stamina?.toString())

    /**
     * A blank name or a stat that is not a whole number saves nothing and keeps the dialog open.
     */
    fun onSaveClicked(name: String, attack: String, defense: String, stamina: String) {
        // Surrounding spaces are dropped, so " 12 " gives 12, while "12a" or an empty field
        // returns early; a leading minus is accepted, so "-3" passes.
        val attackValue = attack.trim().toIntOrNull() ?: return
        val defenseValue = defense.trim().toIntOrNull() ?: return
        val staminaValue = stamina.trim().toIntOrNull() ?: return
        if (name.isBlank()) return

        viewModelScope.launch {
            if (player == null) {
                playerDao.insertPlayer(Player(name.trim(), attackValue, defenseValue, staminaValue))
            } else {
                // copy keeps the player's id, so Room's update matches the same row.
                playerDao.updatePlayer(player.copy(name = name.trim(), attack = attackValue, defense = defenseValue, stamina = staminaValue))
            }
            // Set only after the DAO call returns, so the dialog leaves once the row is written.
            _navigate.value = NewPlayerDialogDirections.newPlayerToSelectPlayer()
        }
    }

    class Factory(
        private val args: NewPlayerDialogArgs,
        private val playerDao: PlayerDao,
        private val application: Application
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked: whatever modelClass is asked for, a NewPlayerViewModel is
         * returned.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = NewPlayerViewModel(args, playerDao, application) as T
    }
}
