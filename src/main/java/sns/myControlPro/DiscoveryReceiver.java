/*
 * Fills the discovered list of BTDevices from discovery broadcasts. Each found device is added as
 * "name\naddress", the form DeviceClickListener splits. When discovery finishes, the progress
 * indicator is hidden, the title is reset, and a placeholder row is added if nothing was found.
 */
package sns.myControlPro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**************************************************************************************************
 * This class lists the devices found by a discovery in BTDevices
 *
 **************************************************************************************************
 */
final class DiscoveryReceiver extends BroadcastReceiver {

	private BTDevices activity;
	DiscoveryReceiver(BTDevices activity2) {activity = activity2;}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device with a null name shows as "null" before its address.
				activity.discoveredAdapter.add(device.getName() + "\n" + device.getAddress());
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				activity.setProgressBarIndeterminateVisibility(false);
				activity.setTitle("Select a device");
				// The placeholder is added only when the list is still empty at the end of
				// discovery.
				if (activity.discoveredAdapter.getCount() == 0) {
					activity.discoveredAdapter.add(activity.getResources().getText(R.string.discovered_none).toString());
				}
			}
		} catch (Exception e) {
			BTDevices.log("e", "discovery error: " + e.toString());
		}
	}
}
