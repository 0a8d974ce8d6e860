package com.tjbaobao.framework.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the tjbaobao framework's font helper (the framework isn't served). */
public class FontManager {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /** Sets the font at this asset path on the view; each font is loaded once. */
    public static void changeFont(TextView view, String assetPath) {
        Typeface typeface;
        synchronized (fonts) {
            typeface = fonts.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(view.getContext().getAssets(), assetPath);
                fonts.put(assetPath, typeface);
            }
        }
        view.setTypeface(typeface);
    }
}
