/*
 * Image view that plays a looping frame animation from decoded drawable resources. loadFrames
 * decodes the list and shows the first frame; each onDraw then posts nextFrame, which advances
 * frameIndex modulo the frame count and sets that bitmap, causing another draw. The loop pauses
 * while the view is detached, its window hidden or unfocused, frame mode is off or the view is not
 * VISIBLE, and it resumes on the next draw.
 */
package com.ixtafen.tj.brain.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

public final class FrameImageView extends AppCompatImageView {

    /**
     * Index into imageList of the frame shown; wraps to 0 after the last frame.
     */
    public int frameIndex;

    public FrameImageView(@NonNull Context context) {
        this(context, null);
    }

    public FrameImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean hidden;

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.hidden = true;
    }

    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // 0 is View.VISIBLE, so any other window visibility pauses the loop.
        this.hidden = visibility != 0;
    }

    @NonNull
    public List<Bitmap> imageList = new ArrayList<>();
    public int speed = 5;

    public final void loadFrames(@NonNull List<Integer> imageList, int speed) {
        // Old bitmaps are dropped before decoding, so a second call replaces the frames instead of
        // adding to them.
        this.imageList.clear();

        for (int id : imageList) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
            this.imageList.add(bitmap);
        }
        this.speed = speed;
        // The list must not be empty, since get(0) throws on an empty list.
        setImageResource(imageList.get(0));
        // Requests a draw so that onDraw starts the frame loop.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public boolean frameAnimMode = true;
    public boolean focused = true;

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.focused = hasWindowFocus;
    }

    public void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        // Each draw schedules the next frame. setImageBitmap redraws the view, which schedules the
        // one after, so the loop continues while the view is shown, focused and in frame mode.
        // Speed must be above 0, since the delay is an integer division.
        // A draw replaces the frame switch still pending, so one switch is due at a time.
        if (!hidden && focused && frameAnimMode && getVisibility() == VISIBLE) {
            removeCallbacks(nextFrame);
            postDelayed(nextFrame, (long) 1000 / speed);
        }

    }

    private final Runnable nextFrame = new Runnable() {
        public final void run() {
            if (isFrameAnimMode()) {
                ++frameIndex;
                // With 4 frames, index 3 becomes 4 and wraps to 0.
                frameIndex %= getImageList().size();
                setImageBitmap(getImageList().get(frameIndex));
            }

        }
    };

    public final boolean isFrameAnimMode() {
        return this.frameAnimMode;
    }

    public final void setFrameAnimMode(boolean frameAnimMode) {
        this.frameAnimMode = frameAnimMode;
        // Redraws so that turning the mode back on restarts the loop from onDraw.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @NonNull
    public final List<Bitmap> getImageList() {
        return this.imageList;
    }

    public final void setImageList(@NonNull List<Bitmap>imageList) {
        this.imageList = imageList;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

}
