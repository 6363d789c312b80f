package com.ralnovo.android.ralnovo_sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Custom implementation for an alert dialog that allows us to programatically set the default internal message.
 */
class UICustomAlertDialog extends AlertDialog{
    /** The default message */
    private CharSequence mMessage;

    /** 
     * Simple constructor */
    public UICustomAlertDialog(Context context){
        super(context);
    }


    /** 
     * Simple constructor that sets the message, the cancelable and the onclickListener
     * @param context The context to call this.
     * @param message The message to set
     * @param cancelable Boolean value if this is cancelable
     * @param nameString Name of the button
     * @param listener Customized onclick for alert
     */
    public UICustomAlertDialog(Context context, CharSequence message, boolean cancelable, String nameString, DialogInterface.OnClickListener listener){
        super(context);
        // Both the cancel flag and the button are set before the message, so they are in place
        // before anything is shown.
        super.setCancelable(cancelable);
        super.setButton(DialogInterface.BUTTON_POSITIVE, nameString, listener);
        // Routed through the override below so the copy returned by getMessage stays in step.
        setMessage(message);
    }

    /** 
     * Sets the message for this alert and keeps a copy of it
     * @param message The message to set
     */
    @Override
    public void setMessage(CharSequence message){
        // A copy is kept because AlertDialog gives no way to read the message back.
        mMessage = message;        
        super.setMessage(mMessage);
    }

    /** 
     * Returns the set message
     * @return  <code>CharSequence</code> The current message
     */
    public CharSequence getMessage(){
        return mMessage;
    }
}
