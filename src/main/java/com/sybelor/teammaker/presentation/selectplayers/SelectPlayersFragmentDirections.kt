/*
 * Builds the NavDirections that the player-selection screen uses to reach the result field, result
 * list, sport survey, player options and new-player screens. Targets that take no arguments get an
 * ActionOnlyNavDirections. The others get a private data class that pairs an action id with a
 * Bundle of its arguments. The private constructor leaves the companion functions as the only way
 * to obtain these directions.
 */
package com.sybelor.teammaker.presentation.selectplayers

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.sybelor.teammaker.R
import com.sybelor.teammaker.model.Player
import java.io.Serializable

class SelectPlayersFragmentDirections private constructor() {
    private data class SelectPlayersToResultSoccerField(val teamsSize: Int) : NavDirections {
        override fun getActionId(): Int = R.id.select_players_to_result_soccer_field

        override fun getArguments(): Bundle {
            val result = Bundle()
            // This key matches the one ResultFieldFragmentArgs.fromBundle reads.
            result.putInt("teamsSize", this.teamsSize)
            return result
        }
    }

    private data class SelectPlayersToPlayerOptions(val player: Player) : NavDirections {
        override fun getActionId(): Int = R.id.select_players_to_player_options

        override fun getArguments(): Bundle {
            val result = Bundle()
            // The Bundle type is chosen from Player's class at runtime, with Parcelable tried
            // before Serializable; a Player implementing neither makes getArguments throw.
            if (Parcelable::class.java.isAssignableFrom(Player::class.java)) {
                result.putParcelable("player", this.player as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Player::class.java)) {
                result.putSerializable("player", this.player as Serializable)
            } else {
                throw UnsupportedOperationException("${Player::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    private data class SelectPlayersToNewPlayer(val player: Player? = null) : NavDirections {
        override fun getActionId(): Int = R.id.select_players_to_new_player

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Unlike the options action, a null player is allowed and stored under "player". A
            // Player that is neither Parcelable nor Serializable yields an empty Bundle instead of
            // an exception.
            if (Parcelable::class.java.isAssignableFrom(Player::class.java)) {
                result.putParcelable("player", this.player as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(Player::class.java)) {
                result.putSerializable("player", this.player as Serializable?)
            }
            return result
        }
    }

    companion object {
        fun selectPlayersToResultSoccerField(teamsSize: Int): NavDirections = SelectPlayersToResultSoccerField(teamsSize)

        fun selectPlayersToResultList(): NavDirections = ActionOnlyNavDirections(R.id.select_players_to_result_list)

        fun selectPlayersToSportSurvey(): NavDirections = ActionOnlyNavDirections(R.id.select_players_to_sport_survey)

        fun selectPlayersToPlayerOptions(player: Player): NavDirections = SelectPlayersToPlayerOptions(player)

        fun selectPlayersToNewPlayer(player: Player? = null): NavDirections = SelectPlayersToNewPlayer(player)
    }
}
