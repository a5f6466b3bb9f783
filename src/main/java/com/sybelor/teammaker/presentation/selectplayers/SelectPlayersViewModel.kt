/*
 * Exposes the stored players from the DAO and turns screen events into navigation requests written
 * to _navigate. A long click opens a player's options, and the new-player click opens the
 * new-player screen with no player. The make-teams click picks the next screen from the sport
 * saved in default shared preferences and from Equalizer.teamSize. The nested Factory supplies the
 * DAO and Application to the constructor.
 */
package com.sybelor.teammaker.presentation.selectplayers

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.sybelor.teammaker.Equalizer
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.model.SPORT_SURVEY
import com.sybelor.teammaker.model.Sport
import com.sybelor.teammaker.presentation.common.BaseViewModel
import com.sybelor.teammaker.respository.PlayerDao

class SelectPlayersViewModel(
        private val playerDao: PlayerDao,
        application: Application
) : BaseViewModel(application) {

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)

    val players: LiveData<List<Player>> = playerDao.getPlayers()

    fun onPlayerLongClick(player: Player) {
        _navigate.value = SelectPlayersFragmentDirections.selectPlayersToPlayerOptions(player)
    }

    fun onNewPlayerClicked() {
        _navigate.value = SelectPlayersFragmentDirections.selectPlayersToNewPlayer()
    }

    fun onMakeTeamsClicked() {
        // A missing or null "sport" preference falls back to EMPTY. A stored name that matches no
        // Sport constant makes valueOf throw.
        val sportName = sharedPreferences.getString("sport", Sport.EMPTY.name) ?: Sport.EMPTY.name
        _navigate.postValue(when (Sport.valueOf(sportName)) {
            Sport.SOCCER -> {
                // Only soccer with 5, 6 or 7 players per team gets the field screen; any other
                // size, for example 8, gets the list.
                Equalizer.teamSize.let { teamSize ->
                    if (teamSize == 5 || teamSize == 6 || teamSize == 7) {
                        SelectPlayersFragmentDirections.selectPlayersToResultSoccerField(teamSize)
                    } else {
                        SelectPlayersFragmentDirections.selectPlayersToResultList()
                    }
                }
            }
            // When no sport has been chosen yet, this logs the SPORT_SURVEY event and sends the
            // user to the survey.
            Sport.EMPTY -> {
                Analytics.logEventWithoutParams(getApplication(), SPORT_SURVEY)
                SelectPlayersFragmentDirections.selectPlayersToSportSurvey()
            }
            else -> SelectPlayersFragmentDirections.selectPlayersToResultList()
        })
    }

    class Factory(
            private val playerDao: PlayerDao,
            private val application: Application
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = SelectPlayersViewModel(playerDao, application) as T
    }
}
