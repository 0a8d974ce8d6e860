/*
 * Hosts a UnityActivity's UnityPlayer view inside a fragment and starts a game from ids and an
 * optional tag kept in the fragment's arguments. The ArgsFactory companion writes those arguments,
 * and readArguments copies them into fields and rearms needsStart. onCreateView detaches the
 * player from any old parent and returns it as the fragment's view, starting the game once if
 * autoStart is set. resumePlayer later swaps a player into the container and starts it regardless
 * of autoStart. onDestroyView suspends Unity and marks the fragment destroyed, which blocks
 * resumePlayer.
 */
package com.cyroren.unity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.listener.AdActionListener
import app.unity.GameStarter
import com.unity3d.player.UnityPlayer
import app.ui.fragment.host.FragmentHost
import me.solvino.common.base.BaseLifeFragmentCompat

abstract class UnityFragment : BaseLifeFragmentCompat(),
    AdActionListener {

    private var primaryId: Long = 0
    private var secondaryId: Long = 0
    private var autoStart = true
    private var tag: String? = null
    /**
     * Set by onDestroyView and cleared in onCreateView; while it is true, resumePlayer does
     * nothing.
     */
    private var destroyed = false
    /**
     * Allows one start per readArguments call, because both start paths clear it.
     */
    private var needsStart = true

    private fun Context.getUnityActivity(): UnityActivity =
        FragmentHost.HostContext.from(this).activity as UnityActivity

    private fun readArguments() {
        // Current field values serve as defaults for missing keys, except tag, which becomes null
        // when absent.
        arguments?.let {
            primaryId = it.getLong("8d48", primaryId)
            secondaryId = it.getLong("vMrZ", secondaryId)
            autoStart = it.getBoolean("sWad", autoStart)
            tag = it.getString("xc44", null)
        }
        needsStart = true
    }


    /**
     * A view can have only one parent, so the player is removed from its old one before it is
     * returned or added elsewhere; errors are printed, not thrown.
     */
    private fun detachPlayer(player: UnityPlayer) {
        player.parent?.apply {
            try {
                if (this is ViewGroup) {
                    this.removeView(player)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun resumePlayer(player: UnityPlayer) {
        // A primary id of 0 means no game was set, so nothing is swapped or started.
        if (primaryId == 0L || destroyed) {
            return
        }
        // The new player takes the old one's place in this fragment's container.
        val container = view?.parent as? ViewGroup
        detachPlayer(player)
        container?.apply {
            removeView(view)
            addView(player)
        }
        needsStart = false
        if (tag == null) {
            GameStarter.startGame(primaryId, secondaryId)
        } else {
            GameStarter.startGame(primaryId, secondaryId, tag!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        destroyed = false
        inflater.context.getUnityActivity().onFragmentAttached(this)
        val activity = activity as? UnityActivity
        activity?.onFragmentAttached(this)
        // Without a UnityActivity or its player, the fragment has no view.
        val player = activity?.unityPlayer ?: return null
        detachPlayer(player)
        if (needsStart && autoStart) {
            needsStart = false
            if (tag == null) {
                GameStarter.startGame(primaryId, secondaryId)
            } else {
                GameStarter.startGame(primaryId, secondaryId, tag!!)
            }
        }
        return player
    }


    override fun onDestroyView() {
        // Unity is suspended before the view is torn down.
        context?.getUnityActivity()?.suspendUnity()
        super.onDestroyView()
        destroyed = true
    }


    companion object ArgsFactory {
        fun newInstance(
            fragment: UnityFragment,
            primaryId: Long,
            secondaryId: Long,
            autoStart: Boolean,
            tag: String?
        ): UnityFragment {
            // The fields are filled right away, so they are usable before onCreate reads them
            // again.
            return putArguments(fragment, primaryId, secondaryId, autoStart, tag).also {
                it.readArguments()
            }
        }

        /**
         * Generic so callers get their own subclass type back; the new bundle replaces any
         * previous arguments.
         */
        fun <T : UnityFragment> putArguments(
            fragment: T,
            primaryId: Long,
            secondaryId: Long,
            autoStart: Boolean,
            tag: String?
        ): T {
            val bundle = Bundle()
            bundle.putLong("8d48", primaryId)
            bundle.putLong("vMrZ", secondaryId)
            bundle.putBoolean("sWad", autoStart)
            bundle.putString("xc44", tag)
            fragment.arguments = bundle
            return fragment
        }
    }
}
