package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' full-screen ad page: a plain page with the word "Ad" and a
 * Close button. A click on the page is a click on the ad; a rewarded ad is played to its end
 * after {@link #REWARD_SECONDS} seconds.
 */
public class AdActivity extends Activity {

    public static final int REWARD_SECONDS = 5;

    /** What a full-screen ad is told by its page. */
    public interface Events {
        void onShown();

        void onClicked();

        void onCompleted();

        void onClosed();

        boolean rewarded();
    }

    /** The ad this page shows: set by the ad that starts it. */
    public static Events showing;

    private Events events;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        events = showing;
        showing = null;
        FrameLayout page = new FrameLayout(this);
        page.setBackgroundColor(Color.rgb(0x30, 0x3F, 0x9F));
        TextView label = new TextView(this);
        label.setText(events != null && events.rewarded() ? "Ad (rewarded)" : "Ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        page.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        page.setOnClickListener(v -> events.onClicked());
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        page.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(page);
        events.onShown();
        if (events.rewarded()) {
            handler.postDelayed(events::onCompleted, REWARD_SECONDS * 1000L);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (events != null) {
            events.onClosed();
        }
    }
}
