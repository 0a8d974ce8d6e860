/*
 * Plays one YouTube video in a WebView. It loads a small page that builds the iframe API player,
 * and the page reports back through a JavaScript bridge. initialize must run first: it stores the
 * listener, adds the bridge under the name YoutubeEvents, and loads the page. play, pause and stop
 * then run script against the page's player variable. The bridge's Events class maps YouTube's
 * numeric states to STATE and forwards them, and the ready call, to the stored listener.
 */
package com.ew.sdk.adboost.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * A YouTube video in a WebView, through YouTube's iframe player API: the page tells the listener
 * when the player is ready and when its state changes; play, pause and stop drive it.
 */
public class YoutubePlayerView extends WebView {

    public enum STATE {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, CUED, UNKNOWN
    }

    public interface YouTubeListener {
        void onReady();

        void onStateChange(STATE state);
    }

    private YouTubeListener listener;

    public YoutubePlayerView(Context context) {
        super(context);
    }

    public YoutubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The video id of a YouTube link (watch?v=, youtu.be/, embed/), or the text itself. */
    public static String parseIDfromVideoUrl(String url) {
        Uri uri = Uri.parse(url);
        // A watch link such as ".../watch?v=abc" returns "abc" from its query.
        if (uri.getQueryParameter("v") != null) {
            return uri.getQueryParameter("v");
        }
        // Otherwise a youtu.be or embed link gives its last path segment, so ".../embed/abc" also
        // returns "abc". Text with no path segment comes back whole.
        String last = uri.getLastPathSegment();
        return last == null ? url : last;
    }

    /**
     * Loads the player for the video.
     *
     * @param options player variables as a JSON object, or null for the defaults
     */
    public void initialize(String videoId, YouTubeListener listener, String options) {
        this.listener = listener;
        // The bridge must exist before the page loads, because the page's player callbacks call
        // YoutubeEvents by that name.
        addJavascriptInterface(new Events(), "YoutubeEvents");
        // Quotes are removed from the id because it sits inside a single-quoted JavaScript string.
        // Without options the player plays inline and hides its controls.
        String html = "<html><body style='margin:0;background:#000'><div id='player'></div>"
                + "<script src='https://www.youtube.com/iframe_api'></script><script>var player;"
                + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                + "videoId:'" + videoId.replace("'", "") + "',playerVars:" + (options == null ? "{playsinline:1,controls:0}" : options)
                + ",events:{onReady:function(){YoutubeEvents.onReady();},"
                + "onStateChange:function(e){YoutubeEvents.onStateChange(e.data);}}});}</script></body></html>";
        // The YouTube site is given as the base URL, so the inline page runs with that origin
        // instead of a blank one.
        loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
    }

    public void play() {
        // The player&& guard makes the call do nothing until the API has built the player; the
        // same holds for pause and stop.
        loadUrl("javascript:player&&player.playVideo()");
    }

    public void pause() {
        loadUrl("javascript:player&&player.pauseVideo()");
    }

    public void stop() {
        loadUrl("javascript:player&&player.stopVideo()");
    }

    /** The page's player events, by YouTube's state numbers. */
    private final class Events {

        /**
         * The page calls this on the WebView's bridge thread, not the main thread, so the listener
         * also runs there.
         */
        @JavascriptInterface
        public void onReady() {
            if (listener != null) {
                listener.onReady();
            }
        }

        @JavascriptInterface
        public void onStateChange(int state) {
            if (listener != null) {
                // For example, 1 maps to PLAYING and 5 to CUED; 4, or any other number, gives
                // UNKNOWN.
                listener.onStateChange(state == -1 ? STATE.UNSTARTED : state == 0 ? STATE.ENDED : state == 1 ? STATE.PLAYING
                        : state == 2 ? STATE.PAUSED : state == 3 ? STATE.BUFFERING : state == 5 ? STATE.CUED : STATE.UNKNOWN);
            }
        }
    }
}
