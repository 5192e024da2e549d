/*
 * Builds an AlertDialog with two NumberPickers, one for the weight unit (labels from a string
 * array resource) and one for an integer weight. In init, parallel kilogram and pound arrays are
 * built from the caller's kilogram range, and the initial unit and value are applied.
 * onValueChange converts the current weight and swaps the value picker's bounds whenever the unit
 * changes. The Set button reports the weight and the WEIGHT_UNIT enum constant at the unit
 * picker's index, so the enum order must match the string array order, with 0 for kilograms and 1
 * for pounds.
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

public class WeightPickerDialog extends AlertDialog implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {

	//Custom dialog variables
	private NumberPicker										pickerWeightUnit = null, pickerWeightRange = null;
	
	private String[]											weightUnitArray = null;
	/**
	 * Both arrays have maxRange - minRange + 1 entries, and index i is the same weight in both:
	 * kilograms at i and that value in pounds, rounded, in the pound array.
	 */
	int[]														kgweightRangeArray = null, lbweightRangeArray = null;
	
	private final float 										KG_LBS_FACTOR = 2.20462f; //1kg = 2.20462lbs
	
	public WeightPickerDialog(Context context, OnWeightSetListener onWeightSet, int minRange, int maxRange, String currentUnit, float currentValue) {

		super(context);
		
		LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(R.layout.weight_picker_dialog, null);
		this.setView(layout);
		
		weightSetListener = onWeightSet;
		
		init(layout, context, minRange, maxRange, currentUnit,  currentValue);
	
		setListener();
	}

	private void init(View view, Context context, int minRange, int maxRange, String currentUnit, float currentValue) {
		setTitle(R.string.weight_picker_title);
		
		setButton(BUTTON_POSITIVE, context.getText(R.string.dialog_set), this);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.dialog_cancel), this);
	
		//Weight picker
		weightUnitArray = context.getResources().getStringArray(R.array.weight_unit_array);
		
		// Example: a range of 30 to 200 gives 171 entries, with kilograms from 30 to 200 and
		// pounds from round(66.14) = 66 to round(440.92) = 441.
		kgweightRangeArray = new int[maxRange - minRange + 1];
		lbweightRangeArray = new int[maxRange - minRange + 1];
		for(int i = 0; i < lbweightRangeArray.length; i++) {
			kgweightRangeArray[i] = minRange + i;
			lbweightRangeArray[i] = Math.round((minRange + i) * KG_LBS_FACTOR);
		}
		
	
		pickerWeightUnit = (NumberPicker) view.findViewById(R.id.pickerWeightUnit);
		pickerWeightRange = (NumberPicker) view.findViewById(R.id.pickerWeightRange);
		
		pickerWeightUnit.setDisplayedValues(weightUnitArray);
		pickerWeightUnit.setMaxValue(weightUnitArray.length - 1);
		
		pickerWeightRange.setMinValue(kgweightRangeArray[0]);
		pickerWeightRange.setMaxValue(kgweightRangeArray[kgweightRangeArray.length-1]);
		
		pickerWeightUnit.setWrapSelectorWheel(true);
				
		
		if(currentUnit != null) {
			
			// The position stays -1 if currentUnit matches no label; in that case the kilogram
			// bounds remain in effect.
			int unitPosition = -1;
			for(int i = 0; i < weightUnitArray.length; i++) {
				if(currentUnit.equals(weightUnitArray[i])) {
					unitPosition = i;
					break;
				}
			}
			pickerWeightUnit.setValue(unitPosition);
			
			if(unitPosition == 1) {
				pickerWeightRange.setMinValue(lbweightRangeArray[0]);
				pickerWeightRange.setMaxValue(lbweightRangeArray[lbweightRangeArray.length-1]);
			}
			
			// currentValue is truncated, so 70.9 becomes 70, and it must already be expressed in
			// the unit just selected.
			pickerWeightRange.setValue((int)currentValue);
			
			log("displayWeightPicker_", minRange + ", " + maxRange + ", " + currentUnit + ", " + currentValue + ", " + unitPosition);
		} else {
			// With no unit given, the picker starts at the default kilogram weight from resources
			// while the unit picker is left at its initial value.
			pickerWeightRange.setValue(context.getResources().getInteger(R.integer.default_weight_kg));
		}

		
	}

	/**
	 * The listeners are attached only after init, so the initial values and bounds are in place
	 * before any change is handled.
	 */
	private void setListener() {
		pickerWeightUnit.setOnValueChangedListener(this);
		pickerWeightRange.setOnValueChangedListener(this);
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		
		switch(picker.getId()) {
			case R.id.pickerWeightUnit:
				
				log("onValueChange_WeightUnit: ", oldVal + ", " + newVal);
				
				switch(newVal) {
					case 0: // kilograms
						// Example: switching 154 lb back to kilograms gives round(154 / 2.20462) =
						// round(69.85) = 70, and 70 kg gives round(154.32) = 154 lb on the way
						// out.
						int convertedKGWeightValue = Math.round(pickerWeightRange.getValue() / KG_LBS_FACTOR);
						log("onValueChange_WeightUnit_convert to kg: ", pickerWeightRange.getValue() + ", " + convertedKGWeightValue);
						
						int updateWeightRangeMinKG = kgweightRangeArray[0];
						int updateWeightRangeMaxKG = kgweightRangeArray[kgweightRangeArray.length-1];
						
						pickerWeightRange.setMinValue(updateWeightRangeMinKG);
						pickerWeightRange.setMaxValue(updateWeightRangeMaxKG);
						pickerWeightRange.setValue(convertedKGWeightValue);
						
						break;
					case 1: // pounds
						int convertedLBWeightValue = Math.round(pickerWeightRange.getValue() * KG_LBS_FACTOR);
						log("onValueChange_WeightUnit_convert to lbs: ", pickerWeightRange.getValue() + ", " + convertedLBWeightValue);
						
						int updateWeightRangeMinLB = lbweightRangeArray[0];
						// Using the kilogram array's length is valid here because both arrays are
						// created with the same length.
						int updateWeightRangeMaxLB = lbweightRangeArray[kgweightRangeArray.length-1];
						
						pickerWeightRange.setMinValue(updateWeightRangeMinLB);
						pickerWeightRange.setMaxValue(updateWeightRangeMaxLB);
						pickerWeightRange.setValue(convertedLBWeightValue);
						break;
				}
				break;
				
			case R.id.pickerWeightRange:
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
			case BUTTON_POSITIVE:
				// The picker's integer value is widened to a float for the callback.
				weightSetListener.onWeightSet(pickerWeightRange.getValue(), Constant.WEIGHT_UNIT.values()[pickerWeightUnit.getValue()]);
				break;
				
			case BUTTON_NEGATIVE:
				break;
		}
	}
	
	public interface OnWeightSetListener {
		public void onWeightSet(float weightValue, Constant.WEIGHT_UNIT weightUnit);
	}
	
	/**
	 * Set in the constructor before init, and used only when the positive button is pressed.
	 */
	private OnWeightSetListener												weightSetListener = null;
	
	private void log(String method, String message) {
		Utils.loge("WeightPickerDialog", method, message);
	}

	

}
