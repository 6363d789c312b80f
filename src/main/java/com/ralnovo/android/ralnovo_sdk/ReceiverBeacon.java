/*
 * Rebuilds a ModelBeaconInfo from each beacon broadcast, reading the same extra keys that
 * ServiceBeacon puts on its notify intent, and passes it to the registered listener.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class receives information from the estimote service and forwards it 
 * to interested listeners
 * 
 *
 */
public class ReceiverBeacon extends BroadcastReceiver {
	
	public interface BeaconReceiverEventListener {
		public abstract void onBeaconChange(ModelBeaconInfo beaconInfo);
	}
	
	private BeaconReceiverEventListener mListener;
	private ModelBeaconInfo mBeaconInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
    	mBeaconInfo = new ModelBeaconInfo();
    	String beaconName = intent.getStringExtra("beacon_name");
    	String beaconMac = intent.getStringExtra("beacon_mac");
    	// Major and minor arrive as integers, defaulting to 0 if absent, and are stored as
    	// strings, so a missing minor becomes "0".
    	String beaconMinor = intent.getIntExtra("beacon_minor", 0) + "";
    	String beaconMajor = intent.getIntExtra("beacon_major", 0) + "";
    	double beaconDistance = intent.getDoubleExtra("beacon_distance", 0.0);
    	String beaconUUID = intent.getStringExtra("beacon_uuid");
    	
    	mBeaconInfo.setBeaconName(beaconName);
    	mBeaconInfo.setMac(beaconMac);
    	mBeaconInfo.setMajor(beaconMajor);
    	mBeaconInfo.setMinor(beaconMinor);
    	mBeaconInfo.setDistance(beaconDistance);
    	mBeaconInfo.setBeaconUUID(beaconUUID);
    	// There is no null check here, so setBeaconReceiverEventListener must be called before
    	// this receiver gets its first broadcast.
    	mListener.onBeaconChange(mBeaconInfo);
    }
    
    public void setBeaconReceiverEventListener(BeaconReceiverEventListener pBeaconReceiverEventListener) {
    	this.mListener = pBeaconReceiverEventListener;
    }
}
