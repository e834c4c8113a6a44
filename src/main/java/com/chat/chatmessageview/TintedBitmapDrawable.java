/*
 * Draws a bitmap recolored through a LightingColorFilter that multiplies each RGB channel by the
 * tint, with paint alpha taken from the tint's alpha. The filter is built lazily in draw, and
 * setTint clears it so the next draw builds one for the new color.
 */
package com.chat.chatmessageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public final class TintedBitmapDrawable extends BitmapDrawable {
    private int tintColor;
    private int tintAlpha;

    public TintedBitmapDrawable(Resources resources, Bitmap bitmap, int tint) {
        super(resources, bitmap);
        this.tintColor = tint;
        this.tintAlpha = Color.alpha(tint);
    }

    public final void setTint(int tintColor) {
        this.tintColor = tintColor;
        this.tintAlpha = Color.alpha(tintColor);
        // Clearing the filter is the signal that draw must rebuild it.
        getPaint().setColorFilter(null);
        invalidateSelf();
    }

    public final void draw(Canvas canvas) {
        Paint paint = this.getPaint();
        // Example: tint 0x80FF0000 keeps red, zeroes green and blue, and sets paint alpha to 128.
        if(paint.getColorFilter() == null) {
            paint.setColorFilter(new LightingColorFilter(this.tintColor, 0));
            paint.setAlpha(this.tintAlpha);
        }
        super.draw(canvas);
    }
}
