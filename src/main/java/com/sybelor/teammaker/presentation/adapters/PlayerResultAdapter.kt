/*
 * Shows one team's players as a column of rows whose layout is mirrored by side: Team A rows are
 * left-aligned with left trapezoids and slide in from the left, and every other team gets the
 * right-hand version. onCreateViewHolder builds each row's look and text factory once, and
 * onBindViewHolder then compares each row's player with currentSelectedPlayer to set the
 * highlight, the swap icon and the name. Clicks hand the row's player and this adapter's team to
 * the click handler. currentSelectedPlayer is only read during binding, so after changing it a
 * caller must request a rebind for the highlight to move.
 */
package com.sybelor.teammaker.presentation.adapters

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.sybelor.teammaker.R
import com.sybelor.teammaker.model.MILLIS_200
import com.sybelor.teammaker.model.Player

import java.util.ArrayList

/**
 * mPlayerList may be null, and a null list is treated as empty by getItemCount and getPlayerList.
 */
class PlayerResultAdapter(
    private val mContext: Context,
    private val mClickHandler: PlayerAdapterOnClickHandler,
    private var mPlayerList: ArrayList<Player>?,
    private val mTeam: Team
) :
    RecyclerView.Adapter<PlayerResultAdapter.PlayerAdapterViewHolder>() {

    /**
     * Compared with == (equals) against each bound player, so a null selection highlights no row.
     * Setting it does not notify the adapter.
     */
    var currentSelectedPlayer: Player? = null


    interface PlayerAdapterOnClickHandler {
        /**
         * player is typed as nullable because it is read from the nullable list.
         */
        fun onPlayerClicked(player: Player?, team: Team)
    }

    /**
     * Caches the row's views. The switcher's child TextViews come from the factory set in
     * onCreateViewHolder, not from the layout.
     */
    inner class PlayerAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val playerName: TextSwitcher = view.findViewById(R.id.adapter_team_player_item_textswitcher_name)
        val background: ImageView = view.findViewById(R.id.adapter_team_player_item_imageview_background)
        val backgroundSelected: ImageView = view.findViewById(R.id.adapter_team_player_item_imageview_background_selected)
        val swapStart: ImageView = view.findViewById(R.id.player_row_swap_icon_start)
        val swapEnd: ImageView = view.findViewById(R.id.player_row_swap_icon_end)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerAdapterViewHolder {
        val view =
            LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_field_player_item, parent, false)
        // Only the exact value TEAM_A gets the left-side setup. Any other team falls to the
        // mirrored else branch.
        if (mTeam == Team.TEAM_A) {
            view.findViewById<TextSwitcher>(R.id.adapter_team_player_item_textswitcher_name)
                .setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START)
            // ViewSwitcher.setFactory creates the switcher's two child views right away. It must
            // run before binding, because binding casts currentView to TextView.
            view.findViewById<TextSwitcher>(R.id.adapter_team_player_item_textswitcher_name)
                .setFactory(object : ViewSwitcher.ViewFactory {
                    override fun makeView(): View {
                        // Each child gets the same styled font, 24sp size, white colour and start
                        // gravity, so the text looks the same whichever child is showing.
                        val textview = AppCompatTextView(ContextThemeWrapper(mContext, R.style.FieldResultsTextStyle))
                        val typeface = ResourcesCompat.getFont(view.context, R.font.tekomedium)
                        textview.setTypeface(typeface)
                        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
                        textview.setLetterSpacing(.03F)
                        textview.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.white
                            )
                        )
                        textview.setGravity(Gravity.START)
                        return textview
                    }
                })
            view.findViewById<ImageView>(R.id.adapter_team_player_item_imageview_background)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.shape_trapezoid_left_color
                    )
                )
            view.findViewById<ImageView>(R.id.adapter_team_player_item_imageview_background_selected)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.shape_trapezoid_left_aqua
                    )
                )
            val textSwitcher = view.findViewById<TextSwitcher>(R.id.adapter_team_player_item_textswitcher_name)
            // The new name enters from the left and the old one leaves to the right, matching this
            // side's left alignment.
            animateTeamATextSwitcher(textSwitcher)
        } else {
            view.findViewById<TextSwitcher>(R.id.adapter_team_player_item_textswitcher_name)
                .setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END)
            view.findViewById<TextSwitcher>(R.id.adapter_team_player_item_textswitcher_name)
                .setFactory(object : ViewSwitcher.ViewFactory {
                    override fun makeView(): View {
                        val textview = AppCompatTextView(ContextThemeWrapper(mContext, R.style.FieldResultsTextStyle))
                        val typeface = ResourcesCompat.getFont(view.context, R.font.tekomedium)
                        textview.setTypeface(typeface)
                        textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
                        textview.setTextColor(
                            ContextCompat.getColor(
                                mContext,
                                R.color.white
                            )
                        )
                        // This mirrors the Team A factory with end gravity, and it does not set
                        // letter spacing.
                        textview.setGravity(Gravity.END)
                        return textview
                    }
                })
            view.findViewById<ImageView>(R.id.adapter_team_player_item_imageview_background)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.shape_trapezoid_right_color
                    )
                )
            view.findViewById<ImageView>(R.id.adapter_team_player_item_imageview_background_selected)
                .setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.shape_trapezoid_right_aqua
                    )
                )
            val textSwitcher = view.findViewById<TextSwitcher>(R.id.adapter_team_player_item_textswitcher_name)
            // Uses the app's own slide resources, so names move in the opposite direction from
            // Team A's rows.
            animateTeamBTextSwitcher(textSwitcher)
        }
        return PlayerAdapterViewHolder(view)


    }

    private fun animateTeamATextSwitcher(textSwitcher: TextSwitcher) {

        textSwitcher.inAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left)
        textSwitcher.outAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right)
    }

    private fun animateTeamBTextSwitcher(textSwitcher: TextSwitcher) {
        textSwitcher.inAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right)
        textSwitcher.outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left)
    }


    /**
     * Runs again for the same row when the list or selection changes. For that reason both
     * highlight states are applied explicitly rather than assumed from a fresh row.
     */
    override fun onBindViewHolder(holder: PlayerAdapterViewHolder, position: Int) {
        // position is below getItemCount, so the list is non-null whenever this runs.
        val player = mPlayerList?.get(position)
        // The child currently on screen. The cast holds because the factory only produces
        // AppCompatTextView.
        val currentText = holder.playerName.currentView as TextView

        if (mTeam == Team.TEAM_A) {
            // In a selected Team A row the swap icon shows at the end edge, facing the field
            // centre, and the highlight fades to full over MILLIS_200.
            if (player == currentSelectedPlayer) {
                currentText.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.swapEnd.visibility = View.VISIBLE
                holder.backgroundSelected.animate().alpha(1.0f).setDuration(MILLIS_200).start()
            } else {
                holder.swapEnd.visibility = View.GONE
                // Only a shown highlight, even one still fading in, is faded out, so rebinding rows
                // that were never selected starts no animation.
                if (holder.backgroundSelected.alpha > 0.0f) {
                    holder.backgroundSelected.animate().alpha(0.0f).setDuration(MILLIS_200).start()
                }
            }
        } else {
            // In a selected row on the other side, the swap icon shows at the start edge instead.
            if (player == currentSelectedPlayer) {
                currentText.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                holder.swapStart.visibility = View.VISIBLE
                holder.backgroundSelected.animate().alpha(1.0f).setDuration(MILLIS_200).start()
            } else {
                holder.swapStart.visibility = View.GONE
                if (holder.backgroundSelected.alpha > 0.0f) {
                    holder.backgroundSelected.animate().alpha(0.0f).setDuration(MILLIS_200).start()
                }
            }
        }

        // Animate only when the name actually changes
        if (currentText.text != player?.name) {
            // setText writes into the hidden child and plays the slide animations. For example, a
            // row showing "Ana" rebound with "Ben" slides.
            holder.playerName.setText(player?.name)
        } else {
            // setCurrentText updates the visible child without animating. A row rebound with the
            // same "Ana" after a selection change therefore does not replay the slide.
            holder.playerName.setCurrentText(player?.name)
        }

        // The listener is replaced on every bind and captures that bind's player, so a recycled
        // row reports its current player, not the one it showed before.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mClickHandler.onPlayerClicked(player, mTeam)
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never called.
        return mPlayerList?.size ?: 0
    }


    /**
     * The given list is stored as is, and every row is rebound. currentSelectedPlayer is left
     * unchanged, even if that player is absent from the new list.
     */
    fun setPlayerData(playerList: ArrayList<Player>?) {
        mPlayerList = playerList
        notifyDataSetChanged()
    }

    fun getPlayerList(): ArrayList<Player> {
        // Returns the held list itself, so the caller's edits change what the adapter shows,
        // without any notification. A null list yields a new empty list that is not stored.
        return mPlayerList ?: ArrayList()
    }
}
