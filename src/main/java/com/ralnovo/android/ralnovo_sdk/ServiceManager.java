/*
 * Starts and stops the SDK's Android services (location, beacon and, in dev mode, activity
 * recognition) together with a battery receiver, and binds to the location service so that calls
 * can be passed on to it. Until a bind completes, listeners and offer dialog contexts wait in
 * lists; onServiceConnected hands each list to the service and clears it. The manager also listens
 * to the location worker, and its beacon radius callbacks start and stop the beacon service. A
 * stop releases the bind and queues the manager again for the next bind, while the offer methods
 * keep using the service bound last.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Of the worker callbacks, only the beacon radius ones act; idle and moving just log, and the rest
 * are empty.
 */
class ServiceManager implements  WorkerLocation.RalnoVoLocationWorkerEventListener {

    private Context mContext;
    private ServiceConnection mLocationServiceConnection;
    private ServiceConnection mActivityRecognitionServiceConnection;
    private Intent mLocationServiceIntent;
    private Intent mActivityRecognitionServiceIntent;
    private Intent mBeaconServiceIntent;
    private ServiceBeacon mServiceBeacon;
    private ServiceRalnoVoLocation mServiceRalnoVoLocation;
    // The location service bound last; it stays after a stop, for the calls that read its state.
    private ServiceRalnoVoLocation mLastServiceRalnoVoLocation;
    /**
     * Pending lists, filled by the add methods while mServiceRalnoVoLocation is null and emptied
     * in onServiceConnected.
     */
    private ArrayList<WorkerLocation.RalnoVoLocationWorkerEventListener> mRalnoVoLocationWorkerListenersToBeAdded = new ArrayList<>();
    private ArrayList<ServiceRalnoVoLocation.RalnoVoLocationServiceEventListener> mRalnoVoLocationServiceListenersToBeAdded = new ArrayList<>();
    /**
     * Created only when the first context has to wait, so it stays null until then.
     */
    private ArrayList<Context> mOfferDialogsToBeAdded;

    /**
     * Set only in dev mode, which is why stopAllServices checks it for null.
     */
    private ServiceActivityRecognitionScanner mScanner;
    ReceiverBatteryInfo mReceiverBatteryInfo;
    /**
     * Non-null once a start has registered the receiver; onPause uses it as the sign that there is
     * something to unregister.
     */
    private IntentFilter mBatteryMonitorIntentFilter;
    private ServiceConnection mBeaconService;



    /**
     * No service is bound yet, so this queues the manager as a worker listener, and the first bind
     * adds it to the location service.
     */
    public ServiceManager(Context context) {
        mContext = context;
        addRalnoVoWorkerListener(this);
    }

    /**
     * bindToContext is passed to each start method; with false the location service is started but
     * not bound, so the queued listeners stay queued.
     */
    protected void startAllServices(boolean bindToContext) {
        // Battery changes drive the log upload; onPause unregisters this receiver, and here it
        // unregisters the one an earlier start registered.
        onPause(mContext);
        mReceiverBatteryInfo = new ReceiverBatteryInfo();
        mBatteryMonitorIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(mReceiverBatteryInfo, mBatteryMonitorIntentFilter);
        startLocationService(mContext, bindToContext);
        startBeaconservice(mContext, bindToContext);
        // Activity recognition and its scanner run only in dev mode, so
        // mActivityRecognitionServiceIntent and mScanner stay null otherwise.
        if(ConfigurationSDK.Release.isDevMode()) {
            startActivityRecognitionService(mContext, bindToContext);
            startActivityRecognitionScanning(mContext);
        }
    }

    protected void startAllServices() {
        startAllServices(true);  // bind to services default to true
    }

