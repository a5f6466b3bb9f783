/*
 * Holds a team's players together with running totals, which addPlayer and removePlayer keep in
 * step with the list without recomputing them.
 */
package com.sybelor.teammaker.model

data class Team(
    var players: ArrayList<Player>,
    var score: Int,
    var attack: Int,
    var defense: Int,
    var stamina: Int
){
    // True when every player of the given team is also in this team
    fun equals(team: Team):Boolean {
        // Works on a copy, so the given team's own list is left untouched.
        val otherPlayers = ArrayList<Player>()
        otherPlayers.addAll(team.players)

        players.forEach {
            if (otherPlayers.contains(it)) otherPlayers.remove(it)
        }

        return otherPlayers.isEmpty()
    }

    fun addPlayer(player: Player) {
        players.add(player)
        // Uses integer division for each player, so attack 7, defense 5 and stamina 6 add
        // (14+10+6)/5 = 6.
        score = ((player.attack * 2) + (player.defense * 2) + (player.stamina)) / 5 + score
        attack += player.attack
        defense += player.defense
        stamina += player.stamina
    }

    fun removePlayer(player: Player) {
        if (players.contains(player)){
            players.remove(player)
            // Reverses addPlayer exactly only if the player's ratings have not changed since the
            // player was added.
            score = score - ((player.attack * 2) + (player.defense * 2) + (player.stamina)) / 5
            attack -= player.attack
            defense -= player.defense
            stamina -= player.stamina
        }
    }
}
