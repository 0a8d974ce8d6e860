/*
 * Builds and wires the in-app task browser screen for a TaskBrowser activity: a transparent
 * RelativeLayout holding a full-size WebView, plus a custom action bar with back and more buttons.
 * The activity is expected to call showActionBar first, because initWebView reads the title
 * TextView out of the custom action bar view that setupActionBar installs; showContentView then
 * loads the URL and lays the layout over the activity. The more button opens a popup menu whose
 * items reload the page, copy the launch URL or open it in an external browser, each read back
 * from the activity's own WebView and intent. The class holds no state beyond its shared instance.
 */
package com.ew.sdk.task.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ew.sdk.R;
import com.ew.sdk.task.manager.TaskLanguageManager;
import com.ew.sdk.task.util.TaskTools;
import com.ew.sdk.task.view.TaskBrowser;
import com.ew.sdk.task.view.TaskShowMsg;
import com.ew.sdk.utils.DLog;

public class TaskBrowserImpl {

    /**
     * Single shared instance; every method takes the views it works on as arguments, so one
     * instance can serve any browser activity.
     */
    public static final TaskBrowserImpl instance = new TaskBrowserImpl();

    public static TaskBrowserImpl getInstance() {
        return instance;
    }

    /**
     * Reuses the caller's layout when one is given, so the same container survives repeated calls;
     * only its background is reset.
     */
    public RelativeLayout initContentView(Activity activity, RelativeLayout mLayout) {
        if (mLayout == null) {
            mLayout = new RelativeLayout(activity);
        }
        mLayout.setBackgroundColor(Color.TRANSPARENT);
        return mLayout;
    }

    public WebView initWebView(Activity activity, WebView mWebView, ActionBar actionBar) {
        if (mWebView == null) {
            mWebView = new WebView(activity);
        }

        // Assumes the action bar already carries the custom view from setupActionBar; with no
        // custom view there is nothing to search for the title and this step fails.
        View actionBarView = actionBar.getCustomView();
        TextView titleView = (TextView) actionBarView.findViewById(R.id.ew_task_actionbar_title);
        // Passes the action bar title view so TaskWebActivityImpl can work with it for this page,
        // then registers its JS module once the WebView is configured.
        TaskWebActivityImpl.getInstance().initWebView(activity, mWebView, true, titleView);
        TaskWebActivityImpl.getInstance().registerJsModule();
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mWebView;
    }

    /**
     * Returns null when there is no activity; otherwise an existing bar is returned untouched, so
     * the custom view and listeners are installed only on a call with a null bar.
     */
    public ActionBar showActionBar(TaskBrowser taskBrowser, View mContentView, ActionBar mActionBar) {
        if (taskBrowser == null) {
            return null;
        }
        // set actionbar
        if (mActionBar == null) {
            mActionBar = taskBrowser.getActionBar();
            if (mActionBar != null) {
                setupActionBar(taskBrowser, mActionBar);
                bindActionBarListeners(taskBrowser, mContentView, mActionBar);
            }
        }
        return mActionBar;
    }

