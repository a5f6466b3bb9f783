/*
 * Shows a RecyclerView list that mixes Player entries and native ads. Both kinds use one row
 * layout, and binding switches between the player container and the ad view. Tapping a player adds
 * or removes it in an internal match list, fades the row background and reports the new count
 * through SelectPlayerClickHandler.enableButton. The match list is the shared state: setPlayerItem
 * reads it to paint selected rows, the tap listener changes it, and notifyPlayerDeleted and
 * notifyPlayerUpdated keep it in step with edits made elsewhere.
 */
package com.sybelor.teammaker.presentation.adapters

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.sybelor.teammaker.R
import com.sybelor.teammaker.crashlytics.CrashHandler
import com.sybelor.teammaker.model.MILLIS_100
import com.sybelor.teammaker.model.Player
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * The item list may be passed as null, but getItemCount dereferences it with !!, so it must be set
 * before the RecyclerView asks for a count.
 */
class SelectPlayerAdapter(
    val mContext: Context,
    private var mRecyclerViewItems: List<Any>?,
    private val mClickHandler: SelectPlayerClickHandler
) : RecyclerView.Adapter<SelectPlayerAdapter.PlayerViewHolder>() {

    /**
     * Selected players in tap order. setPlayerData only replaces the item list, so selections here
     * persist across it. getMatchPlayers hands out this same object, so callers see later changes.
     */
    private val mMatchPlayerList: ArrayList<Player> = ArrayList()

    /**
     * Players use their own id, ads use their position times 10000 (position 3 gives 30000), and
     * any other item uses its position.
     */
    override fun getItemId(position: Int): Long {

        val item = mRecyclerViewItems?.get(position)

        return if (item is UnifiedNativeAd) {
            position.toLong() * 10000L
        } else if (item is Player) {
            item.id.toLong()
        } else
            position.toLong()
    }

    /**
     * Throws if the item list is null.
     */
    override fun getItemCount(): Int {
        return mRecyclerViewItems!!.size
    }

    /**
     * viewType is ignored because one layout serves both ads and players; onBindViewHolder decides
     * which half is visible.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PlayerViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_select_player_item, viewGroup, false)
        return PlayerViewHolder(itemView)
    }

    /**
     * Swaps the list reference and redraws every row. The match list is left as it is, so rows
     * whose Player equals a selected one show as selected again.
     */
    fun setPlayerData(recyclerViewItems: List<Any>) {
        this.mRecyclerViewItems = recyclerViewItems
        notifyDataSetChanged()
    }

    /**
     * An item that is neither an ad nor a Player is not bound, so its row keeps whatever it last
     * showed.
     */
    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {

        val recyclerViewItem: Any? = mRecyclerViewItems?.get(position)

        when (recyclerViewItem) {
            is UnifiedNativeAd -> this.populateWithNativeAd(recyclerViewItem, holder)
            is Player -> this.populateWithPlayer(recyclerViewItem, holder)
        }
    }

    private fun populateWithNativeAd(nativeAd: UnifiedNativeAd, adViewHolder: PlayerViewHolder) {
        // A recycled player row would still answer taps for that player.
        adViewHolder.view.setOnClickListener(null)
        adViewHolder.view.setOnLongClickListener(null)
        adViewHolder.setAdItem(nativeAd)
    }

    /**
     * Content is drawn first, then the listeners are attached; those listeners capture this exact
     * Player instance.
     */
    private fun populateWithPlayer(player: Player, playerViewHolder: PlayerViewHolder) {
        playerViewHolder.setPlayerItem(player)
        playerViewHolder.bindPlayerItem(player, mClickHandler)
    }

    /**
     * With reverse false the row fades from transparent to the selected colour; with reverse true
     * it fades back. The row is disabled while the animation runs so that it ignores taps until
     * the fade ends. The duration is MILLIS_100.
     */
    fun animateSelection(holder: PlayerViewHolder, reverse: Boolean) {

        val colorFrom: Int = if (reverse) ContextCompat.getColor(mContext, R.color.colorPlayerSelected) else Color.TRANSPARENT
        val colorTo: Int = if (reverse) Color.TRANSPARENT else ContextCompat.getColor(mContext, R.color.colorPlayerSelected)
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)

        colorAnimation.duration = MILLIS_100
        // The container is looked up again on each animation frame and given the interpolated
        // colour.
        colorAnimation.addUpdateListener { animator ->
                holder.itemView
                        .findViewById<LinearLayout>(R.id.player_row_item_main_container)
                        .setBackgroundColor(animator.animatedValue as Int)
            }
        colorAnimation.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    holder.itemView.isEnabled = false
                }
                override fun onAnimationEnd(animator: Animator) {
                    holder.itemView.isEnabled = true
                }
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        colorAnimation.start()
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it appear only after a
     * notify call.
     */
    fun getAdapterItems(): MutableList<Any> {
        return mRecyclerViewItems as MutableList<Any>
    }

    /**
     * Same object as the internal match list, not a snapshot.
     */
    fun getMatchPlayers(): ArrayList<Player> {
        return mMatchPlayerList
    }

    /**
     * Matches by id, not by equals. The loop stops right after the first removal, so the iterator
     * is never advanced over a changed list. The count is reported only when something was
     * removed.
     */
    fun notifyPlayerDeleted(deletedPlayer: Player) {
        for (player: Player in mMatchPlayerList) {
            if (deletedPlayer.id == player.id) {
                mMatchPlayerList.remove(player)
                mClickHandler.enableButton(mMatchPlayerList.size)
                break
            }
        }
    }

    /**
     * Replaces the stale object so that later contains checks, which run against the refreshed
     * object, still match. The replaced entry moves to the end of the list. The count is
     * unchanged, so enableButton is not called.
     */
    fun notifyPlayerUpdated(updatedPlayer: Player) {
        for (player: Player in mMatchPlayerList) {
            if (updatedPlayer.id == player.id) {
                mMatchPlayerList.remove(player)
                mMatchPlayerList.add(updatedPlayer)
                break
            }
        }
    }

    /**
     * Inner, so the holder can read mMatchPlayerList and mContext and call animateSelection.
     */
    inner class PlayerViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Hides the player half and shows the ad view. It also clears any selected colour left by
         * a recycled player row. Each asset view is registered with the ad view before setNativeAd
         * is called.
         */
        fun setAdItem(nativeAd: UnifiedNativeAd) {

            view.findViewById<LinearLayout>(R.id.player_row_item_player_container).visibility = View.GONE
            view.findViewById<UnifiedNativeAdView>(R.id.ad_view).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.player_row_item_main_container).setBackgroundColor(Color.TRANSPARENT)

            view.findViewById<UnifiedNativeAdView>(R.id.ad_view).apply {
                mediaView = view.findViewById(R.id.ad_media)
                headlineView = view.findViewById(R.id.ad_headline)
                bodyView = view.findViewById(R.id.ad_body)
                callToActionView = view.findViewById(R.id.ad_call_to_action)
                iconView = view.findViewById(R.id.ad_icon)
                priceView = view.findViewById(R.id.ad_price)
                starRatingView = view.findViewById(R.id.ad_stars)
                storeView = view.findViewById(R.id.ad_store)
                // Inside apply, this lookup runs on the ad view itself rather than on the row.
                advertiserView = findViewById(R.id.ad_advertiser)
            }

            // Required assets
            (view.findViewById<UnifiedNativeAdView>(R.id.ad_view).headlineView as? TextView)?.text = nativeAd.headline
            (view.findViewById<UnifiedNativeAdView>(R.id.ad_view).bodyView as? TextView)?.text = nativeAd.body
            (view.findViewById<UnifiedNativeAdView>(R.id.ad_view).callToActionView as? TextView)?.text = nativeAd.callToAction

            // With no icon, the attribution label and the icon are hidden and the backup text is
            // shown. INVISIBLE keeps their space in the layout.
            if (nativeAd.icon == null) {
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view)
                        .findViewById<TextView>(R.id.player_row_item_ad_attribution).visibility = View.INVISIBLE
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view).iconView
                        .visibility = View.INVISIBLE
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view)
                        .findViewById<TextView>(R.id.ad_icon_backup).visibility = View.VISIBLE
            } else {
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view)
                        .findViewById<TextView>(R.id.player_row_item_ad_attribution).visibility = View.VISIBLE
                (view.findViewById<UnifiedNativeAdView>(R.id.ad_view).iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view).iconView
                        .visibility = View.VISIBLE
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view)
                        .findViewById<TextView>(R.id.ad_icon_backup).visibility = View.INVISIBLE
            }

            // Optional assets
            if (nativeAd.starRating == null) {
                // GONE collapses the rating's space when the ad has no star rating.
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view).starRatingView
                        .visibility = View.GONE
            } else {
                (view.findViewById<UnifiedNativeAdView>(R.id.ad_view).starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view).starRatingView
                        .visibility = View.VISIBLE
            }

            if (nativeAd.advertiser == null) {
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view).advertiserView
                        .visibility = View.GONE
            } else {
                (view.findViewById<UnifiedNativeAdView>(R.id.ad_view).advertiserView as TextView).text = nativeAd.advertiser
                view.findViewById<UnifiedNativeAdView>(R.id.ad_view).advertiserView
                        .visibility = View.VISIBLE
            }

            // Called last, after every asset view has been assigned and filled.
            view.findViewById<UnifiedNativeAdView>(R.id.ad_view).setNativeAd(nativeAd)
        }

        /**
         * Shows the player half, hides the ad view, and fills in the name and the three stats.
         */
        fun setPlayerItem(player: Player) {
            // set player data
            view.findViewById<LinearLayout>(R.id.player_row_item_player_container).visibility = View.VISIBLE
            view.findViewById<UnifiedNativeAdView>(R.id.ad_view).visibility = View.GONE

            view.findViewById<TextView>(R.id.player_row_item_player_name).text = player.name
            // The progress ring gets the raw stat value, and the text beside it shows the same
            // number.
            view.findViewById<CircularProgressIndicator>(R.id.attack_circular_progress)
                    .setCurrentProgress(player.attack.toDouble())
            view.findViewById<TextView>(R.id.player_row_item_text_view_attack).text = player.attack.toString()
            view.findViewById<CircularProgressIndicator>(R.id.defense_circular_progress)
                    .setCurrentProgress(player.defense.toDouble())
            view.findViewById<TextView>(R.id.player_row_item_text_view_defense).text = player.defense.toString()
            view.findViewById<CircularProgressIndicator>(R.id.stamina_circular_progress)
                    .setCurrentProgress(player.stamina.toDouble())
            view.findViewById<TextView>(R.id.player_row_item_text_view_stamina).text = player.stamina.toString()

            // avatar background follows the player's strongest stat
            val colorRes: Int
            // Ties favour attack, then defense: 5/5/3 gives red and 3/5/5 gives blue. Green only
            // when stamina beats both strictly.
            when ((player.attack >= player.defense) && (player.attack >= player.stamina)) {
                true -> colorRes = R.drawable.background_oval_red
                else -> when ((player.defense >= player.attack) && (player.defense >= player.stamina)) {
                    true -> colorRes = R.drawable.background_oval_blue
                    else -> colorRes = R.drawable.background_oval_green
                }
            }

            if (player.imagePath == null) {
                // Name must be non-empty here, or this throws.
                view.findViewById<TextView>(R.id.player_row_avatar_initial).text = player.name.substring(0..0)
                view.findViewById<TextView>(R.id.player_row_avatar_initial).visibility = View.VISIBLE

                // Loading the coloured oval through Glide also replaces any earlier photo request
                // on this ImageView from a recycled row.
                Glide.with(mContext)
                        .load(ContextCompat.getDrawable(mContext, colorRes))
                        .dontAnimate()
                        .into(view.findViewById(R.id.player_row_image_view))
            } else {
                // shown again if the image fails to load
                view.findViewById<TextView>(R.id.player_row_avatar_initial).text = player.name.take(1)
                view.findViewById<TextView>(R.id.player_row_avatar_initial).visibility = View.GONE

                // error(null) leaves the image empty on failure, and the listener below then
                // reveals the initial.
                Glide.with(mContext)
                        .load(player.imagePath)
                        .dontAnimate()
                        .circleCrop()
                        .error(null as Drawable?)
                        .addListener(object : RequestListener<Drawable> {
                            // Returning false lets Glide place the loaded image into the target as
                            // usual.
                            override fun onResourceReady(resource: Drawable?, model: Any?,
                                                         target: Target<Drawable>?,
                                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                return false
                            }

                            // Shows the initial in place of the missing photo and logs the failure
                            // through CrashHandler. If there is no message, the text
                            // "GlideException" is used. Returning false keeps Glide's own error
                            // handling.
                            override fun onLoadFailed(e: GlideException?, model: Any?,
                                                      target: Target<Drawable>?,
                                                      isFirstResource: Boolean): Boolean {
                                view.findViewById<TextView>(R.id.player_row_avatar_initial).visibility = View.VISIBLE
                                CrashHandler.logException(Exception(e?.localizedMessage ?: "GlideException"))
                                return false
                            }
                        })
                        .into(view.findViewById(R.id.player_row_image_view))
            }

            // Because rows are recycled, the selected colour is set again from the match list on
            // every bind. The check uses Player equals.
            if (mMatchPlayerList.contains(player)) {
                view.findViewById<LinearLayout>(R.id.player_row_item_main_container)
                        .setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPlayerSelected))
            } else {
                view.findViewById<LinearLayout>(R.id.player_row_item_main_container)
                        .setBackgroundColor(Color.TRANSPARENT)
            }
        }

        /**
         * A tap adds or removes the player. For example, with 22 already selected, tapping an
         * unselected player only shows a toast, yet enableButton is still called with 22.
         * Deselecting starts the fade back and then removes the player. mClickHandler and
         * clickHandler are the same object, passed in from populateWithPlayer.
         */
        fun bindPlayerItem(player: Player, clickHandler: SelectPlayerClickHandler) {
            view.setOnClickListener {
                if (!mMatchPlayerList.contains(player)) {
                    if (mMatchPlayerList.size < 22) {
                        mMatchPlayerList.add(player)
                        animateSelection(this, false)
                    } else
                        Toast.makeText(mContext, mContext.getString(R.string.max_players_selected_toast), Toast.LENGTH_SHORT).show()
                } else {
                    animateSelection(this, true)
                    mMatchPlayerList.remove(player)
                }
                mClickHandler.enableButton(mMatchPlayerList.size)
            }
            // Returning true consumes the long press, so the tap listener does not fire as well.
            view.setOnLongClickListener {
                clickHandler.onLongClick(player)
                true
            }
        }
    }

    /**
     * enableButton gets the selection size after every tap and after a deletion that removed a
     * selected player.
     */
    interface SelectPlayerClickHandler {
        fun onLongClick(player: Player)
        fun enableButton(playerCount: Int)
    }
}
