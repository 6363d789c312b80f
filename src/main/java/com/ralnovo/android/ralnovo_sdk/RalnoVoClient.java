/*
 * Holds an SDK key, device id and session for one app. It receives location and worker callbacks
 * from ServiceManager and fans them out to RalnoVoClientEventListeners. initialize records the
 * keys, stops early below a minimum Android level, and otherwise resolves the device id. Unless
 * the device is marked dormant, it also sets up the ServiceManager. It then asks the server for a
 * session key asynchronously; on success, services may start and a session start is logged.
 * Dormancy lives in UtilDeviceData rather than in this object, so it survives across instances.
 * Most remaining public methods pass straight through to HangITAPIClient with the caller's
 * callback.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.UUID;

public class RalnoVoClient implements WorkerLocation.RalnoVoLocationWorkerEventListener, ServiceRalnoVoLocation.RalnoVoLocationServiceEventListener{
    private final String TAG = "RalnoVoClient";

    /**
     * Codes reported through the pEventType and pFailureType arguments of
     * onRalnoVoClientFailureEvent.
     */
    public static final  int EVENT_TYPE_LOCATION = 12;

    public static  final int FAILURE_TYPE_NETWORK_CONNECTION = 10;
    public static final int FAILURE_TYPE_LOCATIONSERVICES_DISABLED = 13;

    /**
     * Set by every public initialize overload, even one that stops early. onDestroy uses this
     * context to send the session stop log.
     */
    private Context mContext;
    private String mSDKKey;
    private String mSecretKey;
    /**
     * Becomes true before the Android level check, so isInitialized can report true while no
     * device id, services or session exist.
     */
    private boolean mInitialized;
    private boolean mIsDormant = false;

    /**
     * Last response pushed by onBoundingBoxChange. reset clears it on each initialize, and the
     * other fetch paths never write to it.
     */
    private ModelBoundingBoxResponse mModelBoundingBoxResponse;

    /**
     * Created lazily in three places: non-dormant initialize, the session callback and onPause.
     * Every offer method treats a null manager as no offers.
     */
    private ServiceManager mServiceManager;

    private String mDeviceId;
    /**
     * Written only by onLocationUpdate and never cleared, so it keeps the last fix across
     * initialize calls.
     */
    private Location mCurrentLocation;

    private ArrayList<RalnoVoClientEventListener> mRalnoVoClientEventListeners = new ArrayList<RalnoVoClientEventListener>();
    /**
     * Queue for dialog contexts that arrive before a ServiceManager exists; the private initialize
     * drains it.
     */
    private ArrayList<Context> mOfferDialogContextToBeAddedToService;


    public void initialize(Context context, String pSDKKey, String pSecretKey, final boolean startServices) {
        // reset runs before any field is set, so a re-initialize drops the old device id and
        // cached boxes. It does not drop the secret key, the listeners or the location.
        reset();
        mContext = context;
        mInitialized = true;
        mSDKKey = pSDKKey;
        mSecretKey = pSecretKey;

        if (Build.VERSION.SDK_INT < ConfigurationSDK.getMINIMUM_ANDROID_LEVEL()) {
            UtilLogger.d("Android SDK < " + ConfigurationSDK.getMINIMUM_ANDROID_LEVEL());
            return;
        } else {
            initialize(mContext, startServices);
        }
    }

    /**
     * mSecretKey is not assigned here, and reset does not clear it, so a secret from an earlier
     * call stays in place. Services always start when the session is created.
     */
    public void initialize(Context context, String pSDKKey) {
        reset();
        mContext = context;
        mInitialized = true;
        mSDKKey = pSDKKey;

        if (Build.VERSION.SDK_INT < ConfigurationSDK.getMINIMUM_ANDROID_LEVEL()) {
            UtilLogger.d("Android SDK < " + ConfigurationSDK.getMINIMUM_ANDROID_LEVEL());
            return;
        } else {
            initialize(mContext, true);
        }
    }

    public void initialize(Context context, String pSDKKey, String pSecretKey) {
        // Same as the four-argument form with startServices set to true.
        initialize(context, pSDKKey, pSecretKey, true);
    }


    /**
     * Adds to the same list as addRalnoVoClientEventListener. Duplicates and null are both
     * accepted; null entries are skipped when events are raised.
     */
    public void addEventListener(RalnoVoClientEventListener ralnoVoClientEventListener){
        try{
            mRalnoVoClientEventListeners.add(ralnoVoClientEventListener);
        }catch (ClassCastException e){
            throw new ClassCastException(ralnoVoClientEventListener.toString() + " must implement RalnoVoClientEventListener");
        }
    }

    private void initialize(final Context context, final boolean startServices) {

        final UtilDeviceData utilDeviceData = new UtilDeviceData(context);

        UtilLogger.d(String.format("*** Initializaing SDK with key %1$s.", mSDKKey));
        // Google Play services availability is only logged. Both outcomes carry on along the same
        // path.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
            UtilLogger.d("Google play services are not enabled.  Use base location class.");
        //TODO: Add logic to use base location class if google play serices are not enabled.
        else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            UtilLogger.d("Google play serices enabled.  Using google play location services.");

        // On an emulator the stored id is replaced by a random UUID on every initialize, and
        // field-tester mode is switched on.
        mDeviceId = utilDeviceData.getDeviceId();

        if(UtilAndroidApplication.isEmulator()){
            mDeviceId = UUID.randomUUID().toString();
            UtilLogger.d("Utilizing emulator.");
            ConfigurationSDK.Release.setIsFieldTester(true);
            UtilLogger.d("Setting field tester for emulator.");
        }

        // The id is saved, so later calls to getDeviceId on UtilDeviceData return the emulator's
        // random id as well.
        utilDeviceData.setDeviceId(mDeviceId);
        UtilLogger.d("Authenticating SDK with device id : " + mDeviceId);

        ModelAPIAuthentication authModel = new ModelAPIAuthentication(mSDKKey, mDeviceId, Build.MANUFACTURER + " - " +   Build.MODEL);

        // A dormant device gets no ServiceManager here and no location or worker listeners, so
        // queued dialog contexts stay queued.
        if (!utilDeviceData.isDormant()) {
            if (mServiceManager == null) {
                mServiceManager = new ServiceManager(context);
            }
            mServiceManager.addRalnoVoLocationServiceListener(this);
            mServiceManager.addRalnoVoWorkerListener(this);
            if (mOfferDialogContextToBeAddedToService != null) {
                for (Context offerDialogContext : mOfferDialogContextToBeAddedToService) {
                    mServiceManager.setOfferDialogContext(offerDialogContext);
                }
                // The queue is emptied after hand-off, so a later initialize does not pass the
                // same contexts again.
                mOfferDialogContextToBeAddedToService.clear();
            }
        }

        // Session creation is asynchronous, and this method returns before any of the callbacks
        // below run.
        HangITAPIClient.createSessionKey(context, authModel,new CallBackSDKCheck() {
            @Override
            public void onSuccess(ModelAPIContract response) {
                final ModelAuthenticationResponse authResponse = (ModelAuthenticationResponse)response;

                utilDeviceData.setSDKSessionKey(authResponse.getSessionKey());
                utilDeviceData.setAPIKey(mSDKKey);

                // Dormancy is checked again when the response arrives, because stopAllServices may
                // have set it in the meantime. A manager made here has none of the listeners
                // attached above.
                if (!utilDeviceData.isDormant()) {
                    if (mServiceManager == null) {
                        mServiceManager = new ServiceManager(context);
                    }
                    // With startServices false, the session is still created and logged, but
                    // services are left for the caller to start.
                    if(startServices)
                        mServiceManager.startAllServices();
                }
                System.out.println("Sessionkey: " + utilDeviceData.getSDKSessionKey());

                // The start log is sent only after the session key has been stored.
                RalnoVoClient.this.logSessionStart(context, mDeviceId);
            }

            @Override
            public void onSDKFailure() {
                // Both failures are only logged. No listener is told, and mInitialized stays true.
                UtilLogger.d("Initialize() - Session creation failed.  Invalid SDK key");
            }

            @Override
            public void onNetworkFailure() {
                UtilLogger.d("Initialize() - Session creation failed.  Bad Network Response.");
            }
        });

    }

    /**
     * Reports a fixed version of "1.0 (1)" and only the manufacturer as model. Success and failure
     * are both ignored.
     */
    private void logSessionStart(Context context, String pDeviceId){
        int verCode = 1;
        String verName = "1.0";
        ModelDeviceProfile deviceProfile = new ModelDeviceProfile();

        deviceProfile.setEnvironment(ConfigurationSDK.Release.getEnvironmentCode());
        deviceProfile.setModel(Build.MANUFACTURER);
        deviceProfile.setDeviceId(pDeviceId);
        deviceProfile.setVersion(verName + " (" + verCode + ")");

        HangITAPIClient.postSessionStartLog(context, deviceProfile, new CallBackGeneric() {
            public void onSuccess() {
            }
            public void onFailure() {
            }
        });
    }

    /**
     * Mirrors logSessionStart field for field, with the stop endpoint.
     */
    private void logSessionStop(Context context, String pDeviceId){
        int verCode = 1;
        String verName = "1.0";
        ModelDeviceProfile deviceProfile = new ModelDeviceProfile();
        deviceProfile.setEnvironment(ConfigurationSDK.Release.getEnvironmentCode());
        deviceProfile.setModel(Build.MANUFACTURER);
        deviceProfile.setDeviceId(pDeviceId);
        deviceProfile.setVersion(verName + " (" + verCode + ")");

        HangITAPIClient.postSessionStopLog(context, deviceProfile, new CallBackGeneric() {
            public void onSuccess() {
            }

            public void onFailure() {
            }
        });
    }

    /**
     * Only the key, the device id and the cached response are cleared. Context, secret, listeners,
     * location and ServiceManager all survive.
     */
    private void reset() {
        mSDKKey = null;
        mDeviceId = null;
        mModelBoundingBoxResponse = null;
    }

    protected void raiseFailureEvent(int pEventType, int pFailureType) {
        // Listeners are called in insertion order, and null entries are skipped.
        for (RalnoVoClientEventListener listener : mRalnoVoClientEventListeners) {
            if (listener != null) {
                listener.onRalnoVoClientFailureEvent(pEventType, pFailureType);
            }
        }
    }

    //METHODS
    public void stopAllServices(Context context){
        // Dormancy is persisted through UtilDeviceData, so later initialize calls skip starting
        // services. mServiceManager is only created on a non-dormant initialize or in onPause;
        // without one there is nothing to stop.
        UtilDeviceData utilDeviceData = new UtilDeviceData(context);
        // Services are stopped before the flag is saved; the flag is written even when no manager
        // exists.
        if (mServiceManager != null) {
            mServiceManager.stopAllServices(context);
        }
        utilDeviceData.setIsDormant(true);
        ManagerGeneral.getRalnoVoClient().getIsDormant(context);
        utilDeviceData.isDormant();
    }

    //GETTERS AND SETTERS
    public String getSDKKey() {
        return mSDKKey;
    }

    public String getSecretKey() { return mSecretKey; }

    /**
     * Reads the flag saved on the device each time, so it reflects stopAllServices calls made
     * through any instance.
     */
    public boolean getIsDormant(Context context) {
        UtilDeviceData utilDeviceData = new UtilDeviceData(context);
        return utilDeviceData.isDormant();
    }

    private void raiseBoundingBoxChangeEvent(ModelBoundingBoxResponse pBoundingBoxResponse) {
        // Same fan-out as raiseFailureEvent, passing the response object to every non-null
        // listener.
        for (RalnoVoClientEventListener listener : mRalnoVoClientEventListeners) {
            if (listener != null) {
                listener.onBoundingBoxChange(pBoundingBoxResponse);
            }
        }
    }

    private void raiseOnPlaceEncounteredEvent(RalnoVoBoundingBox[] pNewBoxes) {
        for (RalnoVoClientEventListener listener : mRalnoVoClientEventListeners) {
            if (listener != null) {
                listener.onPlaceEncountered(pNewBoxes);
            }
        }
    }

    private void raiseBoundingBoxNetworkFailureEvent(String pMessage){
        for (RalnoVoClientEventListener listener : mRalnoVoClientEventListeners) {
            if (listener != null) {
                listener.onBoundingBoxNetworkFailure(pMessage);
            }
        }
    }

    /**
     * Callbacks handed on by RalnoVoClient; a null entry in the listener list is skipped when
     * events are raised.
     */
    public interface RalnoVoClientEventListener {
        public void onBoundingBoxChange(ModelBoundingBoxResponse pBoundingBoxResponse);
        public void onBoundingBoxNetworkFailure(String pMessage);
        public void onPlaceEncountered(RalnoVoBoundingBox[] pNewBoxes);
        public void onRalnoVoClientFailureEvent(int pEventType, int pFailureType);
    }

    @Override
    public void onNetworkFailure(String pMessage) {
        UtilLogger.d(pMessage);
    }

    @Override
    public void onPlaceEncountered(RalnoVoBoundingBox[] pNewBoxes) {
        raiseOnPlaceEncounteredEvent(pNewBoxes);
    }

    /**
     * A context given before the ServiceManager exists is queued in a list and handed to the
     * manager when initialize creates it; when a manager is present, it goes there straight away.
     */
    public void addOfferDialogContext(Context pContext) {
        if (mServiceManager == null) {
            if (mOfferDialogContextToBeAddedToService == null) {
                mOfferDialogContextToBeAddedToService = new ArrayList<Context>();
            }
            mOfferDialogContextToBeAddedToService.add(pContext);
        } else {
            mServiceManager.setOfferDialogContext(pContext);
        }
    }

    /**
     * The offer calls need the ServiceManager, which a dormant device or a client not yet
     * initialized does not have: then there is no offer to show and none waiting.
     */
    public void showOfferViaDialog(RalnoVoBoundingBox pOffer){
        if (mServiceManager == null) {
            return;
        }
        WorkerOfferNotification offerNotificationWorker = mServiceManager.getOfferNotificationWorker();
        offerNotificationWorker.showOfferViaDialog(pOffer, UIADUnitActivity.class);
    }

    public ArrayList<RalnoVoBoundingBox> getOffersReadyToBeShown() {
        // Returns null, not an empty list, when no ServiceManager exists, so callers must check
        // for null.
        return mServiceManager == null ? null : mServiceManager.getOffersReadyToBeShown();
    }

    public void clearOffersReadyToBeShown() {
        if (mServiceManager != null) {
            mServiceManager.clearOffersReadyToBeShown();
        }
    }

    /**
     * mCurrentLocation stays null until the first onLocationUpdate; until then both coordinate
     * getters return 0.
     */
    public double getDeviceLatitude(){
        Location location = mCurrentLocation;

        return location == null ? 0 : location.getLatitude();
    }

    public double getDeviceLongitude(){
        Location location = mCurrentLocation;

        return location == null ? 0 : location.getLongitude();

    }

    /**
     * A plain pass-through. The status change is made only on the server, and the result goes to
     * the caller's callback.
     */
    public void setOfferStatus(Context pContext, int pOfferID, ModelOfferStatus pModelOfferStatus, CallBackGeneric pCallBackOfferStatus) {
        HangITAPIClient.setOfferStatus(pContext, pOfferID, pModelOfferStatus, pCallBackOfferStatus);
    }

    public void clearUser(Context pContext, CallBackGeneric pCallBackClearUser) {

        UtilDeviceData utilDeviceData = new UtilDeviceData(pContext);

        // The key is logged before it is cleared locally at the step below.
        UtilLogger.d("Clearing current user.  Session ID: " + utilDeviceData.getSDKSessionKey());

        HangITAPIClient.clearUser(pContext, pCallBackClearUser);

        // The local key is cleared at once without waiting for the server callback. The
        // ServiceManager is cleaned and stopped, but unlike stopAllServices the device is not
        // marked dormant.
        utilDeviceData.clearSDKSessionKey();

        if (mServiceManager != null) {
            mServiceManager.clean();
            mServiceManager.stopAllServices(pContext);
        }
    }

    public void resetUser(Context pContext, String pSessionKey, CallBackGeneric pCallBackResetUser) {
        // Only the server is asked to reset. No local state changes.
        HangITAPIClient.resetUser(pContext, pSessionKey, pCallBackResetUser);
    }

    public void setMaxAlerts(Context pContext, int pMaxAlerts, CallBackGeneric pCallBackSetMaxAlerts) {
        UtilLogger.d("Setting max alerts for user.  Max alerts : " + pMaxAlerts);
        HangITAPIClient.setMaxDailyAlerts(pContext, pMaxAlerts, pCallBackSetMaxAlerts);
    }

    public ModelBoundingBoxResponse getModelBoundingBoxResponse() {
        return mModelBoundingBoxResponse;
    }

    /**
     * The result goes to the callback alone: mModelBoundingBoxResponse is not updated and no
     * listener event is raised. A failure reports code 1.
     */
    public void getBoundingBoxResponse(Context pContext, double pLat, double pLong, final CallBackBoundingBox callBackBoundingBox) {
        HangITAPIClient.getBoundingBoxes(pContext, pLat, pLong, new CallBackAPIResponse() {
            @Override
            public void onSuccess(ModelAPIContract pModel) {
                ModelBoundingBoxResponse mAPIModelBoundingBoxResponse = (ModelBoundingBoxResponse)pModel;
                callBackBoundingBox.onBoundingBoxChange(mAPIModelBoundingBoxResponse);
            }

            @Override
            public void onFailure() {
                callBackBoundingBox.onFailure(1);
            }
        });
    }

    /**
     * Same pattern as getBoundingBoxResponse: the regions go only to the callback, and a failure
     * reports code 1.
     */
    public void getRegions(Context pContext, final CallBackRegionResponse callBackRegionResponse) {
        HangITAPIClient.getRegions(pContext, new CallBackAPIResponse() {
            @Override
            public void onSuccess(ModelAPIContract pModel) {
                ModelRegionsResponse modelRegionsResponse = (ModelRegionsResponse)pModel;
                callBackRegionResponse.onRegionChange(modelRegionsResponse);
            }

            @Override
            public void onFailure() {
                callBackRegionResponse.onFailure(1);
            }
        });
    }

    public void tagDevice(Context pContext, String pDeviceID, String pGroup, int pKey, CallBackGeneric pCallBackTagDevice) {
        // The tag value is an int here; tagDeviceWithStringValue sends a string value for the same
        // group.
        HangITAPIClient.tagDevice(pContext, pDeviceID, pGroup, pKey, pCallBackTagDevice);
    }

    public void tagDeviceWithStringValue(Context pContext, String pDeviceID, String pGroup, String pKey, CallBackGeneric pCallBackTagDeviceWithStringValue) {
        HangITAPIClient.tagDeviceWithStringValue(pContext, pDeviceID, pGroup,pKey, pCallBackTagDeviceWithStringValue);
    }

    public void removeDeviceTag(Context pContext, String pDeviceID, String pGroup, CallBackGeneric pCallBackRemoveDeviceTag) {
        HangITAPIClient.removeDeviceTag(pContext, pDeviceID, pGroup, pCallBackRemoveDeviceTag);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void addRalnoVoClientEventListener(RalnoVoClientEventListener pRalnoVoClientEventListener) {
        try{
            mRalnoVoClientEventListeners.add(pRalnoVoClientEventListener);
        }catch (ClassCastException e){
            throw new ClassCastException(pRalnoVoClientEventListener.toString() + " must implement RalnoVoClientEventListener");
        }
    }

    /**
     * Removes the first equal entry only, and does nothing if the listener is absent.
     * ManagerGeneral uses this when it swaps clients.
     */
    public void clean(RalnoVoClientEventListener listener) {
        mRalnoVoClientEventListeners.remove(listener);
    }

    @Override
    public void onBoundingBoxChange(ModelBoundingBoxResponse pBoundingBoxResponse) {
        // The cache is updated before listeners run, so getModelBoundingBoxResponse already
        // returns the new response inside their callbacks.
        mModelBoundingBoxResponse = pBoundingBoxResponse;
        raiseBoundingBoxChangeEvent(pBoundingBoxResponse);
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onMoving() {

    }

    @Override
    public void onEnterBeaconRadius() {

    }

    @Override
    public void onExitBeaconRadius() {

    }

    @Override
    public void onLocationUpdate(Location pLocation) {
        // Each update overwrites the last. getCurrentLocation and the latitude and longitude
        // getters all read this field.
        mCurrentLocation = pLocation;
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public void onPause(Context pContext) {
        // Creates a ServiceManager even on a dormant or uninitialized client; after that, the
        // offer methods find one.
        if (mServiceManager == null) {
            mServiceManager = new ServiceManager(pContext);
        }
        mServiceManager.onPause(pContext);
    }

    public static boolean isGPSAvailable(Context pContext) {
        LocationManager manager = (LocationManager) pContext.getSystemService( Context.LOCATION_SERVICE );
        // Returns true if either the GPS or the network provider is enabled.
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void onDestroy() {
        // Uses the context and device id from the last initialize. Success and failure of the stop
        // log are ignored.
        logSessionStop(mContext, mDeviceId);
    }

}
