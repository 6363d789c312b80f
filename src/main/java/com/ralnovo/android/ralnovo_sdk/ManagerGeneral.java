/*
 * Keeps one client and one bounding-box manager in static fields and wires them together. The
 * first getRalnoVoClient call builds both and registers a bridge listener on the client. Each
 * bounding-box change the client reports is written into the manager's current slot before
 * GeneralManagerEventListeners are told. Place encounters are passed on unchanged. Failure
 * callbacks stop at the bridge. setRalnoVoClient can swap the client later, and clearDevice and
 * openWallet use whatever client and context are current.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Static holder for a single RalnoVoClient and ManagerBoundingBox, which hands client events on to
 * GeneralManagerEventListeners.
 */
public class ManagerGeneral {
    /**
     * Built lazily by getRalnoVoClient or replaced by setRalnoVoClient; getManagerBoundingBox's
     * current location outside quick view comes from this client.
     */
    private static RalnoVoClient mRalnoVoClient;
    /**
     * Stays null until the first addGeneralManagerEventListener call, which is why both raise
     * methods and the remove method check for null first.
     */
    private static ArrayList<GeneralManagerEventListener> mGeneralManagerEventListeners;
    private static ManagerBoundingBox mManagerBoundingBox;
    /**
     * Filled only by clearDevice, from the session key stored on the device, just before it is
     * sent with the reset request.
     */
    private static String mSessionKey;

    /**
     * The bridge listener is kept so setRalnoVoClient can detach it from the outgoing client with
     * clean before attaching it to the incoming one.
     */
    private static RalnoVoClient.RalnoVoClientEventListener mRalnoVoClientEventListener;
    
    public static  RalnoVoClient getRalnoVoClient() {
        // On the first call the listener is attached and the manager is seeded. The refresh runs
        // only when the client already holds a response.
        if (mRalnoVoClient == null) {
            mRalnoVoClient = new RalnoVoClient();
            mRalnoVoClientEventListener = getNewRalnoVoClientEventListener();
            mRalnoVoClient.addRalnoVoClientEventListener(mRalnoVoClientEventListener);
            if (mRalnoVoClient.getModelBoundingBoxResponse() != null) {
                getManagerBoundingBox().refreshModelWithBoundingBoxResopnse(mRalnoVoClient.getModelBoundingBoxResponse(),ManagerBoundingBox.MODEL_TYPE_CURRENT);
            }
        }
        return mRalnoVoClient;
    }

    
    

    private static RalnoVoClient.RalnoVoClientEventListener getNewRalnoVoClientEventListener() {
        return new RalnoVoClient.RalnoVoClientEventListener() {
            @Override
            public void onBoundingBoxNetworkFailure(String pMessage) {

            }

            @Override
            public void onBoundingBoxChange(ModelBoundingBoxResponse pBoundingBoxResponse) {
                // The manager is rebuilt before listeners are told, so a listener that reads
                // getManagerBoundingBox inside onBoundingBoxesUpdated sees the new boxes. Only the
                // current slot changes; quick-view data is left as it was.
                getManagerBoundingBox().refreshModelWithBoundingBoxResopnse(pBoundingBoxResponse,ManagerBoundingBox.MODEL_TYPE_CURRENT);
                raiseOnBoundingBoxUpdated();
            }

            @Override
            public void onRalnoVoClientFailureEvent(int pEventType, int pFailureType) {

            }

            @Override
            public void onPlaceEncountered(RalnoVoBoundingBox[] pNewBoxes) {
                // New boxes go straight to listeners without being merged into the bounding-box
                // manager.
                raiseOnPlaceEncountered(pNewBoxes);
            }
        };
    }

    private static void raiseOnBoundingBoxUpdated() {
        if (mGeneralManagerEventListeners != null) {
            // Listeners run in the order they were added, and null entries are skipped.
            for (GeneralManagerEventListener listener : mGeneralManagerEventListeners) {
                if (listener != null) {
                    listener.onBoundingBoxesUpdated();
                }
            }
        }
    }

    private static void raiseOnPlaceEncountered(RalnoVoBoundingBox[] pNewBoxes) {
        if (mGeneralManagerEventListeners != null) {
            for (GeneralManagerEventListener listener : mGeneralManagerEventListeners) {
                if (listener != null) {
                    listener.onPlaceEncountered(pNewBoxes);
                }
            }
        }
    }

    public static ManagerBoundingBox getManagerBoundingBox() {
        if (mManagerBoundingBox == null) {
            mManagerBoundingBox = new ManagerBoundingBox();
        }
        return mManagerBoundingBox;
    }

    /**
     * No duplicate check is made: a listener added twice receives every event twice until it is
     * removed twice.
     */
    public static void addGeneralManagerEventListener(GeneralManagerEventListener pGeneralManagerEventListener) {
        if (mGeneralManagerEventListeners == null) {
            mGeneralManagerEventListeners = new ArrayList<GeneralManagerEventListener>();
        }
        mGeneralManagerEventListeners.add(pGeneralManagerEventListener);
    }

    public static void removeGeneralManagerEventListener(GeneralManagerEventListener pGeneralManagerEventListener) {
        if (mGeneralManagerEventListeners != null) {
            // Matching uses equals and removes the first match only. The break stops iteration
            // straight after the list changes, so the for-each iterator never resumes and throws
            // ConcurrentModificationException.
            for (GeneralManagerEventListener listener : mGeneralManagerEventListeners) {
                if (listener.equals(pGeneralManagerEventListener)) {
                    mGeneralManagerEventListeners.remove(listener);
                    break;
                }
            }
        }
    }

    public interface GeneralManagerEventListener {
        public void onBoundingBoxesUpdated();
        public void onPlaceEncountered(RalnoVoBoundingBox[] pNewBoxes);
    }

    /**
     * The bridge listener moves from the client held before to the one set, so the new client's
     * events reach ManagerGeneral and the old one's no longer do.
     */
    public static void setRalnoVoClient(RalnoVoClient ralnoVoClient){
        if(mRalnoVoClientEventListener == null){
            mRalnoVoClientEventListener = getNewRalnoVoClientEventListener();
        } else if (mRalnoVoClient != null) {
            mRalnoVoClient.clean(mRalnoVoClientEventListener);
        }
        mRalnoVoClient = ralnoVoClient;
        // ralnoVoClient must not be null, since the listener is added to it directly.
        mRalnoVoClient.addRalnoVoClientEventListener(mRalnoVoClientEventListener);
        // getRalnoVoClient returns the client just set here. If that client holds no response yet,
        // refresh treats the null as empty, and the current slot ends up with two empty lists.
        getManagerBoundingBox().refreshModelWithBoundingBoxResopnse(getRalnoVoClient().getModelBoundingBoxResponse(),ManagerBoundingBox.MODEL_TYPE_CURRENT);
    }

    public static void openWallet(Context context) {
        System.out.println("Opening Wallet");
        // No new-task flag is set on the intent, so the context passed in should be an Activity
        // for startActivity to work.
        Intent intent = new Intent(context, UIWalletActivity.class);

        context.startActivity(intent);
    }

    public static void clearDevice(Context context) {
        System.out.println("Clearing Device");
        UtilDeviceData deviceDataUtilty = new UtilDeviceData(context);
        mSessionKey = deviceDataUtilty.getSDKSessionKey();

        // No callback is given, so the outcome of the server reset goes unobserved. Unlike
        // clearUser, the stored session key is neither cleared here nor are services stopped.
        ManagerGeneral.getRalnoVoClient().resetUser(context, mSessionKey, null);
    }
}
