/*
 * Models a player as a Room entity in table player that is also Parcelable, with three integer
 * ratings and an optional image path.
 */
package com.sybelor.teammaker.model

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "player")
data class Player(@PrimaryKey(autoGenerate = true) var id: Int, var name: String, var attack: Int, var defense: Int, var stamina: Int, var imagePath: String?) :
    Parcelable {


    /**
     * Passing id 0 lets Room's autoGenerate assign a key on insert.
     */
    @Ignore
    constructor(name: String, attack: Int, defense: Int, stamina: Int, imagePath: String?) : this(
        0,
        name,
        attack,
        defense,
        stamina,
        imagePath
    )

    @Ignore
    constructor(name: String, attack: Int, defense: Int, stamina: Int) : this(
        0,
        name,
        attack,
        defense,
        stamina,
        null
    )

    // Not part of the parcel or of equality
    @Ignore
    var score = 0

    /**
     * True only when the name exactly matches THIS_IS_AN_AD.
     */
    fun isAd(): Boolean {
        return this.name == THIS_IS_AN_AD
    }
}
