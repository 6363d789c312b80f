/*
 * Turns each incoming location into place events and location-request recommendations for the SDK
 * host. Locations enter through queueLocation and are handled one at a time. Each is graded for
 * accuracy and may trigger a bounding-box refetch from the API, after a forced request, before any
 * request, after a minute or after 500 m of movement. It is then tested against the held places,
 * and doneProcessingLocation starts the next queued location. Hit places are handled at once or
 * through dwell, target-exit and broadcast tracking, which keep lists matched by place and event
 * id and post main-looper timers that ask the host for a 2 m, 2000 ms configuration with
 * processLocation set, so a later location can finish them. Misses re-derive the configuration
 * from the distance to the nearest open place, while activity readings and beacon sightings arrive
 * through their own public methods and adjust the configuration, idle and moving events and beacon
 * dwell state.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.LocationRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the offer-notification listener so that the worker created in clean() can report
 * acknowledged events back through onEventAcknowledged, which releases beacon dwell state.
 */
class WorkerLocation implements WorkerOfferNotification.WorkerOfferNotificationEventListener {

	/**
	 * Upper bound on mLocationHistory; addLocationStatToHistory removes the oldest entry before
	 * appending once this many are held.
	 */
	private static int LOCATION_HISTORY_MAX_LENGTH = 1000;
	/**
	 * Grades returned by getLocationDecision and stored on each ModelLocationStat. Inaccurate ends
	 * the location without any checks; poor still runs the hit test and dwell, exit and broadcast
	 * tracking but never sends the immediate notify list; accurate is processed fully.
	 */
	private static int LOCATION_ACCURACY_DECISION_INACCURATE = 0;
	private static int LOCATION_ACCURACY_DECISION_ACCURATE = 1;
	private static int LOCATION_ACCURACY_DECISION_POOR = 2;

	/**
	 * Meters beyond which the nearest open place counts as far away; both
	 * updateLocationConfigurationRecommendation and notifyActivityRecognition then choose the
	 * far-away configuration.
	 */
	private static int MAX_METERS_FROM_BB_THRESHOLD = 2000;
	/**
	 * Assumed speeds in meters per second for each recognized activity;
	 * distanceCalcActivityRecognition multiplies them by whole elapsed seconds to estimate meters
	 * traveled since the last processed location.
	 */
	private static double VELOCITY_IN_VEHICLE = 17.88;
	private static double VELOCITY_ON_BICYCLE = 4.47;
	private static double VELOCITY_ON_FOOT = 2.24;
	private static double VELOCITY_RUNNING = 3.57;
	private static double VELOCITY_WALKING = 1.34;

	private static int ACTIVITY_DEFAULT = 0;
	/**
	 * Values held in mBehavior and returned by behaviorActivityRecognition.
	 */
	private static int ACTIVITY_IDLE = 1;
	private static int ACTIVITY_MOVING = 2;

	/**
	 * Read by shouldGetBoundingBoxes: boxes are refetched once at least 1 whole minute has passed
	 * since the last request, or sooner once the device is more than 500 m from where that request
	 * was made.
	 */
	private static final int MAX_DISTANCE_METERS_BETWEEN_CALLS = 500; // This is Ralnovo Data Request Algo
	private static final long MAX_TIME_INTERVAL_MINUTES_BETWEEN_CALLS = 1; // This is Ralnovo Data Request Algo
    /**
     * Starting value in getDistanceToClosestBoundingBox and its result when no place qualifies;
     * being far above 2000 m, it selects the far-away configuration unless the device is inside a
     * beacon place.
     */
    private final double LARGE_ARBITRARY_DISTANCE_FOR_BOUNDINGBOX_CALCULATIONS = 999999999.000;

	/**
	 * Rolling record of graded locations, oldest first, also written to the local database in dev
	 * mode.
	 */
	private ArrayList<ModelLocationStat> mLocationHistory;
	private ArrayList<RalnoVoLocationWorkerEventListener> mRalnoVoLocationWorkerEventListeners;
	private ArrayList<RalnoVoLocationWorkerRecommendationEventListener> mRalnoVoLocationWorkerRecommendationEventListeners;
	private ArrayList<Class<?>> mNotificationActivitiesToBeAdded;
	private ArrayList<Class<?>> mNotificationBackActivitiesToBeAdded;
	private ArrayList<Integer> mNotificationIconsToBeAdded;

	private ModelBoundingBoxResponse mModelBoundingBoxResponse;
	private WorkerOfferNotification mWorkerOfferNotification;
	private ModelBatteryInfo mModelBatteryInfo;
	private ConfigurationLocationService mCurrentLocSrvcConfig;
	private double mDeviceLatWhenLastReceivedBoundingBoxes;
	private double mDeviceLongWhenLastReceivedBoundingBoxes;
	private Date mDateTimeWhenLastReceivedBoundingBoxes;
	private boolean mReceivedBoundingBoxResponse = false;
	private Context mContext;
    /**
     * Places hit with a dwell time whose dwell has not yet been released, matched by placeId and
     * eventId. The object stored here is the one stamped with the dwell start time on first entry.
     */
    private ArrayList<RalnoVoBoundingBox> mPlacesDwelling;
    /**
     * Beacon places whose dwell timer is running or has fired, filled together with
     * mBeaconsDwelling by beaconDwellWork and pruned per beacon UUID by onEventAcknowledged.
     */
    private ArrayList<RalnoVoBoundingBox> mDwellBeaconPlaces;
    /**
     * Beacon places already sent for notification after their dwell, so notifyBeacon sends each
     * UUID only once until the event is acknowledged.
     */
    private ArrayList<RalnoVoBoundingBox> mBeaconPlacesAwaitingNotification;
    /**
     * Places with a target-exit event that the device has entered; targetExitMessenger links each
     * one and drops it once a location falls outside it.
     */
    private ArrayList<RalnoVoBoundingBox> mTargetExitPlaces;
    /**
     * Broadcast places scheduled by broadcastWork; a place leaves the list when a location inside
     * it arrives after its broadcast date.
     */
    private ArrayList<RalnoVoBoundingBox> mBroadcastPlaces;
    /**
     * Records of posted dwell timers, one per place and event; while a record exists dwellWork
     * posts no other timer for that place, and dwellStatus removes it when the device leaves.
     */
    private ArrayList<RunnableRalnovo> mDwellRunnables;
    private ArrayList<RunnableRalnovo> mBroadcastRunnables;
    /**
     * Activity readings since the last processed location; doLocationCheck clears the list, so the
     * travel estimate always starts at that location.
     */
    private ArrayList<ModelActivityRecognitionInfo> mActivityRecognitionArray;
    private ArrayList<ModelBeaconInfo> mBeaconsDwelling;
    private ArrayList<ModelBeaconInfo> mBeaconsDoneDwelling;
    /**
     * Distance from the last missed location to the nearest open place, which
     * notifyActivityRecognition reduces by the estimated travel since. It stays 0 until
     * updateLocationConfigurationRecommendation first runs.
     */
    private double mLastClosestBoxDistanceMeters;
    private Date mBroadcastDate;
    private QueueLocation mQueueLocation;
    /**
     * True while a location is in progress; queueLocation queues arrivals instead of starting them
     * until doneProcessingLocation clears it.
     */
    private boolean mIsProcessingLocation = false;
    /**
     * Set when a device-link response returns places, so the next location refetches boxes;
     * checkDeviceAgainstBoxes clears it when it makes that request.
     */
    private boolean mForceBBGet = false;
    /**
     * Consecutive idle and non-idle readings counted by behaviorActivityRecognition;
     * doLocationCheck resets both for every processed location.
     */
    private int mIdleCounter = 0;
    private int mActiveCounter = 0;
    /**
     * Current ACTIVITY_ value, kept between readings so the counters switch it only past their
     * thresholds.
     */
    private int mBehavior;
    /**
     * Makes the idle transition in notifyActivityRecognition happen once per idle spell; a moving
     * behavior clears it.
     */
    private boolean mCurrentlyIdle = false;
    private boolean mCurrentlyMoving = false;
    /**
     * Results of the previous location's beacon checks, so onEnterBeaconRadius, onExitBeaconRadius
     * and bluetoothCheck run only when a result changes.
     */
    private boolean mInBeaconPlace = false;
    private boolean mInBeaconRadius = false;
    private boolean mInBroadcastRadius = false;

    public WorkerLocation(Context context){
		// clean() builds the listener lists and the offer notification worker first, so listeners
		// and notification settings can be added right after construction.
		clean();
		mContext = context;
		mQueueLocation = new QueueLocation();
		// Starting as moving means idle readings must first pass the idle threshold before any
		// idle transition happens.
		mBehavior = ACTIVITY_MOVING;
	}

	// Reset all the pertinet values inside the working class.
	public void clean() {

		// Init all variables.
		mCurrentLocSrvcConfig = null;
		// Replacing these lists drops every registered listener and all history, so listeners have
		// to be added again after a later clean().
		mLocationHistory = new ArrayList<ModelLocationStat>();
		mRalnoVoLocationWorkerEventListeners = new ArrayList<RalnoVoLocationWorkerEventListener>();
		mRalnoVoLocationWorkerRecommendationEventListeners = new ArrayList<RalnoVoLocationWorkerRecommendationEventListener>();

		// Create Offer Notification worker.
		mWorkerOfferNotification = new WorkerOfferNotification();
		// Registers this worker so acknowledged offers come back through onEventAcknowledged.
		mWorkerOfferNotification.setWorkerOfferNotificationEventListener(this);

		// Reset Bounding Box Request Tracking Data.
		mDeviceLatWhenLastReceivedBoundingBoxes = 0.0;
		mDateTimeWhenLastReceivedBoundingBoxes = null;
		mReceivedBoundingBoxResponse = false;

		// Hands over activities and icons buffered by the add methods while no worker existed,
		// then empties the buffers so a later clean() does not add them twice.
		if (mNotificationActivitiesToBeAdded != null) {
			for(Class<?> notificationActivity : mNotificationActivitiesToBeAdded) {
				mWorkerOfferNotification.addNotificationActivityClass(notificationActivity);
			}
			mNotificationActivitiesToBeAdded.clear();
		}
		if (mNotificationIconsToBeAdded != null) {
			for(Integer icon : mNotificationIconsToBeAdded) {
				mWorkerOfferNotification.addNotificationIcon(icon);
			}
			mNotificationIconsToBeAdded.clear();
			mQueueLocation.clear();
		}
	}

