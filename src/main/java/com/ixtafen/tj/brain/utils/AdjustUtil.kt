/*
 * Wraps Adjust's tracking so callers pass only a token; each call builds a new AdjustEvent and
 * hands it to Adjust.trackEvent.
 */
package com.ixtafen.tj.brain.utils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

/**
 * Sends the app's events to Adjust by their event tokens.
 */
object AdjustUtil {

    fun trackEvent(token: String?) {
        Adjust.trackEvent(AdjustEvent(token))
    }

    /** The app's own event tokens (placeholders, as are the ad tokens of AdNetworkIds). */
    object Token {
        const val AD_CLICK = "AD_CLICK_TOKEN"
    }
}
