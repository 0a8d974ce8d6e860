/*
 * Shows the levels in a two-column grid inside a dialog, parsed from a JSON byte payload, and
 * mixes in native ad cells for users who are neither VIP nor ad-free. showLevels opens the dialog,
 * stores the payload and resets the ad slots. LevelLoadTask then parses the payload on an IO
 * thread and swaps the adapter's list on the UI thread. Clicking a level sends its 1-based number
 * through UnityMessage and closes the dialog, while closing without a choice sends -1. AdCallback
 * can trigger a reload from the stored payload.
 */
package app.levelselect

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.levelmodel.ListItemInfo
import com.ixtafen.tj.brain.R
import com.ixtafen.tj.brain.adapter.ListAdapter
import com.ixtafen.tj.brain.ui.FrameImageView
import com.ixtafen.tj.brain.utils.AdjustUtil
import com.ixtafen.tj.brain.utils.AppConfigUtil
import com.ew.unity.android.GameUtils
import com.ew.unity.android.UnityMessage
import ads.NativeAdManager
import com.tjbaobao.framework.base.BaseRecyclerAdapter
import com.tjbaobao.framework.dialog.TJDialog
import com.tjbaobao.framework.ui.BaseRecyclerView
import com.tjbaobao.framework.utils.DeviceUtil
import com.tjbaobao.framework.utils.RxJavaUtil
import com.tjbaobao.framework.utils.Tools
import org.json.JSONObject

