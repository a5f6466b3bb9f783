/*
 * Builds the two navigation actions that leave the sport survey. One is a plain action to the
 * result list. The other goes to the soccer field result and carries the team size as the Int
 * argument "teamsSize". The private constructor leaves the companion functions as the only entry
 * points.
 */
package com.sybelor.teammaker.presentation.sportsurvey

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sybelor.teammaker.R

class SportSurveyFragmentDirections private constructor() {
    companion object {
        fun sportSurveyToListResult(): NavDirections =
            ActionOnlyNavDirections(R.id.sport_survey_to_list_result)

        fun sportSurveyToListResultSoccerField(teamsSize: Int): NavDirections =
            SportSurveyToListResultSoccerField(
                teamsSize
            )
    }

    private data class SportSurveyToListResultSoccerField(
        val teamsSize: Int
    ) : NavDirections {
        override fun getArguments(): Bundle {
            val result = Bundle()
            // The destination has to read the size under this exact key.
            result.putInt("teamsSize", this.teamsSize)
            return result
        }

        override fun getActionId(): Int = R.id.sport_survey_to_list_result_soccer_field
    }
}
