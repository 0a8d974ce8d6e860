/*
 * Image view that holds a native app ad in promptApp and a canShowPrompt flag, which is set back
 * to true each time the view is detached from its window.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.nativead.NativeAdParser;

public class AdImageView extends AppCompatImageView {
    public NativeAdParser.NativeAppAd promptApp;
    public boolean canShowPrompt = true;

    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching re-arms the flag, so a view that is reattached later starts out allowed to
        // show the prompt again.
        canShowPrompt = true;
    }

    public void setCallback(Callback2 callback) {}

    public void setPromptApp(NativeAdParser.NativeAppAd promptApp) {
        this.promptApp = promptApp;
    }

    public interface Callback2 {}
}