	// Add your flow handler to read events coming out of the SDK.
	public void addRalnoVoLocationWorkerEventListener(RalnoVoLocationWorkerEventListener handler) {
		// A listener added after boxes have arrived receives the current boxes at once instead of
		// waiting for the next refetch.
		mRalnoVoLocationWorkerEventListeners.add(handler);
		if (mModelBoundingBoxResponse != null) {
			handler.onBoundingBoxChange(mModelBoundingBoxResponse);
			UtilLogger.d("Informing new listener we already have bounding boxes.");
		}
	}

	// When the SDK thinks the location configurations may have changed, it sends an event to the calling flow.
	// The flow should then call the hardware and create a new location call.
	public void addRalnoVoLocationWorkerRecommendationEventListener(RalnoVoLocationWorkerRecommendationEventListener handler) {
		mRalnoVoLocationWorkerRecommendationEventListeners.add(handler);
	}

	/**
	 * This and the notify methods below pass one event to every registered listener in the order
	 * they were added.
	 */
	public void onBoundingBoxChange() {
		if (mRalnoVoLocationWorkerEventListeners != null) {
			for(RalnoVoLocationWorkerEventListener handler : mRalnoVoLocationWorkerEventListeners) {
				handler.onBoundingBoxChange(mModelBoundingBoxResponse);
			}
		}
	}

	/**
	 * The array comes from a device-link response and may be empty when the service returns no
	 * places.
	 */
	public void onPlaceEncountered(RalnoVoBoundingBox[] ralnoVoBoundingBoxes) {
		if (mRalnoVoLocationWorkerEventListeners != null) {
			for(RalnoVoLocationWorkerEventListener handler : mRalnoVoLocationWorkerEventListeners) {
				handler.onPlaceEncountered(ralnoVoBoundingBoxes);
			}
		}
	}

    public void onIdle() {
        if (mRalnoVoLocationWorkerEventListeners != null) {
            for(RalnoVoLocationWorkerEventListener handler : mRalnoVoLocationWorkerEventListeners) {
                handler.onIdle();
            }
        }
    }

    public void onMoving() {
        if (mRalnoVoLocationWorkerEventListeners != null) {
            for(RalnoVoLocationWorkerEventListener handler : mRalnoVoLocationWorkerEventListeners) {
                handler.onMoving();
            }
        }
    }

    public void onEnterBeaconRadius() {
        if (mRalnoVoLocationWorkerEventListeners != null) {
            for(RalnoVoLocationWorkerEventListener handler : mRalnoVoLocationWorkerEventListeners) {
                handler.onEnterBeaconRadius();
            }
        }
    }

    public void onExitBeaconRadius() {
        if (mRalnoVoLocationWorkerEventListeners != null) {
            for(RalnoVoLocationWorkerEventListener handler : mRalnoVoLocationWorkerEventListeners) {
                handler.onExitBeaconRadius();
            }
        }
    }

	public void onLocationConfigurationRecommendationChange() {
		onLocationConfigurationRecommendationChange(false);
	}
	/**
	 * processLocation tells the host whether to also deliver a location for processing under the
	 * new configuration; the dwell, exit and broadcast timers and configuration A pass true, the
	 * distance and idle updates pass false.
	 */
	public void onLocationConfigurationRecommendationChange(boolean processLocation) {
		if (mRalnoVoLocationWorkerRecommendationEventListeners != null) {
			for(RalnoVoLocationWorkerRecommendationEventListener handler : mRalnoVoLocationWorkerRecommendationEventListeners) {
				handler.onLocationUpdateConfigurationRecommendationChange(mCurrentLocSrvcConfig, processLocation);
			}
		}
	}

	public void onNetworkFailure(String errorMessage) {
		if (mRalnoVoLocationWorkerEventListeners != null) {
			for(RalnoVoLocationWorkerEventListener handler : mRalnoVoLocationWorkerEventListeners) {
				handler.onNetworkFailure(errorMessage);
			}
		}
	}

	/**
	 * Example: with 1000 stats held, the next call removes index 0 and appends the new stat, so
	 * the size stays 1000.
	 */
	private void addLocationStatToHistory(ModelLocationStat modelLocationStat) {

		// Ensure we know not to exceed allowed history size
		if (mLocationHistory.size() >= LOCATION_HISTORY_MAX_LENGTH) {
			// Remove first/oldest record so we don't exceed max history record allowance.
			mLocationHistory.remove(0);
		}
		mLocationHistory.add(modelLocationStat);

		// In dev mode each stat is also inserted into the local location database; an SQLException
		// is only logged and the in-memory history is kept.
		if (ConfigurationSDK.Release.isDevMode()) {
            DAOLocationDataSource datasource = new DAOLocationDataSource(mContext);
            try {
                datasource.open();
                datasource.createLocation(modelLocationStat);
                datasource.close();
            } catch (SQLException e) {
                UtilLogger.e("Location stat failed to insert");
                e.printStackTrace();
            }
        }
	}

	// Remove all location history tracking data.
	private void clearLocationStats() {
		mLocationHistory.clear();
	}

	// The whole history in friendly string format for use in logging.
	// Each record is detailed for adjusting in the future.
	private String getLocationHistoryFriendlyString() {
		String friendlyString = "";

		if (mLocationHistory == null) {
			return friendlyString;
		}

		for(ModelLocationStat modelLocationStat : mLocationHistory) {
			friendlyString += modelLocationStat.toString() + "|| ";
		}

		return friendlyString;
	}

	// Given received user location, do necessary work:
	// - Add to "database"; Use to figure out significant changes in distance for location configuration
	//   - If necessary, update configuration
	// - Request bounding boxes and/or offers
	public void doLocationChangeWork(Location location) {
        // Create the model for the location stats we are saving.
		ModelLocationStat modelLocationStat = new ModelLocationStat(location);

		// Does this location meet our standards to process?
		int locationAccuracyDecision = getLocationDecision(location);

		// Get and save latest update for battery statistics.
		if (mModelBatteryInfo != null) {
			// Battery comes from the last ModelBatteryInfo passed to setModelBatteryInfo; without
			// one the stat is left without a battery value.
			modelLocationStat.setBattery(mModelBatteryInfo.getBatteryPercentage());
		}

		// Set the accuracy.
		if (locationAccuracyDecision == LOCATION_ACCURACY_DECISION_ACCURATE) {
			// The stored grade matches the decision passed on to checkDeviceAgainstBoxes, so the
			// history shows why a location was or was not processed.
			modelLocationStat.setAccuracyDecision(LOCATION_ACCURACY_DECISION_ACCURATE);
		} else if (locationAccuracyDecision == LOCATION_ACCURACY_DECISION_INACCURATE) {
			modelLocationStat.setAccuracyDecision(LOCATION_ACCURACY_DECISION_INACCURATE);
			if (mCurrentLocSrvcConfig != null) {
				UtilLogger.d("Location inaccurate for configuration " + mCurrentLocSrvcConfig.toString());
			}
		} else {
			modelLocationStat.setAccuracyDecision(LOCATION_ACCURACY_DECISION_POOR);
			if (mCurrentLocSrvcConfig != null) {
				UtilLogger.d("Location too poor to decision " + mCurrentLocSrvcConfig.toString());
			}
		}

		// Check the device against bounding boxes.
        checkDeviceAgainstBoxes(location, mForceBBGet, null, locationAccuracyDecision);

		// Always add the location to the list of tracked "location database" items.
		addLocationStatToHistory(modelLocationStat);

		UtilLogger.d(modelLocationStat.toString());
	}

	// This boolean state determines if we...
	// - Process Location (ex. determine if we are hitting a bounding box)
	// - Adjust Location Configuration
	// ...or not.
	// I said, determine if the location meets our "requirements"(aka "standards"):
	// A) SDK may not actually know how it asked/set the the hardware, we will go off of the accuracy data from the last reported location.
	// B) Poor accuracy is defined as GREATER than 50 meters, only if the last configuration set called for that level of accuracy.
	// C) Otherwise poor accuracy is defined as GREATER than 100 meters.
	private int getLocationDecision(Location location) {

		// Without a configuration the requested displacement is taken as 10 m, which sends every
		// location less accurate than 50 m to inaccurate.
		float configsmallestDisplacement = 10.0f;
		if (mCurrentLocSrvcConfig != null) {
			configsmallestDisplacement = mCurrentLocSrvcConfig.getSmallestDisplacementInMeters();
		}

		// Declare as not accurate.
		int decision = LOCATION_ACCURACY_DECISION_INACCURATE;

		// Examples: with 10 m requested, accuracy 60 m is inaccurate and 40 m accurate. With 80 m
		// requested, 60 m is accurate and 150 m inaccurate. Only when more than 100 m was
		// requested can a location be graded poor, as 150 m then is.
		if (configsmallestDisplacement <= 50 && location.getAccuracy() > 50) { // Do we know we didn't REQUEST accuracy under 50 meters?
			decision = LOCATION_ACCURACY_DECISION_INACCURATE;
		} else if (configsmallestDisplacement <= 100 && location.getAccuracy() > 100) { // Do we know we didn't REQUEST accuracy under 100 meters?
			decision = LOCATION_ACCURACY_DECISION_INACCURATE;
			// Location is too poor to even consider(>100).
		} else if (location.getAccuracy() > 100.0f) {
			decision = LOCATION_ACCURACY_DECISION_POOR;
		} else {
			decision = LOCATION_ACCURACY_DECISION_ACCURATE;
		}

		return decision;
	}

