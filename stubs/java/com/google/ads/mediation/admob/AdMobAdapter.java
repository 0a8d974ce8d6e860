package com.google.ads.mediation.admob;

/**
 * Stand-in for Google Mobile Ads' AdMob network adapter (an ad service that can't run here): the
 * key under which a request carries AdMob's extras.
 */
public final class AdMobAdapter {
}
