/*
 * Text view that draws its text as an outline: the paint is switched to stroke style, with a width
 * and color read from the LineTextView styled attributes and black as the default color. The
 * stroke color is applied as the text color, so the outline takes that color.
 */
package com.ixtafen.tj.brain.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.tj.brain.R;

/**
 * 描边的TextView
 */
public final class LineTextView extends AppCompatTextView {

    public float strokeWidth = 5F;//线条的粗细
    public int strokeColor = Color.BLACK;//线条的颜色


    public LineTextView(Context context) {
        this(context, null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineTextView);
        // Falls back to a tenth of the text size (40 px text gives 4 px) when the attribute is absent.
        strokeWidth = typedArray.getDimension(R.styleable.LineTextView_strokeWidth, getTextSize()*0.1F);
        strokeColor = typedArray.getColor(R.styleable.LineTextView_strokeColor, Color.BLACK);
        // Recycled once both values are read; the array must not be used after this.
        typedArray.recycle();

        TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Stroke style and width are set again before every draw, so the text stays outlined
        // whatever the paint held before.
        TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        super.onDraw(canvas);
    }
}
