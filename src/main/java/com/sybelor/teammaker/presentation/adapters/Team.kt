/*
 * Enumerates two team identifiers, TEAM_A and TEAM_B, carrying no other data.
 */
package com.sybelor.teammaker.presentation.adapters

enum class Team {
    TEAM_A,
    TEAM_B
}
