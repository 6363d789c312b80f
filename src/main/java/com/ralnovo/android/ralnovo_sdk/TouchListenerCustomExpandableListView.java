/*
 * Tracks one gesture at a time. ACTION_DOWN records the start point and the row under it, dropping
 * the row when it is ignored or the callbacks refuse it. ACTION_UP measures the move and reports a
 * dismiss for that single row, and ACTION_CANCEL forgets the row. The listener returns true only
 * when it consumes a swipe, so taps and scrolls still reach the list.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

/**
 * Turns a horizontal swipe on a row of an ExpandableListView into a dismiss request. Rows whose
 * flat positions are in positionsToIgnore (headers, for example) cannot be swiped; a tap stays a
 * tap.
 */
public class TouchListenerCustomExpandableListView implements View.OnTouchListener {

    private final ExpandableListView mListView;
    private final int[] mPositionsToIgnore;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;

    private float mDownX;
    private float mDownY;
    /**
     * The row under the current gesture, or INVALID_POSITION when there is none or it may not be
     * dismissed.
     */
    private int mDownPosition = ExpandableListView.INVALID_POSITION;

    public interface DismissCallbacks {
        boolean canDismiss(int position);
        void onDismiss(ExpandableListView listView, int[] reverseSortedPositions);
    }

    public TouchListenerCustomExpandableListView(ExpandableListView listView, int[] positionsToIgnore, DismissCallbacks callbacks) {
        mListView = listView;
        mPositionsToIgnore = positionsToIgnore;
        mCallbacks = callbacks;
        // The smallest move, in pixels for this display, that the platform treats as a drag.
        mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = motionEvent.getX();
                mDownY = motionEvent.getY();
                // The flat position under the touch, or INVALID_POSITION when the touch is outside
                // every row.
                mDownPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
                if (isIgnored(mDownPosition) || !mCallbacks.canDismiss(mDownPosition)) {
                    mDownPosition = ExpandableListView.INVALID_POSITION;
                }
                // Returning false lets the list see the down event as well, so clicks and
                // scrolling keep working.
                return false;
            case MotionEvent.ACTION_UP:
                float deltaX = motionEvent.getX() - mDownX;
                float deltaY = motionEvent.getY() - mDownY;
                int position = mDownPosition;
                // Cleared before the check, so a later ACTION_UP without a new down cannot dismiss
                // the same row again.
                mDownPosition = ExpandableListView.INVALID_POSITION;
                // A swipe is a horizontal move past the distance and twice as wide as it is high.
                if (position != ExpandableListView.INVALID_POSITION
                        && Math.abs(deltaX) > Math.max(mSlop, mListView.getWidth() / 4)
                        && Math.abs(deltaX) > 2 * Math.abs(deltaY)) {
                    // Example: on a 1080 px wide list with slop 16 the threshold is max(16, 270) =
                    // 270; 300 px right and 100 px down passes (300 > 270 and 300 > 200), while
                    // 300 px right and 160 px down fails.
                    mCallbacks.onDismiss(mListView, new int[]{position});
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                mDownPosition = ExpandableListView.INVALID_POSITION;
                return false;
            default:
                return false;
        }
    }

    private boolean isIgnored(int position) {
        if (position == ExpandableListView.INVALID_POSITION) {
            // Touches outside any row count as ignored, so canDismiss is never asked about
            // INVALID_POSITION.
            return true;
        }
        for (int ignored : mPositionsToIgnore) {
            if (ignored == position) {
                return true;
            }
        }
        return false;
    }
}
