/*
 * Shows a web wallet page in a WebView. The URL is built once in onCreate from the SDK session key
 * and the client's current location, and it is loaded again on every onResume. Links tapped inside
 * the page are not loaded in place but handed to another app through an ACTION_VIEW intent. If no
 * app can take a link, the view instead loads a store page built from the link's host and query.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UIWalletActivity extends Activity {

    private String PORTAL_URL = "https://wallet.portal.example/#/tab/new?";
    private static final String TAG = "Wallet";
    private WebView webView;
    private String backActivityString;
    private Location mLocation;
    private double mLat;
    private double mLon;
    private String mSessionKey;
    private String mWalletUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_ralnovo_android_ralnovo_sdk_ui_web_view);

        webView = (WebView) findViewById(R.id.ui_WebView);
        webView.getSettings().setJavaScriptEnabled(true);

        UtilDeviceData deviceData = new UtilDeviceData(getApplicationContext());
        mSessionKey = deviceData.getSDKSessionKey();

        mLocation = ManagerGeneral.getRalnoVoClient().getCurrentLocation();
        // Before the first location update there is none, and 0 is sent, as the client reports.
        mLat = mLocation == null ? 0 : mLocation.getLatitude();
        mLon = mLocation == null ? 0 : mLocation.getLongitude();
        // Doubles are appended in Java's default text form, so with no location the query reads
        // lat=0.0&lon=0.0, and a latitude of 12.5 becomes lat=12.5.
        mWalletUrl = PORTAL_URL + "sessionkey=" + mSessionKey
                + "&lat=" + mLat + "&lon=" + mLon
                + "&device_type=droid";

        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and above, HTTPS pages here may not load HTTP resources.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i(TAG, "Processing webview url click...");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector lets the intent resolve only by its action,
                // category and data.
                intent.setComponent(null);
                intent.setSelector(null);


                view.getSettings().setDomStorageEnabled(true);
                view.clearCache(true);
                view.getSettings().setAllowContentAccess(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                }

                return true;
            }

            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The URL was fixed in onCreate, so each resume reloads the page with the location from
        // creation time.
        webView.loadUrl(mWalletUrl);
    }


}
