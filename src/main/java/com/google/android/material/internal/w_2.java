/*
 * Measures text drawn with a TextPaint and caches the width and ascent until a dirty flag asks for
 * a new measurement. setTextAppearance applies an appearance to the paint, marks the size dirty
 * and notifies a weakly held TextDrawableDelegate. The font callback does the same when a font
 * arrives asynchronously or fails to load. Callers read the width through getTextWidth, which
 * measures again only while the flag is set.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

public class w_2 {
	private final TextPaint textPaint;
	private final TextAppearanceFontCallback fontCallback;
	private float textWidth;
	private float textHeight;
	// true when the cached width and ascent have to be measured again
	private boolean textSizeDirty;
	private WeakReference<TextDrawableDelegate> delegate;
	private TextAppearance textAppearance;

	/**
	 * Height is the ascent alone, made positive because font metrics give ascent as a negative
	 * offset above the baseline; descent is not counted, and any non-null text gives the same
	 * value.
	 */
	private float calculateTextHeight(String text) {
		return text == null ? 0 : Math.abs(this.textPaint.getFontMetrics().ascent);
	}

	/**
	 * Measures the whole sequence from 0 to its length; null gives 0 rather than an exception.
	 */
	private float calculateTextWidth(CharSequence text) {
		if (text == null) {
			return 0.0F;
		} else {
			return this.textPaint.measureText(text, 0, text.length());
		}
	}

	/**
	 * Both cached values are recomputed together and the flag is cleared, so later reads return
	 * them without measuring.
	 */
	private void refreshTextDimens(String text) {
		this.textWidth = this.calculateTextWidth(text);
		this.textHeight = this.calculateTextHeight(text);
		this.textSizeDirty = false;
	}

	public TextAppearance getTextAppearance() {
		return this.textAppearance;
	}

	public TextPaint getTextPaint() {
		return this.textPaint;
	}

	/**
	 * While clean, the cached width is returned whatever text is passed, so a caller that changes
	 * the text must call setTextSizeDirty(true) first.
	 */
	public float getTextWidth(String text) {
		if (!this.textSizeDirty) {
			return this.textWidth;
		} else {
			this.refreshTextDimens(text);
			return this.textWidth;
		}
	}

	public void setDelegate(TextDrawableDelegate delegate) {
		this.delegate = new WeakReference<>(delegate);
	}

	public void setTextAppearance(TextAppearance appearance, Context context) {
		// Reference comparison: passing the current object again does nothing, and passing null
		// clears the field without touching the paint or the flag but still notifies the delegate
		// below.
		if (this.textAppearance != appearance) {
			this.textAppearance = appearance;
			if (appearance != null) {
				appearance.updateMeasureState(context, this.textPaint, this.fontCallback);
				// The delegate's drawable state is copied into the paint between the measure and
				// draw updates, so the draw state is applied with that state.
				TextDrawableDelegate textDrawableCallback = this.delegate.get();
				if (textDrawableCallback != null) {
					this.textPaint.drawableState = textDrawableCallback.getState();
				}

				appearance.updateDrawState(context, this.textPaint, this.fontCallback);
				this.textSizeDirty = true;
			}

			// The weak reference is read again because the delegate may have been collected; both
			// the size and the state callbacks fire.
			TextDrawableDelegate textDrawableCallback2 = this.delegate.get();
			if (textDrawableCallback2 != null) {
				textDrawableCallback2.onTextSizeChange();
				textDrawableCallback2.onStateChange(textDrawableCallback2.getState());
			}
		}
	}

	public void setTextSizeDirty(boolean dirty) {
		this.textSizeDirty = dirty;
	}

	/**
	 * Requires an appearance set through setTextAppearance first, because textAppearance stays null
	 * until then.
	 */
	public void updateTextPaintDrawState(Context context) {
		this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
	}

	public w_2(TextDrawableDelegate delegate) {
		super();
		this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    this.fontCallback = new TextAppearanceFontCallback() {
	    	@Override
	    	public void onFontRetrievalFailed(int reason) {
				// A failed retrieval also marks the size dirty, so the next getTextWidth measures
				// with whatever typeface the paint holds.
				w_2.this.textSizeDirty = true;
				TextDrawableDelegate textDrawableCallback = w_2.this.delegate.get();
				if (textDrawableCallback != null) {
					textDrawableCallback.onTextSizeChange();
				}

			}

	    	@Override
	    	public void onFontRetrieved(Typeface typeface, boolean synchronous) {
				// Only an asynchronous result marks the size dirty and notifies; a synchronous one
				// changes nothing here.
				if (!synchronous) {
					w_2.this.textSizeDirty = true;
					TextDrawableDelegate textDrawableCallback = w_2.this.delegate.get();
					if (textDrawableCallback != null) {
						textDrawableCallback.onTextSizeChange();
					}
				}

			}
	    };
	    this.textSizeDirty = true;
		// Starting with an empty reference means each get() in the callbacks returns null instead
		// of failing once the delegate is gone.
		this.delegate = new WeakReference<>(null);
		this.setDelegate(delegate);
	}

	public interface TextDrawableDelegate {
		void onTextSizeChange();

		int[] getState();

		boolean onStateChange(int[] state);
	}
}
