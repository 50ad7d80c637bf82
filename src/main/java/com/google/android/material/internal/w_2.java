package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Measures text with its own TextPaint and caches the width and ascent until marked dirty. The
 * delegate is held weakly, so a collected delegate just stops getting callbacks.
 */
public class w_2 {
	private final TextPaint a;
	private final TextAppearanceFontCallback b;
	private float c;
	private float d;
	// true when the cached width and ascent have to be measured again
	private boolean e;
	private WeakReference f;
	private TextAppearance g;

	/**
	 * Null text gives 0. Otherwise the ascent comes from the paint's font metrics, not from the
	 * text itself, and is made positive because it is negative above the baseline.
	 */
	private float c(String text) {
		return text == null ? (float)0 : Math.abs(this.a.getFontMetrics().ascent);
	}

	private float d(CharSequence text) {
		if (text == null) {
			return 0.0F;
		} else {
			TextPaint textPaint = this.a;
			int length =  text.length();
			return textPaint.measureText(text, 0, length);
		}
	}

	private void h(String text) {
		this.c = this.d(text);
		this.d = this.c(text);
		this.e = false;
	}

	public TextAppearance e() {
		return this.g;
	}

	public TextPaint f() {
		return this.a;
	}

	/**
	 * While the cache is clean the argument is ignored, so passing different text returns the
	 * width of the text last measured.
	 */
	public float g(String text) {
		if (!this.e) {
			return this.c;
		} else {
			this.h(text);
			return this.c;
		}
	}

	public void i(w_2.b_2 delegate) {
		f = new WeakReference(delegate);
	}

	/**
	 * Passing the same appearance again does nothing. The delegate's drawable state is copied into
	 * the paint between the two appearance calls, and the delegate is notified even when the
	 * appearance is null.
	 */
	public void j(TextAppearance appearance, Context context) {
		if (this.g != appearance) {
			this.g = appearance;
			if (appearance != null) {
				appearance.updateMeasureState(context, this.a, this.b);
				w_2.b_2 textDrawableCallback = (w_2.b_2)this.f.get();
				if (textDrawableCallback != null) {
					TextPaint textPaint = this.a;
					textPaint.drawableState = textDrawableCallback.getState();
				}

				appearance.updateDrawState(context, this.a, this.b);
				this.e = true;
			}

			w_2.b_2 textDrawableCallback2 = (w_2.b_2)this.f.get();
			if (textDrawableCallback2 != null) {
				textDrawableCallback2.a();
				textDrawableCallback2.onStateChange(textDrawableCallback2.getState());
			}
		}
	}

	public void k(boolean dirty) {
		this.e = dirty;
	}

	/**
	 * Requires an appearance set through j first, because g stays null until then.
	 */
	public void l(Context context) {
		this.g.updateDrawState(context, this.a, this.b);
	}

	public w_2(w_2.b_2 delegate) {
		super();
		TextPaint textPaint = new TextPaint(1);
		this.a = textPaint;
	    // Font callbacks mark the cache dirty and ask the delegate to redraw. A typeface delivered
	    // synchronously does not mark it dirty here.
	    this.b = new TextAppearanceFontCallback() {
	    	@Override
	    	public void onFontRetrievalFailed(int reason) {
				w_2.this.e = true;
				w_2.b_2 textDrawableCallback = (w_2.b_2)w_2.this.f.get();
				if (textDrawableCallback != null) {
					textDrawableCallback.a();
				}

			}

	    	@Override
	    	public void onFontRetrieved(Typeface typeface, boolean synchronous) {
				if (!synchronous) {
					w_2.this.e = true;
					w_2.b_2 textDrawableCallback = (w_2.b_2)w_2.this.f.get();
					if (textDrawableCallback != null) {
						textDrawableCallback.a();
					}
				}

			}
	    };
	    // Starts dirty so the first width request measures.
	    this.e = true;
		this.f = new WeakReference((Object)null);
		this.i(delegate);
	}

	public interface b_2 {
		void a();

		int[] getState();

		boolean onStateChange(int[] state);
	}
}
