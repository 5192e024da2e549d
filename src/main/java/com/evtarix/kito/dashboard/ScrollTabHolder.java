/*
 * Lets pages report list scroll events by page position and receive a scroll height to adjust to.
 */
package com.evtarix.kito.dashboard;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	void adjustScroll(int scrollHeight);
	
	void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition);
}
