package com.ralnovo.android.ralnovo_sdk;

import java.util.Date;

/**
 * This class is meant for timing simple counts or in-app execution time.
 *
 */

class UtilTimeTracker {
	
	private Date mStartTime;
	private Date mEndTime;
	private String mKey;
	
	public UtilTimeTracker(String key) {
		super();
		mKey = key;
		
	}
	
	public void startTracking() {
		mStartTime = new Date();
	}
	
	public void stopTracking() {
		mEndTime = new Date();
	}
	
	/**
	 * Returns 0 unless both start and stop have been called; if stop came before start, the result
	 * can be negative.
	 */
	public long getIntervalInMilliseconds() {
		long return_value = 0;
		
		if (mStartTime != null && mEndTime != null) {
			return_value = mEndTime.getTime() - mStartTime.getTime();
		}
		
		return(return_value);
	}
	
	/**
	 * Stops the timer if needed, so the message always holds a number, but it is 0 when
	 * startTracking was never called.
	 */
	public String getFriendlyIntervalMessage() {
		// Make sure this is stopped at this point.
		if (mEndTime == null) {
			stopTracking();
		}
		
		return(mKey + " processed in " + getIntervalInMilliseconds() + " milliseconds.");
	}
}
