package com.evtarix.kito.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Fragment host for HeightPickerDialog. The range, unit and value come from its arguments, and the
 * callback comes from setCallBack().
 */
@Instrumented
public class HeightPickerFragment extends DialogFragment implements TraceFieldInterface
{
	public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {}
	// Current Height value
	private int currentValue;

	// Min range of height picker dialog
	private int minRange;

	// Max range of height picker dialog
	private int maxRange;

	// Current height unit
	private String currentUnit;

	// CallBack Listener
	HeightPickerDialog.OnHeightSetListener onHeightSet;

	public void setCallBack(HeightPickerDialog.OnHeightSetListener heightSet)
	{
		onHeightSet = heightSet;
	}

	@Override
	public void setArguments(Bundle args)
	{
		super.setArguments(args);
		// The fields are read as soon as arguments are set, so the arguments must be supplied
		// before the dialog is created.
		minRange = this.getArguments().getInt("min_range");
		maxRange = this.getArguments().getInt("max_range");
		currentUnit = this.getArguments().getString("current_unit");
		// The value is stored as a float and truncated, so 170.9 becomes 170.
		currentValue = (int) this.getArguments().getFloat("current_value");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A fragment recreated after a rotation has lost the callback and reports to its target
		// fragment instead.
		if (onHeightSet == null) {
			onHeightSet = (HeightPickerDialog.OnHeightSetListener) getTargetFragment();
		}
		Dialog dialog = new HeightPickerDialog(getActivity(), onHeightSet, minRange, maxRange, currentUnit, currentValue);
		return dialog;
	}// onCreateDialog()

	@Override
	public void onStart()
	{
		super.onStart();
		// The start and stop of this dialog are reported to the monitor as if they were activity
		// start and stop.
		ApplicationStateMonitor.getInstance().activityStarted();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ApplicationStateMonitor.getInstance().activityStopped();
	}
}// HeightPickerFragment
