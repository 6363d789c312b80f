/*
 * Turns the offerList array of a JSON reply into bounding boxes, one per element, in order.
 */
package com.ralnovo.android.ralnovo_sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ModelOffersResponse extends ModelAPIContract {
    private RalnoVoBoundingBox[] mOffers;

    public ModelOffersResponse(byte[] json) {
        //Turns the response into an array of offers
        try {
            JSONObject jsonResponse = new JSONObject(new String(json));
            JSONArray jsonOffersList = jsonResponse.getJSONArray("offerList");

            mOffers = new RalnoVoBoundingBox[jsonOffersList.length()];
            for (int i = 0; i < jsonOffersList.length(); i++) {
                mOffers[i] = new RalnoVoBoundingBox(jsonOffersList.getJSONObject(i));
            }

        } catch (JSONException e) {
            // On a parse error the offers stay null if the failure came before the array was
            // built, or the array keeps nulls from the failing element on; the raw reply is
            // logged.
            e.printStackTrace();
            UtilLogger.e("Error parsing APIOfferResponse : " + e.toString() + " JSON : " + new String(json));
        }
    }

    public RalnoVoBoundingBox[] getOffers() {
        return mOffers;
    }

    public void setOffers(RalnoVoBoundingBox[] offers) {
        this.mOffers = offers;
    }
}
