package com.sybelor.teammaker.model

/**
 * Lists the sports plus OTHER and EMPTY, and ordinals follow this declaration order.
 */
enum class Sport { SOCCER, BASKETBALL, CRICKET, VOLLEYBALL, RUGBY, OTHER, EMPTY}
