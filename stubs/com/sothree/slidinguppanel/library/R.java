// Stand-in for the resource class of com.sothree.slidinguppanel:library 3.0.0. The AAR ships R.txt, not
// R.class, and its SlidingUpPanelLayout reads these fields; they point at the ids the app's R.java pins.
package com.sothree.slidinguppanel.library;

public final class R {
    public static final class drawable {
        public static final int above_shadow = com.evtarix.kito.R.drawable.above_shadow;
        public static final int below_shadow = com.evtarix.kito.R.drawable.below_shadow;
    }

    public static final class styleable {
        public static final int[] SlidingUpPanelLayout = com.evtarix.kito.R.styleable.SlidingUpPanelLayout;
        public static final int SlidingUpPanelLayout_umanoPanelHeight = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoPanelHeight;
        public static final int SlidingUpPanelLayout_umanoShadowHeight = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoShadowHeight;
        public static final int SlidingUpPanelLayout_umanoParalaxOffset = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoParalaxOffset;
        public static final int SlidingUpPanelLayout_umanoFadeColor = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoFadeColor;
        public static final int SlidingUpPanelLayout_umanoFlingVelocity = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoFlingVelocity;
        public static final int SlidingUpPanelLayout_umanoDragView = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoDragView;
        public static final int SlidingUpPanelLayout_umanoOverlay = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoOverlay;
        public static final int SlidingUpPanelLayout_umanoClipPanel = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoClipPanel;
        public static final int SlidingUpPanelLayout_umanoAnchorPoint = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoAnchorPoint;
        public static final int SlidingUpPanelLayout_umanoInitialState = com.evtarix.kito.R.styleable.SlidingUpPanelLayout_umanoInitialState;
    }
}
