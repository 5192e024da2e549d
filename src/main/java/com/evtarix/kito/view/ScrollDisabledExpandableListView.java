/*
 * An expandable list whose touch handling follows the state of a SlidingUpPanelLayout panel, which
 * is set from outside through setScrollState. While the panel is expanded, touches pass through
 * normally. Otherwise drags are swallowed so the list cannot scroll, and a tap reaches the list
 * only if the finger lifts over the same item it went down on.
 */
package com.evtarix.kito.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.evtarix.kito.dashboard.SlidingUpPanelLayout;

public class ScrollDisabledExpandableListView extends ExpandableListView
{

	/**
	 * The item position under the finger at ACTION_DOWN, compared again at ACTION_UP.
	 */
	private int mPosition;

	/**
	 * Starts as COLLAPSED, so scrolling stays blocked until EXPANDED is set.
	 */
	private SlidingUpPanelLayout.PanelState scrollState = SlidingUpPanelLayout.PanelState.COLLAPSED;

	public ScrollDisabledExpandableListView(Context context)
	{
		super(context);
	}

	public ScrollDisabledExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollDisabledExpandableListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{

		boolean dispatchEvent = true;

		if(scrollState == SlidingUpPanelLayout.PanelState.EXPANDED)
		{
			dispatchEvent = super.dispatchTouchEvent(ev);

		}
		else
		{

			int action = (ev.getActionMasked()) & MotionEvent.ACTION_MASK;

			switch(action)
			{
				case MotionEvent.ACTION_DOWN:
					mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
					dispatchEvent = super.dispatchTouchEvent(ev);
				break;
				case MotionEvent.ACTION_UP:
					// Lifting over another item, or outside any item, clears the pressed highlight
					// and consumes the UP without dispatching it, so no click fires.
					if(pointToPosition((int) ev.getX(), (int) ev.getY()) != mPosition)
					{
						setPressed(false);
						invalidate();
						return dispatchEvent;
					}
					else
					{
						dispatchEvent = super.dispatchTouchEvent(ev);
						break;
					}
				case MotionEvent.ACTION_MOVE:
					// moves are swallowed while the panel is not expanded
					return dispatchEvent;
				default:
					dispatchEvent = super.dispatchTouchEvent(ev);
			}
		}
		return dispatchEvent;
	}

	public void setScrollState(SlidingUpPanelLayout.PanelState scrollState)
	{
		Log.i("setScrollState", scrollState.toString());
		this.scrollState = scrollState;
	}
}
