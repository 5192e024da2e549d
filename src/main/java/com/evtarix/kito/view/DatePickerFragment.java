package com.evtarix.kito.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Birth date picker: a DatePickerDialog starting at the arguments "year", "month" (0-11) and "day",
 * reporting to the listener given with setCallBack. Dates after today cannot be picked.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSet;

    public void setCallBack(DatePickerDialog.OnDateSetListener onDate) {
        onDateSet = onDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment recreated after a rotation has lost the callback and reports to its target
        // fragment instead.
        if (onDateSet == null) {
            onDateSet = (DatePickerDialog.OnDateSetListener) getTargetFragment();
        }
        Bundle args = getArguments();
        DatePickerDialog picker = new DatePickerDialog(getActivity(), onDateSet,
                args.getInt("year"), args.getInt("month"), args.getInt("day"));
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        return picker;
    }
}
