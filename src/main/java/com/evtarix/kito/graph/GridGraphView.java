/*
 * Plots a scrolling waveform on an ImageView, either as a single ECG trace over a fixed -2.5..2.5
 * range or as red and IR traces stacked in two halves. The constructors pick the lists for the
 * mode and call getDrawingInfo, which derives pixel scales from screen density and pads empty
 * lists with zero samples. Callers then push samples through updateView or updateViewForOxyGraph,
 * which write into those lists at a shared counter and invalidate. onDraw then joins consecutive
 * samples with line segments. Callers choose the mode with isECGDraw, and the stacked mode sizes
 * itself from setGraphHeight and setGraphWidth.
 */
package com.evtarix.kito.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

public class GridGraphView extends ImageView {

	/**
	 * Samples per horizontal step: the x spacing per sample is this value times the pixels per
	 * millisecond.
	 */
	private final int SAMPLING_RATE = 4;
	private Paint paint_white = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint_blue = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint_trans = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint_cyan = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint_black = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint();

	private DisplayMetrics metrics = null;
	private double column_factorCount = -1;
	private double row_factorCount = -1;
	private double minor_column_factorCount = -1;
	private double minor_row_factorCount = -1;
	private int max_sample_required = 0;

	private float no_of_pixel_draw_block = 0.0f;
	int containerWidth = 0;

	private float pix_ms = 0.0f;
	private float pix_ms_sample = 0.0f;
	private float pix_mm = 0.0f;

	float height = 0;
	float width = 0;
	float max = 2.5f;
	float min = -2.5f;
	float diff = 0.0f;
	float graphheight = 0.0f;

	private Paint drawPaint = null;
	private ArrayList<Double> ecgValues = null;
	private ArrayList<Double> redValues = null;
	private ArrayList<Double> irValues = null;
	private boolean drawFullScreen = true;
	private final int INNER_BLOCK_COUNT = 5;
	private final int MAX_VOLATEG_COUNT = 10;

	/*
	 * variables for spo graph
	 */
	private double minRedOxy = Double.MAX_VALUE;
	private double maxRedOxy = Double.MIN_VALUE;

	private double minIROxy = 0;
	private double maxIROxy = 0;

	private double diffOxy = 0;
	private double diffIR = 0;

	int graphCustomHeight = 0;
	int graphCustomWidth = 0;

	boolean isECGDraw = true;

	private final int MAX_SAMPLES_FOR_OXY = 200;
	private ArrayList<Double> valuesList = null;
	/**
	 * Write position shared by both update methods; it starts at -1 so the first update writes
	 * index 0.
	 */
	private int counter = -1;
	private boolean startScolling = false;
	/**
	 * Length of the zeroed gap kept ahead of the write position once the ECG trace wraps, and also
	 * the extra padding added beyond one screen of samples.
	 */
	private final int DIFF_CONSTANT = 24;

	private final String RED_LED_STRING = "Red Led";
	private final String IR_LED_STRING = "IR Led";

	public GridGraphView(Context context, ArrayList<Double> values, int plottingColor, int bgColor, int graphWidth) {
		super(context);
		valuesList = new ArrayList<Double>();
		ecgValues = new ArrayList<>();
		// With no initial samples the lists stay empty here and getDrawingInfo pads ecgValues with
		// zeros; otherwise ecgValues and valuesList both refer to the caller's list, so writes to
		// either land in the same list.
		if (values.size() == 0) {
			drawFullScreen = false;
		}
		if (drawFullScreen) {
			ecgValues = values;
			valuesList = ecgValues;
		}

		initPaint(plottingColor, bgColor);
		containerWidth = graphWidth;
		getDrawingInfo();
	}

