/*
 * Shows a two-column grid of numbered level tiles, one per byte of a state array passed in the
 * fragment arguments, with native ad tiles mixed in. DataLoadTask builds the tile list off the
 * main thread, asking the ad manager before each level whether an ad goes there. It then replaces
 * the shared items list on the UI thread and refreshes the adapter. Tapping a level tile sends its
 * number and closes the host, while tapping an ad tile swaps its slot through the ad manager.
 */
package com.ixtafen.tj.brain

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView

import app.levelmodel.ListItemInfo

import ads.NativeAdManager

import com.duoku.single.R
import com.ew.unity.android.GameUtils
import com.ew.unity.android.UnityMessage
import com.ixtafen.tj.brain.adapter.ListAdapter
import com.ixtafen.tj.brain.ui.FrameImageView
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.tjbaobao.framework.utils.RxJavaUtil
import com.tjbaobao.framework.utils.Tools

import app.ui.fragment.host.FragmentHost

import me.solvino.common.base.BaseLifeFragmentCompat

internal class ListFragment : BaseLifeFragmentCompat() {

    companion object Factory {
        /**
         * The bytes are stored under the "data" key that DataLoadTask reads, and each byte becomes
         * one level tile, so three bytes give levels 1 to 3.
         */
        fun newInstance(bs: ByteArray): ListFragment {
            val fragment = ListFragment()
            val bundle = Bundle()
            bundle.putByteArray("data", bs)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private fun loadData() {
        // The new list only lands later in DataLoadTask.onUIThread, so this notify redraws
        // whatever items hold at call time.
        RxJavaUtil.runOnIOToUI(DataLoadTask())
        adapter.notifyDataSetChanged()
    }

    /**
     * Handed to the ad manager when it is created, so the manager can trigger list reloads.
     */
    private inner class AdCallbackImpl : NativeAdManager.Listener {
        override fun isAllowed(): Boolean {
            // Every call of isAllowed posts a full reload to the main thread and always
            // answers true, so each check by the ad manager rebuilds the list.
            GameUtils.getMainHandler().post {
                loadData()
            }
            return true
        }

    }

    // Picks one of six frame drawables at random.
    fun pickRandomDimen(): Int {
        // Math.random() is in [0, 1), so the product truncates to 0..5; 0.7 gives 4.2, then 4,
        // then frame 5, while 0 falls through to frame 1.
        when ((Math.random() * 6).toInt()) {
            4 -> return R.drawable.ic_list_frame_5
            3 -> return R.drawable.ic_list_frame_4
            2 -> return R.drawable.ic_list_frame_3
            5 -> return R.drawable.ic_list_frame_6
            1 -> return R.drawable.ic_list_frame_2
        }
        return R.drawable.ic_list_frame_1
    }

    /**
     * Registered on the grid in onCreateView.
     */
    inner class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Adds no extra offsets.
        }
    }

    inner class ItemClickHandler : BaseRecyclerAdapter.OnItemClickListener<ListAdapter.Holder, ListItemInfo> {
        override fun onItemClick(holder: ListAdapter.Holder, info: ListItemInfo, position: Int) {
            // Taps are ignored whenever Tools.cantOnclik() returns true.
            if (!Tools.cantOnclik()) {
                // Type 0 marks a level tile and type 1 an ad tile, as DataLoadTask sets them.
                if (info.type == 0) {
                    // Level tiles with state 3 do nothing on tap; others send message code 1 with
                    // the 1-based level number.
                    if (info.state != 3.toByte()) {
                        UnityMessage.sendMessage(1, info.count, "")
                        FragmentHost.HostContext.from(context!!).close()
                    }
                } else {
                    // Ad tiles hold the value pickNextAd returned; the returned slot replaces it
                    // and only this position is redrawn.
                    info.info = adManager.removeAndOpenStore(context!!, info.info as NativeAdManager.AdSlot)
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Passed to the adapter and changed in place by onUIThread, never reassigned.
     */
    val items: MutableList<ListItemInfo> = ArrayList()
    private val adapter: ListAdapter = ListAdapter(items)

    internal inner class DataLoadTask : RxJavaUtil.RxTask<List<ListItemInfo>>() {
        override fun onUIThread(list: List<ListItemInfo>) {
            // Clearing first makes every reload a replacement, so repeated reloads never stack
            // duplicate tiles.
            items.clear()
            items.addAll(list)
            adapter.notifyDataSetChanged()
        }

        override fun onIOThreadBack(): List<ListItemInfo> {
            val list: MutableList<ListItemInfo> = ArrayList()
            // Missing arguments or a missing key yield an empty list.
            val states = arguments?.getByteArray("data")
            if (states != null) {
                for (i in states.indices) {
                    val state = states[i]
                    // A non-null result puts an ad before level i, e.g. a slot for 0 gives [ad,
                    // level 1, ...].
                    adManager.pickNextAd(i)?.let {
                        val ad = ListItemInfo()
                        ad.type = 1
                        ad.spanSize = 1
                        ad.info = it
                        list.add(ad)
                    }
                    val item = ListItemInfo()
                    item.type = 0
                    item.spanSize = 1
                    item.state = state
                    // A frame drawable id is drawn again on each reload, so frames can change
                    // between reloads.
                    item.index = pickRandomDimen()
                    // Level numbers are 1-based: byte 0 becomes level 1.
                    item.count = i + 1
                    list.add(item)
                }
            }
            return list
        }
    }

    /**
     * Built during construction, after items and adapter exist.
     */
    private val adManager = NativeAdManager.factory.create(AdCallbackImpl())
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.activity_list, null)
        super.onCreateView(inflater, parent, savedInstanceState)
        rootView.findViewById<BaseRecyclerView>(R.id.recyclerView).toGridView(2)
        val recyclerView = rootView.findViewById<BaseRecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        rootView.findViewById<FrameImageView>(R.id.ivBack).setOnClickListener {
            (FragmentHost.HostContext.from(context!!).activity as ComponentActivity).onBackPressed()
        }
        adapter.setOnItemClickListener(ItemClickHandler())
        rootView.findViewById<BaseRecyclerView>(R.id.recyclerView).addItemDecoration(ItemSpacingDecoration())
        // Initial load of the tiles.
        RxJavaUtil.runOnIOToUI(DataLoadTask())
        adapter.notifyDataSetChanged()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad timer is reset only when the fragment is destroyed, not when just its view goes.
        adManager.timerStarted = false
        adManager.timer.stopTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
