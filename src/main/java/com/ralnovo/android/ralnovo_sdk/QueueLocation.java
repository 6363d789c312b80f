/*
 * Keeps a first-in, first-out queue of Location fixes: queueLocation appends at the tail and
 * deQueueLocation removes from the head. The backing list is created on the first queueLocation,
 * so the count, clear and dequeue methods all handle a queue that was never used.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.location.Location;

import java.util.ArrayList;

public class QueueLocation {
    private ArrayList<Location> mLocations;

    private LocationQueueEventListener mLocationQueueEventListener;

    /**
     * The listener it stores is never called by this class.
     */
    public void setLocationQueueEventListener(LocationQueueEventListener locationQueueEventListener){
        mLocationQueueEventListener = locationQueueEventListener;
    }

    public void queueLocation(Location location){
        if (mLocations==null)
            mLocations=new ArrayList<Location>();

        mLocations.add(location);
        UtilLogger.d("QUEUE COUNT "+getQueueCount());
    }

    /**
     * Returns null when nothing is queued.
     */
    public Location deQueueLocation(){
        Location results = null;


        if (mLocations !=null && mLocations.size()!=0) {
            results = deQueueLocation(0);
        }

        return results;
    }

    private Location deQueueLocation( int position){
        // Removing index 0 from an ArrayList shifts every remaining element down by one.
        Location results = mLocations.get(position);
        mLocations.remove(position);
        return results;
    }

    public void clear() {
        if (mLocations != null)
            mLocations.clear();
    }

    public int getQueueCount(){
        return mLocations == null ?  0 : mLocations.size();
    }

    /**
     * Returns the live backing list, or null before the first queueLocation; changes made through
     * it change the queue.
     */
    public ArrayList<Location> getLocationArray(){
        return mLocations;
    }

    public interface LocationQueueEventListener{
        void onLocationQueued();
       
    }
}
