package com.mintegral.msdk;

/** Stand-in for Mintegral's settings (an ad service that can't run here). */
public class MIntegralConstans {
    public static boolean IS_DOWANLOAD_FINSH_PLAY;
}
