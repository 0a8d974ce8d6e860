package com.tjbaobao.framework.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for the tjbaobao framework's title bar (the framework isn't served): an empty bar. */
public class BaseTitleBar extends FrameLayout {

    public BaseTitleBar(Context context) {
        super(context);
    }
}
