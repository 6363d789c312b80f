/*
 * Holds one private string constant; its constructor takes a Context but stores nothing.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;

public class WorkerAppNext {
		
	private static final String APPNEXT_URL = "ll";
	
	public WorkerAppNext(Context context) {
		
	}
}
