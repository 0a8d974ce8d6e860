/*
 * Forwards analytics events to Umeng's MobclickAgent, each as an event id plus string key-value
 * pairs, through one static EventTracker created when the class loads.
 */
package ads;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public final class AnalyticsHelper {

  static {
    tracker = new EventTracker();
  }

  public static final class EventTracker {

    public final void logEvent(Context context, String eventId, Map<String, String> map) {
      MobclickAgent.onEvent(context, eventId, map);
    }

  }

  public static final EventTracker tracker;


}
