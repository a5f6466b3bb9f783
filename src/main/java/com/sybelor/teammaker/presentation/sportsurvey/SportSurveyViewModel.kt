/*
 * Tracks the chosen sport and enables the Done button once a real sport is picked. On Done it logs
 * the choice, saves it to default shared preferences and picks the results screen. Ids from the
 * fragment's radio buttons map to Sport values, and any other id falls back to Sport.EMPTY. Soccer
 * with a team size of 5, 6 or 7 goes to the soccer field results; every other case goes to the
 * plain result list.
 */
package com.sybelor.teammaker.presentation.sportsurvey

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.preference.PreferenceManager
import com.sybelor.teammaker.Equalizer
import com.sybelor.teammaker.R
import com.sybelor.teammaker.analytics.Analytics
import com.sybelor.teammaker.model.Sport
import com.sybelor.teammaker.presentation.common.BaseViewModel

class SportSurveyViewModel(application: Application) : BaseViewModel(application) {

    private val _currentChoice = MutableLiveData<Sport>(Sport.EMPTY)
    /**
     * This map reads currentChoice while the object is being built. That works only because the
     * getter returns _currentChoice, which is declared above, so _currentChoice must stay before
     * this line. EMPTY maps to false, so the button stays off until a known sport is chosen.
     */
    val isButtonEnabled: LiveData<Boolean> = Transformations.map(currentChoice) {
        it != Sport.EMPTY
    }
    private val currentChoice: LiveData<Sport> get() = _currentChoice

    private var sharedPreferences: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(getApplication())

    fun onSportChoiceClicked(buttonChoiceId: Int) {
        _currentChoice.value = when (buttonChoiceId) {
            R.id.fragment_selection_sport_radio_button_soccer -> Sport.SOCCER
            R.id.fragment_selection_sport_radio_button_other -> Sport.OTHER
            R.id.fragment_selection_sport_radio_button_basketball -> Sport.BASKETBALL
            R.id.fragment_selection_sport_radio_button_cricket -> Sport.CRICKET
            R.id.fragment_selection_sport_radio_button_rugby -> Sport.RUGBY
            R.id.fragment_selection_sport_radio_button_volleyball -> Sport.VOLLEYBALL
            else -> Sport.EMPTY
        }
    }

    fun onDoneClicked() {
        // The value starts at Sport.EMPTY and is never set to null here, so this block runs on
        // every click. The disabled Done button is what keeps EMPTY from reaching it.
        currentChoice.value?.let {
            Analytics.logEventWithParams(getApplication(), Analytics.SPORT_SELECTION_EVENT, it.name)
            persistPreference(it)
            navigateToResults(it)
        }
    }

    private fun persistPreference(sport: Sport) {
        sharedPreferences.edit().apply {
            // Stores the enum name, for example "SOCCER", under the key "sport". apply() writes
            // asynchronously, so navigation does not wait for the disk.
            putString("sport", sport.name)
            apply()
        }
    }

    private fun navigateToResults(sport: Sport) {
        _navigate.value = when (sport) {
            Sport.SOCCER -> {
                // The team size is read at click time. With 6, the soccer field route gets
                // teamsSize 6; with 8, it falls back to the plain list.
                if (Equalizer.teamSize == 5 || Equalizer.teamSize == 6 || Equalizer.teamSize == 7)
                    SportSurveyFragmentDirections.sportSurveyToListResultSoccerField(
                        Equalizer.teamSize
                    )
                else
                    SportSurveyFragmentDirections.sportSurveyToListResult()
            }
            Sport.EMPTY -> {
                SportSurveyFragmentDirections.sportSurveyToListResult()
            }
            else -> {
                SportSurveyFragmentDirections.sportSurveyToListResult()
            }
        }
    }
}
