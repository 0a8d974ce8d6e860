package com.tjbaobao.framework.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Stand-in for the tjbaobao framework's dialog (the framework isn't served): a full-screen dialog
 * whose content is the given layout, set at construction so that subclasses can look up views
 * at once.
 */
public abstract class TJDialog extends Dialog {

    public final Handler baseHandler = new Handler(Looper.getMainLooper());

    public TJDialog(Context context, @LayoutRes int layoutId) {
        super(context);
        setContentView(layoutId);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        onInitView(findViewById(android.R.id.content));
        int[] ids = onInitClick();
        if (ids != null) {
            for (int id : ids) {
                findViewById(id).setOnClickListener(this::onClick);
            }
        }
    }

    /** The dialog's layout holds the views its subclass looks up. */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public abstract void onInitView(View baseView);

    public abstract int[] onInitClick();

    public void onClick(View view) {
    }
}
