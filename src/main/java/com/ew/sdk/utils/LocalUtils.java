/*
 * Gives the device country from the default locale, and bounded random numbers from one shared
 * generator.
 */
package com.ew.sdk.utils;

import java.util.Locale;
import java.util.Random;

/** Locale and random helpers. */
public final class LocalUtils {

    private static final Random random = new Random();

    /** A number from 1 to max, each equally likely; 0 when max is below 1. */
    public static int getRandomNumber(int max) {
        // nextInt(max) gives 0 to max-1, so adding 1 gives 1 to max: max 3 yields 1, 2 or 3.
        return max < 1 ? 0 : random.nextInt(max) + 1;
    }

    /** The country of the default locale, upper case (e.g. "US"). */
    public static String getCtyByLocale() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
    }
}
