/*
 * Rounds a RelativeLayout's four corners by drawing its children into an offscreen layer and then
 * erasing the area outside each corner's arc. Radii come from the ew_RoundLayout XML attributes in
 * pixels and default to 30, and a radius of 0 or less leaves that corner square. dispatchDraw
 * opens the layer, draws the children, cuts the corners and restores, in that order.
 */
package com.ew.sdk.ads.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ew.sdk.R;

/**
 * 角裁切布局
 */
public class RoundLayout extends RelativeLayout {

    /** 左上角圆角大小，默认大小30px */
    public float topLeftRadius = 30;
    /** 右上角圆角大小 */
    public float topRightRadius = 30;

    /** 左下角圆角大小 */
    public float bottomLeftRadius = 30;

    /** 右下角圆角大小 */
    public float bottomRightRadius = 30;

    /**
     * roundPaint uses DST_OUT, so the filled paths clear pixels that are already drawn instead of
     * painting white; only the paint's alpha matters.
     */
    public Paint roundPaint;
    public Paint imagePaint;

    public RoundLayout(Context context) {
        this(context,null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each attribute is read as whole pixels, with the current field value as the fallback, so
        // an unset attribute keeps 30.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ew_RoundLayout);

        topLeftRadius =     (float)ta.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundTopLeftRadius,
                (int)topLeftRadius);
        topRightRadius =    (float)ta.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundTopRightRadius,
                (int)topRightRadius);
        bottomLeftRadius =  (float)ta.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundBottomLeftRadius,
                (int)bottomLeftRadius);
        bottomRightRadius = (float)ta.getDimensionPixelSize(R.styleable.ew_RoundLayout_roundBottomRightRadius,
                (int)bottomRightRadius);

        // The TypedArray must be recycled once all values are read.
        ta.recycle();

        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    /**
     * 左下角
     *
     * @param canvas
     */
    private void drawBottomLeft(Canvas canvas) {
        if ( this.bottomLeftRadius > 0 ) {
            int height = this.getHeight();

            // The path goes from (0, height - r) down to the corner, along the bottom to (r,
            // height), then a quarter arc from 90° to 180° returns to the start, enclosing only
            // the area outside the curve; for r = 30 and height 100 the arc box is
            // (0,40)-(60,100).
            Path path = new Path();
            path.moveTo(0, height - this.bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            path.arcTo(
                    new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90,
                    90);
            path.close();

            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * 右下角
     *
     * @param canvas
     */
    private void drawBottomRight(Canvas canvas) {
        if ( this.bottomRightRadius > 0 ) {
            int height = this.getHeight();
            int width = this.getWidth();

            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            path.arcTo(
                    new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width,
                            height), 0, 90);
            path.close();

            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * 左上角
     *
     * @param canvas
     */
    private void drawTopLeft(Canvas canvas) {
        if ( this.topLeftRadius > 0 ) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            // The arc starts at -90°, the point (r, 0) the line just reached, and sweeps
            // counter-clockwise to -180°, ending at (0, r).
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
            path.close();

            canvas.drawPath(path, roundPaint);
        }
    }

    /**
     * 右上角
     *
     * @param canvas
     */
    private void drawTopRight(Canvas canvas) {
        if ( this.topRightRadius > 0 ) {
            int width = this.getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            // Starting at 0° puts the arc at (width, r), where the line ended, and the -90° sweep
            // brings it to (width - r, 0).
            path.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, roundPaint);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The offscreen layer makes DST_OUT erase only this view's own pixels, not what the parent
        // drew beneath it; restore then blends the clipped layer back.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()),
                imagePaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Corners are cut after the children are drawn, because DST_OUT can only remove pixels
        // that are already there.
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        canvas.restore();
    }
}
