/*
 * Shows one offer as a screen with a single fragment container and four tabs (map, rate, share,
 * use-it), plus a back arrow and a close icon. onCreate binds the views, then copies the launch
 * intent's extras into the static ModelPlaceDetailsHolder. The fragments, the Seen status call and
 * the countdown all read the offer from that holder afterwards. Each tab click replaces the
 * fragment in the container and recolours all four tabs so that only the chosen one is
 * highlighted. Non-campaign offers get a once-a-second expiry countdown, which onDestroy cancels.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Main activity that holds the information for the offers and buttons
 * for the 4 main fragments/sub parts of the activity
 *
 * Fragments can be use-it tab, rate tab, share tab, and map tab.
 */
public class UIADUnitActivity extends UIBaseFragmentActivity {
    /**
     * Each tab has a text button and an icon ImageView. Both open the same screen, and both are
     * recoloured together on every switch.
     */
    private Button mMapButton;
    private Button mRateButton;
    private Button mShareButton;
    private Button mUseItButton;
    private ImageView mCloseImageView;
    private ImageView mBackOfferImageView;

    private ImageView mMapImageView;
    private ImageView mRateImageView;
    private ImageView mShareImageView;
    private ImageView mUseitImageView;
    private LinearLayout mLinearMapClickButton;
    private LinearLayout mLinearRateClickButton;
    private LinearLayout mLinearShareClickButton;
    private LinearLayout mLinearUseitClickButton;

    /**
     * Receives the countdown text from startTimer. For campaign offers nothing in this class
     * writes to it.
     */
    private TextView mTimestampTextView;
    /**
     * Created only by startTimer, so it stays null for campaign offers.
     */
    private CountDownTimer mCountDownTimer;

