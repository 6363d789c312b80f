/*
 * Shows a fixed layout; its back-press override only calls the superclass, so Back finishes it
 * exactly as a plain Activity would.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.os.Bundle;

public class UINotificationBackActivity extends Activity{

    
    
    // Overrides -----------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_back_activity_layout);
    }

    
    
    @Override
    public void onBackPressed() {
        super.onBackPressed(); 
    }
    
}
