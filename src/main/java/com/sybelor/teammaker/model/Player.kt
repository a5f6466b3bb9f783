package com.sybelor.teammaker.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Player(var id: Int, var name: String, var attack: Int, var defense: Int, var stamina: Int, var imagePath: String?) :
    Parcelable {


    /**
     * Id 0 means no id has been assigned yet.
     */
    constructor(name: String, attack: Int, defense: Int, stamina: Int, imagePath: String?) : this(
        0,
        name,
        attack,
        defense,
        stamina,
        imagePath
    )

    constructor(name: String, attack: Int, defense: Int, stamina: Int) : this(
        0,
        name,
        attack,
        defense,
        stamina,
        null
    )

    // Not part of the parcel or of equality
    var score = 0

    /**
     * Checks only the name, so a real player given this name also counts as an ad.
     */
    fun isAd(): Boolean {
        return this.name == THIS_IS_AN_AD
    }
}
