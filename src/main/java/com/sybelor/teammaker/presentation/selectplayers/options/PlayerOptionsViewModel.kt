/*
 * Holds the player passed in the dialog arguments and turns the dialog's menu clicks into
 * navigation or one-shot events for the hosting dialog. The player is set once in init, and
 * playerName is derived from it, so any later change to _player would also change the name shown.
 * Edit and delete go through the _navigate LiveData inherited from BaseViewModel, while add-photo
 * and dismiss use SingleLiveEvent. updatePlayer saves the given player and only then asks the
 * dialog to close.
 */
package com.sybelor.teammaker.presentation.selectplayers.options

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.common.BaseViewModel
import com.sybelor.teammaker.presentation.common.SingleLiveEvent
import com.sybelor.teammaker.respository.PlayerDao
import kotlinx.coroutines.launch

class PlayerOptionsViewModel(
    args: PlayerOptionsDialogArgs,
    application: Application,
    private val playerDao: PlayerDao
) : BaseViewModel(application) {

    private val _player = MutableLiveData<Player>()
    private val player: LiveData<Player> get() = _player
    val playerName = Transformations.map(player) { player -> player.name }

    private val _addPhoto = SingleLiveEvent<Player>()
    private val _dismiss = SingleLiveEvent<Boolean>()

    val addPhoto: LiveData<Player> get() = _addPhoto
    val dismiss: LiveData<Boolean> get() = _dismiss

    init {
        _player.value = args.player
    }

    fun onEditPlayerClicked() {
        _navigate.value =
            PlayerOptionsDialogDirections.playerOptionsToNewPlayer(player.value)
    }

    fun onAddPhotoClicked() {
        _addPhoto.value = player.value
    }

    fun onDeletePlayerClicked() {
        // Skipped when no player is held, so no delete route is built without one.
        player.value?.let {
            _navigate.value = PlayerOptionsDialogDirections.playerOptionsToDeleteConfirmation(it)
        }
    }

    fun updatePlayer(player: Player) {
        // Dismiss is set only after updatePlayer returns, in the same coroutine, and the work is
        // tied to viewModelScope, so it is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {
            playerDao.updatePlayer(player)
            _dismiss.value = true
        }
    }

    class Factory(
        private val args: PlayerOptionsDialogArgs,
        private val application: Application,
        private val playerDao: PlayerDao
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a PlayerOptionsViewModel from the stored args,
         * application and DAO.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return PlayerOptionsViewModel(args, application, playerDao) as T
        }
    }
}