	// Check potential movement.  Get bounding boxes if necessary.  Check to see if we are in a bounding box.
    private void checkDeviceAgainstBoxes(final Location location, boolean forceShouldGet, final CallBackGeneric callBackHandler, final int locationAccuracyDecision) {



        // The accuracy decision is passed through so that doLocationCheck, run now or after the
        // box response, applies the same grade.
        UtilLogger.d("***Check device against bounding boxes [" + location.getLatitude() + " : " + location.getLongitude() + "]");

		// Should I get bounding boxes?
		boolean shouldGetBoxes = shouldGetBoundingBoxes(forceShouldGet, location);
		// A true result sends the box request, and this location is checked only after the
		// response; a false result checks it at once against the held boxes.
		if (shouldGetBoxes) {
			// A forced get is made once.
			mForceBBGet = false;

			UtilLogger.d("checkDeviceAgainstBoundingBoxes() Calling get bounding boxes.");

			// Update positional tracking for when we received new bounding boxes.
			mReceivedBoundingBoxResponse = true;
			// Recorded when the request is sent, before any answer, so the next minute and 500 m
			// checks in shouldGetBoundingBoxes measure from this location.
			// mReceivedBoundingBoxResponse is likewise set here and reset only by a failed fetch
			// while no boxes are held.
			mDateTimeWhenLastReceivedBoundingBoxes = new Date();
			mDeviceLatWhenLastReceivedBoundingBoxes = location.getLatitude();
			mDeviceLongWhenLastReceivedBoundingBoxes = location.getLongitude();

			// Get bounding boxes.
			HangITAPIClient.getBoundingBoxes(mContext, location,  getBoundingBoxAPIResponseHandler(mContext, new CallBackBoundingBoxResponseStatus() {
				@Override
				public void onStatusChange() {
					// Runs after the handler has stored new boxes, or after a failed refetch while
					// older boxes are held. The callback re-announces the boxes on the inaccurate
					// and no-hit paths of doLocationCheck, the only paths that call it.
					doLocationCheck(mContext, location, new CallBackGeneric() {
						@Override
						public void onSuccess() {
							onBoundingBoxChange();
						}

						@Override
						public void onFailure() {
							onBoundingBoxChange();
						}
					}, locationAccuracyDecision);
				}

				@Override
				public void onFailure(int statusCallFailure) {
					// Reached only when the fetch fails with no boxes held; reporting the failure
					// and ending the location here lets queued locations run, and the next
					// location requests boxes again.
					onNetworkFailure("Unable to retrieve bounding boxes from API service.");
					doneProcessingLocation(location);
				}
			}));
		} else {
			// Do the check based on our current bounding boxes.
            doLocationCheck(mContext, location, null, locationAccuracyDecision);
		}
	}

	/**
	 * Processes one graded location against mModelBoundingBoxResponse, which must be set unless
	 * the grade is inaccurate. Every path ends in doneProcessingLocation, directly or through
	 * placesNotifyMessenger, and without that later queued locations never start.
	 */
	private void doLocationCheck(final Context context, final Location location, CallBackGeneric callBackHandler, final int locationAccuracyDecision) {

		boolean isDeviceInBoundingBox = false;

		ArrayList<RalnoVoBoundingBox> boundingBoxesHit = new ArrayList<RalnoVoBoundingBox>();
		ArrayList<RalnoVoBoundingBox> boundingBoxesNotify = new ArrayList<RalnoVoBoundingBox>();

		clearLocationRunnables();

        // Activity readings and behavior counters restart with each processed location, so
        // notifyActivityRecognition estimates travel only from here.
        if (mActivityRecognitionArray != null) {
            mActivityRecognitionArray.clear();
        }
        mActiveCounter = 0;
        mIdleCounter = 0;

		// An inaccurate location skips every check, including dwell, beacon and target-exit
		// tracking, and leaves the configuration as it was.
		if (locationAccuracyDecision == LOCATION_ACCURACY_DECISION_INACCURATE) {

			// Location is inaccurate - no processing needed.
			UtilLogger.d("Location is inaccurate - No processing.");
			if (callBackHandler != null) {
				callBackHandler.onSuccess();
			}
			doneProcessingLocation(location);
		} else {

			// Is the device in a bounding box?
			if (isDeviceInBoundingBox(location, mModelBoundingBoxResponse.getPlaces(), boundingBoxesHit)) {
				isDeviceInBoundingBox = true;
				UtilLogger.d("HIT: Bounding Box Check Status: Device is in a place.");
			}

			if (locationAccuracyDecision == LOCATION_ACCURACY_DECISION_POOR) {

				// Location accuracy is "poor" - update location configurations; Do NOT process any hits.
				UtilLogger.d("Location accuracy is poor.  Will update location configuration, but will not process get offers.");

			}

            // Hits are sorted even for a poor location, so dwell, target-exit and broadcast
            // tracking still begin; only the resulting notify list is then left unsent by the
            // branch below.
            if (boundingBoxesHit.size() > 0) {
                boundingBoxesNotify = placesNotifyArray(boundingBoxesHit, boundingBoxesNotify);

            }

            // The dwell check runs after sorting, so a place just added from this location is
            // tested against the same coordinates that hit it.
            if (mPlacesDwelling != null && mPlacesDwelling.size() > 0) {
                dwellStatus(mPlacesDwelling, location);
            }

            // The radius state flips only on a change, giving listeners one enter and one exit per
            // crossing. Any place whose centroid is within 500 m counts here, not only beacon
            // places.
            if (inBeaconRadius(mModelBoundingBoxResponse.getPlaces(), location) && mInBeaconRadius == false) {
                onEnterBeaconRadius();
                mInBeaconRadius = true;
            } else if (inBeaconRadius(mModelBoundingBoxResponse.getPlaces(), location) == false && mInBeaconRadius == true) {
                onExitBeaconRadius();
                mInBeaconRadius = false;
            }

            // bluetoothCheck runs once per entry into a beacon place, not for every location
            // inside it.
            if (inBeaconPlace(mModelBoundingBoxResponse.getPlaces(), location) && mInBeaconPlace == false) {
                bluetoothCheck(context);
                mInBeaconPlace = true;
            } else if (inBeaconPlace(mModelBoundingBoxResponse.getPlaces(), location) == false && mInBeaconPlace == true) {
                mInBeaconPlace = false;
            }

			// Don't hit any offers?
			if (isDeviceInBoundingBox == false || locationAccuracyDecision == LOCATION_ACCURACY_DECISION_POOR) {

				// No hits, or bad location configurations.

				// Update the location configurations as necessary if we didn't hit any offers.
                UtilLogger.d("Bounding Box Check Status: Device is not in an offer or campaign.");
                // A miss or a poor location is the only path that recomputes the configuration
                // from distance; a hit leaves it to the timers and activity readings.
                updateLocationConfigurationRecommendation(location);

				// We are done processing this locaton for offers.
				doneProcessingLocation(location);

				if (callBackHandler != null) {
					callBackHandler.onSuccess();
				}
			} else {

                // Bounding box hit.  Do a get offer...
                UtilLogger.d(getFriendlyStringOfPlacesHit(boundingBoxesNotify));

                // With nothing to notify the location ends here; otherwise placesNotifyMessenger
                // ends it when its last link response arrives, and given an empty list it sends
                // nothing.
                if (boundingBoxesNotify != null && boundingBoxesNotify.size() != 0) {
                    // Places to notify are finished by the messenger below.
                } else {
                    doneProcessingLocation(location);
                }

                placesNotifyMessenger(context, location, boundingBoxesNotify);

			}

            // Runs on both the hit and miss paths, so leaving a target-exit place is seen by the
            // first accurate or poor location outside it.
            if (mTargetExitPlaces != null && mTargetExitPlaces.size() > 0) {
                targetExitMessenger(context, location);
            }
		}
	}

    private void clearLocationRunnables() {
    }

