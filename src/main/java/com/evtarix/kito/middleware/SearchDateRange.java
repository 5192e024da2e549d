package com.evtarix.kito.middleware;

import java.util.Date;

/**
 * A range of consecutive days, both ends included, not fetched yet (SearchHistoryCache).
 */
public class SearchDateRange {

	private final Date from;
	private final Date to;

	public SearchDateRange(Date from, Date to) {
		this.from = from;
		this.to = to;
	}

	public Date getFrom() {
		return from;
	}

	public Date getTo() {
		return to;
	}

	@Override
	public String toString() {
		return "SearchDateRange [from=" + from + ", to=" + to + "]";
	}
}
