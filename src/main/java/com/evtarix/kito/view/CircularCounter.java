/*
 * Draws a single ring arc that starts at the top and sweeps clockwise in proportion to a value
 * within a range. Color, ring width and range come from styled attributes at construction. Paint
 * and bounds are built when the view is attached and dropped when it is detached. setValues
 * converts the value to degrees and sends a message to a Handler that invalidates the view, so
 * onDraw repaints the arc.
 */
package com.evtarix.kito.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evtarix.kito.R;

@SuppressLint("Recycle")
public class CircularCounter extends View {
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so 270 puts the arc's start at 12
     * o'clock.
     */
    private static final float START_DEGREES = 270;

    // paint and bounds for segments
    private RectF mOneBounds;
    private Paint mOnePaint;

    // current values going around
    private int mOneDegrees;

    private int mRingColor;
    private int mRange;
    private float mRingWidth;

    public CircularCounter(Context context, AttributeSet attrs){
        super(context, attrs);
        mRange = 360;
        mRingColor = Color.WHITE;
        init(context.obtainStyledAttributes(attrs, R.styleable.CircularMeter));
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();

        // The handler binds to the thread that attaches the view, so redraws requested from
        // setValues on any thread run there.
        mSpinHandler = new SpeedHandler(this);

        setupBounds();
        setupPaints();
        setupTextPosition();
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();

        mSpinHandler = null;

        mOnePaint = null;

        mOneBounds = null;

    }

    private void setupPaints(){
        mOnePaint = new Paint();
        mOnePaint.setColor(mRingColor);
        mOnePaint.setAntiAlias(true);
        mOnePaint.setStyle(Paint.Style.STROKE);
        mOnePaint.setStrokeWidth(mRingWidth);
    }

    private void setupBounds(){
        // The rect is inset by half the ring width because the stroke is centred on the arc: width
        // 200, no padding and ring 20 give 10 to 190. It reads the layout params width and height,
        // so these must be exact pixel sizes, not MATCH_PARENT or WRAP_CONTENT.
        mOneBounds = new RectF(getPaddingLeft() + mRingWidth / 2,
                getPaddingTop() + mRingWidth / 2,
                getLayoutParams().width - getPaddingRight() - mRingWidth / 2,
                getLayoutParams().height - getPaddingBottom() - mRingWidth / 2);
    }

    private void setupTextPosition(){

    }

    private void init(TypedArray a){
        // Attributes are read by index into the CircularMeter styleable array, and resources
        // supply the default when one is missing.
        mRingColor = a.getColor(0, getResources().getColor(R.color.theme_blue));
        Log.i("mRingColor", ""+mRingColor);
        mRingWidth = a.getDimension(3, getResources().getDimension(R.dimen.connection_reading_draw_ring_width));
        Log.i("mRingWidth", ""+mRingWidth + ", " + getResources().getDimension(R.dimen.connection_reading_draw_ring_width));
        mRange = a.getInt(5, getResources().getInteger(R.integer.live_reading_angle_range));
        mOneDegrees = 0;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // draw arc -- startAngle, sweepAngle, useCenter, paint
        canvas.drawArc(mOneBounds, START_DEGREES, mOneDegrees, false, mOnePaint);
    }

    // handler used to request a redraw of the view
    private static class SpeedHandler extends Handler {
        private CircularCounter act;

        public SpeedHandler(CircularCounter act){
            this.act = act;
        }

        @Override
        public void handleMessage(Message msg){
            // tell view to redraw
            act.invalidate();
            super.handleMessage(msg);
        }
    }

    private SpeedHandler mSpinHandler;

    // map the value onto the arc sweep and request a redraw
    public void setValues(int value){
        if (value <= mRange) {
            // With range 90, value 45 gives round(45*360/90) = 180, a half ring, and any value
            // above the range fills the whole ring.
            mOneDegrees = Math.round((value * 360.0f) / mRange);
        } else {
            mOneDegrees = 360;
        }

        // While the view is detached no redraw is requested, but the degrees are kept and drawn
        // after the next attach.
        if (mSpinHandler != null) {
            mSpinHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Affects only later setValues calls; the current sweep is not recomputed.
     */
    public CircularCounter setRange(int range) {
        this.mRange = range;
        return this;
    }

    public CircularCounter setTypeface(Typeface typeface){
        return this;
    }

    /**
     * The new width reaches the paint and bounds only at the next attach, where they are rebuilt.
     */
    public CircularCounter setFirstWidth(float w){
        this.mRingWidth = w;
        return this;
    }

    // background color changes are ignored
    @Override
    public void setBackgroundColor(int color){
    }
}
