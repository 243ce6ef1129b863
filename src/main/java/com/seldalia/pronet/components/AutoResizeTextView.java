/*
 * Fitting is deferred to onLayout: text changes, size changes and the setters only set
 * needsResize, and the next layout measures the text with StaticLayout at falling sizes and
 * applies the first that fits. The requested size is kept in maxTextSize, while every displayed
 * size is applied through super.setTextSize so the override does not replace the requested one.
 */
package com.seldalia.pronet.components;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits the view's bounds. The size given in the layout or
 * through setTextSize is the largest size used; every text change starts again from it. The text is
 * never made smaller than the minimum size (setMinTextSize). Text that does not fit even at the
 * minimum size is drawn at the minimum size and clipped.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Minimum size, in scaled pixels, used until setMinTextSize is called.
     */
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8f;

    /**
     * Each fitting step lowers the size by this many pixels.
     */
    private static final float STEP_PX = 1f;

    /**
     * The requested (largest) size in pixels. 0 while the TextView constructor is still running.
     */
    private float maxTextSize;

    /**
     * In pixels, converted from scaled pixels, so it follows the user's font scale.
     */
    private float minTextSize;

    /**
     * Stays true when resizeText returns early, for example with no text or a zero size, so the
     * next layout tries again.
     */
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TextView constructor applies the layout's text size without going through
        // setTextSize, so the requested size is read back here.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        needsResize = true;
    }

    /**
     * New text is measured from the requested size again, so a short text can grow back after a
     * long one was shrunk.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        // maxTextSize is 0 while the TextView constructor sets the initial text.
        if (maxTextSize > 0 && getTextSize() != maxTextSize) {
            // Goes back to the requested size at once, so the new text shows unshrunk until the
            // next layout fits it.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size callback with unchanged bounds does not force a new fit.
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    /**
     * setTextSize(float) also comes here. The size set becomes the new largest size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize gives pixels after unit conversion, e.g. 20 sp at a scaled density of 2
        // stores 40.
        maxTextSize = getTextSize();
        needsResize = true;
    }

    /**
     * Sets the smallest size the text may shrink to, in scaled pixels like setTextSize(float).
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize,
                getResources().getDisplayMetrics());
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Compound padding covers padding plus any compound drawables, so the limits are the
            // area left for text.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            // Done before super.onLayout so the text is laid out at the fitted size.
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Lowers the size step by step, starting from the requested size, until the text fits in
     * width x height (and in maxLines, when the view limits its lines) or the minimum is reached.
     */
    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }

        // A copy, so trying sizes does not change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float target = maxTextSize;
        // Example: requested 40 px, minimum 16.5 px, text fitting at 33 px: sizes 40 down to 34
        // fail and 33 fits. With no fit the steps go on to 17 and then 16.5, Math.max holding the
        // last step on the minimum, and the loop stops there without testing it. A minimum at or
        // above the requested size skips the loop and keeps the requested size.
        while (target > minTextSize && !fits(text, paint, width, height, target)) {
            target = Math.max(target - STEP_PX, minTextSize);
        }

        // The super call sets the size without changing the requested size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, target);
        needsResize = false;
    }

    private boolean fits(CharSequence text, TextPaint paint, int width, int height, float size) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // getMaxLines is -1 when the view limits its height in pixels rather than in lines.
        int maxLines = getMaxLines();
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        // Only height is compared; width is already respected because StaticLayout wraps lines at
        // that width.
        return layout.getHeight() <= height;
    }
}
