/*
 * Splits players into two teams with close rating totals and stores the outcome in shared state
 * that callers read afterwards. equalize chooses a path by half the player count. Below seven per
 * side, it tries every way to pick half the players and ranks all distinct splits. Otherwise, it
 * pairs players greedily into one match. Both paths judge balance with getMatchCoefficient, where
 * lower means fairer, and each call overwrites results and teamSize.
 */
package com.sybelor.teammaker

import com.sybelor.teammaker.model.Match
import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.model.Team
import com.marcinmoskala.math.combinations
import kotlin.math.pow
import kotlin.math.sqrt

object Equalizer {

    /**
     * Null until the first equalize call. After that it holds the small path's matches, sorted, or
     * the large path's single match.
     */
    var results: ArrayList<Match>? = null
        private set
    /**
     * Half the player count rounded down, e.g. 13 players give 6, so the other team can hold one
     * extra.
     */
    var teamSize = 0
        private set

    fun equalize(players: ArrayList<Player>) {
        teamSize = players.size / 2

        // Up to 13 players take the exhaustive search (12 give 924 combinations of 6, 13 give
        // 1716); 14 or more take the greedy path.
        if (teamSize < 7) {
            equalizeSmall(players)
        } else {
            equalizeLarge(players)
        }
    }

    private fun equalizeSmall(players: ArrayList<Player>) {
        results = ArrayList()

        // Each subset becomes team1 and the rest become team2, so with 4 players 6 subsets are
        // tried and every split appears twice, mirrored.
        val combinations = players.toSet().combinations(players.size / 2)
        val teamPairs = ArrayList<Pair<Team, Team>>()

        for (combination in combinations) {
            val remainingPlayers = ArrayList<Player>()
            // A copy, so removing team1's members leaves the caller's list intact.
            remainingPlayers.addAll(players)

            val team1Players = ArrayList<Player>()
            val team2Players = ArrayList<Player>()

            var team1Attack = 0
            var team1Defense = 0
            var team1Stamina = 0
            var team1Score = 0

            for (player in combination) {
                team1Players.add(player)
                remainingPlayers.remove(player)
                // Stamina is halved before averaging: attack 6, defense 4 and stamina 5 add
                // (6+4+2)/3 = 4 with integer division.
                team1Score += playerAverage(player)
                team1Attack += player.attack
                team1Defense += player.defense
                team1Stamina += player.stamina
            }

            val team1 = Team(team1Players, team1Score, team1Attack, team1Defense, team1Stamina)

            team2Players.addAll(remainingPlayers)

            var team2Attack = 0
            var team2Defense = 0
            var team2Stamina = 0
            var team2Score = 0

            for (player in team2Players) {
                team2Score += playerAverage(player)
                team2Attack += player.attack
                team2Defense += player.defense
                team2Stamina += player.stamina
            }

            val team2 = Team(team2Players, team2Score, team2Attack, team2Defense, team2Stamina)

            // Skip splits already recorded with the two teams swapped
            var contains = false
            for (teamPair in teamPairs) {
                if (team1.equals(teamPair.second)) {
                    contains = true
                    break
                }
            }

            if (!contains) {
                teamPairs.add(Pair(team1, team2))
            }

        }

        for (pair in teamPairs) {
            val coefficient = getMatchCoefficient(pair)
            results?.add(Match(pair.first, pair.second, coefficient))
        }

        // sortedBy returns a new list that replaces results, putting the lowest coefficient, the
        // most even split, at index 0.
        results?.sortedBy { it.coefficient }?.let { sorted ->
            results = ArrayList(sorted)
        }
    }

