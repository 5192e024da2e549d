/*
 * Draws a millimetre-scaled background grid wide enough for a list of samples. The constructor
 * derives pixels per millimetre from screen density, and from that the per-sample width and the 5
 * mm block size. onMeasure uses these to size the view from the sample count, onSizeChanged counts
 * how many millimetre steps fit the final size, and onDraw walks those steps to draw a line every
 * 5 mm plus darker marker segments.
 */
package com.evtarix.kito.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

import java.util.ArrayList;

public class GridGraph extends ImageView {

    private DisplayMetrics drawing_metrics = null;
    private double column_factorCount = -1, row_factorCount = -1;
    private int minor_column_factorCount = -1, minor_row_factorCount = -1;
    private float no_of_pixel_draw_block = 0;
    private float pix_ms = 0, pix_ms_sample, pix_mm = 0;
    /**
     * Scales pixels-per-ms into pixels per sample; at 40 ms per millimetre each sample spans a
     * tenth of a millimetre.
     */
    private final int SAMPLING_RATE = 4;

    private Paint paint_cyan = null, paint_gray_blur = null,paint_gray=null;

    private final int INNER_BLOCK_COUNT = 5;
    private final int MAX_VOLATEG_COUNT = 10;
    /**
     * The view is twelve 5 mm blocks tall, which is 60 mm.
     */
    private final int Y_BLOCK_COUNT = MAX_VOLATEG_COUNT + 2;

    /**
     * Held by reference, not copied; only its size is read, in onMeasure.
     */
    private ArrayList<Double> values;

    public GridGraph(Context context, ArrayList<Double> data) {
        super(context);
        log("GridGraph constuctor called");
        this.values = data;

        paint_cyan = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_cyan.setColor(Color.CYAN);
        paint_cyan.setStyle(Paint.Style.STROKE);

        paint_gray_blur = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_gray_blur.setColor(getResources().getColor(R.color.theme_gray_blur));
        paint_gray_blur.setStyle(Paint.Style.STROKE);
        paint_gray_blur.setStrokeWidth(1.5f);

        paint_gray = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_gray.setColor(getResources().getColor(R.color.theme_gray));
        paint_gray.setStyle(Paint.Style.STROKE);
        paint_gray.setStrokeWidth(2.0f);
        // Must run before any layout pass, because onMeasure and onSizeChanged divide by and
        // multiply with the scales it sets.
        getDrawingInfo();
    }

    private void log(String string) {
        Utils.logi("GridGraph", string);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        // An empty list falls back to the full screen width. Otherwise 1000 samples at 320 dpi
        // (about 1.26 px each) give 1259 px.
        if (values.size() == 0) {
            width = drawing_metrics.widthPixels;
        } else {
            width = (int) (values.size() * pix_ms_sample);
        }
        // Height is always twelve blocks, e.g. 63 px blocks at 320 dpi give 755 px;
        // setMeasuredDimension fixes these sizes whatever the parent requested.
        super.onMeasure(width, (int) (no_of_pixel_draw_block * Y_BLOCK_COUNT));
        setMeasuredDimension(width, (int) (no_of_pixel_draw_block * Y_BLOCK_COUNT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Major block counts stay fractional and are only logged; onDraw uses the millimetre
        // counts below.
        column_factorCount = (w / no_of_pixel_draw_block);
        row_factorCount = (h / no_of_pixel_draw_block);

        // Adding 1 gives the last partial millimetre a line index too, e.g. 100 px at 12.6 px/mm
        // gives 7+1=8 steps.
        minor_column_factorCount = (int) ((w / pix_mm)) + 1;
        minor_row_factorCount = (int) ((h / pix_mm)) + 1;
        log("onSizeChanged:width " + w + ", " + h + ", " + column_factorCount + ", " + row_factorCount + ", " + minor_column_factorCount + ", " + minor_row_factorCount);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void getDrawingInfo() {
        drawing_metrics = getResources().getDisplayMetrics();
        // pixels per millimetre from the screen density (25.4 mm per inch)
        pix_mm = (float) (drawing_metrics.densityDpi / 25.4);

        log("getDrawingInfo: "+pix_mm+", "+drawing_metrics.densityDpi);

        float mm_ms = 40f;
        // One millimetre covers 40 ms, so pixels per ms is pix_mm/40; a major block is 5 mm.
        pix_ms = pix_mm / mm_ms;
        pix_ms_sample = (pix_ms * SAMPLING_RATE);
        no_of_pixel_draw_block = pix_mm * 5;

        log("and pix_ms is : " + pix_ms_sample);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        // grid line every 5 mm, plus a reference marker drawn in darker gray
        for (int i = 0; i < (minor_column_factorCount); i++) {
            if (i % 5 == 0) {
                canvas.drawLine(pix_mm* i, 0, pix_mm * i, getHeight(), paint_gray_blur);
                // Darker vertical segments at 5 mm and 10 mm run from row 5 mm down to row 15 mm.
                if(i==5 || i==10){
                    canvas.drawLine(pix_mm* i, pix_mm * 5, pix_mm * i, pix_mm * 15, paint_gray);
                }
            }
        }

        for (int j = 0; j < (minor_row_factorCount); j++) {
            if (j % 5 == 0) {
                canvas.drawLine(0, pix_mm * j, getWidth(), pix_mm * j, paint_gray_blur);
                // Row 5 closes the top of the marker between the two vertical segments.
                if(j==5){
                    canvas.drawLine(pix_mm*5, pix_mm * j, pix_mm * 10, pix_mm * j, paint_gray);
                }
                // Row 15 adds 1 mm ticks just outside the two vertical segments at the marker's
                // foot.
                if(j==15){
                    canvas.drawLine(pix_mm*4, pix_mm * j, pix_mm * 5, pix_mm * j, paint_gray);
                    canvas.drawLine(pix_mm*10, pix_mm * j, pix_mm * 11, pix_mm * j, paint_gray);
                }
            }
        }
    }
}
