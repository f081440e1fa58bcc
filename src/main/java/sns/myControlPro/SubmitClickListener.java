package sns.myControlPro;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

/**************************************************************************************************
 * This class is the click listener for the dialog submit button
 *
 **************************************************************************************************
 */
final class SubmitClickListener implements View.OnClickListener {
	private myControlPro mActivity;
    private final EditText mPasswordInput;
	private final SharedPreferences mPrefs;
	private final Dialog mDialog;
	SubmitClickListener(myControlPro cp, EditText passwordInput, SharedPreferences prefs, Dialog dialog) {	
		mActivity = cp;
		mPasswordInput = passwordInput;
		mPrefs = prefs;
		mDialog = dialog;
	}
    @Override
    public final void onClick(View v) {
      	try {
    		mActivity.password = mPasswordInput.getText().toString();					
			// Passwords are stored per target under "pwd_" followed by the server IP for UDP or by
			// the Bluetooth address otherwise; an empty password is never saved.
			if (mPrefs.getBoolean("save_passwords", false) && mActivity.password.length() > 0) {
				SharedPreferences.Editor editor = mPrefs.edit();	
				if (mActivity.connectionType.equals("udp")) {
					myControlPro.log("i", "saving pwd as pref [pwd_" + myControlPro.serverIp + "]");
					editor.putString("pwd_" + myControlPro.serverIp, mActivity.password);
					editor.commit();					
				} else {
					// With an empty Bluetooth address there is no key to store under, so nothing
					// is saved.
					if (mActivity.bluetoothAddress.length() > 0) {
						myControlPro.log("i", "saving pwd as pref [pwd_" + mActivity.bluetoothAddress + "]");
						editor.putString("pwd_" + mActivity.bluetoothAddress, mActivity.password);
						editor.commit();	
					}
				}
			}    						
			//now re-attempt the connection, using the passed password
			if (mActivity.connectionType.equals("udp")) {					
				// Both connect buttons are disabled before connectToServer so no second attempt
				// can be started while this one runs; the two calls differ in the boolean and in
				// whether the Bluetooth address is passed.
				mActivity.connectButton.setText("Connecting ...");
				mActivity.connectButton.setEnabled(false);
				mActivity.connectBluetoothButton.setEnabled(false);
				mActivity.connectToServer(true, "", mActivity.password);
			} else {
				mActivity.connectBluetoothButton.setText("Connecting ...");
				mActivity.connectButton.setEnabled(false);
				mActivity.connectBluetoothButton.setEnabled(false);
				mActivity.connectToServer(false, mActivity.bluetoothAddress, mActivity.password);
			}
			// The dialog is dismissed only after the connect call returns; if any earlier step
			// throws, the exception is logged and the dialog stays open.
			mDialog.dismiss();
      	} catch(Exception e) {
      		myControlPro.log("e", "submit.onClick error: " + e.toString());
      	}
    }
}
