/*
 * Builds the offer panel of the ad unit. It inflates the offer layout and fills its title, message
 * and merchant text views from the static values in ModelPlaceDetailsHolder, so those values must
 * be set before the fragment's view is created.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * fragment showing the offer: title, merchant and message
 */
public class UIAdUnitOfferFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.sdk_offer_fragment, container, false);
        ((TextView) view.findViewById(R.id.offer_title_textview)).setText(ModelPlaceDetailsHolder.getOffer_Title());
        ((TextView) view.findViewById(R.id.offer_message_textview)).setText(ModelPlaceDetailsHolder.getOffer_Message());
        ((TextView) view.findViewById(R.id.offer_merchant_textview)).setText(ModelPlaceDetailsHolder.getmMerchantName());
        return view;
    }
}
