package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shared part of the ad networks' stand-ins: a plain banner or native ad view, the word "Ad" on a
 * solid colour; a click on it is a click on the ad.
 */
public class AdBanner extends TextView {

    public AdBanner(Context context, String text) {
        super(context);
        setText(text);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x00, 0x79, 0x6B));
    }
}
