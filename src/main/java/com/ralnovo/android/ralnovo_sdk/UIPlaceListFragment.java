package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * It is a fragment containing list of places user have been.
 */
public class UIPlaceListFragment extends Fragment implements UIAdapterExpandablePlaceList.ExpandablePlaceAdapterEventListener {

    /**
     * Group positions in the two-group layout; the same values are passed to the listener as the
     * place type.
     */
    public static final int PLACE_TYPE_IVE_BEEN = 0;
    public static final int PLACE_TYPE_NEAR_BY = 1;
    private boolean mSingleListItemView = false;

    private ExpandableListView mExpandableListView;
    private ArrayList<RalnoVoBoundingBox> mPlacesIveBeen;
    private ArrayList<RalnoVoBoundingBox> mPlacesNearByFilterBySuppressed;
    private UIAdapterExpandablePlaceList mUIAdapterExpandablePlaceList;
    private ArrayList<ModelTextInt> mListHeaders;
    private HashMap<ModelTextInt, ArrayList<RalnoVoBoundingBox>> mHeaderChildMapping;
    private PlaceListEventListener mPlaceEventListener;


    private Handler mTimerHandler;
    private Runnable mTimerRunnable;


    @Override
    public void onPause() {
        // Stops the refresh loop while paused; otherwise the runnable keeps reposting itself every
        // second. The handler exists by now because onCreateView runs before onResume.
        mTimerHandler.removeCallbacks(mTimerRunnable);
        super.onPause();
    }


    @Override
    public void onResume() {
        // The first refresh comes after 500 ms; after that the runnable reposts itself every 1000
        // ms.
        mTimerHandler.postDelayed(mTimerRunnable,500);
        super.onResume();
    }

    /**
     * Callback method when fragment view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Groups and adapter are built from the lists set before this point; later changes to the
        // lists need refreshList.
        View view = inflater.inflate(R.layout.com_ralnovo_android_ralnovo_sdk_fragment_place_list,
                container, false);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.fragment_place_list_listview);
        initializePlaceData();
        initializePlaceAdapter();
        return view;

    }

    /**
     * To handle the swipe action on place list.
     */
    private TouchListenerCustomExpandableListView getListViewTouchListener() {
        // Every row passes canDismiss. Headers and nearby rows are kept from swiping by the ignore
        // indices, and headers again by the check in the delete dialog.
        return new TouchListenerCustomExpandableListView(mExpandableListView, getListViewIndexesToIgnoreSwipe(), new TouchListenerCustomExpandableListView.DismissCallbacks() {

            /**
             * To determine whether an element in list can be swiped.
             */
            public boolean canDismiss(int position) {
                return true;
            }

            /**
             * Callback method when a item is swiped.
             */
            @Override
            public void onDismiss(ExpandableListView listView, int[] reverseSortedPositions) {
                openDialogForDeleteConfirmation(reverseSortedPositions);
            }


        });
    }
    /**
     * to the convert the indices of the swipeable list items of group place Ive Been and Near by place
     * so that anyone can create a new array of this integers and pass it to list view swipe event to avoid swipe
     * on this elements of the list.
     * */
    private int[] getListViewIndexesToIgnoreSwipe(){

        int mArraySizeOfPlacesIveBeen = 0;

        if(mPlacesIveBeen == null){
            mArraySizeOfPlacesIveBeen = 0;
        }
        else{
            mArraySizeOfPlacesIveBeen = mPlacesIveBeen.size();
        }

        int mArraySizeOfPlacesNearByFilterBySuppressed = 0;

        if(mPlacesNearByFilterBySuppressed == null){
            mArraySizeOfPlacesNearByFilterBySuppressed = 0;
        }
        else{
            mArraySizeOfPlacesNearByFilterBySuppressed = mPlacesNearByFilterBySuppressed.size();
        }

        int mHeaderIndex = 0;
        int mHeaderOfNearbyIndex = mArraySizeOfPlacesIveBeen + 1;
        // Two header slots plus one per nearby place.
        int[] mIndicesOfElementForSwipeStop = new int[2 + mArraySizeOfPlacesNearByFilterBySuppressed];
        mIndicesOfElementForSwipeStop[0] = mHeaderIndex;
        mIndicesOfElementForSwipeStop[1] = mHeaderOfNearbyIndex;
        for(int tempLoop = 0; tempLoop < mArraySizeOfPlacesNearByFilterBySuppressed; tempLoop++){

            mIndicesOfElementForSwipeStop[2 + tempLoop] = mHeaderOfNearbyIndex + 1 + tempLoop;
        }


        return mIndicesOfElementForSwipeStop;
    }