    public void showContentView(Activity activity, RelativeLayout mLayout, WebView mWebView, String weburl) {
        if (activity == null || mWebView == null || mLayout == null) {
            return;
        }
        // Starts the load before the WebView is attached; addContentView lays the layout over
        // whatever content the activity already set rather than replacing it.
        mWebView.loadUrl(weburl);
        mLayout.addView(mWebView);
        activity.addContentView(mLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a focusable popup sized to its content that closes when the user touches outside it.
     */
    private PopupWindow createPopupWindow(Activity activity, View contentView) {
        final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        // Gives the popup a background drawable wrapping no bitmap, which draws nothing while
        // still giving PopupWindow a background for its outside-touch handling.
        window.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
        return window;
    }

    /**
     * Replaces the standard bar content with the inflated custom layout stretched to full width
     * and height and centred; DISPLAY_SHOW_CUSTOM becomes the sole display option, so the bar's
     * own title and home parts are hidden.
     */
    private void setupActionBar(Activity activity, ActionBar actionBar) {
        actionBar.setIcon(R.mipmap.ew_task_white_back);

        android.app.ActionBar.LayoutParams lp = new android.app.ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT
                , android.app.ActionBar.LayoutParams.MATCH_PARENT
                , Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the bar keeps its new icon but gets no custom view, and
        // bindActionBarListeners later returns early.
        if (inflater == null) {
            return;
        }
        View customActionbarView = inflater.inflate(R.layout.ew_task_actionbar_view, null);
        actionBar.setCustomView(customActionbarView, lp);

        View actionbarLayoutView = actionBar.getCustomView();
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbarLayoutView.findViewById(R.id.ew_task_actionbar_more);
        actionbarLayoutView.findViewById(R.id.ew_task_actionbar_title);
        actionBar.show();
    }

    /**
     * Steps back through WebView history first and finishes the activity only when there is no
     * page to return to; with a null WebView the press does nothing.
     */
    private void goBackOrFinish(Activity activity, WebView mWebView) {
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    private void reloadPage(TaskBrowser taskBrowser) {
        WebView mWebView = taskBrowser.getWebView();
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * All menu items share one listener that dismisses the popup before dispatching, so the menu
     * closes whatever the item does.
     */
    private void bindMorePopup(final TaskBrowser browser, final View view, final PopupWindow window){
        if (view == null) {
            return;
        }
        TextView refresh = (TextView) view.findViewById(R.id.ew_task_refresh);
        TextView copyLink = (TextView) view.findViewById(R.id.ew_task_copy);
        TextView defaultClean = (TextView) view.findViewById(R.id.ew_task_default_clean);
        TextView defaultBrower = (TextView) view.findViewById(R.id.ew_task_default_browser);

        // Labels come from TaskLanguageManager; the default-clean item keeps the text from its
        // layout.
        refresh.setText(TaskLanguageManager.getInstance().matchRefreshLangMsg());
        copyLink.setText(TaskLanguageManager.getInstance().matchCopyLinkLangMsg());
        defaultBrower.setText(TaskLanguageManager.getInstance().matchOpenByBrowserLangMsg());

        final View.OnClickListener clickMoreMenu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.d("task browser click more menu");
                if(window != null)
                    window.dismiss();
                handleMenuClick(browser,v);
            }
        };
        refresh.setOnClickListener(clickMoreMenu);
        copyLink.setOnClickListener(clickMoreMenu);
        defaultClean.setOnClickListener(clickMoreMenu);
        defaultBrower.setOnClickListener(clickMoreMenu);
    }

    /**
     * Places the popup at the top end of the screen, offset horizontally by TaskTools.dpToPx and
     * vertically by status bar plus action bar height, so it opens just under the bar; a fresh
     * popup is inflated on every press.
     */
    private void showMoreMenu(final TaskBrowser browser, View parent,ActionBar bar){
        int stateHeight = TaskTools.getStateHeight(browser);
        int actionBarHeight = bar.getHeight();
        int marginRight = TaskTools.dpToPx(browser);

        View contentView = browser.getLayoutInflater().inflate(R.layout.ew_task_actionbar_more_view, null);
        final PopupWindow window = createPopupWindow((Activity) browser, contentView);

        bindMorePopup(browser,contentView,window);
        if (window != null) {
            window.showAtLocation(parent, Gravity.TOP | Gravity.END, marginRight, stateHeight + actionBarHeight);
        }
    }

    /**
     * One listener serves both buttons and tells them apart by identity against the views found
     * here.
     */
    private void bindActionBarListeners(final TaskBrowser browser, final View parent, final ActionBar bar) {
        final View actionbarLayoutView = bar.getCustomView();
        if (actionbarLayoutView == null) {
            return;
        }

        final ImageView backView = (ImageView) actionbarLayoutView.findViewById(R.id.ew_task_actionbar_back);
        final ImageView moreView = (ImageView) actionbarLayoutView.findViewById(R.id.ew_task_actionbar_more);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == backView) {
                    if (browser != null) {
                        goBackOrFinish((Activity) browser, browser.getWebView());
                    }
                    return;
                }
                if (v == moreView) {
                    showMoreMenu(browser,parent,bar);
                    return;
                }
            }
        };
        backView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
    }

    /**
     * Dispatches on the clicked view's id; ids not listed, such as the default-clean item, fall
     * through with no action beyond the popup closing.
     */
    private void handleMenuClick(TaskBrowser browser,View v) {
        if (v == null || browser == null) {
            return;
        }
        if (v.getId() == R.id.ew_task_refresh) {
            DLog.d("task browser click more menu refresh");
            reloadPage(browser);
        } else if (v.getId() == R.id.ew_task_copy) {
            copyLink(browser);
        } else if (v.getId() == R.id.ew_task_default_browser) {
            openInBrowser(browser);
        }
    }

    /**
     * Copies the URL the activity was launched with (the "webUrlKey" extra), not the page
     * currently shown, then shows a localized confirmation.
     */
    private void copyLink(TaskBrowser browser) {
        Intent intent = browser.getIntent();
        if (intent == null) {
            return;
        }
        String weburl = intent.getStringExtra("webUrlKey");
        TaskTools.setCopyText(browser, weburl);
        String msg = TaskLanguageManager.getInstance().matchCopyMsgLang();
        TaskShowMsg.getInstance().showCopySuccessMsg(browser,msg);
    }

    private void openInBrowser(TaskBrowser browser) {
        Intent intent = browser.getIntent();
        if (intent == null) {
            return;
        }
        String weburl = intent.getStringExtra("webUrlKey");
        Intent openIntent = new Intent();
        openIntent.setAction(Intent.ACTION_VIEW);
        // A missing URL or no activity able to handle ACTION_VIEW throws here; the exception is
        // printed and the tap has no effect.
        try {
            openIntent.setData(Uri.parse(weburl));
            browser.startActivity(openIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
