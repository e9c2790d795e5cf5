/*
 * Progress bar drawn as a dark track, a lighter progress line and a round thumb, with the position
 * held as currentCount out of totalCount. onMeasure stores the size and stroke widths that onDraw
 * uses. Touches map x to a count, redraw, and report to an optional listener. setCurrentCount lets
 * outside code move the bar.
 */
package org.cocos2dx.javascript.dearbox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import org.cocos2dx.javascript.dearbox.util.Utils;

public class VideoSeekBar extends View {
    /**
     * Starts at 1 because onDraw divides by it in integer maths, and a total of 0 would throw
     * ArithmeticException there.
     */
    private int totalCount = 1;
    private int currentCount = 0;
    private Paint mCurrentPaint;
    private Paint mTotalPaint;
    private Paint mCirclePaint;
    /**
     * A 1dp inset at both ends of the lines.
     */
    private int mPadding;
    private int mWidth;
    private int mHeight;

    public VideoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mCurrentPaint = new Paint();
        mTotalPaint = new Paint();
        mCirclePaint = new Paint();
        initPaint();
        mPadding = Utils.dp2px(context, 1.0F);
    }

    private void initPaint() {
        mCurrentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCurrentPaint.setColor(Color.parseColor("#D4D4D4"));
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setStrokeCap(Paint.Cap.ROUND);

        mTotalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTotalPaint.setColor(Color.parseColor("#848484"));
        mTotalPaint.setAntiAlias(true);
        mTotalPaint.setStrokeCap(Paint.Cap.ROUND);

        mCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCirclePaint.setColor(Color.parseColor("#D4D4D4"));
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);
    }


    /**
     * Integer maths multiplies before dividing to keep precision. With width 300, padding 3 and
     * 50/100, the line ends at 294*50/100+3 = 150.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(mPadding, mHeight / 2, mWidth - mPadding, mHeight / 2, mTotalPaint);
        canvas.drawLine(mPadding, mHeight / 2, (mWidth - 2 * mPadding) * currentCount / totalCount + mPadding, mHeight / 2, mCurrentPaint);
        // The thumb centre runs from mHeight/2 to mWidth-mHeight/2, so a thumb of radius mHeight/2
        // stays inside the view. With width 300, height 20 and 50/100, the centre is 280*50/100+10
        // = 150.
        canvas.drawCircle((mWidth - mHeight) * currentCount / totalCount + mHeight / 2, mHeight / 2, mHeight / 2, mCirclePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Stroke width is a sixth of the measured height, passed through dp2px. A height of 60
        // passes 10.
        mTotalPaint.setStrokeWidth(Utils.dp2px(getContext(), mHeight / 6));
        mCurrentPaint.setStrokeWidth(Utils.dp2px(getContext(), mHeight / 6));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Clamping keeps the derived count within 0..totalCount. With total 100 and width 300, x
        // 150 gives 50.
        if (x < 0) {
            x = 0;
        } else if (x > getWidth()) {
            x = getWidth();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentCount = (int) (totalCount * x / mWidth);
                if (listener != null) {
                    listener.progress(currentCount);
                }
                invalidate();
                // Returning true on down makes the view receive the following move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                currentCount = (int) (totalCount * x / mWidth);
                if (listener != null) {
                    listener.progress(currentCount);
                }
                invalidate();
                return false;
            // With a listener, up ends the drag through dragDone. Without one, it falls through to
            // the default handling.
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.dragDone();
                    return false;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Values above totalCount are clamped to it, and lower values are stored as given.
     */
    public void setCurrentCount(int currentCount) {
        if (currentCount > this.totalCount) {
            this.currentCount = totalCount;
        } else {
            this.currentCount = currentCount;
        }
        invalidate();
    }

    /**
     * Does not redraw, so the new total shows on the next draw.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    private OnProgressChangeListener listener;

    public void setListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * progress fires with the new count on each down and move, and dragDone fires on up.
     */
    public interface OnProgressChangeListener {
        void progress(int progress);

        void dragDone();
    }
}