    /**
     * Also called from onEnterBeaconRadius, so it can run many times; each call builds a new
     * intent and connection object.
     */
    protected void startBeaconservice(Context context,
                                          boolean bindToContext) {
        String packageName = context
                .getApplicationContext().getPackageName();
        // The intent is set even on API levels where the service is not started, so
        // stopBeaconService always finds it set after this call.
        mBeaconServiceIntent = new Intent(context, ServiceBeacon.class);
        // JELLY_BEAN_MR1 is level 17, so the service starts only on level 18 or higher, which
        // matches the log in the else branch.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // Only this app's own beacon service counts as already started.
            if (!isBeaconServiceRunning(context)) {
                UtilLogger.d("Starting beacon service");
                // create the ServiceBeacon and manage services
                mBeaconServiceIntent.setComponent(new ComponentName(packageName,
                        ServiceBeacon.class.getName()));
                context.startService(mBeaconServiceIntent);
            } else {
                UtilLogger.d( "Beacon service is already started");
            }

            mBeaconService = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    UtilLogger.d("Bind Service Beacon completed and connected.");
                    // The cast holds only if the binder is the service's own ServiceBeaconBinder,
                    // which makes getService usable directly.
                    mServiceBeacon = ((ServiceBeacon.ServiceBeaconBinder) service)
                            .getService();

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    UtilLogger.d("Bind RalnoVoLocationService disconnected.");
                }
            };
         } else {
                UtilLogger.d(" Android API level < 18 - Beacon Service not started");
            }

    }



    /**
     * Always sets mLocationServiceIntent, even when GPS is off, so stopAllServices can pass it to
     * stopService later.
     */
    protected void startLocationService(Context context, boolean bindToContext) {
        String packageName = context
                .getApplicationContext().getPackageName();

        mLocationServiceIntent = new Intent(context, ServiceRalnoVoLocation.class);

        // With GPS unavailable, nothing is started or bound, and a location failure event goes out
        // through the client instead.
        if (RalnoVoClient.isGPSAvailable(context)) {
            // do we start the service
            if (!isRalnoVoLocationServiceRunning(context, packageName)) {
                UtilLogger.d("Starting RalnoVoLocationService");
                // create the ServiceRalnoVoLocation and manage services
                mLocationServiceIntent.setComponent(new ComponentName(packageName, ServiceRalnoVoLocation.class.getName()));
                context.startService(mLocationServiceIntent);
            } else {
                UtilLogger.d("RalnoVoLocation service is already started.");
            }
            // The connection is built again on each bound start, and stopAllServices unbinds the
            // one kept last.
            if (bindToContext) {
                mLocationServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name,
                                                   IBinder service) {
                        UtilLogger.d("Bind RalnoVoLocationService completed and connected.");
                        // Callbacks replace the reference each time a bind connects, so the add
                        // methods go straight to the newest service.
                        mServiceRalnoVoLocation = ((ServiceRalnoVoLocation.RalnoVoLocationServiceBinder) service)
                                .getService();
                        mLastServiceRalnoVoLocation = mServiceRalnoVoLocation;

                        // Only the dialog list can be null here; the two listener lists are
                        // created with the fields and never reassigned. Each list is cleared after
                        // draining so that a later bind does not add the same items twice.
                        if (mOfferDialogsToBeAdded != null) {
                            for (Context context : mOfferDialogsToBeAdded) {
                                mServiceRalnoVoLocation.setOfferDialogContext(context);
                            }
                            mOfferDialogsToBeAdded.clear();
                        }
                        if (mRalnoVoLocationServiceListenersToBeAdded != null) {
                            for (ServiceRalnoVoLocation.RalnoVoLocationServiceEventListener ralnoVoLocationServiceEventListener : mRalnoVoLocationServiceListenersToBeAdded) {
                                mServiceRalnoVoLocation.addRalnoVoLocationServiceEventListener(ralnoVoLocationServiceEventListener);
                            }
                            mRalnoVoLocationServiceListenersToBeAdded.clear();
                        }

                        if (mRalnoVoLocationWorkerListenersToBeAdded != null) {
                            for (WorkerLocation.RalnoVoLocationWorkerEventListener ralnoVoLocationWorkerEventListener : mRalnoVoLocationWorkerListenersToBeAdded) {
                                mServiceRalnoVoLocation
                                        .addRalnoVoLocationWorkerEventListener(ralnoVoLocationWorkerEventListener);
                            }
                            mRalnoVoLocationWorkerListenersToBeAdded.clear();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        UtilLogger.d("Bind RalnoVoLocationService disconnected.");
                    }
                };
                // bind to the service
                context.bindService(mLocationServiceIntent, mLocationServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            UtilLogger.d("bbb GPS not enabled.  Location Service not started.");
            ManagerGeneral.getRalnoVoClient().raiseFailureEvent(RalnoVoClient.EVENT_TYPE_LOCATION,
                    RalnoVoClient.FAILURE_TYPE_LOCATIONSERVICES_DISABLED);
        }

    }

    /**
     * Unlike the location service, this one has no GPS check, and no component is set on the
     * intent.
     */
    private void startActivityRecognitionService(Context context, boolean bindToContext) {

        mActivityRecognitionServiceIntent = new Intent(context, ServiceActivityRecognition.class);

        if (!isActivityRecognitionServiceRunning(context)) {
              context.startService(mActivityRecognitionServiceIntent);
        } else {
            UtilLogger.d("ActivityRecognition service is already started.");
        }
        if (bindToContext) {
            mActivityRecognitionServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    UtilLogger.d("Bind ActivityRecognitionService complete and connected.");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    UtilLogger.d("Bind ActivityRecognitionService disconnected.");
                }
            };
            // bind to the service
            context.bindService(mActivityRecognitionServiceIntent, mActivityRecognitionServiceConnection,
                    0);
        }
    }

    /**
     * Walks every running service (no limit on the count) and matches the class name together with
     * this context's package, compared without case.
     */
    protected boolean isBeaconServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceBeacon.class.getName().equals(
                    service.service.getClassName()) && service.service.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Same scan as isBeaconServiceRunning, but the package name to match comes from the caller,
     * which passes the application context's package.
     */
    private boolean isRalnoVoLocationServiceRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceRalnoVoLocation.class.getName().equals(
                    service.service.getClassName()) && service.service.getPackageName().equalsIgnoreCase(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches the class name only, so a running service with this class name in any package counts
     * as started.
     */
    private boolean isActivityRecognitionServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (ServiceActivityRecognition.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }

        return false;

    }

    /**
     * Goes straight to the service once it is bound; otherwise the listener waits for
     * onServiceConnected. The queue keeps duplicates, so adding the same listener twice before a
     * bind adds it twice.
     */
    protected void addRalnoVoLocationServiceListener(ServiceRalnoVoLocation.RalnoVoLocationServiceEventListener ralnoVoLocationServiceEventListener) {
        if (mServiceRalnoVoLocation != null) {
            mServiceRalnoVoLocation
                    .addRalnoVoLocationServiceEventListener(ralnoVoLocationServiceEventListener);
        } else {
            mRalnoVoLocationServiceListenersToBeAdded.add(ralnoVoLocationServiceEventListener);
        }
    }

    /**
     * Same pattern as addRalnoVoLocationServiceListener; the constructor and stopAllServices use
     * it to queue this manager.
     */
    protected void addRalnoVoWorkerListener(WorkerLocation.RalnoVoLocationWorkerEventListener ralnoVoLocationWorkerListener) {
        if (mServiceRalnoVoLocation != null) {
            mServiceRalnoVoLocation
                    .addRalnoVoLocationWorkerEventListener(ralnoVoLocationWorkerListener);
        } else {
            mRalnoVoLocationWorkerListenersToBeAdded.add(ralnoVoLocationWorkerListener);
        }
    }

    protected void stopAllServices(Context context) {
        // This uses the intent set in startLocationService, so that method has to have run first.
        // The beacon service stops too. A bind made with BIND_AUTO_CREATE would keep the location
        // service alive, so it is released, and this manager waits to join the next one bound.
        context.stopService(mLocationServiceIntent);
        stopBeaconService(context);
        if (mLocationServiceConnection != null) {
            context.unbindService(mLocationServiceConnection);
            // With mServiceRalnoVoLocation cleared, later add and dialog calls queue instead of
            // reaching the stopped service, while mLastServiceRalnoVoLocation is left for the
            // offer methods.
            mLocationServiceConnection = null;
            mServiceRalnoVoLocation = null;
            addRalnoVoWorkerListener(this);
        }
        // only started in dev mode
        if (mActivityRecognitionServiceIntent != null) {
            context.stopService(mActivityRecognitionServiceIntent);
        }
        // Null after an unbind, so calling stopAllServices again does not unbind the same
        // connection twice.
        if (mActivityRecognitionServiceConnection != null) {
            context.unbindService(mActivityRecognitionServiceConnection);
            mActivityRecognitionServiceConnection = null;
        }

        // mScanner is not cleared, so a second stop calls stopScanning on the same scanner again.
        if (mScanner != null) {
            mScanner.stopScanning();
        }
        UtilLogger.d("bbb All Services Stopped");
    }

    /**
     * Does nothing until startBeaconservice has set the intent; it is used by stopAllServices and
     * onExitBeaconRadius.
     */
    protected void stopBeaconService(Context context) {
        if (mBeaconServiceIntent != null) {
            context.stopService(mBeaconServiceIntent);
            UtilLogger.d("bbb beacon service stopped");
        }
    }

    /**
     * Each call creates a new scanner and keeps it in mScanner so that stopAllServices can stop
     * it.
     */
    protected void startActivityRecognitionScanning(Context context) {
        mScanner = new ServiceActivityRecognitionScanner(context);
        mScanner.startScanning();

    }

    protected WorkerOfferNotification getOfferNotificationWorker() {
        // This and the delegating methods below need a location service to have been bound,
        // because they use its reference directly; after a stop they use the one bound last.
        return mLastServiceRalnoVoLocation.getOfferNotificationWorker();
    }

    protected void clean() {
        mLastServiceRalnoVoLocation.clean();
    }


    /**
     * Returns whatever the service returns; clearOffersReadyToBeShown acts on the same service
     * object.
     */
    protected ArrayList<RalnoVoBoundingBox> getOffersReadyToBeShown() {
        return mLastServiceRalnoVoLocation.getOffersReadyToBeShown();
    }

    protected void clearOffersReadyToBeShown() {
        mLastServiceRalnoVoLocation.clearOffersReadyToBeShown();
    }

    /**
     * Bounding box, place and network failure events are ignored by this manager.
     */
    @Override
    public void onBoundingBoxChange(ModelBoundingBoxResponse modelBoundingBoxResponse) {

    }

    @Override
    public void onPlaceEncountered(RalnoVoBoundingBox[] boundingBoxesWithinAccuracy) {
    }

    @Override
    public void onNetworkFailure(String errorMessage) {

    }

    @Override
    public void onIdle() {
        UtilLogger.d("bbb Service Manager onIdle");
    }

    @Override
    public void onMoving() {
        UtilLogger.d("bbb Service Manager onMoving");
    }

    /**
     * Starts the beacon service only if it is not already running, found with
     * isBeaconServiceRunning.
     */
    @Override
    public void onEnterBeaconRadius() {
        UtilLogger.d("bbb enter beacon place");
        startBeaconservice(mContext, true);
    }

    @Override
    public void onExitBeaconRadius() {
        // Stops the service named by the intent from the last startBeaconservice call.
        stopBeaconService(mContext);
        UtilLogger.d("bbb leaving beacon place");
    }

    /**
     * While no location service is bound, including after a stop, the context waits in the list
     * and reaches the service at the next bind.
     */
    protected void setOfferDialogContext(Context context) {
        if (mServiceRalnoVoLocation == null) {
            if (mOfferDialogsToBeAdded == null) {
                mOfferDialogsToBeAdded = new ArrayList<Context>();
            }
            mOfferDialogsToBeAdded.add(context);
        } else {
            mServiceRalnoVoLocation.setOfferDialogContext(context);
        }
    }

    /**
     * The catch covers unregistering a receiver that is no longer registered. For example, start
     * registers it, the app calls onPause and unregisters it, then a second start calls onPause
     * again: the filter is still set, unregisterReceiver throws, the error is logged, and the
     * start goes on to register a new receiver.
     */
    protected void onPause(Context context) {
        if(mBatteryMonitorIntentFilter != null) {        // unregister battery receiver
            try {
                context.unregisterReceiver(mReceiverBatteryInfo);
            }
            catch(Exception ex) {
                UtilLogger.e("Unable to unregister battery monitor");
            }
        }
    }
}
