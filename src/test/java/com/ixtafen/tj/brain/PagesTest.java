/*
 * Checks the two web pages Unity can open: nAj with the PRIVACY_POLICY or TERMS_OF_SERVICE code
 * and a pointer to an optional title makes the launcher start PrivacyPolicyActivity or
 * TermActivity. request captures the Intent the launcher started, and each test builds the page
 * from that Intent to check its title, the asset page loaded into its WebView, and how it closes.
 */
package com.ixtafen.tj.brain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ew.unity.android.GameUtils;
import com.ew.unity.android.NativeDataWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy policy and terms pages, opened by Unity's calls through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /** Unity's call with an optional title; returns the page the launcher started. */
    private static Intent request(int code, String title) {
        // A fresh launcher for each call, so getNextStartedActivity sees only the page this call
        // starts.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        NativeDataWriter writer = new NativeDataWriter();
        // A null title is written as a null string, which reaches the page as no title extra at
        // all.
        writer.writeString(title);
        // Detached before release so nAj gets the written buffer.
        long ptr = writer.detachPointer();
        writer.release();
        GameUtils.nAj(code, ptr);
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void privacyPolicyShowsItsTitleAndPageAndBackClosesIt() {
        Intent intent = request(MainActivity.PRIVACY_POLICY, "Privacy");
        // Building the page from the captured Intent hands it the title extra the launcher set.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();

        assertEquals("Privacy", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("file:///android_asset/policy_html/privacypolicy.html",
                shadowOf((WebView) page.findViewById(R.id.wb_info)).getLastLoadedUrl());
        // The back button's frames switch every 200 ms, however often it is drawn.
        com.ixtafen.tj.brain.ui.FrameImageView back = page.findViewById(R.id.iv_set_return);
        // Idling first reads the starting frame only after any work posted during setup has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int from = back.frameIndex;
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        back.draw(canvas);
        // Two draws in a row must not advance the frame by themselves.
        back.draw(canvas);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // After 200 ms exactly one step has passed, wrapping after the fourth frame: from 3 it
        // goes to 0.
        assertEquals((from + 1) % 4, back.frameIndex);
        // The back image finishes the page.
        page.findViewById(R.id.iv_set_return).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void termsShowItsTitleAndPageAndTheBackKeyClosesIt() {
        Intent intent = request(MainActivity.TERMS_OF_SERVICE, "Terms");
        TermActivity page = Robolectric.buildActivity(TermActivity.class, intent).setup().get();

        assertEquals("Terms", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("file:///android_asset/policy_html/termsofservice.html",
                shadowOf((WebView) page.findViewById(R.id.wb_info)).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        // The system back key finishes the terms page too.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutATitleThePagesShowTheirDefaultTitles() {
        Intent privacy = request(MainActivity.PRIVACY_POLICY, null);
        // With a null title the Intent carries no title extra.
        assertFalse(privacy.hasExtra("title"));
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        // Without the extra the page shows its own default title.
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.tv_title)).getText().toString());

        Intent terms = request(MainActivity.TERMS_OF_SERVICE, null);
        TermActivity term = Robolectric.buildActivity(TermActivity.class, terms).setup().get();
        assertEquals("Terms of Service", ((TextView) term.findViewById(R.id.tv_title)).getText().toString());

        // A call without any data (a null data pointer) opens the page as well.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A zero pointer still opens the page, again with no title extra.
        GameUtils.nAj(MainActivity.PRIVACY_POLICY, 0);
        Intent noData = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), noData.getComponent().getClassName());
        assertFalse(noData.hasExtra("title"));
    }
}
