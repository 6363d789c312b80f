package com.ralnovo.android.ralnovo_sdk;

/**
 * A class that holds a runnable, to be posted to the Handler, and also a bounding box around the runnable.
 * 
 *
 */
public class RunnableRalnovo {
	/**
	 * Pairs a runnable posted to a Handler with the bounding box it belongs to, so the runnable
	 * can be found again by place.
	 */
	Runnable mRunnable;
	RalnoVoBoundingBox mPlace;
	/**
	 * @return the mRunnable
	 */
	public Runnable getRunnable() {
		return mRunnable;
	}
	/**
	 * @param mRunnable the runnable to set
	 */
	public void setRunnable(Runnable mRunnable) {
		this.mRunnable = mRunnable;
	}
	/**
	 * @return the place -- an RalnoVoBoundingBox
	 */
	public RalnoVoBoundingBox getPlace() {
		return mPlace;
	}
	/**
	 * @param mPlace the place to set
	 */
	public void setPlace(RalnoVoBoundingBox mPlace) {
		this.mPlace = mPlace;
	}
	
	
	
	
	
}
