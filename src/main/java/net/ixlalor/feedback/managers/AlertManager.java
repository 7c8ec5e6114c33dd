/*
 * Shows a string resource either as a long toast or as a three-button dialog, chosen by an integer
 * type code. The click listeners for the dialog's continue and send-over-wifi buttons are stored
 * by the two setters and read only when a dialog is built. They must therefore be set before show
 * is called if they are to be attached to that dialog.
 */
package net.ixlalor.feedback.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import net.ixlalor.feedback.R;

public class AlertManager {

    public interface AlertType{
        public static final int ALERT_DIALOG = 1;
        public static final int TOAST = 2;
    }

    private static final String TAG = AlertManager.class.getSimpleName();

    private Context mContext;

    private OnClickListener mContinueOnClickListener;

    private OnClickListener mScheduleOnWifiOnClickListener;

    public AlertManager(Context context){
        mContext = context;
    }

    public void setContinueOnClickListner(OnClickListener sendOnClick){
        mContinueOnClickListener = sendOnClick;
    }

    public void setScheduleOnWifiOnClickListner(OnClickListener ScheduleOnWifiOnClickListner){
        mScheduleOnWifiOnClickListener = ScheduleOnWifiOnClickListner;
    }

    /**
     * Any alertType other than ALERT_DIALOG (1) or TOAST (2) matches no case, so nothing is shown.
     */
    public void show(int messageId, int alertType){
        switch(alertType){
            case AlertType.ALERT_DIALOG:
                showBuildInDialog(mContext, messageId);
                break;

            case AlertType.TOAST:
                showToast(mContext, messageId);
                break;
        }
    }

    /**
     * Both the toast and the string lookup use the context given to the constructor, whatever
     * context is passed here.
     */
    public void showToast(Context context, int messageId) {
        Toast.makeText(mContext, mContext.getString(messageId), Toast.LENGTH_LONG).show();
    }

    /**
     * Cancel gets an empty listener, so clicking it only closes the dialog. The other two buttons
     * take the listeners stored at this moment, so a later setter call does not change a dialog
     * already shown.
     */
    public void showBuildInDialog(Context context, int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageId)
            .setPositiveButton(R.string.title_dialog_button_continue, mContinueOnClickListener)
            .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing. Dismiss Dialog
                }
            })
            .setNegativeButton(R.string.title_dialog_button_sendoverwifi, mScheduleOnWifiOnClickListener)
            .show();
    }
}
