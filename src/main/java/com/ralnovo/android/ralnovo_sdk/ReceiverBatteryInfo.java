/*
 * Turns each battery-status broadcast into a fresh ModelBatteryInfo, hands it to an optional
 * listener, and then decides whether to call UtilLogger.sendServerLogs. Logs are sent only while
 * the device draws AC, USB or wireless power, and only if no send time is recorded yet or at least
 * UtilLogger.getMaxLogIntervalPlugged() has passed since the last send. The listener is attached
 * through setBatteryInfoReceiverEventListener and is notified before the upload decision is made.
 */
package com.ralnovo.android.ralnovo_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.Date;

/**
 * This class receives the battery information and broadcasts
 * battery information for interested listeners
 * 
 * 
 */
public class ReceiverBatteryInfo extends BroadcastReceiver {

	public interface BatteryInfoReceiverEventListener {
		public abstract void onBatteryInfoChange(ModelBatteryInfo pBatInfo);
	}

	private BatteryInfoReceiverEventListener mBatteryInfoReceiverEventListener;
	private ModelBatteryInfo mModelBatteryInfo;

	@Override
	public void onReceive(Context context, Intent pBatteryIntent) {
		// Any integer extra missing from the intent reads as 0, so an absent level or scale gives
		// 0 rather than an error.
		int rawlevel = pBatteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = pBatteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		int health = pBatteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		int plugged = pBatteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
				0);
		boolean present = pBatteryIntent.getExtras().getBoolean(
				BatteryManager.EXTRA_PRESENT);
		int status = pBatteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		String technology = pBatteryIntent.getExtras().getString(
				BatteryManager.EXTRA_TECHNOLOGY);
		int temperature = pBatteryIntent.getIntExtra(
				BatteryManager.EXTRA_TEMPERATURE, 0);
		int voltage = pBatteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,
				0);
		Date dtNow = new Date();

		mModelBatteryInfo = new ModelBatteryInfo();
		mModelBatteryInfo.setLevel(rawlevel);
		mModelBatteryInfo.setScale(scale);
		mModelBatteryInfo.setHealth(health);
		mModelBatteryInfo.setPlugged(plugged);
		mModelBatteryInfo.setPresent(present);
		mModelBatteryInfo.setStatus(status);
		mModelBatteryInfo.setTechnology(technology);
		mModelBatteryInfo.setTemperature(temperature);
		mModelBatteryInfo.setVoltage(voltage);
		// battery state
		UtilLogger.d("Battery stats : " + mModelBatteryInfo.toString());
		// AC, USB or wireless charging counts as plugged in
		boolean pluggedIn = false;
		if (plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == BatteryManager.BATTERY_PLUGGED_USB 
				|| plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {

			pluggedIn = true;

		}
		
		// The listener is optional; if none has been set, notification is skipped but the
		// log-upload check below still runs.
		if (this.mBatteryInfoReceiverEventListener != null) {
			this.mBatteryInfoReceiverEventListener.onBatteryInfoChange(this.mModelBatteryInfo);
		}
		
		long diffBetweenBatteryLevelChanges;
		// With no recorded send time, the difference is only computed for the skip message,
		// because the condition below already passes on null once the device is plugged in.
		if(UtilLogger.getLastLogSentDateTime() == null) {
			diffBetweenBatteryLevelChanges = (dtNow.getTime() - UtilLogger.getMaxLogIntervalPlugged());
		}
		else {
			diffBetweenBatteryLevelChanges = (dtNow.getTime() - UtilLogger.getLastLogSentDateTime().getTime());
		}
		// Times are in milliseconds from Date.getTime(). Example: interval 3600000 and last send
		// 1000000 ms ago gives 1000000 < 3600000, so nothing is sent and the else branch logs why.
		if (pluggedIn && ((UtilLogger.getLastLogSentDateTime() == null) || (diffBetweenBatteryLevelChanges >= UtilLogger.getMaxLogIntervalPlugged()))) {
			UtilLogger.sendServerLogs(context);
		}
		else {
			UtilLogger.d("Not sending server logs - plugged in : " + pluggedIn + ", last time log sent : " +diffBetweenBatteryLevelChanges + ", max interval : " + UtilLogger.getMaxLogIntervalPlugged());
		}
		
	}
	
	public void setBatteryInfoReceiverEventListener(BatteryInfoReceiverEventListener pBatteryInfoReceiverEventListener) {
		this.mBatteryInfoReceiverEventListener = pBatteryInfoReceiverEventListener;
	}
	
	

}
