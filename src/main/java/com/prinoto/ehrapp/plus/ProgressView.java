/*
 * Draws a horizontal loading bar: a rectangle filled from the left edge with a width of progress
 * percent of the view's width, redrawn whenever setColor or setProgress is called.
 */
package com.prinoto.ehrapp.plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * 网页加载进度条: 按进度(0-100)从左画出相应宽度的色条
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public ProgressView(Context context) {
        super(context);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Float division keeps fractions, so progress 37 on a 400-pixel-wide view fills 148
        // pixels.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
