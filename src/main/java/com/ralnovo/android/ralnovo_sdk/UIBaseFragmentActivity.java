package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

/**
 * Base fragment activity allows an extensible base class containing useful methods to be applied to all fragment activities
 */
class UIBaseFragmentActivity extends FragmentActivity {

    /*=============IntentKeys=============*/
    public static final String ACTIVITY_DESTINATION_KEY = "com.ralnovo.android.ralnovo_sdk.activity.ACTIVITY_DESTINATION_KEY";
    public static final String ACTIVITY_SOURCE_KEY = "com.ralnovo.android.ralnovo_sdk.activity.ACTIVITY_SOURCE_KEY";

    /**
     * The destination key stores the target's class name, so receivers can check which activity an
     * intent was built for.
     */
    public static Intent makeIntent(Context context,Class activityClass, String activitySource){
        return new Intent(context,activityClass)
            .putExtra(ACTIVITY_SOURCE_KEY, activitySource)
            .putExtra(ACTIVITY_DESTINATION_KEY, activityClass.getName());
    }
}
