/*
 * Tracks which calendar days have been queried and finds which days of a new search are still
 * missing. putTheSearchData adds a range's days to the shared history, setCurrentSearch expands a
 * requested range into its days, and searchIfAlreadyQueried drops the history from those days and
 * groups the rest into runs of consecutive days. setCurrentSearch must run first; otherwise an
 * error is logged and the list is empty.
 */
package com.evtarix.kito.middleware;

import android.util.Log;

import com.evtarix.azync.utils.AzTimestampUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class SearchHistoryCache {
	private static SearchHistoryCache searchHistoryCache = null;
	/**
	 * Always a TreeSet, since the constructor and setter both supply one, which lets
	 * getSearchHistory cast it.
	 */
	private SortedSet<Date> searchHistory = null;
	/**
	 * Days of the latest requested range; null until setCurrentSearch runs, and trimmed in place
	 * by searchIfAlreadyQueried.
	 */
	private SortedSet<Date> currentSearch = null;
	
	private SearchHistoryCache() {
		searchHistory = new TreeSet<Date>();
	}
	
	protected void setSearchHistory(TreeSet<Date> searchHistory) {
		this.searchHistory = searchHistory;
	}
	
	protected TreeSet<Date> getSearchHistory() {
		return (TreeSet<Date>)searchHistory;
	}
	
	public static SearchHistoryCache getInstance() {
		if(searchHistoryCache == null) {
			searchHistoryCache = new SearchHistoryCache();
		}
		return searchHistoryCache;
	}
	
	protected void clearCache() {
		searchHistory.clear();
	}
	
	public synchronized void setCurrentSearch(Date from, Date to) {
		currentSearch = new TreeSet<Date>();
		// Both ends go through the same getStartDate call as putTheSearchData, so these days equal
		// the history's and removeAll can match them; if from is after to, the set stays empty.
		from = AzTimestampUtils.getStartDate(from);
		to = AzTimestampUtils.getStartDate(to);
		Calendar startSearch = Calendar.getInstance();
		startSearch.setTime(from);
		Calendar endSearch = Calendar.getInstance();
		endSearch.setTime(to);
		while(!startSearch.after(endSearch)) {
			currentSearch.add(startSearch.getTime());
			startSearch.add(Calendar.DATE, 1);
		}
	}
	
	public synchronized boolean putTheSearchData(Date from, Date to){
		boolean added = false;
		from = AzTimestampUtils.getStartDate(from);
		to = AzTimestampUtils.getStartDate(to);
		Calendar startSearch = Calendar.getInstance();
		startSearch.setTime(from);
		Calendar endSearch = Calendar.getInstance();
		endSearch.setTime(to);
		while(!startSearch.after(endSearch)) {
			// Each pass overwrites added, so the result only reports whether the last day of the
			// range was new.
			added = searchHistory.add(startSearch.getTime());
			startSearch.add(Calendar.DATE, 1);
		}
		
		return added;			
	}
	
	/**
	 * Returns the number of whole days from date1 to date2.
	 */
	private static long difference(Date date1, Date date2){
	    long timeDiff = date2.getTime() - date1.getTime();
	    // Rounded division, so consecutive normalized days give 1 even across a daylight-saving change.
	    long diffDays = Math.round(timeDiff / (24.0 * 60 * 60 * 1000));
	    return diffDays;
	}
	
	/**
	 * Returns the ranges of consecutive days in the current search that have not been queried yet.
	 */
	public synchronized List<SearchDateRange> searchIfAlreadyQueried() {
		List<SearchDateRange> searchDateRangeList = new ArrayList<SearchDateRange>();
		if(currentSearch!=null) {
			// Removes queried days from the current search itself, so a second call without
			// setCurrentSearch sees only the leftover days.
			currentSearch.removeAll(searchHistory);
			Date prev=null, first=null;
			for(Date curr: currentSearch) {
				if(prev == null) {
					first=prev=curr;
					continue;
				}
				// For remaining days 1, 2, 4, 5: 2 extends the run, 4 is two days after 2 so range
				// 1–2 closes, and the final check adds 4–5.
				long diff = difference(prev, curr);
				if(diff == 1) {
					prev = curr;
					continue;
				} else {
					SearchDateRange dr = new SearchDateRange(first, prev);
					searchDateRangeList.add(dr);			
					prev=curr;
					first = curr;					
				}
			}
			if(!(currentSearch.size() == 0) && prev != null && first != null) {							
				SearchDateRange drs = new SearchDateRange(first, prev);
				searchDateRangeList.add(drs);
			}			
		} else {
			Log.e("DATA_MANAGER", "currentSearch is null");
		}		
		return searchDateRangeList;
	}
	
	public static void main(String[] args) {
		SearchHistoryCache shc = SearchHistoryCache.getInstance();
		Calendar from = Calendar.getInstance();
		from.set(Calendar.DATE, 1);
		// Calendar months are zero-based, so 7 is August and 6 below is July; with August in the
		// history, July is reported as one range.
		from.set(Calendar.MONTH, 7);
		from.set(Calendar.YEAR, 2014);
		
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		Calendar to = Calendar.getInstance();
		to.set(Calendar.DATE, 31);
		to.set(Calendar.MONTH, 7);
		to.set(Calendar.YEAR, 2014);
		
		to.set(Calendar.HOUR_OF_DAY, 0);
		to.set(Calendar.MINUTE, 0);
		to.set(Calendar.SECOND, 0);
		to.set(Calendar.MILLISECOND, 0);
		shc.putTheSearchData(from.getTime(), to.getTime());
		
		from.clear();
		from.set(Calendar.DATE, 1);
		from.set(Calendar.MONTH, 6);
		from.set(Calendar.YEAR, 2014);
		
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		
		to.clear();
		to.set(Calendar.DATE, 31);
		to.set(Calendar.MONTH, 6);
		to.set(Calendar.YEAR, 2014);
		
		to.set(Calendar.HOUR_OF_DAY, 0);
		to.set(Calendar.MINUTE, 0);
		to.set(Calendar.SECOND, 0);
		to.set(Calendar.MILLISECOND, 0);
		
		shc.setCurrentSearch(from.getTime(), to.getTime());
		List<SearchDateRange> searchIfAlreadyQueried = shc.searchIfAlreadyQueried();
		for (SearchDateRange searchDateRange : searchIfAlreadyQueried) {
			System.out.println(searchDateRange);
		}
	}
}
