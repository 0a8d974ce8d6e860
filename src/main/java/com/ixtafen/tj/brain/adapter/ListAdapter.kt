/*
 * Fills a RecyclerView with level rows and ad rows built from ListItemInfo entries. onGetLayout
 * picks the layout from each item's type, onGetHolder wraps the inflated view in a Holder through
 * createHolder, and onBindViewHolder hands the holder and item to bindHolder. Holder looks up its
 * views once, sets fonts and frame sequences, and after the first layout pass scales the position
 * text to the row width. bindHolder fills the level views and then posts a HolderLayoutTask on
 * handler, or loads an ad image into the frame view.
 */
package com.ixtafen.tj.brain.adapter

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import app.levelmodel.ListItemInfo
import app.listlayout.HolderLayoutTask
import ads.NativeAdManager.AdSlot

import com.ixtafen.tj.brain.R
import com.ixtafen.tj.brain.ui.FrameImageView
import com.ixtafen.tj.brain.ui.LineTextView
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView.BaseViewHolder
import com.tjbaobao.framework.utils.FontManager

import java.util.Locale

class ListAdapter(list: List<*>) : BaseRecyclerAdapter(list) {

    override fun onGetLayout(position: Int): Int {
        // Layout is chosen by item type: ad rows (type 1) get the ad layout, levels the level
        // layout.
        return when ((list[position] as ListItemInfo).type) {
            1 -> {
                R.layout.item_ad_1
            }
            else -> {
                R.layout.item_level
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder?, data: Any?, position: Int) {
        // Both casts assume every holder came from createHolder and every list element is a
        // ListItemInfo; anything else throws ClassCastException.
        bindHolder(holder as Holder, data as ListItemInfo)
    }

    override fun onGetHolder(view: View, viewType: Int): BaseViewHolder? {
        return createHolder(view)
    }

    fun createHolder(view: View) : Holder {
        return Holder(view)
    }

    inner class Holder(view: View) : BaseViewHolder(view) {
        // Ad layouts may lack some of these views, so they can be null
        val tvPositionLine = view.findViewById<LineTextView>(R.id.tvPositionLine)
        val tvPosition = view.findViewById<TextView>(R.id.tvPosition)
        val ivFrame = view.findViewById<AppCompatImageView>(R.id.ivFrame)
        val ivState = view.findViewById<FrameImageView>(R.id.ivState)
        val ivLock = view.findViewById<FrameImageView>(R.id.ivLock)
        val llState = view.findViewById<ConstraintLayout>(R.id.llState)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)

        init {
            if (tvPosition != null && tvPositionLine != null) {
                FontManager.changeFont(tvPosition, "font/Arial_Rounded_Bold.ttf")
                FontManager.changeFont(tvPositionLine, "font/Arial_Rounded_Bold.ttf")
            }
            if (tvTitle != null) {
                FontManager.changeFont(tvTitle, "font/Arial_Rounded_Bold.ttf")
            }

            ivState?.loadFrames(
                listOf(
                    R.drawable.ic_list_star_bg_1,
                    R.drawable.ic_list_star_bg_2
                ), 2
            )

            // ic_list_lock_2 is listed twice, so the lock frames run in the order 1, 2, 3, 2.
            ivLock?.loadFrames(
                listOf(
                    R.drawable.ic_list_lock_1,
                    R.drawable.ic_list_lock_2,
                    R.drawable.ic_list_lock_3,
                    R.drawable.ic_list_lock_2
                ), 5
            )

            // Scale the position text and its margins to the item width once it is laid out
            view.post {
                // The text size is 23% of the row width, and the margins are 10% of it on left,
                // top and right with none at the bottom; a 300 px row gives 69 px text and 30 px
                // margins.
                tvPosition?.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.width * 0.23f)
                tvPositionLine?.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.width * 0.23f)
                val positionParams = tvPosition?.layoutParams as? MarginLayoutParams
                val lineParams = tvPositionLine?.layoutParams as? MarginLayoutParams
                val margin = (view.width * 0.1f).toInt()
                positionParams?.setMargins(margin, margin, margin, 0)
                lineParams?.setMargins(margin, margin, margin, 0)
                // Assigning layoutParams again requests a new layout, so the changed margins take
                // effect.
                tvPosition?.layoutParams = positionParams
                tvPositionLine?.layoutParams = lineParams
            }
        }

        override fun onInitView(itemView: View) {
        }
    }

    fun bindHolder(holder: Holder, item: ListItemInfo) {
        // Levels (type 0, and 2 for the last) expect the level layout; its views are read without
        // null checks.
        if (item.type == 0 || item.type == 2){
            // A count of 7 becomes "07", while 123 keeps all three digits.
            holder.tvPosition.text = formatPosition(item.count)
            holder.tvPositionLine.text = formatPosition(item.count)
            // State 3 shows the lock instead of the state stars
            if (item.state == 3.toByte()){
                holder.llState.visibility = View.INVISIBLE
                holder.ivLock.visibility = View.VISIBLE
            }else{
                holder.llState.visibility = View.VISIBLE
                holder.ivLock.visibility = View.INVISIBLE
            }

            // Locked rows get white position text, and the others get gold; only tvPosition is
            // recoloured.
            val color = if (item.state == 3.toByte()){
                Color.WHITE
            } else Color.parseColor("#EFC93F")
            holder.tvPosition.setTextColor(color)

            // State 1 shows a static empty star. Every other state, locked included, turns frame
            // animation on from the first star background frame.
            if (item.state == 1.toByte()){
                val resId = R.drawable.ic_list_star_empty
                holder.ivState.isFrameAnimMode = false
                holder.ivState.setImageResource(resId)
            }else{
                holder.ivState.isFrameAnimMode = true
                holder.ivState.setImageResource(R.drawable.ic_list_star_bg_1)
            }
            // item.index is used directly as a drawable resource id.
            holder.ivFrame.setImageResource(item.index)

            // The task is posted, not run inline, so it runs after this bind has finished setting
            // the views.
            handler.post(HolderLayoutTask(holder, item))
        } else if (item.type == 1){
            // Ad rows require item.info to be an AdSlot, and only ivFrame is filled. Types other
            // than 0, 1 and 2 leave the holder as it was.
            val adSlot = item.info as AdSlot
            Glide.with(holder.itemView.context).load(adSlot.getNativeAd().imageUrl).into(holder.ivFrame)
        }
    }

    fun formatPosition(position: Int): String {
        // The default locale decides which digit characters are used.
        return String.format(Locale.getDefault(), "%02d", position)
    }


}
