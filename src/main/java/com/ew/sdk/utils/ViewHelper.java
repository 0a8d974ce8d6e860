/*
 * Thin static forwarders to View's own transform setters, so animation code sets translation,
 * rotation and scale through one helper. Each call changes only the given property and needs a
 * non-null view.
 */
package com.ew.sdk.utils;

import android.view.View;

/** View transforms used by the SDK's animations. */
public final class ViewHelper {

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static void setRotation(View view, float value) {
        view.setRotation(value);
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }
}
