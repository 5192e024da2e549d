package com.evtarix.kito.connection.reading;

import com.evtarix.kito.R;

/**
 * The Kito+ variant of the hold-the-device instruction.
 */
public class KitoPlusInstructionFragment extends KitoInstructionFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.kitoplus_device_calibration_fragment;
    }
}
