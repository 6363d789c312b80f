/*
 * Keeps the SDK's in-memory lists of places: those the user has been, the nearby places as
 * received, and a nearby list with suppressed entries removed, plus a current place.
 * setPlacesNearBy stores the received list and derives the filtered copy from it, so later
 * deletions from the filtered list leave the received list untouched. Deleting by position reports
 * the offer to the server as Declined through the shared client and then removes it locally.
 * Lookups by offer or campaign id search these lists, so setPlaces and setPlacesNearBy must run
 * before them.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class ManagerPlaces {
    private ArrayList<RalnoVoBoundingBox> mPlaces; //Places I've been
    private ArrayList<RalnoVoBoundingBox> mPlacesNearByUnFiltered; //Nearby places
    private ArrayList<RalnoVoBoundingBox> mPlacesNearByFilterBySuppressed;
    private RalnoVoBoundingBox mCurrentPlace;

    public ArrayList<RalnoVoBoundingBox> getPlaces() {
        return mPlaces;
    }

    public ArrayList<RalnoVoBoundingBox> getPlacesNearByUnfiltered() {
        return mPlacesNearByUnFiltered;
    }


    /**
     * Builds a new list on each call, keeping entries whose suppress flag is anything but 1; for
     * flags 0, 1 and 2 it keeps the first and third.
     */
    public ArrayList<RalnoVoBoundingBox> getPlacesNearByFilterSuppressed() {
        ArrayList<RalnoVoBoundingBox> filteredList = new ArrayList<RalnoVoBoundingBox>();

        for (RalnoVoBoundingBox offer : mPlacesNearByUnFiltered) {
            if (offer.getSuppressMessage() != 1) {
                filteredList.add(offer);
            }
        }

        return filteredList;
    }


    public RalnoVoBoundingBox getCurrentPlace() {
        return mCurrentPlace;
    }

    public void setCurrentPlace(RalnoVoBoundingBox currentPlace) {
        mCurrentPlace = currentPlace;
    }

    public void setOfferSeen(int position) {
        mPlaces.get(position).setOfferSeen(true);
    }

    public void deletePlaceIveBeen(Context context, int position) {

        // The local removal runs right after the status call is issued and does not wait for
        // either callback, both of which do nothing.
        RalnoVoBoundingBox offerToDelete = mPlaces.get(position);
        //Notify the server about the change
        ManagerGeneral.getRalnoVoClient().setOfferStatus(context, offerToDelete.getOfferId(), ModelOfferStatus.Declined, new CallBackGeneric() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });

        mPlaces.remove(position);
    }


    public void deletePlaceNearByFilterBySuppressed(Context context, int position) {

        RalnoVoBoundingBox offerToDelete = mPlacesNearByFilterBySuppressed.get(position);
        //Notify the server about the change
        ManagerGeneral.getRalnoVoClient().setOfferStatus(context, offerToDelete.getOfferId(), ModelOfferStatus.Declined, new CallBackGeneric() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });

        mPlacesNearByFilterBySuppressed.remove(position);
    }










    public void setPlaces(ArrayList<RalnoVoBoundingBox> placesIveBeen) {
        this.mPlaces = placesIveBeen;
    }

    public void setPlacesNearBy(ArrayList<RalnoVoBoundingBox> placesNearByUnFiltered) {

        this.mPlacesNearByUnFiltered = placesNearByUnFiltered;
        // Must follow the assignment above, since the filter reads mPlacesNearByUnFiltered.
        this.mPlacesNearByFilterBySuppressed = getPlacesNearByFilterSuppressed();


    }

    public RalnoVoBoundingBox getByCampaignId(int campaignId) {
        for (RalnoVoBoundingBox box : mPlaces) {
            if (box.getCampaignId() == campaignId) {
                return box;
            }
        }

        // Places visited are searched first, so on a duplicate campaign id that entry wins over a
        // nearby one.
        for (RalnoVoBoundingBox box : mPlacesNearByFilterBySuppressed) {
            if (box.getCampaignId() == campaignId) {
                return box;
            }
        }

        return null;
    }


    /**
     * Returns the index of the first visited place with the offer id, or -1 when none matches or
     * the list is unset.
     */
    public int getPlaceIveBeenIndexByOfferId(int offerId) {
        if (getPlaces() != null) {
            for (int i = 0; i < getPlaces().size(); i++) {
                if (getPlaces().get(i).getOfferId() == offerId) {
                    return i;
                }
            }
        } else {
            return -1;
        }

        return -1;
    }

    public void deletePlace(Context context, RalnoVoBoundingBox place) {
        int placeIndex = getPlaceIveBeenIndexByOfferId(place.getOfferId());
        if (placeIndex >= 0) {
            deletePlaceIveBeen(context, placeIndex);
        }
    }

    /**
     * Removes by offer id without notifying the server, unlike the position-based overload.
     */
    public void deletePlaceIveBeen(int offerId) {
        int placeIndex = getPlaceIveBeenIndexByOfferId(offerId);
        if (placeIndex >= 0) {
            mPlaces.remove(placeIndex);
        }
    }

    /**
     * Marks the given place as seen, if it is among the places I've been.
     *
     * @param place the place to mark
     */
    public void setOfferSeen(RalnoVoBoundingBox place) {
        int placeIndex = getPlaceIveBeenIndexByOfferId(place.getOfferId());
        if (placeIndex >= 0) {
            setOfferSeen(placeIndex);
        }
    }

}
