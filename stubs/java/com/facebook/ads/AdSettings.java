package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Facebook Audience Network's settings: they are kept. */
public class AdSettings {

    public static final List<String> testDevices = new ArrayList<>();
    public static boolean childDirected;

    public static void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public static void setIsChildDirected(boolean isChildDirected) {
        childDirected = isChildDirected;
    }
}
