/*
 * Shows the bundled privacy policy page in a WebView under a title, with a pulsing back button
 * that closes the screen. The title comes from the launching intent's "title" extra, or from a
 * string resource when there is none. Only when an extra was given, the first gain of window focus
 * animates the web view, title and content to translation 0 and full opacity.
 */
package com.ixtafen.tj.brain;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.tj.brain.ui.FrameImageView;
import com.tjbaobao.framework.tjbase.TJActivity;
import com.tjbaobao.framework.ui.BaseTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私政策
 *
 */
public class PrivacyPolicyActivity extends TJActivity {
    public String title;
    public boolean hasTitle = false;

    public WebView webView;
    public TextView titleView;
    public View contentView;
    public boolean entryPending = true;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onInitValues(@Nullable Bundle bundle) {
        title = getIntent().getStringExtra("title");
        // Recorded before the fallback below, so it tells whether the caller passed a title; only
        // then does the entry animation run.
        hasTitle = title != null;
        if (title == null)
            title = this.getString(R.string.privacy_policy);
    }

    @Override
    public void onInitView() {
        this.setContentView(R.layout.activity_about);
        webView = findViewById(R.id.wb_info);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.ll_info);
        FrameImageView iv_set_return = findViewById(R.id.iv_set_return);
        iv_set_return.setOnClickListener(view -> finish());
        // Frames run back_1, back_2, back_3, back_2, so the button swings back and forth; at speed
        // 5 each frame shows for 1000 / 5 = 200 ms.
        List<Integer> resIds = new ArrayList<>();
        resIds.add(R.drawable.btn_common_back_1);
        resIds.add(R.drawable.btn_common_back_2);
        resIds.add(R.drawable.btn_common_back_3);
        resIds.add(R.drawable.btn_common_back_2);
        iv_set_return.loadFrames(resIds, 5);

        webView.loadUrl("file:///android_asset/policy_html/privacypolicy.html");
        // Transparent, so the layout's own background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setText(title);
    }

    @Override
    public void onInitTitleBar(@NonNull BaseTitleBar baseTitleBar) {

    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && entryPending && hasTitle){
            // Cleared first, so later focus changes, such as coming back from another window, do
            // not replay the animation.
            entryPending = false;
            webView.animate().translationX(0).alpha(1);
            titleView.animate().alpha(1);
            contentView.animate().translationX(0).alpha(1);
        }
    }

}