    /**
     * For each tracked target-exit place this location lies outside, the device is linked to it
     * through the API and the place is dropped at once, before the response, so a later location
     * cannot link it again. These responses never end the current location.
     */
    private void targetExitMessenger(final Context context, final Location location) {
        // Backwards, so removing a place does not skip the one after it.
        for (int i=mTargetExitPlaces.size()-1; i>=0; i--) {
            if (isDeviceinThisBox(location, mTargetExitPlaces.get(i)) == false) {
                UtilLogger.d("bbb - device has left place with target exit - ");
                HangITAPIClient.deviceLink(context, mTargetExitPlaces.get(i), new CallBackAPIResponse() {
                    @Override
                    public void onSuccess(ModelAPIContract response) {
                        ModelDeviceEventLink responseModelDeviceEventLink = (ModelDeviceEventLink)response;
                        RalnoVoBoundingBox[] boundingBoxesHit;
                        boundingBoxesHit = new RalnoVoBoundingBox[responseModelDeviceEventLink.getPlaces().length];

                        // Places in the link response force the next location to refetch boxes,
                        // and a refetch is also made right away; its result replaces the held
                        // boxes and is announced, while a failed refetch is ignored.
                        if (responseModelDeviceEventLink.getPlaces().length > 0) {
                            mForceBBGet = true;
                        }
                        if (responseModelDeviceEventLink.getPlaces().length > 0) {
                            HangITAPIClient.getBoundingBoxes(context, location, new CallBackAPIResponse() {
                                @Override
                                public void onSuccess(ModelAPIContract response) {
                                    mModelBoundingBoxResponse = (ModelBoundingBoxResponse) response;
                                    onBoundingBoxChange();
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }

                        // Every returned place gets an offer notification, and listeners then
                        // receive the whole array.
                        for (int x=0; x<responseModelDeviceEventLink.getPlaces().length; x++) {
                            boundingBoxesHit[x] = responseModelDeviceEventLink.getPlaces()[x];
                            mWorkerOfferNotification.sendOfferNotification(mContext, boundingBoxesHit[x]);

                        }
                        onPlaceEncountered(boundingBoxesHit);
                    }

                    @Override
                    public void onFailure() {
                        onNetworkFailure("A failure occured while communicating with the service during a place encounter.");
                    }
                });

                mTargetExitPlaces.remove(i);
            }
        }

    }

    /**
     * Each place gets its own device-link request. The last response to come back ends the fix
     * with doneProcessingLocation; with no fix (a null location, as for a beacon) none does.
     */
    private void placesNotifyMessenger(final Context context, final Location location, ArrayList<RalnoVoBoundingBox> boundingBoxesNotify) {
        // A one-element array lets the anonymous callbacks share a mutable count. Example: three
        // places start it at 3, and whichever response, success or failure, brings it to 0 ends
        // the location.
        final int[] linksPending = {boundingBoxesNotify.size()};
        for (int i=0; i < boundingBoxesNotify.size(); i++) {
            // Link the device to each place to notify.
            HangITAPIClient.deviceLink(context, boundingBoxesNotify.get(i), new CallBackAPIResponse() {
                @Override
                public void onSuccess(ModelAPIContract response) {
                    ModelDeviceEventLink responseModelDeviceEventLink = (ModelDeviceEventLink)response;
                    RalnoVoBoundingBox[] boundingBoxesHit;
                    boundingBoxesHit = new RalnoVoBoundingBox[responseModelDeviceEventLink.getPlaces().length];

                    // Returned places make the next location refetch boxes.
                    if (responseModelDeviceEventLink.getPlaces().length > 0) {
                        mForceBBGet = true;
                    }
                    for (int x=0; x<responseModelDeviceEventLink.getPlaces().length; x++) {
                        boundingBoxesHit[x] = responseModelDeviceEventLink.getPlaces()[x];
                        mWorkerOfferNotification.sendOfferNotification(mContext, boundingBoxesHit[x]);

                    }
                    // doneProcessingLocation runs before onPlaceEncountered, so a queued location
                    // may begin processing before listeners hear of these places.
                    if (--linksPending[0] == 0 && location != null) {
                        doneProcessingLocation(location);
                    }
                    onPlaceEncountered(boundingBoxesHit);
                }

                @Override
                public void onFailure() {
                    onNetworkFailure("A failure occured while communicating with the service during a place encounter.");
                    if (--linksPending[0] == 0 && location != null) {
                        doneProcessingLocation(location);
                    }
                }
            });
        }
    }

    /**
     * Drops dwell places the device is no longer inside, so leaving early cancels the notification
     * that dwelling would have produced. The posted timer is not cancelled. The runnable of the
     * same place (placeId plus eventId) goes with it.
     */
    private void dwellStatus(ArrayList<RalnoVoBoundingBox> mPlacesDwelling, Location location) {
        for (int i=mPlacesDwelling.size()-1; i>=0; i--) {
            if (isDeviceinThisBox(location, mPlacesDwelling.get(i)) == false) {
                UtilLogger.d("bbb - device left dwell place - " + mPlacesDwelling.get(i).getAlertText());

                RalnoVoBoundingBox box = mPlacesDwelling.get(i);
                mPlacesDwelling.remove(i);
                // mDwellRunnables exists here because every place in mPlacesDwelling got there
                // through placesNotifyArray, which calls dwellWork right after adding it.
                for (int j=mDwellRunnables.size()-1; j>=0; j--) {
                    if (isSamePlace(mDwellRunnables.get(j).getPlace(), box)) {
                        mDwellRunnables.remove(j);
                    }
                }
            }
        }
    }

    /**
     * Tracked places are matched on placeId and eventId together, so two entries with the same
     * placeId but different events stay separate.
     */
    private boolean isSamePlace(RalnoVoBoundingBox a, RalnoVoBoundingBox b) {
        return a.getPlaceId() == b.getPlaceId() && a.getEventId() == b.getEventId();
    }

    // Removes by placeId plus eventId, since a refetch brings new objects for the same place.
    private void removePlace(ArrayList<RalnoVoBoundingBox> places, RalnoVoBoundingBox place) {
        for (int i=places.size()-1; i>=0; i--) {
            if (isSamePlace(places.get(i), place)) {
                places.remove(i);
            }
        }
    }

    /**
     * Sorts each hit: places with a dwell time wait in mPlacesDwelling until their dwell ends,
     * event type 2 goes to target-exit tracking, event type 6 to broadcast scheduling, and every
     * other place straight into boundingBoxesNotify, which is filled in place and returned.
     */
    private ArrayList<RalnoVoBoundingBox> placesNotifyArray(ArrayList<RalnoVoBoundingBox> boundingBoxesHit, ArrayList<RalnoVoBoundingBox> boundingBoxesNotify) {



        for (int i=0; i < boundingBoxesHit.size(); i++) {

            if (boundingBoxesHit.get(i).getDwellTime() > 0) {

                if (mPlacesDwelling == null) {
                    mPlacesDwelling = new ArrayList<>();
                }

                // Only the first hit stamps the start time and posts the timer; later locations
                // inside the place leave the stored entry untouched.
                if(isInDwellArray(boundingBoxesHit.get(i)) == false) {

                    Date dwellStartTime = new Date();
                    boundingBoxesHit.get(i).setDwellStartTime(dwellStartTime);
                    mPlacesDwelling.add(boundingBoxesHit.get(i));
                    dwellWork(boundingBoxesHit.get(i), boundingBoxesHit.get(i).getDwellTime());
                }

                Date now = new Date();
                Date endTime = new Date();


                // The end time is read from the stored entry rather than from this hit, because
                // only the object stored on first entry had its start time set.
                for (int j=0; j<mPlacesDwelling.size(); j++) {
                    if (mPlacesDwelling.get(j).getPlaceId() == boundingBoxesHit.get(i).getPlaceId()
                            && mPlacesDwelling.get(j).getEventId() == boundingBoxesHit.get(i).getEventId()) {
                        endTime = mPlacesDwelling.get(j).dwellEndTime();
                        UtilLogger.d("bbb - dwell end time for " + mPlacesDwelling.get(j).getAlertText() + " set at " + endTime);

                    }
                }

                // Once the end time has passed, the next location inside the place releases it:
                // event type 2 then begins target-exit tracking, any other type is notified with
                // this location.
                if (endTime.before(now)) {
                    removePlace(mPlacesDwelling, boundingBoxesHit.get(i));

                    if (boundingBoxesHit.get(i).getEventTypeId() == 2) {
                        UtilLogger.d("bbb - place moved from DWELL to EXIT");
                        targetExitWork(boundingBoxesHit.get(i));
                    } else {
                        boundingBoxesNotify.add(boundingBoxesHit.get(i));
                    }
                    UtilLogger.d("bbb - place moved from DWELL to NOTIFY " + boundingBoxesHit.get(i).getAlertText());
                } else {
                    UtilLogger.d("bbb - place not moved from DWELL - " + boundingBoxesHit.get(i).getAlertText());
                    UtilLogger.d("bbb - based on values NOW " + now + " and END " + endTime);
                }
            } else if (boundingBoxesHit.get(i).getEventTypeId() == 2) {
                targetExitWork(boundingBoxesHit.get(i));
            } else if (boundingBoxesHit.get(i).getEventTypeId() == 6) {
                // A broadcast place is scheduled on the first hit before its date and notified on
                // the first hit after it; a first hit that already comes after the date matches
                // neither test and is ignored.
                Date now = new Date();
                Date broadcastTime = boundingBoxesHit.get(i).getBroadcastDate();
                if (mBroadcastPlaces == null) {
                    mBroadcastPlaces = new ArrayList<>();
                }

                if(isInBroadcastArray(boundingBoxesHit.get(i)) == false && broadcastTime.after(now)) {
                    broadcastWork(boundingBoxesHit.get(i));
                }

                if(isInBroadcastArray(boundingBoxesHit.get(i)) == true && broadcastTime.before(now)) {
                    boundingBoxesNotify.add(boundingBoxesHit.get(i));
                    removePlace(mBroadcastPlaces, boundingBoxesHit.get(i));
                }

            } else {
                boundingBoxesNotify.add(boundingBoxesHit.get(i));
            }
        }

        return boundingBoxesNotify;
    }

    /**
     * Adds the place once, since the membership check skips a place the empty-list check has just
     * added, but posts a new timer on every call, including repeat hits. Each timer sets a 2 m,
     * 2000 ms configuration and asks the host for a processed location, so targetExitMessenger can
     * test the place again.
     */
    private void targetExitWork(RalnoVoBoundingBox place) {
        final RalnoVoBoundingBox targetExitPlace = place;
        UtilLogger.d("bbb - entered place with Target Exit - " + targetExitPlace.getAlertText());
        if (mTargetExitPlaces == null) {
            mTargetExitPlaces = new ArrayList<>();
        }
        if (mTargetExitPlaces.size() == 0) {
            mTargetExitPlaces.add(targetExitPlace);
        }
        if (isInExitArray(targetExitPlace) == false) {
            mTargetExitPlaces.add(targetExitPlace);
        }
        Runnable timeIntervalTE = new Runnable() {
            @Override
            public void run() {
                UtilLogger.d("bbb - Target Exit Time Interval complete for " + place.getAlertText());

                mCurrentLocSrvcConfig = new ConfigurationLocationService(2.0f, 2 * 1000);
                onLocationConfigurationRecommendationChange(true);
            }
        };

        Handler timedTaskTE = new Handler(mContext.getMainLooper());
        // The interval is in seconds: a value of 30 posts the timer 30000 ms ahead on the main
        // looper.
        timedTaskTE.postDelayed(timeIntervalTE, place.getTargetExitTimeInterval() * 1000);

    }

    /**
     * Expects mBroadcastPlaces to exist, as placesNotifyArray creates it before calling here.
     */
    private void broadcastWork(RalnoVoBoundingBox place) {
        final RalnoVoBoundingBox broadcastPlace = place;

        if(isInBroadcastArray(place) == false) {
            mBroadcastPlaces.add(place);

            Date now = new Date();
            Date broadcastDate = place.getBroadcastDate();

            // this must be in the future
            long broadcastTimeMilliSeconds = broadcastDate.getTime() - now.getTime();

            UtilLogger.d("bbb - entered Broadcast Radius - Alert Text = " + place.getAlertText());
            UtilLogger.d("bbb - Broadcast scheduled for " + broadcastDate);

            Runnable timeIntervalBC = new Runnable() {
                @Override
                public void run() {
                    UtilLogger.d("bbb - Broadcast time has arrived for Alert Text = " + broadcastPlace.getAlertText());
                    // The timer only asks for a 2 m, 2000 ms processed location while any
                    // broadcast place remains; the notification itself comes from
                    // placesNotifyArray when that location lands inside the place after the date.
                    if (mBroadcastPlaces != null && mBroadcastPlaces.size() > 0) {
                        mCurrentLocSrvcConfig = new ConfigurationLocationService(2.0f, 2 * 1000);
                        onLocationConfigurationRecommendationChange(true);
                    }
                }
            };
            if (mBroadcastRunnables == null) {
                mBroadcastRunnables = new ArrayList<>();
            }
            RunnableRalnovo broadcastTimer = new RunnableRalnovo();
            broadcastTimer.setPlace(place);
            broadcastTimer.setRunnable(timeIntervalBC);
            mBroadcastRunnables.add(broadcastTimer);
            Handler timedTaskBroadcast = new Handler(mContext.getMainLooper());
            timedTaskBroadcast.postDelayed(timeIntervalBC, broadcastTimeMilliSeconds);
        }
    }

    /**
     * dwellTime is in minutes: 5 posts the timer 300000 ms ahead on the main looper.
     */
    private void dwellWork(RalnoVoBoundingBox place, final int dwellTime) {
        final RalnoVoBoundingBox dwellTimePlace = place;

        if (isInRunnableArray(place) == false) {
            UtilLogger.d("bbb - entered place with Dwell Time - " + place.getAlertText());
            UtilLogger.d("bbb - dwelling for " + dwellTime + " minutes - " + place.getAlertText());

            Runnable timeInterval = new Runnable() {
                @Override
                public void run() {
                    UtilLogger.d("bbb - Dwell timer expired after " + dwellTime + " minutes - " + dwellTimePlace.getAlertText());
                    // On expiry it only requests a 2 m, 2000 ms processed location while any place
                    // still dwells; placesNotifyArray then sees the passed end time and releases
                    // the place.
                    if (mPlacesDwelling != null && mPlacesDwelling.size() > 0) {
                        mCurrentLocSrvcConfig = new ConfigurationLocationService(2.0f, 2 * 1000);
                        onLocationConfigurationRecommendationChange(true);
                    }
                }
            };
            if (mDwellRunnables == null) {
                mDwellRunnables = new ArrayList<>();
            }
            RunnableRalnovo timer = new RunnableRalnovo();
            timer.setPlace(place);
            timer.setRunnable(timeInterval);
            mDwellRunnables.add(timer);
            Handler timedTask = new Handler(mContext.getMainLooper());

            timedTask.postDelayed(timeInterval, dwellTime * 60 * 1000);
        }
    }

    /**
     * Starts one dwell per beacon UUID, compared exactly here: the beacon and its place are
     * stored, and after the place's dwell time in minutes the beacon joins mBeaconsDoneDwelling,
     * which notifyBeacon checks on the next sighting. Nothing is requested from the host when this
     * timer fires.
     */
    private void beaconDwellWork(ModelBeaconInfo beaconInfo, RalnoVoBoundingBox place) {

        final ModelBeaconInfo beaconDwellInfo = beaconInfo;

        boolean beaconInDwell = false;

        if (mBeaconsDwelling == null) {
            mBeaconsDwelling = new ArrayList<>();
        }
        if (mBeaconsDoneDwelling == null) {
            mBeaconsDoneDwelling = new ArrayList<>();
        }
        if (mDwellBeaconPlaces == null) {
            mDwellBeaconPlaces = new ArrayList<>();
        }

        for (ModelBeaconInfo mModelBeaconInfo : mBeaconsDwelling) {
            if (mModelBeaconInfo.getBeaconUUID().equals(beaconDwellInfo.getBeaconUUID())) {
                beaconInDwell = true;
            }
        }

        if (beaconInDwell == false) {
            UtilLogger.d("bbb encountered beacon with dwell");
            mBeaconsDwelling.add(beaconInfo);
            mDwellBeaconPlaces.add(place);

            Runnable timeIntervalBeacon = new Runnable() {
                @Override
                public void run() {
                    UtilLogger.d("bbb beacon dwell timer expired");
                    mBeaconsDoneDwelling.add(beaconDwellInfo);
                }
            };
            Handler timedTaskDwellExit = new Handler(mContext.getMainLooper());
            timedTaskDwellExit.postDelayed(timeIntervalBeacon, place.getDwellTime() * 60 * 1000);
        }

    }

    /**
     * Only a missing or disabled adapter is reported; an enabled adapter produces nothing.
     */
    private void bluetoothCheck(Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            UtilLogger.d("bbb Device does not support bluetooth");
        } else {
            if (mBluetoothAdapter.isEnabled() == false) {
                UtilLogger.d("bbb Bluetooth not enabled");
                Uri notificationSoundURI;
                notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String offerDisplayTextBluetooth = "Turn on Bluetooth for more features";
                NotificationCompat.Builder builderBluetooth = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.com_ralnovo_android_hangitsdk_offer_seen_blue_icon)
                        .setAutoCancel(true)
                        .setContentTitle("Ralnovo Service")
                        .setTicker(offerDisplayTextBluetooth)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(offerDisplayTextBluetooth))
                        .setContentText(offerDisplayTextBluetooth)
                        .setAutoCancel(true)
                        .setVibrate(new long[] {500, 500, 500, 500})

                        .setSound(notificationSoundURI);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is fixed at 0, so a later prompt replaces the earlier one
                // instead of stacking, and auto-cancel removes it when tapped.
                notificationManager.notify(0, builderBluetooth.build());

            }
        }
    }