class LevelSelectDialog(context: Context) :
    TJDialog(context, R.layout.dialog_level_select) {
    /**
     * Backing list shared with the adapter; only LevelLoadTask.onUIThread replaces its contents,
     * and it calls notifyDataSetChanged right after.
     */
    private val levels = mutableListOf<ListItemInfo>()
    private val adapter = ListAdapter(levels)
    /**
     * Last payload passed to showLevels, kept so AdCallback can rebuild the list from it.
     */
    private var levelData: ByteArray? = null
    /**
     * Its slots are picked by level index while parsing and are reset on each showLevels.
     */
    private val adManager = NativeAdManager.factory.create(AdCallback())

    init {
        // Two columns; every item built by LevelLoadTask has span size 1, so an ad cell takes one
        // cell just like a level.
        findViewById<BaseRecyclerView>(R.id.recyclerView)
            .toGridView(2)
        findViewById<BaseRecyclerView>(R.id.recyclerView)
            .adapter = adapter
        findViewById<FrameImageView>(R.id.ivBack)
            .setOnClickListener {
                dismiss()
            }
        adapter.setOnItemClickListener(LevelClickListener())
        findViewById<BaseRecyclerView>(R.id.recyclerView)
            .addItemDecoration(SpacingDecoration())
        findViewById<FrameImageView>(R.id.ivBgTop)
            .loadFrames(listOf(R.drawable.ic_list_bg_top_1, R.drawable.ic_list_bg_top_2), 2)
        findViewById<FrameImageView>(R.id.ivBgDown)
            .loadFrames(listOf(R.drawable.ic_list_bg_down_1, R.drawable.ic_list_bg_down_2), 2)
        // Back button animation frames.
        findViewById<FrameImageView>(R.id.ivBack)
            .loadFrames(
                listOf(
                    R.drawable.btn_common_back_1,
                    R.drawable.btn_common_back_2,
                    R.drawable.btn_common_back_3,
                    R.drawable.btn_common_back_2
                ), 5
            )
    }

    override fun onInitView(baseView: View) {
    }

    override fun onInitClick(): IntArray? {
        return null
    }

    /**
     * Picks one of six frame drawables: the random value times 6 truncates to 0..5, and 0 falls to
     * the else branch. For example, 0.55 gives 3.3, which truncates to 3 and selects
     * ic_list_frame_4.
     */
    private fun getRandomDimen(): Int {
        when ((Math.random() * 6).toInt()) {
            1 -> {
                return R.drawable.ic_list_frame_2
            }

            2 -> {
                return R.drawable.ic_list_frame_3
            }

            3 -> {
                return R.drawable.ic_list_frame_4
            }

            4 -> {
                return R.drawable.ic_list_frame_5
            }

            5 -> {
                return R.drawable.ic_list_frame_6
            }

            else -> return R.drawable.ic_list_frame_1
        }
    }

    /**
     * Reparses the given payload off the main thread; the list itself changes only later, when the
     * task's onUIThread runs.
     */
    fun loadLevels(levels: ByteArray?) {
        RxJavaUtil.runOnIOToUI(LevelLoadTask(levels))
        adapter.notifyDataSetChanged()
    }

    private inner class AdCallback : NativeAdManager.Listener {
        /**
         * Posts a reload on the main handler so the list is rebuilt from the stored levelData, and
         * always answers true.
         */
        override fun isAllowed(): Boolean {
            GameUtils.getMainHandler().post {
                loadLevels(levelData)
            }
            return true
        }
    }

    fun showLevels(levelData: ByteArray?) {
        // The dialog is shown before the list is filled; the payload stored next is what
        // AdCallback reloads later.
        super.show()
        this.levelData = levelData
        // Marks every current slot unused and then empties the list, so pickNextAd starts fresh
        // for this showing.
        adManager.slots.forEach {
            it.used = false
        }
        adManager.slots.clear()
        RxJavaUtil.runOnIOToUI(LevelLoadTask(levelData))
        adapter.notifyDataSetChanged()
        // Posted so the sizes are applied after show; both images span the screen width at a fixed
        // ratio, e.g. a 1085 px wide screen gives the top image a height of 1085 * 410 / 1085 =
        // 410 px.
        baseHandler.post {
            findViewById<ImageView>(R.id.ivBgTop).apply {
                layoutParams.width = DeviceUtil.getScreenWidth()
                layoutParams.height = (DeviceUtil.getScreenWidth() * 410f / 1085f)
                    .toInt()
            }
            findViewById<ImageView>(R.id.ivBgDown).apply {
                layoutParams.width = DeviceUtil.getScreenWidth()
                layoutParams.height = (DeviceUtil.getScreenWidth() * 559f / 1078f)
                    .toInt()
            }
        }
        // The listener fires once and then removes itself, and each showLevels registers it again.
        // A level click removes it before closing, so only a close without a choice sends -1.
        setOnDismissListener {
            UnityMessage.sendMessage(1, -1, "")
            setOnDismissListener(null)
        }
    }

    private inner class LevelLoadTask(private val bytes: ByteArray?) :
        RxJavaUtil.RxTask<List<ListItemInfo>>() {
        /**
         * Replaces the whole list, then scrolls to the stored position if it still fits; that
         * position is the adapter index saved on click, with ad rows included.
         */
        override fun onUIThread(t: List<ListItemInfo>) {
            levels.clear()
            levels.addAll(t)
            adapter.notifyDataSetChanged()
            val index = AppConfigUtil.LEVEL_LAST.value
            if (index in levels.indices)
                findViewById<BaseRecyclerView>(R.id.recyclerView).scrollToPosition(index)
        }

        /**
         * Builds the items from the LevelStatus array, and a null payload yields an empty list.
         * With three entries and no ads, the result is types 0, 0, 2 with counts 1, 2, 3.
         */
        override fun onIOThreadBack(): List<ListItemInfo> {
            val list = mutableListOf<ListItemInfo>()
            bytes?.let {
                val json = JSONObject(String(it))
                val levelArray = json.getJSONArray("LevelStatus")
                val length = levelArray.length()
                for (i in 0 until length) {
                    val type = levelArray[i]
                    // Ad cells are considered only for users who are neither VIP nor ad-free, and
                    // an ad goes before the level at the same index whenever pickNextAd returns
                    // one.
                    if (!AppConfigUtil.isVip() &&
                        !AppConfigUtil.isRemoveAd()
                    ) {
                        adManager.pickNextAd(i)?.let {
                            list.add(ListItemInfo().also { info ->
                                info.setType(1)
                                info.setSpanSize(1)
                                info.info = it
                            })
                        }
                    }
                    // Type 0 is a regular level, type 2 the last one.
                    list.add((if (i < length - 1) {
                        ListItemInfo().also { info ->
                            info.type = 0
                        }
                    } else {
                        ListItemInfo().also { info ->
                            info.type = 2
                        }
                    }).also { info ->
                        info.setSpanSize(1)
                        // Each status entry is read as a numeric byte, so a non-numeric entry
                        // throws; index holds a random frame drawable and count holds the 1-based
                        // level number.
                        info.state = type.toString().toByte()
                        info.index = getRandomDimen()
                        info.count = i + 1
                    })
                }

            }
            return list
        }
    }

    private inner class LevelClickListener : BaseRecyclerAdapter.OnItemClickListener<Any?, Any?> {
        override fun onItemClick(holderItem: Any?, infoItem: Any?, i: Int) {
            val holder = holderItem as ListAdapter.Holder
            val info = infoItem as ListItemInfo
            // Returns early whenever Tools.cantOnclik() is true, before any state changes.
            if (Tools.cantOnclik()) return
            when (info.type) {
                0,
                2 -> {
                    // The position is saved even for a level with state 3, which neither sends a
                    // message nor closes the dialog.
                    AppConfigUtil.LEVEL_LAST.value = i
                    if (info.state != 3.toByte()) {
                        UnityMessage.sendMessage(1, info.count, "")
                        // The level is the answer: closing sends no cancel after it.
                        setOnDismissListener(null)
                        dismiss()
                    }
                }

                1 -> {
                    // The slot is replaced by what removeAndOpenStore returns, and only this row
                    // is redrawn.
                    info.info = adManager.removeAndOpenStore(
                        context,
                        info.info as NativeAdManager.AdSlot
                    )
                    adapter.notifyItemChanged(i)
                    AdjustUtil.trackEvent(AdjustUtil.Token.AD_CLICK)
                }
            }
        }

    }

    private inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Items get no extra offsets.
        }

    }
}
