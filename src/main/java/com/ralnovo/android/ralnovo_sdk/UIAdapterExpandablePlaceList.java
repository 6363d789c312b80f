package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Specialized adapter for manage the expandable list view
 * We do this by managing and mixing arraylist and hashmaps
 */
class UIAdapterExpandablePlaceList extends BaseExpandableListAdapter {
    /** Default meters to miles conversion factor */
    private static double METERS_TO_MILES = 0.000621371;
    /** Array list of headers */
    private ArrayList<ModelTextInt> mHeaders;
    /** Map of all the children */
    private HashMap<ModelTextInt, ArrayList<RalnoVoBoundingBox>> mHeaderChildMap;
    /** Current activity */
    private Activity mActivity;
    /** Twenty-four hours in milliseconds */
    public static long TWENTY_FOUR_HOURS_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
    /** Alert type string for campaigns */
    private static final String ALERT_TYPE_CAMPAIGN = "CAMPAIGN";

    /** Event listener for this class */
    private ExpandablePlaceAdapterEventListener mExpandablePlaceListAdapterEventListener;
    /** The selected item in the current list */
    private int selectedItem;

    /**
     * Simple constructor, pass in the headers and the child to do its magic*/
    public UIAdapterExpandablePlaceList(Activity activity, ArrayList<ModelTextInt> headers, HashMap<ModelTextInt, ArrayList<RalnoVoBoundingBox>> hChildMap, ExpandablePlaceAdapterEventListener expAEL){
        // The lists and map are kept by reference, so changes the caller makes to them show up
        // here once the list view refreshes.
        mActivity = activity;
        mHeaders = headers;
        mHeaderChildMap = hChildMap;
        mExpandablePlaceListAdapterEventListener = expAEL;
    }

    /** 
     * Removes an entry from the header to children map
     * @param childPosition The key to remove
     */
    public void deleteItem(Object childPosition){
        // The map is keyed by header objects, so passing a child index removes nothing; the header
        // list is left untouched.
        mHeaderChildMap.remove(childPosition);
    }

    /** 
     * Returns the child at the given position
     * @param groupPosition The header index
     * @param childPosition The child index
     * @return <code>RalnoVo Bounding Box</code> The bounding box at the selected position
     */
    public RalnoVoBoundingBox getChildAt(int groupPosition, int childPosititon){
        // Throws if the header has no entry in the map, or if either index is out of range.
        return mHeaderChildMap.get(mHeaders.get(groupPosition)).get(childPosititon);
    }

    /** 
     * Returns the child position after checking that the child exists
     * @param groupPosition The header index
     * @param childPosition The child index
     * @return <code>int</code> The child index
     */
    public int getChildPosition(int groupPosition, int childPosititon){
        // Run only for its bounds check: a bad position throws here instead of returning the
        // index.
        getChildAt(groupPosition, childPosititon);
        return childPosititon;
    }

    /** 
     * Sets the current selected item 
     * @param position <code>int</code> The index of the item
     */
    public void setSelectedItem(int position){
        selectedItem = position;
    }

    /** 
     * Returns the child at the given position
     * @param groupPosition The header index
     * @param childPosition The child index
     * @return <code>Object</code> The bounding box at the selected position
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon){
        return getChildAt(groupPosition, childPosititon);
    }

    /** 
     * Returns the child ID 
     * @param groupPosition The header index
     * @param childPosition The child index
     * @return <code>long</code> The current position as an id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition){
        return childPosition;
    }

    /** 
     * Returns the number of children
     * @param groupPosition The header index
     * @return <code>int</code> Number of children at the current index
     */
    @Override
    public int getChildrenCount(int groupPosition){
        int groupCount = 0;
        if(mHeaderChildMap != null){
            // An empty map, a position past the last header, or a header with no list all count as
            // zero children.
            if(mHeaderChildMap.size() != 0 && mHeaders.size() > groupPosition){
                ArrayList<RalnoVoBoundingBox> list = mHeaderChildMap.get(mHeaders.get(groupPosition));
                if(list != null)
                    groupCount = list.size();
                else
                    groupCount = 0;
            }
        }
        return groupCount;
    }

    /** 
     * Returns the header at the current position
     * @return <code>Object</code> The ModelTextInt at the current location
     */
    @Override
    public Object getGroup(int groupPosition){
        return mHeaders.get(groupPosition);
    }

    /** 
     * Returns the number of items in the current list
     * @return <code>int</code> The number of items in the group
     */    
    @Override
    public int getGroupCount(){
        return mHeaders.size();
    }

