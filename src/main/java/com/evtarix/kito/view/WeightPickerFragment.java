/*
 * Hosts WeightPickerDialog in a support DialogFragment. The range, unit and value are read from
 * the argument bundle as soon as setArguments is called. The result listener comes from
 * setCallBack or, failing that, from the target fragment. The class also implements the New Relic
 * TraceFieldInterface and reports start and stop to ApplicationStateMonitor so the agent can track
 * the fragment's lifecycle.
 */
package com.evtarix.kito.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public class WeightPickerFragment extends DialogFragment implements TraceFieldInterface{

    /**
     * These are filled only by setArguments, from the keys "min_range", "max_range",
     * "current_unit" and "current_value".
     */
    private int minRange, maxRange;
    private String currentUnit;
    private float currentValue;
    WeightPickerDialog.OnWeightSetListener onWeightSet;
    /**
     * The New Relic agent sets this through _nr_setTrace.
     */
    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    /**
     * Kept in this field, not in the arguments. A fragment recreated after a rotation has lost it
     * and reports to its target fragment instead.
     */
    public void setCallBack(WeightPickerDialog.OnWeightSetListener onWeight) {
        onWeightSet = onWeight;
    }

    @Override
    public void setArguments(Bundle args) {
        // args must not be null, since it is read right away; a missing key yields the Bundle
        // defaults, 0 or null, and a null unit makes the dialog fall back to its default weight.
        super.setArguments(args);
        minRange = args.getInt("min_range");
        maxRange = args.getInt("max_range");
        currentUnit = args.getString("current_unit");
        currentValue = args.getFloat("current_value");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The target fragment must implement OnWeightSetListener, or this cast throws
        // ClassCastException.
        if (onWeightSet == null) {
            onWeightSet = (WeightPickerDialog.OnWeightSetListener) getTargetFragment();
        }
        // getActivity() supplies the context, so the dialog is built only while the fragment is
        // attached.
        return new WeightPickerDialog(getActivity(), onWeightSet, minRange, maxRange, currentUnit, currentValue);
    }

    @Override
    public void onStart(){
        super.onStart();
        // The state monitor is told after the superclass has finished its own start and stop
        // handling.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop(){
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
