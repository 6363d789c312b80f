package com.ralnovo.android.ralnovo_sdk;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;

/**
 *  This class controls how the RalnoVo SDK will respond to an offer triggered by an entry into a bounding box.
 *  In particular, this class controls:
 *  - offer notification mechanisms (e.g. notifications, tone, vibration, etc.)
 *  - offer acceptance responses (e.g. showing an offer dialog)
 */
class WorkerOfferNotification {

	private Context mOfferDialogContext;
	private ArrayList<RalnoVoBoundingBox> mOffersReadyToBeShown;
	
	// Reference to the intent class used to create an intent when a user clicks on a notification
	private Class<?> mNotificationIntentClass;
			
	// Reference to the back activity class passed along with the notification intent
	private Class<?> mNotificationBackIntentClass;
	
	// Reference to the icon resource that will be used for notifications
	private Integer mNotificationIcon;

	// Event listener that is fired when acknowledgement has been sent to the server.
	private WorkerOfferNotificationEventListener mListener; 
	
	/**
	 * Context that is used to display a dialog box with offer text.  Because this SDK
	 * is agnostic to the UI, this implements very simple behavior that can be expanded
	 * upon by the developer.
	 * @param offerDialogContext
	 */
	public void setOfferDialogContext(Context offerDialogContext) {
		mOfferDialogContext = offerDialogContext;
	}
	
