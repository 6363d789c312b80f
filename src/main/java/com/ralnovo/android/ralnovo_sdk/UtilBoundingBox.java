package com.ralnovo.android.ralnovo_sdk;

import java.util.ArrayList;

/**
 * Class to manipulate bounding boxes.
 */
class UtilBoundingBox {


    /**
     * Static method to calculate that the given Latitude/Longitude is within provided array of Bounding Boxes.
     *
     * @param mRalnoVoBoundingBoxes  List of boxes in which need to check wether the given L/L is in any one.
     * @param mLat                  Latitude of location.
     * @param mLong                 Longitude of location.
     * @param mPlacesInBoundingBox  List of places where location falls.
     * @return boolean value, if location is in given array of boxes.
     */
    public static boolean isInBoundingBox(RalnoVoBoundingBox[] mRalnoVoBoundingBoxes, double mLat, double mLong,
                                          ArrayList<RalnoVoBoundingBox> mPlacesInBoundingBox) {

        // Adds every matching box, not just the first, to the caller's list without clearing it. A
        // null array returns false and leaves the list unchanged. A location exactly on the radius
        // counts as inside.
        boolean mInSomeBoundingBox = false;
        if (mRalnoVoBoundingBoxes == null) return mInSomeBoundingBox;
        else {
            for (int i = 0; i < mRalnoVoBoundingBoxes.length; i++) {
                // only non-linked boxes that are not beacons
                if (mRalnoVoBoundingBoxes[i].getIsLinked() == 0 && !mRalnoVoBoundingBoxes[i].getPlaceType().contains("beacon")) {
                    if (UtilGeo.calculateDistance(mRalnoVoBoundingBoxes[i].getCentroidLat(), mRalnoVoBoundingBoxes[i].getCentroidLong(), mLat, mLong) <= mRalnoVoBoundingBoxes[i].getCentroidRadius()) {
                        mPlacesInBoundingBox.add(mRalnoVoBoundingBoxes[i]);
                        mInSomeBoundingBox = true;
                    }
                }
            }
        }

        return mInSomeBoundingBox;
    }

    /**
     * Static method to calculate that the given Latitude/Longitude is within provided Bounding Box or not.
     *
     * @param mCurrentHotBox Provided bounding box which one want to check.
     * @param mLat           Latitude of location.
     * @param mLong          Longitude of location.
     * @return true if location is in provided bounding box.
     */
    public static boolean isInThisBox(RalnoVoBoundingBox mCurrentHotBox, double mLat, double mLong) {
        // Unlike isInBoundingBox, this skips only boxes marked linked with 1 and has no beacon
        // filter. A null box or a location outside the radius gives false.
        boolean mInSomeBoundingBox = false;

        if (mCurrentHotBox == null) return mInSomeBoundingBox;
        else {

            // linked boxes are skipped
            if ((mCurrentHotBox.getIsLinked() != 1)
                    && (UtilGeo.calculateDistance(mCurrentHotBox.getCentroidLat(), mCurrentHotBox.getCentroidLong(), mLat, mLong) <= mCurrentHotBox.getCentroidRadius())) {
                mInSomeBoundingBox = true;

            }

        }
        return mInSomeBoundingBox;
    }
}
