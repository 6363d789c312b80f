/*
 * Shows the offer's terms page in a WebView and a redeem button whose state comes from the shared
 * ModelPlaceDetailsHolder. A click sets the holder's redeemed flag, shows an alert, and reports
 * the Redeemed status. It then sets the host activity's result and disables the button.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

/**
 * fragment used to redeem offer
 */

public class UIADUnitUseitFragment extends Fragment {

    private WebView mTermsWebView;
    private Button mRedeemButton;

    /**
     * Extras of the result intent: the offer ID under KEY_OFFER_ID and this fixed tag under
     * INTENT_TYPE, so the caller can tell the result came from this screen.
     */
    private static final String RESULT_INTENT_TYPE = "SDK_USE_IT_FRAGMENT";
    private static final String KEY_OFFER_ID = "DATA_EXTRA_OFFER_ID_KEY";
    private static final String DATA_EXTRA_INTENT_TYPE = "INTENT_TYPE";

    private static final String BOX_TYPE_REDEMPTION = "REDEMPTION";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_useit_fragment, container, false);
        initViews(view);

        // Only REDEMPTION boxes (matched ignoring case) can be redeemed. Other boxes keep the
        // light-blue disabled style with no listener. An already-redeemed offer shows "Redeemed",
        // and only the remaining case gets the click listener.
        if (!ModelPlaceDetailsHolder.getBoxType().equalsIgnoreCase(BOX_TYPE_REDEMPTION)) {
            disableRedeem("Redeem");
        } else {
            if (ModelPlaceDetailsHolder.isRedeemed()) {
                disableRedeem("Redeemed");
            } else {
                mRedeemButton.setOnClickListener(mClickListener);
            }
        }

        // An empty URI leaves the WebView blank.
        if (!ModelPlaceDetailsHolder.getUseItURI().equals("")) {
            mTermsWebView.loadUrl(ModelPlaceDetailsHolder.getUseItURI());
        }
        return view;
    }

    // Initiate WebView and Button
    private void initViews(View view) {
        mTermsWebView = (WebView) view.findViewById(R.id.useit_offerTerms_webview);
        mRedeemButton = (Button) view.findViewById(R.id.notification_redeem_textview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mTermsWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.notification_redeem_textview) {
                // The flag lives in the static holder, so a new instance of this tab takes the
                // already-redeemed branch in onCreateView.
                ModelPlaceDetailsHolder.setRedeemed(true);

                UtilAlertDialog.displayAlertMessage(getActivity(), "Offer Redeemed", "OK");

                ManagerGeneral.getRalnoVoClient().setOfferStatus(getActivity(), ModelPlaceDetailsHolder.getOffer_ID(), ModelOfferStatus.Redeemed, null);

                // The result reaches the caller when the activity finishes.
                informActivityOfRedemption();
                disableRedeem("Redeemed");
            }
        }
    };

    /**
     * Disable the button; shows the redeemed state or, for offers that
     * can't be redeemed, a greyed-out style
     */
    private void disableRedeem(String disabledText) {
        // Also blocks further clicks after redemption, even though the listener stays attached.
        mRedeemButton.setClickable(false);
        // Any text other than "Redeemed" (ignoring case) gets only the disabled colours and keeps
        // the button's existing label.
        if (disabledText.equalsIgnoreCase("Redeemed")) {
            mRedeemButton.setBackgroundColor(Color.WHITE);
            mRedeemButton.setTextColor(Color.GRAY);
            mRedeemButton.setText(disabledText);
        } else {
            mRedeemButton.setBackgroundColor(Color.parseColor("#c9e7f3"));
            mRedeemButton.setTextColor(Color.WHITE);
        }
    }

    private void informActivityOfRedemption() {
        Intent data = new Intent();
        data.putExtra(KEY_OFFER_ID, ModelPlaceDetailsHolder.getOffer_ID());
        data.putExtra(DATA_EXTRA_INTENT_TYPE, RESULT_INTENT_TYPE);
        getActivity().setResult(Activity.RESULT_OK, data);
    }
}