    /**
     * True if the location lies inside any place whose type contains beacon; every place is
     * scanned even after a match.
     */
    private boolean inBeaconPlace(RalnoVoBoundingBox[] places, Location locationToBeChecked) {
        boolean atBeaconPlace = false;

        for (RalnoVoBoundingBox mBoundingBox : places) {
            if (mBoundingBox.getPlaceType().contains("beacon")) {
                if (isDeviceinThisBox(locationToBeChecked, mBoundingBox)) {
                    atBeaconPlace = true;
                }
            }
        }
        return atBeaconPlace;
    }

    /**
     * True if any place's centroid, whatever its type, is closer than 500 m. One Location object
     * is reused, only its coordinates changing per place.
     */
    private boolean inBeaconRadius(RalnoVoBoundingBox[] places, Location locationToBeChecked) {
        boolean atBeaconRadius = false;

        int radius = 500;
        Location locationOfOffer = new Location("");

        for (RalnoVoBoundingBox mBoundingBox : places) {

            locationOfOffer.setLatitude(mBoundingBox.getCentroidLat());
            locationOfOffer.setLongitude(mBoundingBox.getCentroidLong());

            float distance = locationOfOffer.distanceTo(locationToBeChecked);

            if (distance < radius) {
                atBeaconRadius = true;
            }
        }
        return atBeaconRadius;
    }

    // Return the list of places/target hit in friendly string format.
	private String getFriendlyStringOfPlacesHit(ArrayList<RalnoVoBoundingBox> boundingBoxesHit) {
		String returnValue = "";
		for(RalnoVoBoundingBox currentOffer : boundingBoxesHit) {
			returnValue = returnValue + "{id:" + currentOffer.getId() + ",taretId:" + currentOffer.getTargetId() + ",type:" + currentOffer.getAlertTypeString() + "}";
		}
		return returnValue;
	}

	// By our defined algorithm, ask "Should we update parameters for when and how we get or track location if we haven't found any offers?".
	// Note:  Distances are in meters.
	private void updateLocationConfigurationRecommendation(Location currentLocation) {

        double distanceToClosestBoundingBox = getDistanceToClosestBoundingBox(currentLocation);
        // Saved for notifyActivityRecognition, which subtracts estimated travel from it between
        // locations.
        mLastClosestBoxDistanceMeters = distanceToClosestBoundingBox;
		UtilLogger.d("Should we update distance configuration?: Distance to closest bounding box is : " + distanceToClosestBoundingBox);

		// Get new location strategy.
        float potentialSmallestDisplacementInMeter = Math.round(distanceToClosestBoundingBox / 10.0);
        // Example: 1234 m gives a displacement of 123 m and round(61.5) = 62, so 62000 ms. Inside
        // a box's radius the distance is negative: -300 m gives -30 m and -15000 ms, which
        // Math.abs turns into 15000 ms, while the displacement stays negative.
        long potentialIntervalInMillisecond = Math.round(potentialSmallestDisplacementInMeter / 2) * 1000;
		ConfigurationLocationService newLocSrvcConfig = new ConfigurationLocationService(potentialSmallestDisplacementInMeter, Math.abs(potentialIntervalInMillisecond));

		// Should we throttle back further because we're far away from bounding boxes?
		if (distanceToClosestBoundingBox > MAX_METERS_FROM_BB_THRESHOLD && !mInBeaconPlace) {
            UtilLogger.d("bbb Device far from any bounding boxes.");
			// Far away, this configuration is set and announced on every miss without the
			// significance test used below. Inside a beacon place the distance-based configuration
			// is used however far the nearest open place is.
			mCurrentLocSrvcConfig = ConfigurationLocationService.getConfigurationFarAway();
            onLocationConfigurationRecommendationChange();
		} else {

            // Announced only when significantDifference reports a change from the current
            // configuration, so small distance changes leave the host's request as it is.
            if (newLocSrvcConfig.significantDifference(mCurrentLocSrvcConfig)) {

                // Update config.
                mCurrentLocSrvcConfig = newLocSrvcConfig;

                UtilLogger.d("updateLocationServiceSettings: Updating location service configuration settings. " + mCurrentLocSrvcConfig.toString());

                onLocationConfigurationRecommendationChange();
            } else {
                UtilLogger.d("No significant distance change to update location configurations. Current : " + mCurrentLocSrvcConfig + ".. Potential new : " + newLocSrvcConfig.toString());
            }
        }
	}

    /**
     * Sums, for each reading, its activity speed times the whole seconds until the next reading,
     * the latest running until now. Example: walking at t, in a vehicle at t plus 60 s, now t plus
     * 90 s gives 1.34 times 60 plus 17.88 times 30, which is 616.8 m.
     */
    private double distanceCalcActivityRecognition() {
        double result = 0.0;
        double velocity = 0.0;
        long temp;
        Date time;

        double distance;
        Date now = new Date();

        long millisPerSecond = 1000;

        for (int i=0; i<mActivityRecognitionArray.size(); i++) {
            time = mActivityRecognitionArray.get(i).getTimeOfActivity();
            int act = mActivityRecognitionArray.get(i).getActivityRecognition();
            velocity = 0.0;

            long timeInFuture = 0;
            // The interval ends at the next activity, or now for the latest one.
            if (i == mActivityRecognitionArray.size() - 1){
                timeInFuture = now.getTime();
            } else {
                timeInFuture = mActivityRecognitionArray.get(i+1).getTimeOfActivity().getTime();
            }

            temp = timeInFuture - time.getTime();
            // Elapsed milliseconds to whole seconds, so velocity (m/s) times it gives meters.
            temp = temp / millisPerSecond;

            // Integer division above drops partial seconds, so 1999 ms counts as 1 s; activities
            // not listed keep the zero velocity set at the top of the loop.
            switch (act) {
                case DetectedActivity.ON_BICYCLE:
                    velocity = VELOCITY_ON_BICYCLE;
                    break;
                case DetectedActivity.IN_VEHICLE:
                    velocity = VELOCITY_IN_VEHICLE;
                    break;
                case DetectedActivity.ON_FOOT:
                    velocity = VELOCITY_ON_FOOT;
                    break;
                case DetectedActivity.WALKING:
                    velocity = VELOCITY_WALKING;
                    break;
                case DetectedActivity.RUNNING:
                    velocity = VELOCITY_RUNNING;
                    break;
                case DetectedActivity.STILL:
                    velocity = 0.0;
                    break;
                case DetectedActivity.TILTING:
                    velocity = 0.0;
                    break;
                case DetectedActivity.UNKNOWN:
                    velocity = 0.0;
                    break;
                case 6:
                    velocity = 0.0;
                    break;
            }

            distance = velocity * temp;
            result += distance;
        }

        return result;
    }

