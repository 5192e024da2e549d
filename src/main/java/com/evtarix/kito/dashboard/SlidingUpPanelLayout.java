package com.evtarix.kito.dashboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dashboard's sliding panel: the umano AndroidSlidingUpPanel 3.0.0 layout under this package's
 * name, so PanelState is reached as SlidingUpPanelLayout.PanelState here.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
