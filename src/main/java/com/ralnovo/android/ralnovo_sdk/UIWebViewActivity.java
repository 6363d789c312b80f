/*
 * Opens a place's web address from a notification in a WebView, and the activity closes once a
 * page finishes loading. onResume copies the intent's extras into ModelPlaceDetailsHolder, reads
 * the name of the activity to return to, loads the place URI and reports a "seen" device event.
 * When back is pressed, the activity finishes and then starts the named class by reflection. As in
 * the wallet screen, tapped links are sent to other apps, with a store-page fallback when none can
 * open them.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UIWebViewActivity extends Activity {

    private static final String TAG = "Media";
    private WebView webView;
    private String backActivityString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_ralnovo_android_ralnovo_sdk_ui_web_view);

        webView = (WebView) findViewById(R.id.ui_WebView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Unlike the wallet screen, HTTPS pages here may load HTTP resources on Android M and
            // above.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "Processing notification click...");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                view.getSettings().setDomStorageEnabled(true);
                view.clearCache(true);
                view.getSettings().setAllowContentAccess(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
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

                // The activity ends as soon as any page reports it has finished loading.
                finish();

            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
            }
        });

    }


    private View.OnClickListener getLeftArrowImageClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent mIntent = getIntent();
        // This must run first, since the place URI and device event id read below come from the
        // holder it fills.
        ModelPlaceDetailsHolder.setValuesByIntent(mIntent);

        backActivityString = mIntent.getStringExtra(ConfigurationSDK.getKEY_NOTIFICATION_BACK_ACTIVITY());
        // Only the text after the first space is kept, so "class com.app.Home", the form
        // Class.toString gives, becomes "com.app.Home".
        if (backActivityString != null && backActivityString.contains(" ")) {
            backActivityString = backActivityString.substring(backActivityString.indexOf(" ") + 1);
        }
        // This resumes the WebView that onPause paused.
        webView.onResume();
        webView.loadUrl(ModelPlaceDetailsHolder.getPlace_URI());

        // The event is sent on every resume, so returning to this screen reports "seen" again.
        HangITAPIClient.deviceEventUpdate(this, ModelPlaceDetailsHolder.getmDeviceEventId(), "seen", null);


    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The super call finishes this activity first, and then the named one is started on top.
        startBackActivity();
    }

    public void startBackActivity() {

        Class<?> notificationBackIntentClass = null;
        if (backActivityString != null) {
            try {
                // Class.forName needs a fully qualified name. If the class is not found, or the
                // name is null, nothing is started and the back press only closes this screen.
                notificationBackIntentClass = Class.forName(backActivityString);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                UtilLogger.d("Back Activity Undefined");
            }
            if (notificationBackIntentClass != null) {
                Intent intent = new Intent(this, notificationBackIntentClass);
                startActivity(intent);
            }
        }
    }
}