	/**
	 * The "seen" update is sent before any local checks, so the server hears about the offer even
	 * when no notification is shown.
	 */
	public void sendOfferNotification(Context context, final RalnoVoBoundingBox offer) {
		
		// Notify the server that the offer was successfully received
		HangITAPIClient.deviceEventUpdate(context, offer.getDeviceEventId(), "seen", new CallBackGeneric(){
			
			public void onSuccess() {
				// Fire an event to indicate that offer has been logged by server
				if (mListener != null) {
					mListener.onEventAcknowledged(offer);
				}
			}

			public void onFailure() {
				// Not sure if we need to handle failure explicitly here.				
			}
		});

		
		// If the notification icon has not been set, then do not prompt user with any kind
		// of notification regarding this offer.
		if (mNotificationIcon == null || mNotificationIcon.intValue() == 0)
		{
			// Notify developer why there's no offer notification available
			UtilLogger.d("No notification icon is set.  No offer notification will be sent.");
			return;
		}

        // Suppress message if needed
        if (offer.getSuppressMessage() == 1) {
            UtilLogger.d("Supressing notification for place - " + offer.getAlertText());
        }
        else {
		
		// Display the 'offer has been cited' message via a notification
		String offerDisplayText = offer.getAlertText();
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(mNotificationIcon)
			.setAutoCancel(true)
			.setContentTitle(offer.getCampaignName())
			.setTicker(offerDisplayText)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(offerDisplayText))
			.setContentText(offerDisplayText)
			.setAutoCancel(true)
			.setVibrate(new long[] { 500, 500, 500, 500 })
			.setSound(alarmSound);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Without an intent class the notification is still posted, but tapping it opens nothing.
		if(mNotificationIntentClass != null) {
			Intent notifyIntent = new Intent(context, mNotificationIntentClass);
		
			// Add bounding box extras to the intent so the calling activity can interpret details about the offer.
			UtilIntent.addOfferExtrasToIntent(offer, notifyIntent);
			
			// Add an additional key to the intent to show how it was opened.
			notifyIntent.putExtra("key", "clicked");
			
			// Check if the user defined a back activity and add it to the notification intent extra
			if(mNotificationBackIntentClass != null) {
				String backClassString = mNotificationBackIntentClass.toString();
				notifyIntent.putExtra(ConfigurationSDK.getKEY_NOTIFICATION_BACK_ACTIVITY(), backClassString);
			}
			
			//Fill in the pending Intent with the notification intent
			PendingIntent contentIntent = PendingIntent.getActivity(context, offer.getDeviceEventId(), notifyIntent, PendingIntent.FLAG_ONE_SHOT);

			//Set the content of the notification intent
			notificationBuilder.setContentIntent(contentIntent);
		}

		//Send the notification
		notificationManager.notify(offer.getEventId(), notificationBuilder.build());
		
		// Show offer in a dialog
		// NOTE: should the webview activity be configurable?
		showOfferViaDialog(offer, UIWebViewActivity.class);
			
		// Send a notification log
		logNotification(context, offer.getEventId(), offer.getPlaceId());
	}
	}

	
	/**
	 * With no dialog context set, the offer is queued instead; it can be read back through
	 * getAndClearNextOfferReadyToBeShown.
	 */
	public void showOfferViaDialog(final RalnoVoBoundingBox offer, final Class<?> offerWebviewActivity) {
		// Validate that the offer dialog context has been set, or else it would be empty within the
		// click listener
		if (mOfferDialogContext == null) {
			addToOffersReadyToBeShown(offer);
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mOfferDialogContext);
			builder.setTitle(offer.getMerchantName());
			builder.setMessage(offer.getDisplayText());
			builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// View the web offer if the user presses the positive button.
					Intent navIntent = new Intent(mOfferDialogContext, offerWebviewActivity);
					UtilIntent.addOfferExtrasToIntent(offer, navIntent);
					mOfferDialogContext.startActivity(navIntent);
					
					// Log the deal
					logDeal(mOfferDialogContext, offer.getEventId(), offer.getDeviceEventId(), offer.getRevenueRate(), offer.getRevenueType());
				}
			});
			builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Save for later if the user presses the neutral button.
					setOfferStatus(mOfferDialogContext, offer.getOfferId(), ModelOfferStatus.Saved, null);
				}
			});
			// The dialog can only be closed with a button, so each showing ends in either "View"
			// or "Later".
			builder.setCancelable(false);
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * Sets the offer status to passed in value (should be a value supported by ModelOfferStatus)
	 * @param context
	 * @param offerId
	 * @param newStatus
	 * @param callBackGeneric
	 */
	public void setOfferStatus(Context context, int offerId, ModelOfferStatus newStatus, CallBackGeneric callBackGeneric) {
		// Remove the offer from Ready to be shown queue
		removeOfferFromReadyToBeShownList(offerId);
		
		// Update offer status via the server API
		HangITAPIClient.setOfferStatus(context, offerId, newStatus, callBackGeneric);
	}
	
	/**
	 * Removes the first offer in the list of offer ready to be shown based on the
	 * offerId passed in to it. 
	 * @param offerId
	 */
	private void removeOfferFromReadyToBeShownList(int offerId) {
		// If mOffersReadyToBeShown is not null - loop through the list
		if (mOffersReadyToBeShown != null) {
			// Only the first match is removed. The break is needed, because removing during a
			// for-each loop and then continuing would throw ConcurrentModificationException.
			for (RalnoVoBoundingBox offer : mOffersReadyToBeShown) {
				// Validate if the IDs match and remove the offer in the list
				if (offer.getOfferId() == offerId) {
					mOffersReadyToBeShown.remove(offer);
					break;
				}
			}
		}
	}
	
	/**
	 * Get the next available offer in the list of offers ready to be shown to the user.
	 * 
	 * NOTE: At this point it will always return the first offer in the list.
	 * 
	 * Returns null if no available offer ready to be shown
	 * 
	 * @return RalnoVoBoundingBox offer
	 */
	public RalnoVoBoundingBox getAndClearNextOfferReadyToBeShown() {
		// The list works as a FIFO queue: offers are taken from index 0 and added at the end.
		RalnoVoBoundingBox offerReadyToBeShown;
		if (mOffersReadyToBeShown == null || mOffersReadyToBeShown.isEmpty()) {
			offerReadyToBeShown = null;
		}
		else {
			offerReadyToBeShown = mOffersReadyToBeShown.get(0);
			mOffersReadyToBeShown.remove(0);
		}

		return offerReadyToBeShown;
	}
	
	private void addToOffersReadyToBeShown(RalnoVoBoundingBox offerReadyToBeShown) {
		// Initialize the array list of offers ready to be shown if not initialized 
		if (mOffersReadyToBeShown == null) {
			mOffersReadyToBeShown = new ArrayList<RalnoVoBoundingBox>();
		}

		mOffersReadyToBeShown.add(offerReadyToBeShown);
	}
	
	/**
	 * Get the list of offers ready to be shown to the user.
	 * 
	 * Returns null if no available offer ready to be shown
	 * 
	 * @return ArrayList of RalnoVoBoundingBox offer
	 */
	public ArrayList<RalnoVoBoundingBox> getOffersReadyToBeShown() {
		// Returns the list itself, so changes made by the caller affect the queue, and the result
		// is null after a clear or before the first add.
		return mOffersReadyToBeShown;
	}
	
	/**
	 * Clears the offers ready to be shown list
	 */
	public void clearOffersReadyToBeShown() {
		// Setting the list to null rather than emptying it means addToOffersReadyToBeShown will
		// create a new list on the next add.
		mOffersReadyToBeShown = null;
	}
	
	public void sendBadCampaignNotification(Context context)
    {
        // As for an offer: no icon, no notification; no activity class, nothing opens on a tap.
        if (mNotificationIcon == null || mNotificationIcon.intValue() == 0) {
            return;
        }
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
                .setSmallIcon(mNotificationIcon)
                .setAutoCancel(true)
                .setContentTitle("Bad campaign")
                .setTicker("You entered a bounding box, but it is a bad campaign.")
                .setContentText("You entered a bounding box, but it is a bad campaign.")
                .setAutoCancel(true)
                .setVibrate(new long[] { 500, 500, 500, 500, 500, 500, 500, 500 })
                .setSound(alarmSound)
        ;
        
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier bad-campaign PendingIntent,
        // and the fixed id 999 replaces the earlier notification.
        if (mNotificationIntentClass != null) {
            Intent notifyIntent = new Intent(context, mNotificationIntentClass);

            PendingIntent contentIntent = PendingIntent.getActivity(
            		context, 0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            mBuilder.setContentIntent(contentIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(999, mBuilder.build());
    }
	
	private void logNotification(Context context, int eventid, int placeid) {
		HangITAPIClient.postNotificationLog(context, eventid, placeid, new CallBackGeneric() {
			@Override
			public void onSuccess() {
				// No action needed as of yet
			}

			@Override
			public void onFailure() {
				// No action needed as of yet
			}
		});
	}
	
	private void logDeal(Context context, int eventid, int deviceEventId, double revenueRate, String revenueType) {
		HangITAPIClient.postDealLog(context, eventid, deviceEventId, revenueRate, revenueType, new CallBackGeneric() {
			@Override
			public void onSuccess() {
				// No action needed as of yet
			}

			@Override
			public void onFailure() {
				// No action needed as of yet
			}
		});
	}
	
	/**
	 * @return the mNotificationIntentClass
	 */
	public Class<?> getNotificationIntentClass() {
		return mNotificationIntentClass;
	}
	
	/**
	 * @param notificationActivityClass the mNotificationIntentClass to set
	 */
	public void addNotificationActivityClass(Class<?> notificationActivityClass) {
		mNotificationIntentClass = notificationActivityClass;
	}
	
	/**
	 * @param notificationBackActivityClass the mNotificationBackIntentClass to set
	 */
	public void addNotificationBackActivityClass(Class<?> notificationBackActivityClass) {
		mNotificationBackIntentClass = notificationBackActivityClass;
	}

	/**
	 * Used to pass in a custom icon that will be used as the notification icon. 
	 * The icon is a drawable resource id (R.drawable.XXX) contained within the
	 * ApplicationContext of the notification 
	 * @param icon
	 */
	public void addNotificationIcon(Integer icon) {
		mNotificationIcon = icon;
	}

	public void setWorkerOfferNotificationEventListener(WorkerOfferNotificationEventListener listener) {
		mListener = listener;		
	}

	
	
	// Used to notify callers once the server has acknowledged an offer.

	public interface WorkerOfferNotificationEventListener {
		void onEventAcknowledged(RalnoVoBoundingBox bb);
	}
}