    /**
     * Ranks players by a weighted score and pairs each unassigned player with the closest
     * unassigned one. The pair is then split in whichever order keeps the team totals closer.
     */
    private fun equalizeLarge(players: ArrayList<Player>) {
        var team1 = Team(ArrayList(), 0, 0, 0, 0)
        var team2 = Team(ArrayList(), 0, 0, 0, 0)

        if (players.size > 1) {
            // Sorting by name and then stable-sorting by score keeps equal scores in name order;
            // both sorts reorder the caller's list in place.
            players.sortBy { it.name }
        }

        for (player in players) {
            // Attack and defense count double: 6, 4 and stamina 5 give (12+8+5)/5 = 5, written
            // back onto the player.
            val playerScore = ((player.attack * 2) + (player.defense * 2) + player.stamina) / 5
            player.score = playerScore
        }

        if (players.size > 1) {
            players.sortByDescending { it.score }
        }

        for (player in players) {
            if (!team1.players.contains(player) && !team2.players.contains(player)) {
                var bestMatch = Player(0, "", 0, 0, 0, null)
                var bestCoefficient = Double.MAX_VALUE

                for (p in players) {
                    // Candidates are compared by id, so two entries sharing an id are never
                    // paired.
                    if (p.id != player.id && !team1.players.contains(p) && !team2.players.contains(p)) {
                        val coefficient = getPlayerCoefficient(player, p)

                        if (coefficient < bestCoefficient) {
                            bestMatch = p
                            bestCoefficient = coefficient
                        }
                    }
                }

                team1.addPlayer(player)
                team2.addPlayer(bestMatch)

                // Both placements are tried on the real teams and undone before keeping the better
                // one.
                val coefficient1 = getMatchCoefficient(Pair(team1, team2))

                team1.removePlayer(player)
                team2.removePlayer(bestMatch)

                team1.addPlayer(bestMatch)
                team2.addPlayer(player)

                val coefficient2 = getMatchCoefficient(Pair(team1, team2))

                team1.removePlayer(bestMatch)
                team2.removePlayer(player)

                // On a tie the higher-ranked player goes to team1.
                if (coefficient1 <= coefficient2) {
                    team1.addPlayer(player)
                    team2.addPlayer(bestMatch)
                } else {
                    team1.addPlayer(bestMatch)
                    team2.addPlayer(player)
                }
                // With an odd count the last player has no partner: the blank stand-in, whose zero
                // stats only let the sides be compared, leaves its team again.
                if (bestCoefficient == Double.MAX_VALUE) {
                    team1.removePlayer(bestMatch)
                    team2.removePlayer(bestMatch)
                }
            }
        }

        results = ArrayList()
        results?.add(Match(team1, team2, getMatchCoefficient(Pair(team1, team2))))
    }

    /**
     * Euclidean distance over score, attack and defense; stamina counts only through score. A
     * score gap of 3, an attack gap of 4 and equal defense give 5.
     */
    private fun getPlayerCoefficient(player1: Player, player2: Player): Double {
        return sqrt(
            player1.score.toDouble().minus(player2.score).pow(2)
            + (player1.attack.toDouble() - player2.attack).pow(2)
            + (player1.defense.toDouble() - player2.defense).pow(2)
        )
    }


    /**
     * Same distance over team totals; 0 means identical totals.
     */
    fun getMatchCoefficient(teamPair: Pair<Team, Team>): Double {

        val team1 = teamPair.first
        val team2 = teamPair.second

        return sqrt(
            (team1.score.toDouble().minus(team2.score)).pow(2)
                    + ((team1.attack.toDouble() - team2.attack).pow(2))
                    + ((team1.defense.toDouble() - team2.defense).pow(2))
        )
    }

    private fun playerAverage(player: Player): Int {
        return (player.attack + player.defense + (player.stamina / 2)) / 3
    }

    /**
     * Totals a team with playerAverage, as the small path does; a null list gives an empty team
     * with all totals zero.
     */
    fun buildTeamFromPlayerList(players: ArrayList<Player>?): Team {
        var teamScore = 0
        var teamAttack = 0
        var teamDefense = 0
        var teamStamina = 0
        players?.forEach { player ->
            teamScore += playerAverage(player)
            teamAttack += player.attack
            teamDefense += player.defense
            teamStamina += player.stamina
        }
        return Team(players ?: ArrayList(), teamScore, teamAttack, teamDefense, teamStamina)
    }
}
