/*
 * Turns a finger stroke into an ordered list of node numbers. Touch events add each node the
 * finger enters and report the whole list to GestureCallback on every new node, then again when
 * the finger lifts. Drawing reads the same nodes list plus the last touch point, so onTouchEvent
 * invalidates after every event. In setting mode a rejected gesture stays on screen in red for one
 * second until clearRunnable clears it; a new touch clears it sooner.
 */
package com.prinoto.ehrapp.plus.gusture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件: 节点为数字1-9(逐行), 手指滑过的节点依次连线, 每个节点只连一次
 */
public class Lock9View extends View {

    public int lineColor = 0xFF2196F3;  //连线颜色
    private static final int WRONG_COLOR = Color.RED;
    private static final int NODE_COLOR = Color.LTGRAY;

    private final List<Integer> nodes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureCallback callback;
    private boolean settingMode = true;  //设置模式: 回调返回true时把这次手势显示为错误
    /**
     * This is true only while a rejected gesture is on show; clearNodes resets it.
     */
    private boolean wrong = false;
    private float touchX, touchY;
    private boolean touching = false;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearNodes();
        }
    };

    public Lock9View(Context context) {
        super(context);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public void setSettingMode(boolean settingMode) {
        this.settingMode = settingMode;
    }

    private float side() {
        return Math.min(getWidth(), getHeight());
    }

    private float centerX(int number) {
        // Node n sits in column (n-1)%3 and row (n-1)/3 of a square centred in the view. On a
        // 300x400 view, node 6 is at x 250 and y 50+150=200.
        return (getWidth() - side()) / 2 + side() / 3 * ((number - 1) % 3 + 0.5f);
    }

    private float centerY(int number) {
        return (getHeight() - side()) / 2 + side() / 3 * ((number - 1) / 3 + 0.5f);
    }

    /**
     * 手指所在的节点, 不在任何节点上时为0
     */
    private int nodeAt(float x, float y) {
        // The hit radius is side/9, larger than the drawn radius of side/12, so a touch just
        // outside a drawn circle still counts. Hit circles never overlap, because centres are
        // side/3 apart.
        float radius = side() / 9;
        for (int number = 1; number <= 9; number++) {
            float dx = x - centerX(number);
            float dy = y - centerY(number);
            if (dx * dx + dy * dy <= radius * radius) {
                return number;
            }
        }
        return 0;
    }

    private int[] numbers() {
        int[] numbers = new int[nodes.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = nodes.get(i);
        }
        return numbers;
    }

    private void clearNodes() {
        // This also cancels a pending delayed clear, so that clear cannot wipe a gesture started
        // after it.
        removeCallbacks(clearRunnable);
        nodes.clear();
        wrong = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearNodes();
                touching = true;
                // fall through: 按下的位置也可能是节点
            case MotionEvent.ACTION_MOVE:
                int number = nodeAt(touchX, touchY);
                // touching stops moves after an UP or CANCEL from adding nodes, and contains keeps
                // each node to one visit.
                if (touching && number != 0 && !nodes.contains(number)) {
                    nodes.add(number);
                    if (callback != null) {
                        callback.onNodeConnected(numbers());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (!nodes.isEmpty()) {
                    // With no callback the gesture counts as accepted and is cleared at once.
                    // Outside setting mode it is cleared at once even when rejected.
                    boolean rejected = callback != null && callback.onGestureFinished(numbers());
                    if (rejected && settingMode) {
                        // 显示为错误, 稍后清除
                        wrong = true;
                        postDelayed(clearRunnable, 1000);
                    } else {
                        clearNodes();
                    }
                }
                break;
        }
        invalidate();
        // Consuming every event, ACTION_DOWN included, is what keeps the stroke's MOVE and UP
        // events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = side() / 12;
        int color = wrong ? WRONG_COLOR : lineColor;
        paint.setStrokeWidth(radius / 4);
        for (int number = 1; number <= 9; number++) {
            boolean on = nodes.contains(number);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? color : NODE_COLOR);
            canvas.drawCircle(centerX(number), centerY(number), radius, paint);
        }
        paint.setColor(color);
        // Segments join nodes in the order they were connected, not in grid order.
        for (int i = 1; i < nodes.size(); i++) {
            canvas.drawLine(centerX(nodes.get(i - 1)), centerY(nodes.get(i - 1)),
                    centerX(nodes.get(i)), centerY(nodes.get(i)), paint);
        }
        // The loose line from the last node to the finger shows only while the finger is down.
        if (touching && !nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }

    public interface GestureCallback {
        /**
         * 每连上一个节点时调用, numbers为目前的全部节点
         */
        void onNodeConnected(int[] numbers);

        /**
         * 手指抬起时调用; 返回true表示这次手势被拒绝
         */
        boolean onGestureFinished(int[] numbers);
    }
}
