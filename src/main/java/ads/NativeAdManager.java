/*
 * Places house native ads into a list and, when one is tapped, opens its Play Store page and puts
 * another ad in its place. Ads load once from AdItem into the static sharedSlots, which every
 * manager shares. Each manager keeps its own slots, which are copies pinned to list positions.
 * pickNextAd puts the first ad at the configured offset and each later ad a random gap after the
 * previous one, and removeAndOpenStore uses each ad's weight to choose the replacement. While
 * nothing loads, a timer keeps retrying loadAds.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.WorkerThread;

import app.nativead.AdItem;

import com.tjbaobao.framework.base.BaseApplication;
import com.tjbaobao.framework.utils.BaseTimerTask;
import com.tjbaobao.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public final class NativeAdManager {

  public static final class Factory {
    /**
     * Loads ads right away so that sharedSlots is filled, or the retry timer is running, before
     * the first pickNextAd call.
     */
    public final NativeAdManager create(Listener listener) {
      NativeAdManager nativeAdManager = new NativeAdManager(listener);
      nativeAdManager.loadAds();
      return nativeAdManager;
    }
  }

  public interface Listener {
    /**
     * Annotated for use off the UI thread; the retry timer's run asks it whether it may stop.
     */
    @WorkerThread
    boolean isAllowed();
  }

  public static final Factory factory = new Factory();

  public final List<AdSlot> slots;

  /**
   * The distance in list positions from the last placed ad to the next one. It starts at 3 and is
   * re-rolled in loadAds and after each placement.
   */
  public int gap;

  public BaseTimerTask timer;

  /**
   * Only ever set to true, so each manager starts the timer at most once.
   */
  public boolean timerStarted;

  public final Listener listener;

  /**
   * Returns a new slot only when position is exactly where the next ad belongs, and null
   * otherwise. For example, with offset 2 and nothing placed, position 2 gets sharedSlots[0]. If
   * the gap then rolls 5, the next ad goes at position 7.
   */
  public final AdSlot pickNextAd(int position) {
    int id;
    boolean ok;

    AdItem.AdConfig config = AdItem.defaultConfig;

    // Position of the last placed ad, or -1 if none was placed yet
    if (slots.size() == 0) {
      id = -1;
    } else {
      id = slots.get(slots.size() - 1).getPosition();
    }

    if (id == -1) {
      ok = position == config.offset;
    } else {
      ok = position == id + gap;
    }

    int count = config.count;
    int size = slots.size();

    if (count == 0) {
      return null;
    }

    // With repeat on, the index wraps over the first count ads. For example, with count 3 and 4
    // ads placed, the next ad is sharedSlots[1]. Without repeat, placement stops once count ads
    // are placed.
    if (config.repeat && size >= count) {
      size = size % count;
    }

    // Also returns null when fewer ads are loaded than the index needs.
    if (size >= sharedSlots.size()) {
      return null;
    }

    if (ok && size < config.count) {
      // The gap is the smaller interval plus a random part below their difference. For example,
      // intervals 4 and 10 give 4 to 9. Equal intervals always give that interval.
      gap = Math.min(config.interval, config.interval2)
          + (int) (Math.random() * Math.abs(config.interval2 - config.interval));

      if (size < sharedSlots.size()) {
        // Copies the shared entry so that setting position and used here leaves the shared entry
        // untouched.
        AdSlot slot = sharedSlots.get(size).copy();
        slot.setUsed(true);
        slot.setPosition(position);
        slots.add(slot);
        return slot;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Handles a tap on info. It zeroes the tapped ad's weight, opens the store, and returns a
   * replacement slot at the same position, or null when every loaded ad's image is already placed.
   */
  public final AdSlot removeAndOpenStore(Context context, AdSlot info) {
    // Reset all weights once no ad outside the placed slots has weight left
    boolean resetWeight = true;
    for (AdSlot it : sharedSlots) {
      if (!slots.contains(it) && it.getNativeAd().weight > 0) {
        resetWeight = false;
        break;
      }
    }

    // This reset runs before the tapped ad's weight is zeroed, so the tapped ad still ends at 0
    // even right after a reset.
    if (resetWeight) {
      for (AdSlot it : sharedSlots) {
        it.getNativeAd().weight = 1;
      }
    }

    slots.remove(info);
    // Copies share their AdItem, so this also zeroes the weight seen through the sharedSlots
    // entry.
    info.getNativeAd().weight = 0;

    if (sharedSlots.size() > 1) {
      // Sorting by ascending weight moves tapped, zero-weight ads to the front. The backward scan
      // below therefore tries the highest-weight ads first, and Collections.sort keeps ties in
      // their order.
      Collections.sort(sharedSlots, ShownCountComparator.instance);
    }

    String pkg = info.getNativeAd().pkg;

    try {
      // The intent is limited to the Play Store app, and NEW_TASK lets a non-Activity context
      // start it. Any failure is only logged, and a replacement is still chosen.
      Uri uri = Uri.parse("market://details?id=" + pkg);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.setPackage("com.android.vending");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception e) {
      LogUtil.exception(e);
    }

    // Replace the slot with the last ad whose image is not placed yet
    for (int index = sharedSlots.size() - 1; index >= 0; index--) {
      AdSlot it = sharedSlots.get(index);
      boolean appInList = false;

      for (AdSlot slot : slots) {
        // Matches by image URL, so two ads with the same image count as already placed.
        // Objects.equals also accepts null URLs.
        if (Objects.equals(slot.getNativeAd().imageUrl, it.getNativeAd().imageUrl)) {
          appInList = true;
          break;
        }
      }

      if (!appInList) {
        AdSlot adSlot = it.copy();
        adSlot.setUsed(true);
        // info was already removed from slots, so the replacement takes over its position.
        adSlot.setPosition(info.getPosition());
        slots.add(adSlot);
        return adSlot;
      }
    }

    return null;
  }

  /**
   * On each tick the timer loads ads while sharedSlots is empty. It stops itself only once ads
   * exist and the listener allows it; otherwise it keeps ticking.
   */
  public NativeAdManager(Listener listener) {
    this.listener = listener;
    this.slots = new ArrayList<>();
    this.gap = 3;
    this.timer = new BaseTimerTask() {
      @Override
      public void run() {
        if (sharedSlots.size() == 0) {
          NativeAdManager.this.loadAds();
          if (sharedSlots.size() <= 0 || !listener.isAllowed()) {
            return;
          }
        } else if (!listener.isAllowed()) {
          return;
        }

        stopTimer();
      }
    };
  }

  /**
   * Fills sharedSlots only when it is empty, so later managers reuse ads that are already loaded.
   * The gap is re-rolled on every call, and the method returns this for chaining.
   */
  public final NativeAdManager loadAds() {
    if (sharedSlots.size() == 0) {
      List<AdItem> nativeAds = AdItem.loadAds(BaseApplication.getContext());

      for (AdItem nativeAd : nativeAds) {
        AdSlot slot = new AdSlot();
        slot.setNativeAd(nativeAd);
        slot.setUsed(false);
        sharedSlots.add(slot);
      }
    }

    // Keep retrying while no ads are available
    if (sharedSlots.size() == 0 && !timerStarted) {
      timerStarted = true;
      timer.startTimer(0L, 3000L);
    }

    AdItem.AdConfig config = AdItem.defaultConfig;
    gap = Math.min(config.interval, config.interval2)
        + (int) (Math.random() * Math.abs(config.interval2 - config.interval));
    return this;
  }

  public static final class AdSlot {
    /**
     * -1 means the slot is not placed. pickNextAd reads this value from the last slot to find
     * where the next ad goes.
     */
    public int position = -1;
    public AdItem nativeAd;
    public boolean used;

    public void setNativeAd(AdItem nativeAd) {
      this.nativeAd = nativeAd;
    }

    /**
     * A shallow copy: the copy shares the same AdItem, so weight changes made through any copy
     * reach every slot.
     */
    public final AdSlot copy() {
      AdSlot slot = new AdSlot();
      slot.nativeAd = this.nativeAd;
      slot.used = this.used;
      slot.position = this.position;
      return slot;
    }

    public void setUsed(boolean used) {
      this.used = used;
    }

    public void setPosition(int position) {
      this.position = position;
    }

    public final AdItem getNativeAd() {
      return this.nativeAd;
    }

    public final int getPosition() {
      return this.position;
    }
  }

  /**
   * Orders ad slots by ascending weight of their ad.
   */
  public static final class ShownCountComparator implements Comparator<AdSlot> {
    public static final ShownCountComparator instance;

    static {
      instance = new ShownCountComparator();
    }

    @Override
    public final int compare(AdSlot it, AdSlot i) {
      // Integer.compare orders by weight without the overflow that subtraction could cause.
      return Integer.compare(it.getNativeAd().weight, i.getNativeAd().weight);
    }
  }

  /**
   * Static, so every manager sees the same loaded ads. Entries here keep used false; only copies
   * are marked used.
   */
  public static final List<AdSlot> sharedSlots = new ArrayList<AdSlot>();

}