	public void notifyActivityRecognition(ModelActivityRecognitionInfo modelActivityReconginitionInfo) {
		if (mActivityRecognitionArray == null) {
			mActivityRecognitionArray = new ArrayList<>();
		}

		mActivityRecognitionArray.add(modelActivityReconginitionInfo);
        double distanceFromNearestBox;

        double distanceCalc = distanceCalcActivityRecognition();
        // Example: a last miss 3000 m from the nearest open place and 616.8 m of estimated travel
        // leave 2383.2 m, still above 2000, so only the far-away configuration is considered.
        // Before any miss the stored distance is 0, so the result is negative and the behavior
        // branch runs.
        distanceFromNearestBox = mLastClosestBoxDistanceMeters - distanceCalc;

        if(distanceFromNearestBox > MAX_METERS_FROM_BB_THRESHOLD) {
            UtilLogger.d("Still " + distanceFromNearestBox + " meters away from nearest bounding box.");
            // check and make sure if we just changed config - don't set

            if (ConfigurationLocationService.getConfigurationFarAway().significantDifference(mCurrentLocSrvcConfig)) {
                mCurrentLocSrvcConfig = ConfigurationLocationService.getConfigurationFarAway();
                onLocationConfigurationRecommendationChange();
            }
        } else {
            // One reading advances the behavior counters once.
            int behavior = behaviorActivityRecognition();
            // The idle transition fires once per idle spell; moving ends the spell.
            if (behavior == ACTIVITY_IDLE && mCurrentlyIdle == false) {
                mCurrentlyIdle = true;
                if (ConfigurationLocationService.getConfigurationIdle().significantDifference(mCurrentLocSrvcConfig)) {
                    mCurrentLocSrvcConfig = ConfigurationLocationService.getConfigurationIdle();

                    UtilLogger.d("bbb setting Location Configuration Idle");
                    onLocationConfigurationRecommendationChange();
                }
                // With a beacon dwelling, onIdle is withheld, and because the idle flag is already
                // set no later idle reading sends it until the device has moved and become idle
                // again.
                if (mBeaconsDwelling != null && mBeaconsDwelling.size() >= 1) {
                    UtilLogger.d("Idle but beacon dwelling - do not stop beacon service");

                } else {
                    // all dwells are done
                    onIdle();
                    UtilLogger.d("Idle - Stop Beacon Service.");

                }

            }

            // Unlike the idle case, this runs for every reading while the behavior is moving, so
            // listeners receive onMoving each time.
            if (behavior == ACTIVITY_MOVING) {

                mCurrentlyMoving = true;
                mCurrentlyIdle = false;

                // No configuration yet, or any that is not high accuracy, is replaced with
                // configuration A, and a fresh fix is requested.
                if (mCurrentLocSrvcConfig == null || mCurrentLocSrvcConfig.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    UtilLogger.d("bbb setting Location Configuration A");
                    mCurrentLocSrvcConfig = ConfigurationLocationService.getConfigurationA();
                    onLocationConfigurationRecommendationChange(true);
                }
                onMoving();
                UtilLogger.d("Moving - Start Beacon Service.");

            }
        }
    }

    /**
     * For a beacon already dwelling, notification happens only after its timer has fired, and only
     * once per beacon UUID while it awaits acknowledgement. Other beacons are checked against
     * places. A beacon notification is not part of a fix, so it ends none.
     */
    public void notifyBeacon(ModelBeaconInfo beaconInfo) {

        // Dwell and done-dwelling lookups compare UUIDs exactly, while the place matching below
        // ignores case and also checks the major.
        if(isBeaconDwelling(beaconInfo)) {
            if (isBeaconDoneDwelling(beaconInfo)) {
                // mDwellBeaconPlaces exists whenever a beacon is dwelling, because beaconDwellWork
                // creates both lists together.
                for (RalnoVoBoundingBox place : mDwellBeaconPlaces) {
                    if (place.getBeaconUUID().toLowerCase().equals(beaconInfo.getBeaconUUID().toLowerCase()) &&
                            place.getBeaconMajor().toLowerCase().equals(beaconInfo.getMajor().toLowerCase())) {

                        if (isBeaconPlaceAwaitingNotification(place) == false) {
                            ArrayList<RalnoVoBoundingBox> allBeaconsComingBack = new ArrayList<>();
                            allBeaconsComingBack.add(place);
                            if (mBeaconPlacesAwaitingNotification == null) {
                                mBeaconPlacesAwaitingNotification = new ArrayList<>();
                            }
                            mBeaconPlacesAwaitingNotification.add(place);
                            UtilLogger.d("bbb notify beacon dwell complete");
                            // A fresh single-place list is sent for each match.
                            placesNotifyMessenger(mContext, null, allBeaconsComingBack);
                        }
                    }
                }
            }
        } else {
            checkBeaconAgainstPlaces(beaconInfo);
        }

    }

    /**
     * An unlinked beacon place whose UUID and major match is marked linked (value 9), so it is
     * considered only once, and from then on it is also left out of the nearest-box distance.
     * UUID and major are compared without regard to case.
     */
    public void checkBeaconAgainstPlaces(ModelBeaconInfo beaconInfo) {
        String beaconUUID = beaconInfo.getBeaconUUID();
        String beaconMajor = beaconInfo.getMajor();

        if (mModelBoundingBoxResponse != null) {
            ArrayList<RalnoVoBoundingBox> boundingBoxesHitBeacons = new ArrayList<RalnoVoBoundingBox>();
            for (RalnoVoBoundingBox bb : mModelBoundingBoxResponse.getPlaces()) {
                if (bb.getBeaconUUID() != null) {
                    if (bb.getIsLinked() == 0) {
                        if (beaconUUID.toLowerCase().equals(bb.getBeaconUUID().toLowerCase())
                                && beaconMajor.toLowerCase().equals(bb.getBeaconMajor().toLowerCase())) {
                            bb.setIsLinked(9);

                            // A place with a dwell time starts a beacon dwell instead of
                            // notifying; the others are collected and linked together in one
                            // placesNotifyMessenger call.
                            if (bb.getDwellTime() > 0) {
                                beaconDwellWork(beaconInfo, bb);
                            } else {
                                boundingBoxesHitBeacons.add(bb);
                            }
                        }
                    }
                }
            }
            if (boundingBoxesHitBeacons.size() > 0) {
                placesNotifyMessenger(mContext, null, boundingBoxesHitBeacons);
            }
        }
    }

    /**
     * Linear scan with exact UUID comparison; a match anywhere in the list makes the result true.
     */
    private boolean isBeaconDwelling(ModelBeaconInfo beaconInfo) {
        boolean dwelling = false;
        if (mBeaconsDwelling != null) {
            for (ModelBeaconInfo mModelBeaconInfo : mBeaconsDwelling) {
                if (mModelBeaconInfo.getBeaconUUID().equals(beaconInfo.getBeaconUUID())) {
                    dwelling = true;
                }
            }
        }
        return dwelling;
    }

    /**
     * Becomes true only after the dwell timer posted by beaconDwellWork has added the beacon.
     */
    private boolean isBeaconDoneDwelling(ModelBeaconInfo beaconInfo) {
        boolean doneDwelling = false;
        if (mBeaconsDoneDwelling != null) {
            for (ModelBeaconInfo mModelBeaconInfo : mBeaconsDoneDwelling) {
                if (mModelBeaconInfo.getBeaconUUID().equals(beaconInfo.getBeaconUUID())) {
                    doneDwelling = true;
                }
            }
        }
        return doneDwelling;
    }

    /**
     * Matches on UUID alone, ignoring case, so one awaiting place blocks every place that shares
     * its UUID, whatever the major.
     */
    private boolean isBeaconPlaceAwaitingNotification(RalnoVoBoundingBox bb) {
        boolean isAwaiting = false;
        if (mBeaconPlacesAwaitingNotification != null) {

            for (RalnoVoBoundingBox beaconPlace : mBeaconPlacesAwaitingNotification) {
                if (beaconPlace.getBeaconUUID().toLowerCase().equals(bb.getBeaconUUID().toLowerCase())) {
                    isAwaiting = true;
                }
            }
        }
        return isAwaiting;
    }

    /**
     * Hysteresis on readings, counted once per reading by the caller. Idle needs the counter
     * above 2, and moving needs the active counter above 5. A single reading of the other kind
     * resets the opposite counter to zero. Between thresholds the previous behavior is kept, and
     * it starts as moving.
     */
    private int behaviorActivityRecognition() {
        // Example: three STILL readings in a row raise the idle counter to 3 and switch to idle;
        // the behavior then stays idle until six non-idle readings in a row. A processed location
        // resets both counters in doLocationCheck.
        if (isIdleNow()) {
            mIdleCounter ++;
            mActiveCounter = 0;
        } else {
            mIdleCounter = 0;
            mActiveCounter ++;
        }

        if (mIdleCounter > 2) {
            if (mBehavior != ACTIVITY_IDLE) {
                UtilLogger.d("bbb Device determined idle by Activity Recognition");
                mBehavior = ACTIVITY_IDLE;
            }

        }

        if (mActiveCounter > 5) {
            if (mBehavior != ACTIVITY_MOVING) {
                UtilLogger.d("bbb Device determined active by Activity Recognition");
                mBehavior = ACTIVITY_MOVING;
            }
        }

        return mBehavior;

    }


    /**
     * Looks only at the latest reading, so the list must be non-empty; notifyActivityRecognition
     * adds a reading before this runs.
     */
    private boolean isIdleNow() {
        boolean isIdle;
        int behavior = mActivityRecognitionArray.get(mActivityRecognitionArray.size()-1).getActivityRecognition();

        if (behavior == DetectedActivity.STILL || behavior == DetectedActivity.TILTING) {
            isIdle = true;
        } else {
            isIdle = false;
        }
        return isIdle;
    }

