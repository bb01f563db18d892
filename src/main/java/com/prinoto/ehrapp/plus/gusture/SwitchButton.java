/*
 * A two-state toggle drawn as a pill with a white knob. A click flips checked, redraws and
 * notifies the listener. setOncheck sets the state with no listener call, so setting a state from
 * code does not trigger the change handler.
 */
package com.prinoto.ehrapp.plus.gusture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: 点击切换开/关并通知监听; setOncheck只改状态, 不通知
 */
public class SwitchButton extends View {

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked = false;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without being clickable, the view would not turn taps into performClick calls.
        setClickable(true);
    }

    public void setOncheck(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        // super.performClick still runs any OnClickListener, after the change listener has already
        // seen the new state.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob fills the height less a small margin. At h 32 the radius is 14, and the centre
        // sits at x 16 when off or at w-16 when on.
        float r = h / 2 - h / 16;
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
