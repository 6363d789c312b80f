/*
 * Lets the user rate the current offer's campaign. The bar starts at the rating held in
 * ModelPlaceDetailsHolder. Pressing submit stores the rounded rating back there, sends it to the
 * server through HangITAPIClient, records it against the campaign in the bounding-box manager and
 * shows a thank-you alert.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

/**
 * fragment used to rate the offer's campaign
 */
public class UIAdUnitRateFragment extends Fragment {

    private RatingBar mRatingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_rate_fragment, container, false);
        // Kept as a field so the click listener reads the bar's value at the moment of the click,
        // not at creation.
        mRatingBar = (RatingBar) view.findViewById(R.id.offer_rating_bar);
        mRatingBar.setRating(ModelPlaceDetailsHolder.getOfferRating());
        Button submitButton = (Button) view.findViewById(R.id.offer_rate_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar can hold fractions of a star, and Math.round turns them into whole
                // values: 3.5 becomes 4 and 2.4 becomes 2. The whole value is then used for every
                // step below.
                int rating = Math.round(mRatingBar.getRating());
                int campaignId = ModelPlaceDetailsHolder.getCampaignId();
                ModelPlaceDetailsHolder.setmOfferRating(rating);
                // No callback is given, so nothing here reacts to the server's answer; the holder
                // and the manager are updated either way.
                HangITAPIClient.rateCampaign(getActivity(), campaignId, rating, null);
                ManagerGeneral.getManagerBoundingBox().setCampaignRating(campaignId, rating);
                UtilAlertDialog.displayAlertMessage(getActivity(), "Thank you for rating", "OK");
            }
        });
        return view;
    }
}
