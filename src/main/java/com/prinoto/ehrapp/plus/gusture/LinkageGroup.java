/*
 * A passive 3x3 view that fills the nodes named by autoLinkage and draws the rest as grey rings.
 * It handles no touches and changes only when autoLinkage or clearLinkage is called.
 */
package com.prinoto.ehrapp.plus.gusture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设置手势时上方的3x3小预览: 点亮手势经过的节点
 */
public class LinkageGroup extends View {

    private final boolean[] lit = new boolean[9];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int litColor;

    public LinkageGroup(Context context) {
        super(context);
    }

    public LinkageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 点亮numbers(1-9)对应的节点
     */
    public void autoLinkage(int[] numbers, int color) {
        litColor = color;
        for (int number : numbers) {
            // Numbers must be 1 to 9, otherwise the index is out of range. Nodes lit earlier stay
            // lit, so call clearLinkage first to show only a new pattern.
            lit[number - 1] = true;
        }
        invalidate();
    }

    public void clearLinkage() {
        for (int i = 0; i < lit.length; i++) {
            lit[i] = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The grid is a square centred in the view. At 300x360, cell is 100, left is 0 and top is
        // 30, and each dot has radius 25.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float left = (getWidth() - cell * 3) / 2;
        float top = (getHeight() - cell * 3) / 2;
        paint.setStrokeWidth(cell / 12);
        for (int i = 0; i < 9; i++) {
            paint.setStyle(lit[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(lit[i] ? litColor : Color.LTGRAY);
            canvas.drawCircle(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), cell / 4, paint);
        }
    }
}
