package com.prilavex.dradevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn over a filled circle with an outer ring of strokeWidth.
 */
public class CircularTextView extends AppCompatTextView {
    private float strokeWidth;
    int strokeColor;
    int solidColor;
    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels, e.g. 2dp at density 3.0 gives 6px.
        this.strokeWidth = dp * scale;
    }

    public void setSolidColor(int color) {
        this.solidColor = color;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint circlePaint = new Paint();
        circlePaint.setColor(solidColor);
        circlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // Uses the larger side, so the circle covers the whole text. The size set here applies
        // from the next layout, and is set only once, since each setting asks for a new layout.
        int diameter = (h > w ? h : w);
        int radius = diameter / 2;

        if (this.getMinHeight() != diameter || this.getMinWidth() != diameter) {
            this.setHeight(diameter);
            this.setWidth(diameter);
        }

        canvas.drawCircle(radius, radius, radius, strokePaint);
        // The fill is inset by strokeWidth, so only a ring of stroke color shows around it. Colors
        // are 0 (transparent) until set.
        canvas.drawCircle(radius, radius, radius - strokeWidth, circlePaint);
        // Called last so the text is drawn over both circles.
        super.draw(canvas);
    }

}
