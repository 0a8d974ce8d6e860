/*
 * Shared zero-argument callback whose invoke does nothing when called.
 */
package com.ixtafen.tj.brain.utils

object InterstitialNoOpCallback : Function0<Unit> {

    override fun invoke() {

    }

}