    /**
     * group id method for parent list item
     * @return <code>long</code> Group id
     */
    @Override
    public long getGroupId(int groupPosition){
        return groupPosition;
    }


    /** 
     * Creates a view for the group
     **/
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
        View view = null ;
        if(convertView != null){
            view = convertView ;
        }else{
            LayoutInflater infalInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view = infalInflater.inflate(R.layout.com_ralnovo_android_ralnovo_sdk_header_list_item, parent, false);
        }
        
        int caratResId = R.drawable.com_ralnovo_android_ralnovo_sdk_icon_carat_closed;
        if(isExpanded){
            caratResId = R.drawable.com_ralnovo_android_ralnovo_sdk_icon_carat;
        }
        
        TextView textView = (TextView) view.findViewById(R.id.fragment_header_list_item_header_textview) ;
        ImageView imageView = (ImageView) view.findViewById(R.id.fragment_header_list_item_header_imageview) ;
        ImageView caratImageView = (ImageView) view.findViewById(R.id.fragment_header_list_item_header_carat_imageview);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setText(mHeaders.get(groupPosition).getText());
        imageView.setImageResource(mHeaders.get(groupPosition).getInteger());
        caratImageView.setImageResource(caratResId);
        
        // The triple-tap clear only exists in dev mode; a recycled view keeps whatever listener it
        // already had.
        if(ConfigurationSDK.Release.isDevMode()){

            // secret button to clear user
            imageView.setOnClickListener(new View.OnClickListener() {
                int clickCounter = 0;
                @Override
                public void onClick(View v) {
                    // Clears on the third tap and again on every later tap, because the counter is
                    // never reset.
                    if(clickCounter == 2){
                        ManagerGeneral.getRalnoVoClient().clearUser(mActivity, null);
                        Toast.makeText(mActivity, "Cleared.", Toast.LENGTH_SHORT).show();
                    }
                    clickCounter++;
                }
            });    

        }
        
