/*
 * Paints a RelativeLayout as a chat bubble. The constructor swaps the layout's background for a
 * rounded RoundedColorDrawable, and onDraw adds a small triangle at the top corner. Colour flows
 * one way: from normalColor or pressedColor through updateColors into both the drawable and the
 * triangle's paint. drawableStateChanged calls updateColors on every state change, so press
 * feedback stays in step. A new value in either public colour field shows only after updateColors
 * is called.
 */
package com.chat.chatmessageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A chat bubble: its children sit on a rounded box filled with normalColor, or pressedColor while
 * the bubble is pressed, with a small arrow at the top corner on the side the bubble is aligned
 * to. The layout's background colour, when it gives one, becomes normalColor.
 */
public class ChatMessageView extends RelativeLayout {
    public int pressedColor;
    public int normalColor;

    private final float density;
    private final RoundedColorDrawable bubble;
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private boolean showArrow = true;

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        Drawable given = getBackground();
        // A background that is not a plain ColorDrawable, or no background at all, gives white;
        // the original drawable is then dropped by setBackground below.
        normalColor = given instanceof ColorDrawable ? ((ColorDrawable) given).getColor() : Color.WHITE;
        pressedColor = darker(normalColor);
        bubble = new RoundedColorDrawable(normalColor, 8 * density);
        setBackground(bubble);
        // RelativeLayout skips onDraw unless this flag is cleared; without it the triangle is
        // never painted.
        setWillNotDraw(false);
        updateColors();
    }

    private static int darker(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowers the HSV brightness by 15% and keeps the alpha: pure white (value 1.0) becomes
        // value 0.85, a light grey.
        hsv[2] *= 0.85f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * Repaints the bubble with the current colours.
     */
    public void updateColors() {
        int color = isPressed() ? pressedColor : normalColor;
        bubble.setFillColor(color);
        arrowPaint.setColor(color);
        invalidate();
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The superclass constructor can trigger this before bubble is assigned; the check skips
        // that early call.
        if (bubble != null) {
            updateColors();
        }
    }

    private boolean alignedRight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A parent other than a RelativeLayout, or params without ALIGN_PARENT_RIGHT, counts as
        // left-aligned.
        return params instanceof RelativeLayout.LayoutParams
                && ((RelativeLayout.LayoutParams) params).getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showArrow) {
            return;
        }
        float size = 8 * density;
        float x = alignedRight() ? getWidth() : 0;
        float inward = alignedRight() ? -size : size;
        arrow.reset();
        // At density 2, size is 16 px: on the left the triangle is (0,0), (24,0), (24,24);
        // right-aligned it mirrors from getWidth() toward the centre.
        arrow.moveTo(x, 0);
        arrow.lineTo(x + inward * 1.5f, 0);
        arrow.lineTo(x + inward * 1.5f, size * 1.5f);
        arrow.close();
        canvas.drawPath(arrow, arrowPaint);
    }
}
