package com.ralnovo.android.ralnovo_sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * to show a alert dialog
 */
public class UtilAlertDialog {

    /**
     * One slot for the most recent dialog from any method here or from setDialog; each new one
     * replaces it.
     */
    public static AlertDialog mDialog;

    /**
     * to show a alert dialog
     *
     * @param mContext              present activity or fragment context.
     * @param mMessage              message string which one want to show in dialog.
     * @param mTextOfPositiveButton string which one want to show in positive button.
     */
    public static void displayAlertMessage(Context mContext,
                                           String mMessage, String mTextOfPositiveButton) {
        // Shows a single neutral button that only closes the dialog.
        showAlertDialogMessage(mContext, mMessage,
                mTextOfPositiveButton);
    }

    /**
     * to display a alert dialog on network off.
     *
     * @param mContext              present activity or fragment context.
     * @param mTitle                title of alert dialog.
     * @param mMessage              message string which one want to show in dialog.
     * @param mTextOfPositiveButton string which one want to show in positive button.
     */
    public static void displayAlertMessageForNetwork(Context mContext, String mTitle,
                                                     String mMessage, String mTextOfPositiveButton) {
        showAlertDialogOnNoNetwork(mContext, mTitle, mMessage,
                mTextOfPositiveButton);
    }

    /**
     * to display a alert dialog when location is off.
     *
     * @param mContext              present activity or fragment context.
     * @param mMessage              message string which one want to show in dialog.
     * @param mTextOfPositiveButton string which one want to show in positive button.
     */
    public static void displayAlertMessageForLocation(Context mContext,
                                                      String mMessage, String mTextOfPositiveButton) {
        showAlertDialogforLocation(mContext, mMessage,
                mTextOfPositiveButton);
    }

    /**
     * Not cancelable, so only the button closes it.
     */
    private static void showAlertDialogMessage(
            final Context mContext, String mMessage,
            String mTextOfPositiveButton) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);

        // set dialog message
        mBuilder.setMessage(mMessage)
                .setCancelable(false);
        mBuilder.setNeutralButton(mTextOfPositiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        showAlertDialog(mBuilder);
    }

    /**
     * Not cancelable; the button opens the location settings screen from mContext.
     */
    private static void showAlertDialogforLocation(final Context mContext,
                                                   String mMessage, String mTextOfPositiveButton) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);

        // set dialog message
        mBuilder.setMessage(mMessage)
                .setCancelable(false);
        mBuilder.setPositiveButton(mTextOfPositiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent openLocationSettinsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(openLocationSettinsIntent);
                    }
                });
        showAlertDialog(mBuilder);

    }

    /**
     * Not cancelable; the button opens the general settings screen, not a wireless-specific one.
     */
    private static void showAlertDialogOnNoNetwork(final Context mContext,
                                                   String mTitle, String mMessage, String mTextOfPositiveButton) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);

        // set dialog message
        mBuilder.setTitle(mTitle).setMessage(
                mMessage).setCancelable(false);
        mBuilder.setPositiveButton(mTextOfPositiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        Intent openWirelessSettinsIntent = new Intent(
                                Settings.ACTION_SETTINGS);
                        mContext.startActivity(openWirelessSettinsIntent);

                    }
                });
        showAlertDialog(mBuilder);

    }

    /**
     * Stored before showing, so getAlertDialog returns it while it is visible.
     */
    private static void showAlertDialog(AlertDialog.Builder mBuilder) {
        mDialog = mBuilder.create();
        setDialog(mDialog);
        mDialog.show();
    }

    /**
     * Null until a dialog is stored; afterwards the last one stored, even once dismissed.
     */
    public static AlertDialog getAlertDialog() {
        return mDialog;
    }

    public static void setDialog(AlertDialog mDialog) {
        UtilAlertDialog.mDialog = mDialog;
    }
}
