// Stand-in for the colour-picker library that SettingActivity calls, which no registry serves.
package u1;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the colour dialog: density colours round a wheel as circles, the initial colour in its
 * middle. A tap picks a colour; OK hands on the picked one, or the initial one if none was picked.
 */
public class b_2 {
    private final AlertDialog.Builder builder;
    private final Wheel wheel;

    private b_2(Context context) {
        builder = new AlertDialog.Builder(context);
        wheel = new Wheel(context);
    }

    public static b_2 n(Context context) {
        return new b_2(context);
    }

    public b_2 l(String title) {
        builder.setTitle(title);
        return this;
    }

    public b_2 g(int initialColor) {
        wheel.picked = initialColor;
        return this;
    }

    public b_2 m(t1.c_2.c_3 type) {
        return this;
    }

    public b_2 c(int density) {
        wheel.density = density;
        return this;
    }

    public b_2 j(t1.d_2 listener) {
        wheel.listener = listener;
        return this;
    }

    public b_2 k(String text, final a_2 listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.a(dialog, wheel.picked, new Integer[]{wheel.picked});
            }
        });
        return this;
    }

    public b_2 i(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog b() {
        builder.setView(wheel);
        return builder.create();
    }

    private static class Wheel extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int density = 12;
        int picked;
        t1.d_2 listener;

        Wheel(Context context) {
            super(context);
        }

        int colorAt(int index) {
            return Color.HSVToColor(new float[]{360f * index / density, 1f, 1f});
        }

        float ringRadius() {
            return Math.min(getWidth(), getHeight()) * 0.4f;
        }

        float dotRadius() {
            return Math.min(getWidth(), getHeight()) * 0.08f;
        }

        float dotX(int index) {
            return getWidth() / 2f + ringRadius() * (float) Math.sin(2 * Math.PI * index / density);
        }

        float dotY(int index) {
            return getHeight() / 2f - ringRadius() * (float) Math.cos(2 * Math.PI * index / density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = (int) (240 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < density; i++) {
                paint.setColor(colorAt(i));
                canvas.drawCircle(dotX(i), dotY(i), dotRadius(), paint);
            }
            paint.setColor(Color.GRAY);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ringRadius() / 2 + 2, paint);
            paint.setColor(picked);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ringRadius() / 2, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (int i = 0; i < density; i++) {
                    if (Math.hypot(event.getX() - dotX(i), event.getY() - dotY(i)) <= dotRadius() * 1.5f) {
                        picked = colorAt(i);
                        listener.a(picked);
                        invalidate();
                    }
                }
            }
            return true;
        }
    }
}