	/***
	 * Constructor for plotting spo graphs
	 * @param context
	 * @param redValuesList
	 * @param irValuesList
	 * @param plottingColorForRed
	 * @param plottingColorForIr
	 * @param bgColor
	 */
	public GridGraphView(Context context, ArrayList<Double> redValuesList, ArrayList<Double> irValuesList,
			int plottingColorForRed, int plottingColorForIr, int bgColor) {
		super(context);
		redValues = new ArrayList<>();
		irValues = new ArrayList<>();

		// Same rule as the ECG constructor: empty red input leaves fresh lists that getDrawingInfo
		// fills with MAX_SAMPLES_FOR_OXY zeros each; the IR list is taken without its own size
		// check.
		if (redValuesList.size() == 0) {
			drawFullScreen = false;
		}
		if (drawFullScreen) {
			redValues = redValuesList;
			irValues = irValuesList;
		}
		paint_blue.setColor(plottingColorForIr);
		paint_blue.setStyle(Paint.Style.STROKE);
		paint_blue.setStrokeWidth(2);

		initPaint(plottingColorForRed, bgColor);
		getDrawingInfo();

	}

	private void initPaint(int plottingColor, int bgColor) {
		paint_white.setColor(plottingColor);
		paint_white.setStyle(Paint.Style.STROKE);
		paint_white.setStrokeWidth(2);

		paint_trans.setColor(Color.TRANSPARENT);

		paint_cyan = new Paint();
		paint_cyan.setColor(Color.CYAN);
		paint_cyan.setStyle(Paint.Style.STROKE);

		paint_black = new Paint();
		paint_black.setColor(Color.BLACK);
		paint_black.setStyle(Paint.Style.STROKE);
		paint_black.setTextSize(20);

		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(12);

		// A value of -1 leaves the background unchanged.
		if (bgColor != -1) {
			setBackgroundColor(bgColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width;
		if (drawFullScreen && ecgValues != null)
			width = (int) (ecgValues.size() * pix_ms_sample);
		else
			width = metrics.widthPixels;

		// Height is ten 5 mm blocks; width is one sample step per stored ECG sample, or the screen
		// width when the view started empty.
		super.onMeasure(width, (int) (no_of_pixel_draw_block * MAX_VOLATEG_COUNT));
		setMeasuredDimension(width, (int) (no_of_pixel_draw_block * MAX_VOLATEG_COUNT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Counts of 5 mm major cells and 1 mm minor cells that fit the new size.
		column_factorCount = w / no_of_pixel_draw_block;
		row_factorCount = h / no_of_pixel_draw_block;
		minor_column_factorCount = w / pix_mm;
		minor_row_factorCount = h / pix_mm;

		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void getDrawingInfo() {

		metrics = getResources().getDisplayMetrics();

		// Pixels per millimetre come from dpi at 25.4 mm per inch, and dividing by 40 ms per mm
		// gives pixels per millisecond; a densityDpi of 254 gives pix_mm 10, pix_ms 0.25,
		// pix_ms_sample 1.0 and a 50 px block.
		pix_mm = (float) (metrics.densityDpi / 25.4);
		float mm_ms = 10 * 4;
		pix_ms = pix_mm / mm_ms;
		pix_ms_sample = SAMPLING_RATE * pix_ms; // For rate 4
		no_of_pixel_draw_block = INNER_BLOCK_COUNT * pix_mm;// Corresponds to 5mm

		if (containerWidth != 0) {
			// The expression reduces to containerWidth, so one sweep holds containerWidth /
			// pix_ms_sample samples, for example 1080 at 1.0 px per sample.
			max_sample_required = (int) ((metrics.widthPixels - (metrics.widthPixels - containerWidth)) / pix_ms_sample);
		}

		else {
			max_sample_required = (int) ((metrics.widthPixels) / pix_ms_sample);
		}

		// Padding one sweep plus DIFF_CONSTANT lets updateView zero DIFF_CONSTANT entries ahead of
		// any counter below max_sample_required without leaving the list, for example 1080 + 24 =
		// 1104 zeros.
		int maxGraphLength = max_sample_required + DIFF_CONSTANT;
		if (!drawFullScreen) {
			if (ecgValues != null) {
				if (ecgValues.size() >= maxGraphLength) {
					maxGraphLength = MAX_SAMPLES_FOR_OXY;
				}
				for (int i = 0; i < maxGraphLength; i++) {
					ecgValues.add(0.0d);
				}
			}
			if (redValues != null) {
				for (int i = 0; i < MAX_SAMPLES_FOR_OXY; i++) {
					redValues.add(0.0d);
					irValues.add(0.0d);
				}
			}
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		// Custom sizes, when set, override the view's laid-out size.
		if (graphCustomHeight == 0) {
			height = (float) getHeight();
		} else {
			height = graphCustomHeight;
		}

		if (graphCustomWidth == 0) {
			width = (float) getWidth();
		} else {
			width = graphCustomWidth;
		}

		float redGraphHeight = 0, irGraphHeight = 0, redGraphTotalHeight = 0;
		graphheight = height;

		if (!isECGDraw) {
			// upper half holds the red graph, lower half the IR graph
			redGraphTotalHeight = graphCustomHeight / 2;
			redGraphHeight = redGraphTotalHeight;
			irGraphHeight = graphCustomHeight - redGraphHeight;

			int y = (int) redGraphTotalHeight / 2;
			canvas.drawLine(0, y, graphCustomWidth, y, paint_black);
			y = (int) redGraphTotalHeight + (int) irGraphHeight / 2;
			canvas.drawLine(0, y, graphCustomWidth, y, paint_black);

			canvas.drawText(RED_LED_STRING, 5, redGraphHeight - 10, paint_black);
			canvas.drawText(IR_LED_STRING, 5, redGraphHeight + irGraphHeight - 10, paint_black);
		}

		if (isECGDraw) {

			diff = max - min;
			float val_draw = 0, val = 0, rat = 0, h = 0, temp = 0;

			for (int i = 0; i < ecgValues.size(); i++) {
				val_draw = ecgValues.get(i).floatValue();

				// Maps the fixed range onto the height with y growing downward: a value of 1.25
				// gives val 3.75 and rat 0.75, so the point lands a quarter of the height from the
				// top.
				val = (val_draw - min);
				rat = (val / diff);
				h = graphheight * rat;
				// Zero samples are skipped without updating temp, so the next nonzero sample
				// connects to the last drawn height, and padding or cleared gaps stay blank.
				if (val_draw != 0) {// NO NEED TO DRAW THE INITIAL STRAIGHT
									// LINE TILL NEW VALUE COMES
					if (ecgValues.get(i).doubleValue() == 0) {
						drawPaint = paint_trans;
					} else
						drawPaint = paint_white;

					canvas.drawLine((i - 1) * pix_ms_sample, -temp + graphheight, i
							* pix_ms_sample, -h + graphheight, drawPaint);
					temp = h;
				}
			}
		} else {
			// Each of the 200 slots gets an equal share of the width; each channel is scaled
			// between its list's current minimum and maximum into its own half, with the bottom of
			// that half as its baseline.
			float graphWidth = width / (float) MAX_SAMPLES_FOR_OXY;
			float redVal_draw, rat;
			float irVal_draw, irrat;
			float redVal, irVal, redHeight, irHeight, temp_ir_height, temp_red_height;
			float temp_graph_width = 0.0f;
			temp_ir_height = temp_red_height = 0.0f;

			for (int i = 0; i < redValues.size(); i++) {
				redVal_draw = redValues.get(i).floatValue();
				irVal_draw = irValues.get(i).floatValue();
				redVal = (float) (redVal_draw - minRedOxy);
				rat = (redVal / (float) diffOxy);
				irVal = (float) (irVal_draw - minIROxy);
				irrat = irVal / (float) diffIR;
				redHeight = ((redGraphTotalHeight) * rat);
				irHeight = (irGraphHeight) * irrat;

				if (redValues.get(i).doubleValue() == 0) {
					drawPaint = paint_trans;
				} else
					drawPaint = paint_white;

				canvas.drawLine(temp_graph_width, -temp_red_height + redGraphTotalHeight, temp_graph_width + graphWidth,
						-redHeight + redGraphTotalHeight, drawPaint);
				temp_red_height = redHeight;

				if (irValues.get(i).doubleValue() == 0) {
					drawPaint = paint_trans;
				} else
					drawPaint = paint_blue;
				canvas.drawLine(temp_graph_width, -temp_ir_height + (redGraphTotalHeight + irGraphHeight),
						temp_graph_width + graphWidth, -irHeight + (redGraphTotalHeight + irGraphHeight), drawPaint);
				temp_ir_height = irHeight;
				temp_graph_width += graphWidth;
			}
		}
	}

	public void setGraphHeight(int height) {
		this.graphCustomHeight = height;
	}

	public void setGraphWidth(int width) {
		this.graphCustomWidth = width;
	}

	public void isECGDraw(boolean isEcg) {
		isECGDraw = isEcg;
	}

	public void updateView(double values) {
		// Once the counter reaches one sweep it wraps to 0 and scrolling mode starts.
		counter++;
		if (counter >= max_sample_required) {
			counter = 0;
			startScolling = true;
		}

		// After the first wrap, the DIFF_CONSTANT samples ahead of the write position are zeroed,
		// opening a blank gap that moves with the new data over the old sweep.
		if (startScolling && counter < (ecgValues.size() - DIFF_CONSTANT)) {
			// to simulate moving gpraph
			for (int j = 1; j <= DIFF_CONSTANT; j++) {
				ecgValues.set((counter + j), 0.0d);
			}
		}
		if (counter < valuesList.size())
			valuesList.set(counter, values);
		else
			valuesList.add(values);

		ecgValues.set(counter, values);

		invalidate();
	}
	
	public void updateViewForOxyGraph(double redValue, double irValue){
		// Until 200 samples, values overwrite the zero padding in place; after that the oldest
		// pair is dropped and the new pair appended, holding counter at 199 and each list at 200
		// entries.
		counter++;
		if (counter >= MAX_SAMPLES_FOR_OXY) {
			redValues.remove(0);
			irValues.remove(0);
			counter--;
			startScolling = true;
		}
		// The range is taken before the new value is stored, so it covers the current contents,
		// including any remaining zero padding.
		minIROxy = Collections.min(irValues);
		maxIROxy = Collections.max(irValues);

		minRedOxy = Collections.min(redValues);
		maxRedOxy = Collections.max(redValues);

		diffOxy = (maxRedOxy - minRedOxy);

		diffIR = (maxIROxy - minIROxy);

		if (startScolling) {
			redValues.add(redValue);
			irValues.add(irValue);
		} else {
			redValues.set(counter, redValue);
			irValues.set(counter, irValue);
		}

		invalidate();
	}

	/**
	 * Largest ECG sample; an empty list returns Integer.MIN_VALUE as a float.
	 */
	private float getMax() {
		float highest = Integer.MIN_VALUE;
		for (int i = 0; i < ecgValues.size(); i++) {
			if (ecgValues.get(i).doubleValue() > highest)
				highest = (float) ecgValues.get(i).doubleValue();
		}

		return highest;
	}

	/**
	 * Smallest ECG sample; an empty list returns Integer.MAX_VALUE as a float.
	 */
	private float getMin() {
		float highest = Integer.MAX_VALUE;
		for (int i = 0; i < ecgValues.size(); i++) {
			if (ecgValues.get(i).doubleValue() < highest)
				highest = (float) ecgValues.get(i).doubleValue();
		}

		return highest;
	}

	/**
	 * Zeros positions from counter up to one sweep, erasing what the previous sweep left there,
	 * since onDraw skips zeros; it does nothing once counter has reached max_sample_required.
	 */
	public void endOfUpdate() {

		if ((max_sample_required - counter) > 0) {
			for (int i = 0; i < max_sample_required; i++) {
				if (i >= counter) {
					ecgValues.set(i, 0.0d);
				}
			}
			invalidate();
		}
	}

}
