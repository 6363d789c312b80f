/*
 * Shares the current offer through any app that accepts plain text. A click builds an ACTION_SEND
 * intent whose subject is the offer title and whose body is the display text, a space and the
 * offer URI. It reads all of these from ModelPlaceDetailsHolder at click time, then opens the
 * system chooser.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * fragment used to share the offer's text and URL
 */
public class UIAdUnitShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_share_fragment, container, false);
        Button shareButton = (Button) view.findViewById(R.id.offer_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, ModelPlaceDetailsHolder.getOffer_Title());
                shareIntent.putExtra(Intent.EXTRA_TEXT, ModelPlaceDetailsHolder.getOfferDisplayText() + " " + ModelPlaceDetailsHolder.getOffer_URI());
                // Wrapping the intent in a chooser makes Android show the app picker each time
                // instead of going straight to a saved default app.
                startActivity(Intent.createChooser(shareIntent, "Share offer"));
            }
        });
        return view;
    }
}
