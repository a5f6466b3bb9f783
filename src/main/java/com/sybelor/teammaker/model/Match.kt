/*
 * Pairs two teams with a coefficient, and data-class equality compares all three fields.
 */
package com.sybelor.teammaker.model

data class Match(val teamA: Team, val teamB: Team, val coefficient: Double)
