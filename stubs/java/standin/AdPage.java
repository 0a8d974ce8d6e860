package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared part of the ad networks' stand-ins (ad services that can't run here): the plain
 * full-screen ad page, with the word "Ad" and a Close button. A click on the page is a click on
 * the ad; a rewarded ad is played to its end after {@link #REWARD_SECONDS} seconds; closing the
 * page closes the ad. Loads answer on the main thread.
 */
public class AdPage extends Activity {

    public static final int REWARD_SECONDS = 5;
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** What a full-screen ad is told by its page. */
    public interface Events {
        void onShown();

        void onClicked();

        void onCompleted();

        void onClosed();

        boolean rewarded();
    }

    /** The ad the next page shows: set by the ad that opens it. */
    public static Events showing;

    private Events events;

    /** Answers a load on the main thread: filled when the id is well formed, failed otherwise. */
    public static void load(boolean wellFormed, Runnable filled, Runnable failed) {
        MAIN.post(wellFormed ? filled : failed);
    }

    /** Opens the page of this class for the ad. */
    public static void open(Context context, Class<? extends AdPage> page, Events events) {
        showing = events;
        Intent intent = new Intent(context, page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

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
            MAIN.postDelayed(completed, REWARD_SECONDS * 1000L);
        }
    }

    private final Runnable completed = () -> events.onCompleted();

    @Override
    protected void onDestroy() {
        MAIN.removeCallbacks(completed);
        super.onDestroy();
        if (events != null) {
            events.onClosed();
        }
    }
}