    public static boolean isFragmentVisible = false;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. Above this, the countdown shows whole days instead of a
     * clock.
     */
    private static long TWENTY_FOUR_HOURS_IN_MILLISECONDS = 86400000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout_main);

        // init must run before any view field is used. getOfferValues must run before the status
        // call and the box-type check below, because both read the holder it fills.
        init();
        getOfferValues();

        // A null bundle means a fresh start. After recreation the fragment manager restores the
        // shown fragment itself, so adding the offer fragment again would put a second one into
        // the container.
        if (savedInstanceState == null) {

            // The back arrow leads to the offer screen, so it is hidden while that screen is
            // showing.
            mBackOfferImageView.setVisibility(View.GONE);

            Fragment mFragment = new UIAdUnitOfferFragment();
            FragmentManager mFragmentManager = getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.fragmentContainer, mFragment);
            // The first offer screen is not on the back stack, so Back there closes the activity.
            // Each later tab switch is pushed onto it, so Back walks through earlier tabs, but the
            // tab colours and icons are not restored when it does.
            mFragmentTransaction.commit();
        }
        // Marks the offer as Seen, using the ID just loaded from the intent. This happens each
        // time onCreate runs.
        ManagerGeneral.getRalnoVoClient().setOfferStatus(getApplicationContext(), ModelPlaceDetailsHolder.getOffer_ID(), ModelOfferStatus.Seen, null);

        // Campaign offers (matched ignoring case) get no countdown. The timestamp view keeps
        // whatever the layout gives it.
        if (!ModelPlaceDetailsHolder.getBoxType().equalsIgnoreCase(ModelPlaceDetailsHolder.BOX_TYPE_CAMPAIGN)) {
            startTimer(mTimestampTextView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers campaign offers, which never start a timer. Cancelling stops
        // onTick from writing to this activity's views after it is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Copies the intent's extras into static fields shared with the fragments. Anything read from
     * the holder before this call would see the previous offer's values.
     */
    private void getOfferValues() {
        Intent intent = getIntent();
        ModelPlaceDetailsHolder.setValuesByIntent(intent);
    }

    //initialize the views and fragment
    private void init() {
        mMapButton = (Button) findViewById(R.id.notification_view_map_button);
        mRateButton = (Button) findViewById(R.id.notification_view_rate_button);
        mShareButton = (Button) findViewById(R.id.notification_view_share_button);
        mUseItButton = (Button) findViewById(R.id.notification_view_useIt_button);
        mCloseImageView = (ImageView) findViewById(R.id.closeImageView);
        mBackOfferImageView = (ImageView) findViewById(R.id.backofferImageView);
        mTimestampTextView = (TextView) findViewById(R.id.timstampTextView);

        mLinearMapClickButton = (LinearLayout) findViewById(R.id.map_linear_layout);
        mLinearRateClickButton = (LinearLayout) findViewById(R.id.rate_linear_layout);
        mLinearShareClickButton = (LinearLayout) findViewById(R.id.share_linear_layout);
        mLinearUseitClickButton = (LinearLayout) findViewById(R.id.useit_linear_layout);

        mMapImageView = (ImageView) findViewById(R.id.notification_location_image_view);
        mRateImageView = (ImageView) findViewById(R.id.notification_rate_image_vew);
        mShareImageView = (ImageView) findViewById(R.id.notification_share_image_view);
        mUseitImageView = (ImageView) findViewById(R.id.notification_use_it_image_view);

        // One listener serves every clickable view and dispatches on view ID.
        mMapButton.setOnClickListener(mListener);
        mMapImageView.setOnClickListener(mListener);
        mRateButton.setOnClickListener(mListener);
        mRateImageView.setOnClickListener(mListener);
        mShareButton.setOnClickListener(mListener);
        mShareImageView.setOnClickListener(mListener);
        mUseItButton.setOnClickListener(mListener);
        mUseitImageView.setOnClickListener(mListener);
        mCloseImageView.setOnClickListener(mListener);
        mBackOfferImageView.setOnClickListener(mListener);
    }

    /*
     *  handles all button click listeneres
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either the text button or the icon of a tab opens that tab. The back arrow returns
            // to the offer screen, and the close icon ends the activity.
            int id = v.getId();
            if (id == R.id.notification_view_map_button || id == R.id.notification_location_image_view) {
                replaceMapFragment();
            } else if (id == R.id.notification_view_rate_button || id == R.id.notification_rate_image_vew) {
                replaceRateFragment();
            } else if (id == R.id.notification_view_share_button || id == R.id.notification_share_image_view) {
                replaceShareFragment();
            } else if (id == R.id.notification_view_useIt_button || id == R.id.notification_use_it_image_view) {
                replaceUseitFragment();

            } else if (id == R.id.backofferImageView) {
                replaceOfferFragment();

            } else if (id == R.id.closeImageView) {
                closeNotificationView();
            } else if (id == R.id.map_linear_layout) {
                replaceMapFragment();
            } else if (id == R.id.rate_linear_layout) {
                replaceRateFragment();
            } else if (id == R.id.share_linear_layout) {
                replaceShareFragment();
            } else if (id == R.id.useit_linear_layout) {
                replaceUseitFragment();
            }
        }
    };

    //terminate the view
    private void closeNotificationView() {
        // Finishing returns to the caller, together with any result the use-it fragment set.
        finish();
    }

    //switch to offer fragment
    private void replaceOfferFragment() {

        // Back on the offer screen the arrow is hidden again and no tab stays highlighted.
        mBackOfferImageView.setVisibility(View.GONE);

        Fragment mFragment = new UIAdUnitOfferFragment();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentContainer, mFragment);
        // Unlike the first offer screen shown in onCreate, this one is pushed onto the back stack.
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();

        // No tab is selected on the offer screen, so all four texts turn grey (#9E9E9E) and all
        // four icons switch to their grey drawables.
        mMapButton.setTextColor(Color.parseColor("#9E9E9E"));
        mRateButton.setTextColor(Color.parseColor("#9E9E9E"));
        mShareButton.setTextColor(Color.parseColor("#9E9E9E"));
        mUseItButton.setTextColor(Color.parseColor("#9E9E9E"));

        // Each icon is decoded from resources again on every switch rather than kept between
        // switches.
        mMapImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_map_grey_icon));
        mRateImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_rate_grey_icon));
        mShareImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_share_grey_icon));
        mUseitImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_useit_grey_icon));
    }

    // swicth to map fragment
    private void replaceMapFragment() {
        // Every tab screen shows the back arrow so the user can return to the offer.
        mBackOfferImageView.setVisibility(View.VISIBLE);

        Fragment mFragment = new UIAdUnitMapFragment();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentContainer, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();


        // The chosen tab gets white text and a blue icon. All three others are reset to grey, so
        // the highlight matches the last switch whatever was shown before.
        mMapButton.setTextColor(Color.parseColor("#ffffff"));
        mRateButton.setTextColor(Color.parseColor("#9E9E9E"));
        mShareButton.setTextColor(Color.parseColor("#9E9E9E"));
        mUseItButton.setTextColor(Color.parseColor("#9E9E9E"));

        mMapImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_map_blue_icon));
        mRateImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_rate_grey_icon));
        mShareImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_share_grey_icon));
        mUseitImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_useit_grey_icon));
    }

    // switch to rate fragmemt
    private void replaceRateFragment() {
        // Same pattern as the map tab, with the rate tab highlighted.
        mBackOfferImageView.setVisibility(View.VISIBLE);
        Fragment mFragment = new UIAdUnitRateFragment();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentContainer, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();

        mMapButton.setTextColor(Color.parseColor("#9E9E9E"));
        mRateButton.setTextColor(Color.parseColor("#ffffff"));
        mShareButton.setTextColor(Color.parseColor("#9E9E9E"));
        mUseItButton.setTextColor(Color.parseColor("#9E9E9E"));

        mMapImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_map_grey_icon));
        mRateImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_rate_blue_icon));
        mShareImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_share_grey_icon));
        mUseitImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_useit_grey_icon));
    }

    // switch to share fragment
    private void replaceShareFragment() {

        // Same pattern as the map tab, with the share tab highlighted.
        mBackOfferImageView.setVisibility(View.VISIBLE);
        Fragment mFragment = new UIAdUnitShareFragment();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentContainer, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();

        mMapButton.setTextColor(Color.parseColor("#9E9E9E"));
        mRateButton.setTextColor(Color.parseColor("#9E9E9E"));
        mShareButton.setTextColor(Color.parseColor("#ffffff"));
        mUseItButton.setTextColor(Color.parseColor("#9E9E9E"));

        mMapImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_map_grey_icon));
        mRateImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_rate_grey_icon));
        mShareImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_share_blue_icon));
        mUseitImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_useit_grey_icon));
    }

    // switch to useit fragment
    private void replaceUseitFragment() {
        // Same pattern as the map tab, with the use-it tab highlighted. The use-it fragment may
        // set the activity's result.
        mBackOfferImageView.setVisibility(View.VISIBLE);
        Fragment mFragment = new UIADUnitUseitFragment();
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentContainer, mFragment);
        mFragmentTransaction.addToBackStack(null);
        mFragmentTransaction.commit();

        mMapButton.setTextColor(Color.parseColor("#9E9E9E"));
        mRateButton.setTextColor(Color.parseColor("#9E9E9E"));
        mShareButton.setTextColor(Color.parseColor("#9E9E9E"));
        mUseItButton.setTextColor(Color.parseColor("#ffffff"));

        mMapImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_map_grey_icon));
        mRateImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_rate_grey_icon));
        mShareImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_share_grey_icon));
        mUseitImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.offer_view_useit_blue_icon));

    }

    // start count down from the offers epiration date to current date
    //counts hours, minutes, seconds, or number of days till expiration date depending on time till expiration
    @SuppressLint("NewApi")
    private String startTimer(TextView mTimerTextView) {

        // Starts a one-second countdown to the holder's expiration date and writes each tick's
        // text into the given view. The returned empty string carries no information.
        Date today = new Date();

        // For example, an expiry 90 s ahead gives 90,000 ms and about 90 ticks. An expiry already
        // passed gives zero or less, and CountDownTimer then calls onFinish at once with no ticks.
        long timeRemaining = ModelPlaceDetailsHolder.getExpirationDate().getTime() - today.getTime();

        // The timer ticks once a second until onDestroy cancels it.
        mCountDownTimer = new CountDownTimer(timeRemaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimerTextView.setText(getFriendlyTimeRemainingString(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Runs when the count reaches zero. It shows the same text that
                // getFriendlyTimeRemainingString returns for non-positive input.
                mTimerTextView.setText("Offer Expired");
            }
        }.start();
        return "";
    }

    // returns the difference between current time and expration date.
    // the difference is shown in days or hours:minutes:seconds
    private String getFriendlyTimeRemainingString(long timeRemainingInMilliseconds) {
        // Picks one of three formats: whole days, a clock, or expired.
        String timeRemaining;

        // The days form applies only when strictly more than 24 h remain and rounds down:
        // 200,000,000 / 86,400,000 = 2 gives "2 days remaining". Exactly 86,400,000 falls to the
        // clock branch and shows "24:00:00 remaining".
        if (timeRemainingInMilliseconds > TWENTY_FOUR_HOURS_IN_MILLISECONDS) {
            long daysRemaining = timeRemainingInMilliseconds / TWENTY_FOUR_HOURS_IN_MILLISECONDS;

            if (daysRemaining == 1) {
                timeRemaining = "1 day remaining";
            } else {
                timeRemaining = daysRemaining + " days remaining";
            }
        } else if (timeRemainingInMilliseconds > 0){
            // Trace for 3,725,000 ms: 1 hour; 62 total minutes − 60 = 2 minutes; 3,725 total
            // seconds − 3,720 = 5 seconds. The result is "01:02:05".
            if (TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds) > 0) {
                timeRemaining = String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds),
                        TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds)),
                        TimeUnit.MILLISECONDS.toSeconds(timeRemainingInMilliseconds) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds))
                );
            } else {
                // Under an hour the hour part is 0, so the minute subtraction removes nothing.
                // 125,000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "02:05".
                timeRemaining = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeRemainingInMilliseconds)),
                        TimeUnit.MILLISECONDS.toSeconds(timeRemainingInMilliseconds) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeRemainingInMilliseconds))
                );
            }

            // Both clock forms get the suffix, for example "02:05 remaining".
            timeRemaining = timeRemaining + " remaining";
        } else {
            // Zero or negative time.
            timeRemaining = "Offer Expired";
        }
        return timeRemaining;
    }
}
