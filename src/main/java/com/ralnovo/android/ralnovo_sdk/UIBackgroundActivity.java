/*
 * Hosts a base fragment layout and listens for events from the shared client, taking its place
 * details from the launching intent. Of the client callbacks, only onPlaceEncountered acts: it
 * builds an offer notification with a fixed icon and UIWebViewActivity as its activity class. The
 * other callbacks are empty.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UIBackgroundActivity extends Activity  implements RalnoVoClient.RalnoVoClientEventListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_base_fragment);
		// Registers with the client until onDestroy.
		ManagerGeneral.getRalnoVoClient().addEventListener(this);
		Intent intent = getIntent();
		ModelPlaceDetailsHolder.setValuesByIntent(intent);
		
	}

    @Override
    public void onResume() {
        super.onResume();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clean(this) undoes the listener registration made in onCreate.
        ManagerGeneral.getRalnoVoClient().clean(this);
    }
    
    @Override
    public void onBoundingBoxChange(ModelBoundingBoxResponse modelBoundingBoxResponse) {

    }

    @Override
    public void onBoundingBoxNetworkFailure(String errorMessage) {

    }

    @Override
    public void onPlaceEncountered(final RalnoVoBoundingBox[] boundingBoxes) {	    
    	
        // Only the first box in the array gets a notification, and any others are ignored.
        WorkerOfferNotification workerNotification = new WorkerOfferNotification();
        workerNotification.addNotificationIcon(R.drawable.com_ralnovo_android_hangitsdk_offer_seen_blue_icon);
        workerNotification.addNotificationActivityClass(UIWebViewActivity.class);
        workerNotification.sendOfferNotification(this,boundingBoxes[0]);    	
        
    }
    
	@Override
	public void onRalnoVoClientFailureEvent(int EVENT_TYPE,int FAILURE_TYPE) {
	}

}
