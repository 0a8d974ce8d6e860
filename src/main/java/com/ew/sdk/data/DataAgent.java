package com.ew.sdk.data;

/** Settings of the SDK's statistics. */
public class DataAgent {

    /** A pause longer than this (s) ends the session: the next start opens a new one. */
    public static long sessionLimit = 30;
}
