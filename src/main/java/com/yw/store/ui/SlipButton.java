/*
 * On/off switch drawn from three bitmaps: an on background, an off background and a sliding knob.
 * Touches update nowX and the sliding flag, and each handled touch ends in invalidate so onDraw
 * repaints the background and knob from that state. On release the state snaps to whichever half
 * of the background the finger lifted over, and any registered listener is told the resulting
 * state.
 */
package com.yw.store.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yw.store.R;

/**
 * 开关按钮
 * 
 */
public class SlipButton extends View implements View.OnTouchListener {
    private boolean nowStatus = false; // 当前状态 ,true为打开
    private Bitmap bg_on, bg_off, slipper_btn;
    /**
     * Both are in view pixels from the left edge; nowX chooses the background and, while sliding,
     * the knob position.
     */
    private float downX, nowX; // 按下时的x，当前的x
    /**
     * True from an ACTION_DOWN inside the bitmap until ACTION_UP; while set, the knob follows the
     * finger instead of nowStatus.
     */
    private boolean onSlip = false; // 是否正在滑动

    /**
     * 状态改变的监听器
     */
    public interface OnChangedListener {
        /**
         * 当状态产生改变时候调用 当前button和当前的状态 isChecke
         */
        void OnChanged(SlipButton view, boolean checkState);
    }

    Matrix matrix = new Matrix();
    Paint paint = new Paint();
    /**
     * 监听对象
     */
    private OnChangedListener listener;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化一些控件
     */
    public void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_on_img);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_off_img);
        slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_img);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background switches at half the on-bitmap width, the same threshold ACTION_UP uses:
        // with a 100 px background, nowX 49 draws off and 50 draws on.
        if (nowX < (bg_on.getWidth() / 2)) {
            canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
        } else {
            canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
        }

        float newLeft = 0;
        if (onSlip) { // 是否是在滑动状态,
            // While dragging, the knob is centred on the finger: with a 100 px background and 40
            // px knob, nowX 30 gives left 10, and the clamp below keeps it within 0 to 60, so nowX
            // 5 draws at 0 and nowX 90 at 60.
            if (nowX >= bg_on.getWidth()) // 是否划出指定范围,不能让滑块跑到外头,必须做这个判断
                newLeft = (bg_on.getWidth() - slipper_btn.getWidth() / 2);// 减去滑块1/2的长度
            else
                newLeft = (nowX - slipper_btn.getWidth() / 2);
        } else {// 非滑动状态
            if (nowStatus) {// 根据当前的状态设置滑块的位置
                newLeft = (bg_on.getWidth() - slipper_btn.getWidth());
            } else {
                newLeft = (0);
            }
        }

        // 对滑块滑动进行异常判断,不能让滑块出界
        if (newLeft < 0)
            newLeft = 0;
        else if (newLeft > bg_on.getWidth() - slipper_btn.getWidth())
            newLeft = bg_on.getWidth() - slipper_btn.getWidth();
        canvas.drawBitmap(slipper_btn, newLeft, 0, paint);
    }

    /**
     * 触摸事件.对各种状态进行判断
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 滑动设备按下
                // A down outside the bitmap area returns before invalidate, leaving all state
                // unchanged and the event unconsumed by this listener.
                if (event.getX() > bg_off.getWidth() || event.getY() > bg_off.getHeight()) {
                    return false;
                }
                onSlip = true;
                downX = event.getX();
                nowX = downX;
                break;
            case MotionEvent.ACTION_MOVE:// 滑动设置移动
                nowX = event.getX();
                break;

            case MotionEvent.ACTION_UP: // 滑动设置离开
                onSlip = false;
                // Release decides on or off by where the finger lifted, not by how far it moved;
                // nowX is moved to the matching end so onDraw picks the matching background.
                if (event.getX() >= (bg_on.getWidth() / 2)) {
                    nowStatus = true;
                    nowX = bg_on.getWidth() - slipper_btn.getWidth();
                } else {
                    nowStatus = false;
                    nowX = 0;
                }
                // The listener is called on every release, even when the state is the same as
                // before.
                if (listener != null) {
                    listener.OnChanged(SlipButton.this, nowStatus);// 开始状态发生了改变就要去通知一下
                }
                break;
        }

        // Reached for down, move and up, so the view redraws on each step of a drag.
        invalidate();

        return true;
    }

    /**
     * 为SwitchButton绑定监听器.基于回调的事件处理。
     * 
     * @param listener
     */
    public void SetOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only the fields change here, with no invalidate and no listener call; nowX is set to the
     * full bitmap width so onDraw's half-width test draws the on background.
     */
    public void setCheck(boolean checked) {
        if (checked) {
            nowX = bg_off.getWidth();
        } else {
            nowX = 0;
        }
        nowStatus = checked;
    }
}
