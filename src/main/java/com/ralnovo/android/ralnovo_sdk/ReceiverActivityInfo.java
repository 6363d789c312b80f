/*
 * Turns an activity-recognition broadcast into a ModelActivityRecognitionInfo stamped with the
 * receive time and hands it to the registered listener.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class ReceiverActivityInfo extends BroadcastReceiver {
    private ActivityRecognitionReceiverEventListener mListener;
    private ModelActivityRecognitionInfo mInfo;

    /**
     * The listener must be set before a broadcast arrives, because it is called without a null
     * check; missing CONFIDENCE_TAG or ACTIVITY_TAG extras read as 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
         // A new info object is created for each broadcast, so an object already passed to the
         // listener is not changed by later ones.
         mInfo = new ModelActivityRecognitionInfo();

        int confidence = intent.getExtras().getInt("CONFIDENCE_TAG");
        int activityRecognition = intent.getExtras().getInt("ACTIVITY_TAG");

        Date date = new Date();
        mInfo.setConfidence(confidence);
        mInfo.setActivityRecognition(activityRecognition);
        mInfo.setTimeOfActivity(date);
        mListener.onActivityRecognitionChange(mInfo);
    }

    public void setActivityRecognitionReceiverEventListener(ActivityRecognitionReceiverEventListener reciverEventListner){
        mListener=reciverEventListner;
    }

    public interface ActivityRecognitionReceiverEventListener{
        public void onActivityRecognitionChange(ModelActivityRecognitionInfo info);
    }
}
