/*
 * Holds the player that is being confirmed for deletion and carries out the delete. The player
 * from the arguments goes into a LiveData at construction, and playerName maps it to its name.
 * onDeleteClicked deletes the row through the DAO in viewModelScope. It removes the avatar file
 * only on a positive DAO result, and then posts navigation to player selection in every case.
 */
package com.sybelor.teammaker.presentation.selectplayers.deleteconfirmation

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sybelor.teammaker.R
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.presentation.common.BaseViewModel
import com.sybelor.teammaker.respository.PlayerDao
import java.io.File
import kotlinx.coroutines.launch

class DeleteConfirmationViewModel(
    args: DeleteConfirmationDialogArgs,
    private val playerDao: PlayerDao,
    application: Application
): BaseViewModel(application) {

    private val appContext = application

    private val _player = MutableLiveData<Player>()
    private val player: LiveData<Player>
        get() = _player

    val playerName: LiveData<String> = Transformations.map(player) {
        it.name
    }

    init {
        _player.value = args.player
    }

    fun onDeleteClicked() {
        _player.value?.let {
            deletePlayer(it)
        }
    }

    private fun deletePlayer(player: Player) {
        viewModelScope.launch {
            val result = playerDao.deletePlayer(player)
            // A result of 0 leaves the avatar file in place, while any positive result removes it.
            if (result > 0) {
                deletePlayerAvatar(player.imagePath)
            }
            _navigate.value = DeleteConfirmationDialogDirections.deleteConfirmationToSelectPlayer()
        }
    }

    // Removes the avatar file kept in the app's external files folder.
    private fun deletePlayerAvatar(imagePath: String?) {
        if (!imagePath.isNullOrBlank()) {
            try {
                val imageUri = Uri.parse(imagePath)
                // Only the last path segment is kept, so a path ending in /abc.jpg maps to abc.jpg
                // inside the app-name folder under external files.
                val fileName: String? = imageUri.lastPathSegment
                val dir: File? = appContext.getExternalFilesDir(File.separator + appContext.getString(R.string.app_name) + File.separator)
                val image = File(dir, fileName ?: "null fileName")
                image.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    class Factory(
        private val args: DeleteConfirmationDialogArgs,
        private val playerDao: PlayerDao,
        private val application: Application
    ): ViewModelProvider.Factory {
        @Suppress("unchecked_cast")
        override fun <T: ViewModel?> create(modelClass: Class<T>): T {
            // The unchecked cast assumes the provider only asks this factory for
            // DeleteConfirmationViewModel.
            return DeleteConfirmationViewModel(args, playerDao, application) as T
        }
    }
}