	// Determine the distance from the user's location (given by location param) to the bounding box place coordinates that are closest.
	private double getDistanceToClosestBoundingBox(Location location) {

		double returnVal = LARGE_ARBITRARY_DISTANCE_FOR_BOUNDINGBOX_CALCULATIONS;

		// mModelBoundingBoxResponse must be set. Only places not yet linked, not dwelling and not
		// awaiting exit are measured, so places tracked elsewhere do not set the distance.
		if(mModelBoundingBoxResponse.getPlaces() != null) {
			// Find the closest place latitude and longitude coordinates to the user's location.
			for (int i = 0 ; i < mModelBoundingBoxResponse.getPlaces().length ; i++) {

				// only include boxes that are not linked yet
				if (mModelBoundingBoxResponse.getPlaces()[i].getIsLinked() == 0) {

                    if (isInDwellArray(mModelBoundingBoxResponse.getPlaces()[i]) == false) {
                        if (isInExitArray(mModelBoundingBoxResponse.getPlaces()[i]) == false) {

                            // Example: a centroid 800 m away with a 150 m radius gives 650 m; a
                            // location inside the radius gives a negative distance.
                            double tmpDistance = UtilGeo.calculateDistance(location.getLatitude(),
                                    location.getLongitude(),
                                    mModelBoundingBoxResponse.getPlaces()[i].getCentroidLat(),
                                    mModelBoundingBoxResponse.getPlaces()[i].getCentroidLong());

                            // Subtract the centroid radius from total calculated distance because the bounding boxes are drawn from the center of the place.
                            tmpDistance = tmpDistance - mModelBoundingBoxResponse.getPlaces()[i].getCentroidRadius();

                            if (tmpDistance < returnVal) {
                                returnVal = tmpDistance;
                            }
                        }
                    }
                }
			}
		}

		return returnVal;
	}

    /**
     * This and the membership tests below match on placeId and eventId, like isSamePlace, scan the
     * whole list, and return false while the list is null.
     */
    private boolean isInDwellArray(RalnoVoBoundingBox place) {
        boolean inDwellArray = false;

        if (mPlacesDwelling != null) {
            for (int i = 0; i < mPlacesDwelling.size(); i++) {
                if (mPlacesDwelling.get(i).getPlaceId() == place.getPlaceId()
                        && mPlacesDwelling.get(i).getEventId() == place.getEventId()) {
                    inDwellArray = true;
                }

            }
        }
        return inDwellArray;
    }

    private boolean isInBroadcastArray(RalnoVoBoundingBox place) {
        boolean inBroadcastArray = false;

        if (mBroadcastPlaces != null) {
            for (int i = 0; i < mBroadcastPlaces.size(); i++) {
                if (mBroadcastPlaces.get(i).getPlaceId() == place.getPlaceId()
                        && mBroadcastPlaces.get(i).getEventId() == place.getEventId()) {
                    inBroadcastArray = true;
                }

            }
        }
        return inBroadcastArray;
    }

    /**
     * Keeps a place from being added to target-exit tracking twice and leaves tracked exit places
     * out of the nearest-box distance.
     */
    private boolean isInExitArray(RalnoVoBoundingBox place) {
        boolean inExitArray = false;

        if (mTargetExitPlaces != null) {
            for (int i = 0; i < mTargetExitPlaces.size(); i++) {
                if (mTargetExitPlaces.get(i).getPlaceId() == place.getPlaceId()
                        && mTargetExitPlaces.get(i).getEventId() == place.getEventId()) {
                    inExitArray = true;
                }

            }
        }
        return inExitArray;
    }

    /**
     * Checks dwell timer records, so dwellWork posts no second timer for a place and event while
     * its record exists.
     */
    private boolean isInRunnableArray(RalnoVoBoundingBox place) {
        boolean inRunnableArray = false;

        if (mDwellRunnables != null) {
            for (int i = 0; i < mDwellRunnables.size(); i++) {
                if (mDwellRunnables.get(i).getPlace().getPlaceId() == place.getPlaceId()
                        && mDwellRunnables.get(i).getPlace().getEventId() == place.getEventId()) {
                    inRunnableArray = true;
                }

            }
        }
        return inRunnableArray;
    }

    private boolean isInBroadcastRunnableArray(RalnoVoBoundingBox place) {
        boolean inRunnableArray = false;

        if (mBroadcastRunnables != null) {
            for (int i = 0; i < mBroadcastRunnables.size(); i++) {
                if (mBroadcastRunnables.get(i).getPlace().getPlaceId() == place.getPlaceId()
                        && mBroadcastRunnables.get(i).getPlace().getEventId() == place.getEventId()) {
                    inRunnableArray = true;
                }

            }
        }
        return inRunnableArray;
    }

	private CallBackAPIResponse getOfferAPIResponseHandler(final Context context, final CallBackOfferResponseStatus callBackOfferResponseStatus) {
		return new CallBackAPIResponse() {
			@Override
			public void onSuccess(ModelAPIContract response) {
				ModelOffersResponse modelOffersResponse = (ModelOffersResponse)response;

				RalnoVoBoundingBox[] boundingBoxesHit;
				boundingBoxesHit = modelOffersResponse.getOffers();

				UtilLogger.d("API call to get offers successful.  Offer count : " + boundingBoxesHit.length);

				// If we have >=1 offers in our response, then send notification, and announce it to listeners.
				if(boundingBoxesHit.length >= 1) {
					for (int i = 0; i < boundingBoxesHit.length; i++) {
						UtilLogger.d("For Offer notification : " + boundingBoxesHit[i].getMerchantName() + " - " + boundingBoxesHit[i].getOfferDisplayText());
						UtilLogger.d("Sending notification to the device.");
						mWorkerOfferNotification.sendOfferNotification(mContext, boundingBoxesHit[i]);
					}
					onPlaceEncountered(boundingBoxesHit);
					callBackOfferResponseStatus.onStatusChanged(new ModelOfferResponseStatus(true));
				} else if (boundingBoxesHit.length == 0) {
					if (ConfigurationSDK.Release.isDevMode()) {
						mWorkerOfferNotification.sendBadCampaignNotification(context);
					}
					callBackOfferResponseStatus.onStatusChanged(new ModelOfferResponseStatus(false));
				}

			}

			@Override
			public void onFailure() {
				UtilLogger.d("Initialize() getOffers() - Failed to retrieve offers.");
			}
		};
	}

	private boolean isDeviceInBoundingBox(Location location, RalnoVoBoundingBox[] ralnoVoBoundingBoxes, ArrayList<RalnoVoBoundingBox> boxesHitToAccumulate) {
		// The hit list is passed through to UtilBoundingBox; doLocationCheck reads the hits from
		// it afterward and sorts them.
		return UtilBoundingBox.isInBoundingBox(ralnoVoBoundingBoxes, location.getLatitude(), location.getLongitude(), boxesHitToAccumulate);
	}

    private boolean isDeviceinThisBox(Location location, RalnoVoBoundingBox ralnoVoBoundingBox) {
        return UtilBoundingBox.isInThisBox(ralnoVoBoundingBox, location.getLatitude(), location.getLongitude());
    }

