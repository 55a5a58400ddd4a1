/*
 * Stand-in for com.balysv.materialmenu's MaterialMenuDrawable (not served): a plain drawable that
 * draws the burger or, once past half of its transformation, the arrow, in its colour.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {BURGER, ARROW}

    public enum AnimationState {BURGER_ARROW}

    public enum Stroke {
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int tamano;
    private IconState estado = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float densidad = context.getResources().getDisplayMetrics().density;
        tamano = (int) (24 * densidad);
        pincel.setColor(color);
        pincel.setStrokeWidth(stroke.dp * densidad);
        pincel.setStyle(Paint.Style.STROKE);
    }

    public void setIconState(IconState state) {
        estado = state;
        invalidateSelf();
    }

    /** An offset of 0 is the burger and 1 the arrow; 2 is back to the burger. */
    public void setTransformationOffset(AnimationState animationState, float offset) {
        // Unlike the library's drawable, which morphs the icon smoothly with the offset, this stub
        // snaps: offsets strictly between 0.5 and 1.5 draw the arrow, and all others draw the
        // burger.
        setIconState(offset > 0.5f && offset < 1.5f ? IconState.ARROW : IconState.BURGER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float izq = b.left + b.width() * 0.2f;
        float der = b.right - b.width() * 0.2f;
        float cy = b.exactCenterY();
        float paso = b.height() * 0.2f;
        canvas.drawLine(izq, cy, der, cy, pincel);
        if (estado == IconState.BURGER) {
            canvas.drawLine(izq, cy - paso, der, cy - paso, pincel);
            canvas.drawLine(izq, cy + paso, der, cy + paso, pincel);
        } else {
            canvas.drawLine(izq, cy, izq + paso * 1.5f, cy - paso * 1.5f, pincel);
            canvas.drawLine(izq, cy, izq + paso * 1.5f, cy + paso * 1.5f, pincel);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return tamano;
    }

    @Override
    public int getIntrinsicHeight() {
        return tamano;
    }

    @Override
    public void setAlpha(int alpha) {
        pincel.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        pincel.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
