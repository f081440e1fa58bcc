/*
 * When clicked, hides the activity's Bluetooth connect button and checkbox, saves "show_bluetooth"
 * as false in the default shared preferences, and shows a toast saying how to re-enable it; any
 * exception is logged rather than thrown.
 */
package sns.myControlPro;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

final class CheckBluetoothClickListener implements android.view.View.OnClickListener {
	private myControlPro activity;

	CheckBluetoothClickListener(myControlPro a){
		activity = a;
	}

    @Override
	public void onClick(View v) {
    	try {
            // Each view is null-checked on its own, so a missing one neither stops the other from
            // hiding nor skips saving the preference.
            if (activity.connectBluetoothButton != null) {
                activity.connectBluetoothButton.setVisibility(View.GONE);
            }
            if (activity.bluetoothCheckBox != null) {
                activity.bluetoothCheckBox.setVisibility(View.GONE);
            }
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            settings.putBoolean("show_bluetooth", false);
            // commit writes synchronously, so the setting is stored before the toast appears.
            settings.commit();
            Toast.makeText(activity.getApplicationContext(), "The Bluetooth connection button can be re-enabled via the Options menu", Toast.LENGTH_LONG).show();
    	} catch(Exception e){
    		myControlPro.log("e", "check_bluetooth.onClick error: " + e.toString());
    	}
	}
}
