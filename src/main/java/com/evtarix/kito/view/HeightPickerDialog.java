/*
 * Presents a height chooser built from three NumberPickers: a unit picker, a main value picker,
 * and an inch picker that is shown only in feet mode. The caller gives the range in whole feet,
 * and init derives a matching centimetre range from it. For a feet start, init also converts the
 * centimetre start value into feet and inches. onValueChange converts the current value each time
 * the unit changes, and the Set button reports value, inches and unit through OnHeightSetListener.
 * Each range setter runs before the matching setValue, so every new value lands in the range it
 * belongs to.
 */
package com.evtarix.kito.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Constant;
import com.evtarix.kito.utils.Utils;

public class HeightPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener
{
	// Height Picker Dialog Containers
	private NumberPicker pickerHeighttUnit = null;
	/**
	 * Holds centimetres or whole feet depending on the unit; setCmRange and setFeetRange swap its
	 * bounds and labels.
	 */
	private NumberPicker pickerHeightRange = null;
	/**
	 * Values run from 1 to 12 but display 0" to 11", so every read subtracts 1 and every write
	 * adds 1.
	 */
	private NumberPicker pickerHeightInchRange = null;

	// Height Picker array
	private int[] pickerHeightInchRangeArray = null;
	private String[] heightUnitArray = null;

	// Height Factor
	private final int INCH_RANGE = 12;
	/**
	 * Centimetres per foot; it also turns the feet range into the centimetre range.
	 */
	private final float FT_CM_FACTOR = 30.48f;
	private final float INCH_CM_FACTOR = 2.54f;

	// Callback Listener
	private OnHeightSetListener heightSetListener = null;

	// Height PickerRange
	private int MIN_RANGE = -1;
	/**
	 * Picker bounds in whole feet as given by the caller; both stay -1 until init stores them.
	 */
	private int MAX_RANGE = -1;

