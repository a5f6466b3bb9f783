/*
 * Defines shared compile-time constants: two integer request codes, string keys for logged user
 * and ad events, an activity name, two millisecond delays and marker strings.
 */
package com.sybelor.teammaker.model

const val REQUEST_SELECT_PICTURE = 1
const val REQUEST_PERMISSIONS_FOR_GALLERY_PICK = 2

const val PLAYER_PHOTO = "player_photo"
const val RESET_TEAMS = "reset_teams"
const val CONTACT_US = "contact_us"
const val SPORT_SURVEY = "sport_survey"
const val BUY_ME_A_COFFEE = "buy_me_a_coffee"
const val PLAYER_COUNT = "player_count"
const val PLAYER_TAP = "player_tap"
const val SHARE = "share"
const val PRIVACY_POLICY = "privacy_policy"
const val PLAYER_DELETE = "player_delete"
const val PLAYER_SWAP = "player_swap"
const val PLAYER_EDIT = "player_edit"
const val PLAYER_NEW = "player_new"
const val MAKE_TEAMS = "make_teams"
const val RESULT_SCREEN_LIST = "result_screen_soccer_list"
const val RESULT_SCREEN_SOCCER_FIELD = "result_screen_soccer_field"

const val MAIN_ACTIVITY = "MainActivity"

/**
 * Declared with the L suffix, so both are Long values.
 */
const val MILLIS_100 = 100L
const val MILLIS_200 = 200L

const val AD_INTERSTITIAL_LOADED_SUCCESS = "ad_interstitial_loaded_success"
const val AD_INTERSTITIAL_LOADED_FAIL = "ad_interstitial_loaded_fail"
const val AD_NATIVE_LOADED_SUCCESS = "ad_native_loaded_success"
const val AD_NATIVE_LOADED_FAIL = "ad_native_loaded_fail"
const val WATCH_AD = "watch_ad"

const val DASH = "_"

const val URL = "url"

/**
 * Player.isAd compares a player's name to this value, so a player with exactly this name counts as
 * an ad entry.
 */
const val THIS_IS_AN_AD = "this_is_an_ad"
