/*
 * Carries the Player to delete as the dialog's navigation argument under the key "player".
 * toBundle stores it as a Parcelable if Player implements that, otherwise as a Serializable, and
 * throws UnsupportedOperationException if it is neither. fromBundle reverses this and throws
 * IllegalArgumentException when the key is absent or holds null, so the argument is required and
 * non-null.
 */
package com.sybelor.teammaker.presentation.selectplayers.deleteconfirmation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.sybelor.teammaker.model.Player
import java.io.Serializable

data class DeleteConfirmationDialogArgs(
        val player: Player
): NavArgs {
        fun toBundle(): Bundle {
                val result = Bundle()
                // The check is made on the declared Player class, so every instance takes the same
                // branch.
                if (Parcelable::class.java.isAssignableFrom(Player::class.java)) {
                        result.putParcelable("player", this.player as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Player::class.java)) {
                        result.putSerializable("player", this.player as Serializable)
                } else {
                        throw UnsupportedOperationException(Player::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                return result
        }

        companion object {
                @JvmStatic
                fun fromBundle(bundle: Bundle): DeleteConfirmationDialogArgs {
                        // Setting the class loader lets the bundle rebuild Player, which is an app
                        // class and not a framework one.
                        bundle.classLoader = DeleteConfirmationDialogArgs::class.java.classLoader
                        val __player: Player
                        if (bundle.containsKey("player")) {
                                if (!Parcelable::class.java.isAssignableFrom(Player::class.java) && !Serializable::class.java.isAssignableFrom(Player::class.java)) {
                                        throw UnsupportedOperationException(Player::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                                }

                                // The cast to Player? keeps a stored null apart so it reaches the
                                // explicit error rather than a cast failure.
                                __player = bundle.get("player") as Player?
                                        ?: throw IllegalArgumentException("Argument \"player\" is marked as non-null but was passed a null value.")
                        } else {
                                throw IllegalArgumentException("Required argument \"player\" is missing and does not have an android:defaultValue")
                        }

                        return DeleteConfirmationDialogArgs(__player)
                }
        }
}