	/**
	 * Class constructor specifying the {@link Context}, the callback, the
	 * picker range and the initially selected unit and value.
	 * 
	 * @param context
	 *            The context the dialog is to run in.
	 */
	public HeightPickerDialog(Context context, OnHeightSetListener listener, int min_range, int max_range, String height_unit_key, int value)
	{
		super(context);

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.height_picker_dialog, null);
		this.setView(layout);
		heightSetListener = listener;
		init(layout, context, min_range, max_range, height_unit_key, value);
		setListener();

	}// HeightPickerDialog()

	// Initialize components
	private void init(View view, Context context, int min_range, int max_range, String height_unit_key, int value)
	{
		MIN_RANGE = min_range;
		MAX_RANGE = max_range;

		int index = -1;
		setTitle(R.string.height_picker_title);
		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.dialog_set), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.dialog_cancel), this);

		heightUnitArray = context.getResources().getStringArray(R.array.height_unit_array);

		pickerHeighttUnit = (NumberPicker) view.findViewById(R.id.pickerHeightUnit);
		pickerHeightRange = (NumberPicker) view.findViewById(R.id.pickerHeightRange);
		pickerHeightInchRange = (NumberPicker) view.findViewById(R.id.pickerHeightInchRange);

		/**
		 * setting NumberPicker limit and value
		 */
		pickerHeighttUnit.setDisplayedValues(heightUnitArray);
		// The minimum keeps NumberPicker's default of 0, so the value is used directly as an array
		// index here and as a HEIGHT_UNIT ordinal in onClick.
		pickerHeighttUnit.setMaxValue(heightUnitArray.length - 1);

		pickerHeightInchRange.setVisibility(View.GONE);
		// The centimetre range is installed first even for a feet start, because the feet branch
		// below reads the value in centimetres before swapping ranges.
		setCmRange();
		setInchRange();
		// Default height displaying unit is cm.
		if(height_unit_key != null)
		{
			log("displayHeightPicker_", min_range + ", " + max_range + ", " + height_unit_key + ", " + value);
			if(height_unit_key.equals(heightUnitArray[0]))
			{
				index = 0;
				pickerHeightRange.setValue(value);
				pickerHeightInchRange.setVisibility(View.GONE);
			}
			else if(height_unit_key.equals(heightUnitArray[1]))
			{
				index = 1;
				pickerHeightInchRange.setVisibility(View.VISIBLE);

				// Example: 170 cm gives 5.577428 ft. The whole part, 5, becomes the feet value,
				// and 0.577428 * 12 = 6.93 is truncated to 6, so the inch picker is set to 7 and
				// shows 6".
				float cm_ft = cmTofeet(value);
				String str = String.valueOf(cm_ft);
				// Whole feet are the digits before the decimal point in the float's text form.
				int num = Integer.parseInt(str.substring(0, (str.indexOf("."))));
				log("onValueChange_cm_ft: ", cm_ft + ", " + pickerHeightRange.getValue() + ", " + num + ", " + pickerHeightInchRange.getMinValue());

				setFeetRange();
				// Below one foot, the rounded feet value is used and the inch picker shows 0".
				if(num == 0)
				{
					pickerHeightRange.setValue(Math.round(cm_ft));
					pickerHeightInchRange.setValue(1);
				}
				else
				{
					float diff = cm_ft - num;
					int inch = feetToInch(diff);
					pickerHeightRange.setValue(num);
					pickerHeightInchRange.setValue(inch + 1);
				}
			}

			pickerHeighttUnit.setValue(index);
		}
		else
		{
			pickerHeightRange.setValue(context.getResources().getInteger(R.integer.default_min_height_cm));
		}
	}// init()

	/**
	 * Reset height picker range
	 */
	private void setCmRange()
	{
		// Labels are cleared first so the feet labels are not left on the centimetre range, whose
		// size differs.
		pickerHeightRange.setDisplayedValues(null);

		// Example with a 3 to 7 ft range: min = round(91.44) = 91 and max = round(30.48 + 213.36)
		// = 244, so the range reaches one foot past MAX_RANGE.
		int min = Math.round(MIN_RANGE * FT_CM_FACTOR);
		int max = Math.round(FT_CM_FACTOR + MAX_RANGE * FT_CM_FACTOR);
		pickerHeightRange.setMinValue(min);
		pickerHeightRange.setMaxValue(max);

	}// setCmRange()

	/**
	 * Inch limit adjustment
	 */
	private void setInchRange()
	{
		pickerHeightInchRange.setMinValue(1);
		pickerHeightInchRange.setMaxValue(INCH_RANGE);

		String[] str = new String[INCH_RANGE];
		pickerHeightInchRangeArray = new int[INCH_RANGE];
		for(int i = 0; i < INCH_RANGE; i++)
		{
			// Label i shows i inches while the picker value is i + 1, which gives the offset used
			// in init, onValueChange and onClick.
			str[i] = i + "\"";
			pickerHeightInchRangeArray[i] = i;
		}
		pickerHeightInchRange.setDisplayedValues(str);
	}// setInchRange()

	/**
	 * feet value adjustment
	 */
	private void setFeetRange()
	{
		pickerHeightRange.setDisplayedValues(null);
		pickerHeightRange.setMinValue(MIN_RANGE);
		pickerHeightRange.setMaxValue(MAX_RANGE);

		// One label for each whole foot from MIN_RANGE to MAX_RANGE, so the label count matches
		// the range size.
		String[] str = new String[MAX_RANGE - MIN_RANGE + 1];
		for(int i = 0; i < str.length; i++)
		{
			str[i] = (MIN_RANGE + i) + "'";
		}
		pickerHeightRange.setDisplayedValues(str);
	}// setFeetRange()

	private void setListener()
	{
		pickerHeighttUnit.setOnValueChangedListener(this);
		// The value picker is registered too, but onValueChange handles only the unit picker's id,
		// so changes to the value picker do nothing here.
		pickerHeightRange.setOnValueChangedListener(this);
	}// setListener()

	// conversion from ft to cm
	private int feetToCm(float feetValue)
	{
		return Math.round(feetValue * FT_CM_FACTOR);
	}// feetToCm()

	// conversion from cm to feet
	private float cmTofeet(int cm)
	{
		return cm * 0.0328084f;
	}// cmTofeet()

	private int feetToInch(float feetValue)
	{
		// Truncates, so a fraction of 0.577 ft becomes 6 inches, not 7.
		return (int) (feetValue * INCH_RANGE);
	}// feetToInch()

	// Converts the shown height when the unit picker changes
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal)
	{
		int index = picker.getId();
		switch(index)
		{
			case R.id.pickerHeightUnit:
				switch(newVal)
				{
					case 0:
						pickerHeightInchRange.setVisibility(View.GONE);

						int ft = pickerHeightRange.getValue();
						int inc = pickerHeightInchRange.getValue() - 1;

						// Example: 5' with inch value 7 (shown as 6") gives 5 + 6 * 0.08333 =
						// 5.49998 ft, which rounds to 168 cm. Because 170 cm comes back as 168,
						// repeated unit switches can drift.
						float feet = ft + (inc * 0.08333f);
						int ft_cm = feetToCm(feet);

						log("onValueChange_ft_cm: ", ft_cm + ", " + pickerHeightRange.getValue() + ", " + pickerHeightInchRange.getValue());
						// The range must be in centimetres before setValue; otherwise the
						// centimetre value would be checked against the feet bounds.
						setCmRange();
						pickerHeightRange.setValue(ft_cm);
					break;

					case 1:
						pickerHeightInchRange.setVisibility(View.VISIBLE);

						// Uses the same centimetre-to-feet split as init, and reads the value
						// before setFeetRange replaces the centimetre range.
						int cm = pickerHeightRange.getValue();
						float cm_ft = cmTofeet(cm);
						String str = String.valueOf(cm_ft);
						int num = Integer.parseInt(str.substring(0, (str.indexOf("."))));
						log("onValueChange_cm_ft: ", cm_ft + ", " + pickerHeightRange.getValue() + ", " + num + ", " + pickerHeightInchRange.getMinValue());

						setFeetRange();
						if(num == 0)
						{
							pickerHeightRange.setValue(Math.round(cm_ft));
							pickerHeightInchRange.setValue(1);
						}
						else
						{
							float diff = cm_ft - num;
							int inch = feetToInch(diff);
							pickerHeightRange.setValue(num);
							pickerHeightInchRange.setValue(inch + 1);
						}
					break;
				}
			break;
		}
	}// onValueChange()

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				// Sends the main value (centimetres or whole feet), inches from 0 to 11, and the
				// unit picked by index; in centimetre mode the hidden inch picker's value is still
				// passed.
				heightSetListener.onHeightSet(pickerHeightRange.getValue(), pickerHeightInchRange.getValue() - 1, Constant.HEIGHT_UNIT.values()[pickerHeighttUnit
						.getValue()]);
			break;
		}
	}// onClick()

	// Interface for providing callback to HeightPickerFragment after user input for height is done
	public interface OnHeightSetListener
	{
		public void onHeightSet(int value1, int value2, Constant.HEIGHT_UNIT unit);
	}

	private void log(String methodName, String msg)
	{
		Utils.loge("HeightPickerDialog", methodName, msg);
	}
}// HeightPickerDialog()
