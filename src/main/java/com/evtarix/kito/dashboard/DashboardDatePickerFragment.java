/*
 * Shows a month-and-year picker dialog. The caller must supply the current and earliest calendars
 * through setArguments and the date-set listener through setCallBack before the dialog is created.
 * onCreateDialog opens the stock DatePickerDialog on the first of the current month, hides its day
 * field, and limits the range from the minimum calendar up to the present moment. onStart and
 * onStop report the dialog's start and stop to the application state monitor.
 */
package com.evtarix.kito.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import com.evtarix.kito.utils.Utils;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Calendar;

@Instrumented
public class DashboardDatePickerFragment extends DialogFragment implements TraceFieldInterface {
    public void _nr_setTrace(com.newrelic.agent.android.tracing.Trace trace) {}
    private java.util.Calendar currentCalendar = null;
    private java.util.Calendar minCalendar = null;

    DatePickerDialog.OnDateSetListener ondateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener ondate) {
        // Receives the chosen year and month; the day passed in starts at 1.
        ondateSet = ondate;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Both calendars must be present in args, because the log line below reads them
        // immediately. Calendar.MONTH is zero-based, so March is logged as 2.
        currentCalendar = (java.util.Calendar) args.getSerializable("current_calendar");
        minCalendar = (java.util.Calendar) args.getSerializable("min_calendar");
        Utils.logi("DashboardDatePickerFragment", "setArguments", minCalendar.get(Calendar.DAY_OF_MONTH) + ", " + minCalendar.get(Calendar.MONTH) + ", " + currentCalendar.get(Calendar.DAY_OF_MONTH) + ", " + currentCalendar.get(Calendar.MONTH));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Month/year picker: day is fixed to the first of the month
        DatePickerDialog picker = new DatePickerDialog(getActivity(),
                ondateSet, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), 1);

        // Hide the day spinner
        picker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
        // Set to now so no future month can be picked; the minimum below comes from the caller's
        // calendar.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis()); // Max date is set
        picker.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
        // Blocking descendant focus keeps the spinners from taking keyboard focus, so values
        // change only by scrolling.
        picker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;

    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