	/**
	 * Decides whether this location must refetch boxes, in order: a forced request, no request
	 * yet, at least a minute since the last request, or more than 500 m from where it was made.
	 */
	private boolean shouldGetBoundingBoxes(boolean forceGet, Location location) {
		UtilLogger.d("shouldGetBoundingBoxes() - Should I get new bounding boxes?");
		boolean shouldGetBoundingBoxes = false;
		if (forceGet) {
			// We require that the box get always be performed when forced.
			shouldGetBoundingBoxes = true;
			UtilLogger.d("shouldGetBoundingBoxes() - Get boxes.  I'm forced.");
		} else if (mReceivedBoundingBoxResponse == false) {
			// We have not received new bounding boxes; get the response.
			shouldGetBoundingBoxes = true;
			UtilLogger.d("shouldGetBoundingBoxes() - Get boxes.  I haven't yet recieved boxes.");
		} else {
			// We require it when ...
			//     [Time between gets is greater than my last get]
			// OR  [Distance between gets is greater than my last get]
			Date currentDateTime = new Date();
			// Integer division truncates: 119 s counts as 1 minute, enough to refetch, while 45 s
			// counts as 0.
			int minutesSinceLastReceivedBoundingBoxes = (int)(currentDateTime.getTime() - mDateTimeWhenLastReceivedBoundingBoxes.getTime()) / 1000 / 60;
			if (MAX_TIME_INTERVAL_MINUTES_BETWEEN_CALLS <= minutesSinceLastReceivedBoundingBoxes) {
				shouldGetBoundingBoxes = true;
				UtilLogger.d("shouldGetBoundingBoxes() - Get boxes.  Time between gets is greater than my last get." +
						"Interval : " + MAX_TIME_INTERVAL_MINUTES_BETWEEN_CALLS + "; " +
						"Time Since : " + minutesSinceLastReceivedBoundingBoxes + ".");
			} else {
				double distanceFromLastBoundingBoxGet = UtilGeo.calculateDistance(mDeviceLatWhenLastReceivedBoundingBoxes, mDeviceLongWhenLastReceivedBoundingBoxes, location.getLatitude(), location.getLongitude());
				// Example: 45 s after the last request and 600 m from where it was made, boxes are
				// refetched.
				if (distanceFromLastBoundingBoxGet > MAX_DISTANCE_METERS_BETWEEN_CALLS) {
					shouldGetBoundingBoxes = true;
					UtilLogger.d("shouldGetBoundingBoxes() - Get boxes.  Distance between gets is greater than my last get." +
							"Max distance : " + MAX_DISTANCE_METERS_BETWEEN_CALLS + "; " +
							"Distance from last : " + distanceFromLastBoundingBoxGet + ".");
				} else {
					// When the held boxes are kept, a targets log for this location is posted
					// instead, and its result is ignored.
					shouldGetBoundingBoxes = false;
					// Get a targets log
					HangITAPIClient.postGetTargetsLog(mContext, location, new CallBackGeneric() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onFailure() {
						}
					});
				}
			}
		}
		return shouldGetBoundingBoxes;
	}

    private CallBackAPIResponse getBoundingBoxAPIResponseHandler(final Context context, final CallBackBoundingBoxResponseStatus callBackBoundingBoxResponseStatus) {
        return new CallBackAPIResponse() {
            @Override
            public void onSuccess(ModelAPIContract response) {
                // The boxes are stored before listeners and the status callback run, because
                // onStatusChange processes the location against mModelBoundingBoxResponse.
                mModelBoundingBoxResponse = (ModelBoundingBoxResponse)response;
                UtilLogger.d(getFriendlyBoxCoordinatesString(mModelBoundingBoxResponse));
                onBoundingBoxChange();
                callBackBoundingBoxResponseStatus.onStatusChange();
                if (ConfigurationSDK.Release.isDevMode()) {

                    LogBoundingBoxesToDatabase(mModelBoundingBoxResponse);

                }
            }

            @Override
            public void onFailure() {

                UtilLogger.d("checkDeviceAgainstBoundingBoxes() - Failed to retrieved bounding boxes.");
                // With no boxes held there is nothing to check against: the next fix asks again,
                // and this one ends through the status failure, which reports it to listeners.
                if (mModelBoundingBoxResponse == null) {
                    mReceivedBoundingBoxResponse = false;
                    callBackBoundingBoxResponseStatus.onFailure(1);
                    return;
                }
                // With older boxes held, the location is still checked against them before
                // listeners hear of the failure.
                callBackBoundingBoxResponseStatus.onStatusChange();
                onNetworkFailure("Failed to retrieve bounding boxes.");
            }
        };
    }

    /**
     * Dev-mode copy of every place in a new response into the local bounding-box database; an
     * SQLException is only logged.
     */
    private void LogBoundingBoxesToDatabase(ModelBoundingBoxResponse modelBoundingBoxResponse) {
        DAOBoundingBoxDataSource datasource = new DAOBoundingBoxDataSource(mContext);
        try {
            datasource.open();
            if (modelBoundingBoxResponse.getPlaces() != null) {
                for (RalnoVoBoundingBox boundingBox : modelBoundingBoxResponse.getPlaces()) {
                    datasource.createBoundingBox(boundingBox);
                }
            }
            datasource.close();
        } catch (SQLException e) {
            UtilLogger.e("Location stat failed to insert");
            e.printStackTrace();
        }
    }

    /**
     * Log text: the place count, then for each place its ids and its north-east and south-west
     * corners.
     */
    private String getFriendlyBoxCoordinatesString(ModelBoundingBoxResponse apiModelBoundingBoxResponse) {
		String returnValue = "";

		if (apiModelBoundingBoxResponse.getPlaces() != null) {
			returnValue += "Places [" + apiModelBoundingBoxResponse.getPlaces().length + "][";
			for (RalnoVoBoundingBox boundingBox : apiModelBoundingBoxResponse.getPlaces()) {
				returnValue += "{" +
						"placeId:" + boundingBox.getPlaceId() + ";" +
						"targetId:" + boundingBox.getTargetId() + ";" +
						boundingBox.getLatNorth()  + "," +  boundingBox.getLongEast() + ";"  +
						boundingBox.getLatSouth()  + "," +  boundingBox.getLongWest() + "}";
			}
			returnValue += "]";
		} else {
			returnValue += "Places [0]";
		}

		return returnValue;
	}

	//////////////////////////////
	// Access variables methods //
	//////////////////////////////
	public WorkerOfferNotification getWorkerOfferNotification() {
		return mWorkerOfferNotification;
	}
	/**
	 * Last configuration this worker recommended, or null before any recommendation.
	 */
	public ConfigurationLocationService getCurrentLocationRequestRecommendation() { return mCurrentLocSrvcConfig; }
	public ArrayList<RalnoVoBoundingBox> getOffersReadyToBeShown() {
		return mWorkerOfferNotification.getOffersReadyToBeShown();
	}
	public void clearOffersReadyToBeShown() {
		mWorkerOfferNotification.clearOffersReadyToBeShown();
	}
	public void setOfferDialogContext(Context context) {
		mWorkerOfferNotification.setOfferDialogContext(context);
	}
	public void setModelBatteryInfo(ModelBatteryInfo modelBatteryInfo) {
		mModelBatteryInfo = modelBatteryInfo;
	}
	/**
	 * Forwards to the offer notification worker; the buffering branch is taken only while that
	 * worker is null, and clean() later passes buffered activities and icons on.
	 */
	public void addNotificationActivityClass(Class<?> notificationActivityClass) {
		if (mWorkerOfferNotification == null) {
			if (mNotificationActivitiesToBeAdded == null) {
				mNotificationActivitiesToBeAdded = new ArrayList<Class<?>>();
			}
			mNotificationActivitiesToBeAdded.add(notificationActivityClass);
		} else {
			mWorkerOfferNotification.addNotificationActivityClass(notificationActivityClass);
		}
	}
	public void addNotificationBackActivityClass(Class<?> notificationBackActivityClass) {
		if (mWorkerOfferNotification == null) {
			if (mNotificationBackActivitiesToBeAdded == null) {
				mNotificationBackActivitiesToBeAdded = new ArrayList<Class<?>>();
			}
			mNotificationBackActivitiesToBeAdded.add(notificationBackActivityClass);
		} else {
			mWorkerOfferNotification.addNotificationBackActivityClass(notificationBackActivityClass);
		}
	}
	public void addNotificationIcon(Integer notificationIcon) {
		if (mWorkerOfferNotification == null) {
			if (mNotificationIconsToBeAdded == null) {
				mNotificationIconsToBeAdded = new ArrayList<Integer>();
			}
			mNotificationIconsToBeAdded.add(notificationIcon);
		} else {
			mWorkerOfferNotification.addNotificationIcon(notificationIcon);
		}
	}

    /**
     * For a beacon place, removes from each of the four beacon lists the last entry sharing its
     * UUID, ignoring case, so notifyBeacon no longer treats that beacon as dwelling or awaiting
     * notification. A place without a UUID changes nothing.
     */
    @Override
    public void onEventAcknowledged(RalnoVoBoundingBox place) {

        RalnoVoBoundingBox placeToRemove = null;
        RalnoVoBoundingBox placeAwaitingNotificationToRemove = null;
        ModelBeaconInfo beaconInfoToRemoveFromDwell = null;
        ModelBeaconInfo beaconInfoToRemoveFromDoneDwell = null;

        if (mDwellBeaconPlaces != null && mDwellBeaconPlaces.size() > 0 && place.getBeaconUUID() != null) {
            for (RalnoVoBoundingBox p : mDwellBeaconPlaces) {
                if (p.getBeaconUUID().toLowerCase().equals(place.getBeaconUUID().toLowerCase())) {
                    placeToRemove = p;
                }
            }
            mDwellBeaconPlaces.remove(placeToRemove);
        }
        if (mBeaconsDwelling != null && mBeaconsDwelling.size() > 0 && place.getBeaconUUID() != null) {
            for (ModelBeaconInfo bi : mBeaconsDwelling) {
                if (bi.getBeaconUUID().toLowerCase().equals(place.getBeaconUUID().toLowerCase())) {
                    beaconInfoToRemoveFromDwell = bi;
                }
            }
            mBeaconsDwelling.remove(beaconInfoToRemoveFromDwell);
        }

        if (mBeaconsDoneDwelling != null && mBeaconsDoneDwelling.size() > 0 && place.getBeaconUUID() != null) {
            for (ModelBeaconInfo bi : mBeaconsDoneDwelling) {
                if (bi.getBeaconUUID().toLowerCase().equals(place.getBeaconUUID().toLowerCase())) {
                    beaconInfoToRemoveFromDoneDwell = bi;
                }
            }
            mBeaconsDoneDwelling.remove(beaconInfoToRemoveFromDoneDwell);
        }

        if (mBeaconPlacesAwaitingNotification != null && mBeaconPlacesAwaitingNotification.size() > 0 && place.getBeaconUUID() != null) {
            for (RalnoVoBoundingBox p : mBeaconPlacesAwaitingNotification) {
                if (p.getBeaconUUID().toLowerCase().equals(place.getBeaconUUID().toLowerCase())) {
                    placeAwaitingNotificationToRemove = p;
                }
            }
            mBeaconPlacesAwaitingNotification.remove(placeAwaitingNotificationToRemove);
        }
    }

    /**
     * Only one location runs at a time; any that arrives meanwhile waits in mQueueLocation until
     * doneProcessingLocation releases the worker.
     */
    public void queueLocation(Location location) {

        if (!mIsProcessingLocation) {
            mIsProcessingLocation = true;
            UtilLogger.d("RECEIVED LOCATION NOT QUEUIING DOING WORK");
            doLocationChangeWork(location);
        }
        else {
            UtilLogger.d("RECEIVED LOCATION .... QUEUIING");
            mQueueLocation.queueLocation(location);

        }

    }

    /**
     * Needs a non-null location for its log line; placesNotifyMessenger skips this call when its
     * location is null.
     */
    public void doneProcessingLocation(Location mLastLocation) {
        UtilLogger.d("Done processing location " + mLastLocation.getLatitude() + "," + mLastLocation.getLongitude());
        mIsProcessingLocation = false;
        // The flag is cleared before the queue is checked so the next location can start at once;
        // when that location also ends synchronously, the queue drains through nested calls.
        checkQueueAndProcess();
    }

    /**
     * Takes one queued location and processes it under the busy flag; with an empty queue the
     * worker simply stays free.
     */
    public void checkQueueAndProcess() {
        if (mQueueLocation.getQueueCount() > 0) {
            mIsProcessingLocation = true;
            Location location = mQueueLocation.deQueueLocation();
            UtilLogger.d("checkQueueAndProcess : Dequeuing location " + location.getLatitude() + "," + location.getLongitude());

            doLocationChangeWork(location);
        }
    }

    public boolean isIsProcessingLocation() {
        return mIsProcessingLocation;
    }

    /**
     * Sets the busy flag directly; clearing it while a location is in flight lets queueLocation
     * start another alongside it.
     */
    public void setIsProcessingLocation(boolean status) {
        this.mIsProcessingLocation  = status;
    }

    public QueueLocation getQueueLocation() {
        return this.mQueueLocation;
    }

    //////////////////////
	// Event Listeners //
	////////////////////

	// Listener for when I interact with bounding box data from the API.
	public interface RalnoVoLocationWorkerEventListener {
		/**
		 * Receives the held boxes, linked or notified places, network failures, idle and moving
		 * transitions and beacon-radius crossings from the notify methods above.
		 */
		public void onBoundingBoxChange(ModelBoundingBoxResponse modelBoundingBoxResponse);
		public void onPlaceEncountered(RalnoVoBoundingBox[] boundingBoxesHit);
		public void onNetworkFailure(String errorMessage);
        public void onIdle();
        public void onMoving();
        public void onEnterBeaconRadius();
        public void onExitBeaconRadius();
    }

	// Listener for when SDK recommends change to location service.
	// The SDK should be notified back in order to know whether to ask for a change.
	public interface RalnoVoLocationWorkerRecommendationEventListener {
		/**
		 * queuedLocation carries the processLocation flag: true when the worker wants a location
		 * delivered and processed under the new configuration.
		 */
		public void onLocationUpdateConfigurationRecommendationChange(ConfigurationLocationService locationConfiguration, boolean queuedLocation);
	}

}
