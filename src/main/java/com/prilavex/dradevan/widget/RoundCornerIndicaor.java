/*
 * Lays out the marks from the attached ViewPager's page count and current item. Nothing is drawn
 * until setViewPager supplies a pager with an adapter, and each page selection repaints the view.
 */
package com.prilavex.dradevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.prilavex.dradevan.R;

/**
 * The home pager's page indicator: one rounded mark per page, the current one wider and in the
 * accent colour.
 */
public class RoundCornerIndicaor extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mark = new RectF();
    private ViewPager viewPager;

    public RoundCornerIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Each call adds another listener, and each listener only invalidates the view.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float height = getHeight() / 2f;
        float gap = height;
        // Marks are half the view's height, with gaps of the same size. The total works out to
        // count * 2 * height, because the current mark's extra width fills the gap missing after
        // the last mark: a 20-pixel view with 5 pages spans 100 pixels, centred by left.
        float total = count * (height + gap) + height - gap;
        float left = (getWidth() - total) / 2;
        float top = (getHeight() - height) / 2;
        for (int i = 0; i < count; i++) {
            boolean current = i == viewPager.getCurrentItem();
            float width = current ? height * 2 : height;
            paint.setColor(ContextCompat.getColor(getContext(), current ? R.color.colorAccent : R.color.colorIndicator));
            mark.set(left, top, left + width, top + height);
            // A corner radius of half the height makes the plain marks circles and the current one
            // a pill.
            canvas.drawRoundRect(mark, height / 2, height / 2, paint);
            left += width + gap;
        }
    }
}
