/*
 * Unit tests of Equalizer's team splits and match coefficient, and of Team's running totals. The
 * players helper reads a flat stat list three numbers at a time, passed as the third to fifth
 * Player constructor arguments, and numbers the players 1, 2, 3 and so on. With fewer than 14
 * players every distinct split is expected, sorted by coefficient. With 14 or more a single match
 * is expected. Team's totals are given as score, then the three summed stats.
 */
package com.sybelor.teammaker

import com.sybelor.teammaker.model.Player
import com.sybelor.teammaker.model.Team
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EqualizerTest {

    private fun players(vararg stats: Int) = ArrayList((stats.indices step 3).map { i ->
        Player(i / 3 + 1, "P${i / 3 + 1}", stats[i], stats[i + 1], stats[i + 2], null)
    })

    @Test
    fun fewerThan14PlayersGiveEveryDistinctSplitMostBalancedFirst() {
        // Six players, so teams of three.
        val players = players(9, 2, 5, 3, 8, 6, 7, 7, 1, 2, 3, 9, 6, 5, 4, 4, 9, 8)
        Equalizer.equalize(ArrayList(players))
        val results = Equalizer.results!!

        assertEquals(3, Equalizer.teamSize)
        // 6 choose 3 = 20 splits, each counted once whichever side it lands on.
        assertEquals(10, results.size)
        // Each split becomes an unordered pair of sets, so no two results are the same split with
        // the sides swapped.
        assertEquals(10, results.map { setOf(it.teamA.players.toSet(), it.teamB.players.toSet()) }.toSet().size)
        results.forEach { match ->
            assertEquals(players.toSet(), (match.teamA.players + match.teamB.players).toSet())
            // The stored coefficient equals a fresh computation on the two teams.
            assertEquals(Equalizer.getMatchCoefficient(Pair(match.teamA, match.teamB)), match.coefficient, 1e-9)
        }
        // Results come already in ascending coefficient order, most balanced first.
        assertEquals(results.sortedBy { it.coefficient }, results)
        assertTrue(results.first().coefficient < results.last().coefficient)
    }

    @Test
    fun fourteenPlayersGiveOneGreedyMatchSplittingEachPairOfEquals() {
        // Seven pairs of players with equal stats: the greedy pairing matches each with its twin
        // and puts the two on opposite sides.
        val stats = intArrayOf(9, 8, 7, 2, 3, 4, 6, 6, 6, 8, 2, 5, 1, 9, 3, 5, 5, 9, 7, 4, 2)
        // stats + stats makes players 8 to 14 copies of players 1 to 7, so id and id + 7 are
        // twins.
        val players = players(*(stats + stats))
        Equalizer.equalize(ArrayList(players))
        val results = Equalizer.results!!

        assertEquals(7, Equalizer.teamSize)
        assertEquals(1, results.size)
        val match = results[0]
        // With every pair of twins split, both teams have identical totals and the coefficient is
        // exactly 0.
        assertEquals(0.0, match.coefficient, 0.0)
        (1..7).forEach { id ->
            assertEquals(1, match.teamA.players.count { it.id == id || it.id == id + 7 })
            assertEquals(1, match.teamB.players.count { it.id == id || it.id == id + 7 })
        }
    }

    @Test
    fun theOddPlayerOutOfFifteenJoinsATeamAlone() {
        // 1 + it * 7 % 9 is 1 + ((it * 7) mod 9), giving stats from 1 to 9 for 15 players, one
        // over an even split.
        val players = players(*IntArray(45) { 1 + it * 7 % 9 })
        Equalizer.equalize(ArrayList(players))
        val match = Equalizer.results!!.single()
        // Sorted by id and compared as lists, so each of the 15 players appears exactly once and
        // none is dropped.
        assertEquals(players.sortedBy { it.id }, (match.teamA.players + match.teamB.players).sortedBy { it.id })
    }

    @Test
    fun matchCoefficientIsTheDistanceOverScoreAttackAndDefense() {
        val team1 = Team(ArrayList(), 10, 8, 6, 1)
        val team2 = Team(ArrayList(), 7, 4, 6, 9)
        // Score, attack and defense differ by 3, 4 and 0, giving sqrt(9 + 16 + 0) = 5; the stamina
        // gap of 8 is not counted.
        assertEquals(5.0, Equalizer.getMatchCoefficient(Pair(team1, team2)), 1e-9)
        assertEquals(0.0, Equalizer.getMatchCoefficient(Pair(team1, team1)), 0.0)
    }

    @Test
    fun buildTeamFromPlayerListSumsTotals() {
        val players = players(8, 6, 5, 5, 4, 3)
        // Scores (8+6+5/2)/3 = 5 and (5+4+3/2)/3 = 3.
        assertEquals(Team(players, 8, 13, 10, 8), Equalizer.buildTeamFromPlayerList(players))
        // A null list gives an empty team with all totals 0.
        assertEquals(Team(ArrayList(), 0, 0, 0, 0), Equalizer.buildTeamFromPlayerList(null))
    }

    @Test
    fun teamAddAndRemovePlayerKeepTotals() {
        val (p1, p2, stranger) = players(8, 6, 5, 5, 4, 3, 9, 9, 9)
        val team = Team(ArrayList(), 0, 0, 0, 0)
        team.addPlayer(p1)
        team.addPlayer(p2)
        // Scores (16+12+5)/5 = 6 and (10+8+3)/5 = 4.
        assertEquals(Team(arrayListOf(p1, p2), 10, 13, 10, 8), team)

        team.removePlayer(p1)
        // Removing a player who is not on the team leaves the totals unchanged.
        team.removePlayer(stranger)
        assertEquals(Team(arrayListOf(p2), 4, 5, 4, 3), team)
    }
}
