/*
 * Shows the bundled terms-of-service page in a WebView, titled from the intent's "title" extra or
 * a string resource, with a pulsing back button that closes the screen. onInitValues fills the
 * title, and onInitView builds the layout it shares with the privacy policy screen and loads the
 * page.
 */
package com.ixtafen.tj.brain;

import android.graphics.Color;
import android.os.Bundle;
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
 * 服务条款
 *
 */
public class TermActivity extends TJActivity {
    public String title;

    public WebView webView;
    public TextView titleView;

    @Override
    public void onBackPressed() {
        TermActivity.this.finish();
    }

    @Override
    public void onInitValues(@Nullable Bundle bundle) {
        title = getIntent().getStringExtra("title");
        findViewById(R.id.ll_info);
        // Only a missing extra falls back to the terms resource; an empty string is kept as given.
        if (title == null)
            title = this.getString(R.string.terms_of_service);
    }

    @Override
    public void onInitView() {
        this.setContentView(R.layout.activity_about);
        webView = findViewById(R.id.wb_info);
        titleView = findViewById(R.id.tv_title);
        findViewById(R.id.ll_info);
        FrameImageView iv_set_return = findViewById(R.id.iv_set_return);
        iv_set_return.setOnClickListener(view -> finish());
        // Frames run 1, 2, 3, 2 at speed 5, so each shows for 1000 / 5 = 200 ms before the loop
        // wraps to the first.
        List<Integer> resIds = new ArrayList<>();
        resIds.add(R.drawable.btn_common_back_1);
        resIds.add(R.drawable.btn_common_back_2);
        resIds.add(R.drawable.btn_common_back_3);
        resIds.add(R.drawable.btn_common_back_2);
        iv_set_return.loadFrames(resIds, 5);

        webView.loadUrl("file:///android_asset/policy_html/termsofservice.html");
        webView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setText(title);
    }

    @Override
    public void onInitTitleBar(@NonNull BaseTitleBar baseTitleBar) {

    }

    @Override
    public void onLoadData() {
    }

}