    /**
     * To open a dialog for confirmation on swipe event.
     */
    private void openDialogForDeleteConfirmation(final int[] reverseSortedPositions) {
        // The header offset is fixed when the dialog opens, not when Delete is tapped.
        final int numPlacesIveBeen;

        // With the first group collapsed its places take no rows, so the nearby header follows it.
        if(mPlacesIveBeen == null || !mExpandableListView.isGroupExpanded(PLACE_TYPE_IVE_BEEN)){
            numPlacesIveBeen = 0;
        }
        else{
            numPlacesIveBeen = mPlacesIveBeen.size();
        }

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle("Confirm delete");
        mBuilder.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher));
        mBuilder.setCancelable(true);
        mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean wasItemDeleted = false;
                RalnoVoBoundingBox mPlace = null;
                for (int position : reverseSortedPositions) {
                    // A header anywhere in the positions cancels the whole delete, and nothing is
                    // reported.
                    if(position == (numPlacesIveBeen + 1) || position == 0){
                        return;  // position 0 and numPlacesIveBeen + 1 are headers
                    }
                    else if(position < (numPlacesIveBeen + 1)){
                        mPlace = getPlaceIveBeenByListItemByPosition(position - 1);// header of place i've been is fixed at the starting of list
                        wasItemDeleted = true;
                    }
                    else{
                        mPlace = getPlaceNearByFilterBySuppressedListItemByPosition(position - ((numPlacesIveBeen + 1) + 1)); // -numPlacesIveBeen because place I've been occupied before the near place like places
                        wasItemDeleted = true;
                    }


                }
                // mPlace is overwritten on each pass, so only the place from the last position is
                // reported.
                if (wasItemDeleted) {
                    // This fragment removes nothing from its lists itself. The adapter is redrawn
                    // after the listener has handled the deletion.
                    mPlaceEventListener.onPlaceDeleted(mPlace);
                    mUIAdapterExpandablePlaceList.notifyDataSetChanged();
                }
            }
        });
        AlertDialog mAlertDialog = mBuilder.create();
        // Stored so that UtilAlertDialog.getAlertDialog returns this dialog.
        UtilAlertDialog.setDialog(mAlertDialog);
        mAlertDialog.show();

    }

    /**
     * To get a place from Near By list if exist on a given position.
     *
     * @param listViewPosition Position for which place is required.
     */
    private RalnoVoBoundingBox getPlaceNearByFilterBySuppressedListItemByPosition(final int listViewPosition) {
        return mPlacesNearByFilterBySuppressed.get(listViewPosition);
    }

    /**
     * To get a place from Place Ive Been list if exist on a given position.
     *
     * @param listViewPosition Position for which place is required.
     */
    private RalnoVoBoundingBox getPlaceIveBeenByListItemByPosition(final int listViewPosition) {
        return mPlacesIveBeen.get(listViewPosition);

    }

    /**
     * Click listener for items in list.
     */
    private ExpandableListView.OnChildClickListener getPlaceListViewClickListener() {
        return new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (groupPosition == PLACE_TYPE_IVE_BEEN) {
                    placeClicked(childPosition, PLACE_TYPE_IVE_BEEN);
                } else if (groupPosition == PLACE_TYPE_NEAR_BY) {
                    placeClicked(childPosition, PLACE_TYPE_NEAR_BY);
                }
                // false leaves the click unconsumed by this listener.
                return false;
            }
        };
    }

    /**
     * indicate a child item is clicked
     */
    private void placeClicked(int childPosition, int groupPosition) {
        // Any group other than the first reads from the nearby list.
        if (groupPosition == PLACE_TYPE_IVE_BEEN) {
            mPlaceEventListener.onPlaceClicked(mPlacesIveBeen.get(childPosition), PLACE_TYPE_IVE_BEEN);
        } else {
            mPlaceEventListener.onPlaceClicked(mPlacesNearByFilterBySuppressed.get(childPosition), PLACE_TYPE_NEAR_BY);
        }
    }

    /**
     * To initialize a place array.
     */
    private void initializePlaceData() {
        // Headers and mapping are rebuilt from scratch on each call. In single view, with both
        // lists null or empty, no group is added. In the two-group view both headers are always
        // added, even for null lists.
        mListHeaders = new ArrayList<ModelTextInt>();
        mHeaderChildMapping = new HashMap<ModelTextInt, ArrayList<RalnoVoBoundingBox>>();

        if (mSingleListItemView) {
            if (mPlacesIveBeen != null && mPlacesIveBeen.size() > 0) {
                mListHeaders.add(new ModelTextInt("RALNOVO PLACES I'VE BEEN",
                        R.drawable.com_ralnovo_android_ralnovo_sdk_place_ive_been));
                // The map holds the fragment's own list objects, so changes to them appear on the
                // next periodic refresh.
                mHeaderChildMapping.put(mListHeaders.get(0), mPlacesIveBeen);
            } else if (mPlacesNearByFilterBySuppressed != null && mPlacesNearByFilterBySuppressed.size() > 0) {
                mListHeaders.add(new ModelTextInt("RALNOVO PLACES NEARBY",
                        R.drawable.com_ralnovo_android_ralnovo_sdk_place_nearby_icon));
                mHeaderChildMapping.put(mListHeaders.get(0), mPlacesNearByFilterBySuppressed);
            }
        } else {
            mListHeaders.add(new ModelTextInt("RALNOVO PLACES I'VE BEEN",
                    R.drawable.com_ralnovo_android_ralnovo_sdk_place_ive_been));
            mListHeaders.add(new ModelTextInt("RALNOVO PLACES NEARBY",
                    R.drawable.com_ralnovo_android_ralnovo_sdk_place_nearby_icon));
            mHeaderChildMapping.put(mListHeaders.get(0), mPlacesIveBeen);
            mHeaderChildMapping.put(mListHeaders.get(1), mPlacesNearByFilterBySuppressed);
        }
    }

    /**
     * To get the adapter ready and pass data to list view.
     */
    private void initializePlaceAdapter() {
        // A new adapter on every call. The timer reads the field, so it always refreshes the
        // newest adapter.
        mUIAdapterExpandablePlaceList = new UIAdapterExpandablePlaceList(getActivity(), mListHeaders, mHeaderChildMapping,
                this);
        mUIAdapterExpandablePlaceList.setSelectedItem(0);
        mExpandableListView.setOnChildClickListener(getPlaceListViewClickListener());
        mExpandableListView.setOnTouchListener(getListViewTouchListener());
        mExpandableListView.setAdapter(mUIAdapterExpandablePlaceList);
        // Both groups start expanded, which the swipe indices and delete positions assume.
        mExpandableListView.expandGroup(0);
        mExpandableListView.expandGroup(1);


        // Periodic refresh of the list; started in onResume and stopped in onPause. It is made
        // once and refreshes whichever adapter is current, so a refresh leaves no second one running.
        if (mTimerHandler == null) {
            mTimerHandler = new Handler();
            mTimerRunnable = new Runnable() {
                @Override
                public void run() {

                    mUIAdapterExpandablePlaceList.notifyDataSetChanged();

                    // Reposting with this keeps a single chain per handler; removeCallbacks in
                    // onPause stops it.
                    mTimerHandler.postDelayed(this, 1000);
                }
            };
        }


    }

    /**
     * @return place I've Been list.
     */
    public ArrayList<RalnoVoBoundingBox> getPlacesIveBeen() {
        return mPlacesIveBeen;
    }

    /**
     * Set place I've Been list.
     */
    public void setPlacesIveBeen(ArrayList<RalnoVoBoundingBox> placesIveBeen) {
        // Only the reference is stored; the list is shown on the next onCreateView or refreshList.
        mPlacesIveBeen = placesIveBeen;
    }

    /**
     * @return list of place near by.
     */
    public ArrayList<RalnoVoBoundingBox> getPlacesNearByFilterBySuppressed() {
        return mPlacesNearByFilterBySuppressed;
    }

    /**
     * Set place near by list.
     */
    public void setPlacesNearByFilterBySuppressed(
            ArrayList<RalnoVoBoundingBox> placesNearByFilterBySuppressed) {
        // Only the reference is stored; the list is shown on the next onCreateView or refreshList.
        this.mPlacesNearByFilterBySuppressed = placesNearByFilterBySuppressed;
    }

    /**
     * Interface to communicate with activity, callback of click and delete items in list.
     */
    public interface PlaceListEventListener {

        void onPlaceClicked(RalnoVoBoundingBox mClickedPlace, int mPlaceType);

        void onPlaceExpired();

        void onPlaceDeleted(RalnoVoBoundingBox mDeletedPlace);
    }

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        try {
            // The host activity must implement PlaceListEventListener; otherwise attaching fails
            // with a ClassCastException that names it.
            mPlaceEventListener = (PlaceListEventListener) mActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(mActivity.toString() + " must implement PlaceListEventListener");
        }
    }

    /**
     * To refresh current array and data.
     */
    public void refreshList() {
        // Rebuilds groups and adapter from the current lists.
        initializePlaceData();
        initializePlaceAdapter();
    }

    /**
     * @return if list is in single view state.
     */
    public boolean isSingleListItemView() {
        return mSingleListItemView;
    }

    /**
     * To set single view of places.
     */
    public void setSingleListItemView(boolean singleListItemView) {
        this.mSingleListItemView = singleListItemView;
    }

    /**
     * To set a selected place on list.
     */
    public void setSelectedPlace(RalnoVoBoundingBox mSelectedPlace, int mSelectedPlaceType) {
        // Replaces both lists with new ones holding at most this one place. A null place or an
        // unknown type leaves both empty. The view changes only after refreshList.
        mPlacesIveBeen = new ArrayList<RalnoVoBoundingBox>();
        mPlacesNearByFilterBySuppressed = new ArrayList<RalnoVoBoundingBox>();
        if (mSelectedPlace != null) {
            if (mSelectedPlaceType == PLACE_TYPE_IVE_BEEN) {
                mPlacesIveBeen.add(mSelectedPlace);
            } else if (mSelectedPlaceType == PLACE_TYPE_NEAR_BY) {
                mPlacesNearByFilterBySuppressed.add(mSelectedPlace);
            }
        }
    }

    @Override
    public void onPlaceExpired() {
        // Forwards the adapter's expiry callback to the host activity.
        mPlaceEventListener.onPlaceExpired();
    }
}