        return view ;
    }

    /** 
     * Retrieves a view for the child
     **/
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
        
        List<RalnoVoBoundingBox> childList = mHeaderChildMap.get(mHeaders.get(groupPosition));
        View view = convertView ;
        // The inflater is fetched on every call, even when a recycled view is reused.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                   
        if(view == null){
            view = inflater.inflate(R.layout.com_ralnovo_android_ralnovo_sdk_place_list_item, parent, false);
        }
        
        TextView merchantNameTextView = (TextView) view.findViewById(R.id.offer_list_item_merchant_name);
        TextView offerDisplayTextView = (TextView) view.findViewById(R.id.offer_list_item_display_text);
        TextView offerTimeTextView = (TextView) view.findViewById(R.id.offer_list_item_merchant_time_duration_textView);
        ImageView offerSeenImageView = (ImageView) view.findViewById(R.id.offer_seen_offer_imageview);
        TextView offerDistanceTextView = (TextView) view.findViewById(R.id.offer_list_item_merchant_distance_textView);
                
        // With an empty list the recycled view keeps the texts from its previous child.
        if(childList != null && childList.size() > 0){

            // Measured from the device location the client reports, 0,0 before the first update.
            LatLng latlng = new LatLng(ManagerGeneral.getRalnoVoClient().getDeviceLatitude(),ManagerGeneral.getRalnoVoClient().getDeviceLongitude());
            double distanceInMetersFromLocation = childList.get(childPosition).getDistance(latlng);        
            double distanceInMilesFromLocation = distanceInMetersFromLocation * METERS_TO_MILES;           
            
            // less than 1 mile, we want to make it a little nicer by saying "0"
            DecimalFormat df = null;
            // Math.round sends anything under 0.5 miles here, so 0.3 miles shows as "0.3 MILES".
            if(Math.round(distanceInMilesFromLocation) < 1){
                df = new DecimalFormat("####0.0");                
            }
            else if(distanceInMilesFromLocation >= 1.0 && distanceInMilesFromLocation < 2.0){
                df = new DecimalFormat("####0.0");
            }
            else{
                df = new DecimalFormat("####0");
            }
            
            // a distance formatted as "1" is shown as "1.0"
            String distanceFriendlyString = null;
            // Only the whole-number format can yield exactly "1", so this branch catches a rounded
            // 1 and always shows it as "1.0".
            if(df.format(distanceInMilesFromLocation).equalsIgnoreCase("1")){
                distanceFriendlyString = "1.0 MILES";
            }
            else{
                distanceFriendlyString = df.format(distanceInMilesFromLocation) + " MILES";
            }
            
            merchantNameTextView.setText(childList.get(childPosition).getMerchantName());
            offerDisplayTextView.setText(childList.get(childPosition).getOfferDisplayText());
            offerDistanceTextView.setText(distanceFriendlyString);            
    
            // lets not set the timer for Campaign
            if(childList.get(childPosition).getAlertTypeString().equalsIgnoreCase(ALERT_TYPE_CAMPAIGN)){                
                offerTimeTextView.setVisibility(View.GONE);
                offerSeenImageView.setVisibility(View.GONE);
            }
            else{
                // Time left is measured against the device clock at bind time, so it only updates
                // when the row is rebound.
                long timeRemainingInMilliseconds = childList.get(childPosition).getExpirationDateTime().getTime() - new Date().getTime();    
                offerTimeTextView.setVisibility(View.VISIBLE);
                offerTimeTextView.setText(getFriendlyTimeRemainingString(timeRemainingInMilliseconds));  
                
                if(childList.get(childPosition).isOfferSeen()){                    
                    offerSeenImageView.setVisibility(View.GONE);         
                }
                else{
                    offerSeenImageView.setVisibility(View.VISIBLE);
                }
            }
            
        }
        
        LinearLayout linearLayout = (LinearLayout) view;
        linearLayout.setBackgroundColor(Color.parseColor("#000000"));
        // Groups 0 and 1 behave the same: the child at selectedItem is scrolled into view at its
        // flat position in the list, below its header and any expanded group before it.
        if(groupPosition == 0){
            //Here I know that there's a group and I can check if the selected item is in this group

                if(childPosition == selectedItem){

                    //If yes then I scroll the list to the selected child
                    int offset=linearLayout==null?0:linearLayout.getTop();                
                    ((ListView)parent).setSelectionFromTop(((ExpandableListView)parent).getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), offset);
                }
        }
        else if (groupPosition == 1){
            //Here I know that there's a group and I can check if the selected item is in this group

            if(childPosition == selectedItem){

                //If yes then I scroll the list to the selected child
                int offset=linearLayout==null?0:linearLayout.getTop();                
                ((ListView)parent).setSelectionFromTop(((ExpandableListView)parent).getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), offset);
            }
        }
        return view ;
    }

    /** 
     * Helper method to get a nice time string that is remaining until expiration
     * @param timeRemainingInMilliseconds The time left until expiration
     * @return String above in nice string with time
     */
    private String getFriendlyTimeRemainingString(long timeRemainingInMilliseconds){
        String timeRemaining;
        
        // Exactly 24 hours falls through to the clock format, e.g. 86,400,000 ms shows "24:00:00".
        if(timeRemainingInMilliseconds > TWENTY_FOUR_HOURS_IN_MILLISECONDS){
            // Whole days, rounded down: 47 hours gives "1 day remaining".
            long days = timeRemainingInMilliseconds / TWENTY_FOUR_HOURS_IN_MILLISECONDS;
            if(days == 1){
                timeRemaining = "1 day remaining";
            } 
            else{
                timeRemaining = Long.toString(days) + " days remaining";
            }
        }
        else if(timeRemainingInMilliseconds > 0){
            // Below one hour only minutes and seconds are shown, e.g. 90,000 ms gives "01:30".
            if(TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds) > 0){
                timeRemaining = String.format("%02d:%02d:%02d", 
                    TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds) - 
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(timeRemainingInMilliseconds) - 
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds))
                );
            }
            else{
                timeRemaining = String.format("%02d:%02d", 
                    TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds) - 
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds)),
                    TimeUnit.MILLISECONDS.toSeconds(timeRemainingInMilliseconds) - 
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds))
                );
            }
            timeRemaining += "\nremaining";
        }
        else{
            timeRemaining = "Offer Expired";
        }
        
        return timeRemaining;
    }
    

    /** 
     * Boolean method to determine if child is selectable
     * @param groupPosition The header index
     * @param childPosition The child index
     * @return <code>boolean</code> True if selectable, else false
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition){
        return true;
    }


    /** 
     * Boolean method to determine if this adapter has stable ids
     * @return <code>boolean</code> Always false
     */
    @Override
    public boolean hasStableIds(){
        return false;
    }
    
    
    /**
     * EVENT LISTENER
     *
     * Event listener that someone else can implement to listen for various notifications between components.
     */
    public interface ExpandablePlaceAdapterEventListener {
        
        /** 
         * Event that fires when a place is expired
         */
        public void onPlaceExpired();
        
    }

}
