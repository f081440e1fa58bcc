/*
 * Ends the BTDevices screen with the chosen device's address. Rows read "name\naddress", and the
 * text after the last line break becomes the bluetooth_address extra of a RESULT_OK result.
 * Discovery is cancelled before the screen finishes. Rows without a line break are ignored, and
 * the screen stays open.
 */
package sns.myControlPro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**************************************************************************************************
 * This class returns the address of the device chosen in BTDevices
 *
 **************************************************************************************************
 */
final class DeviceClickListener implements AdapterView.OnItemClickListener {

	private BTDevices activity;
	DeviceClickListener(BTDevices activity2) {activity = activity2;}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			String info = parent.getItemAtPosition(position).toString();
			if (info.indexOf("\n") >= 0) { // the "none" rows hold no address
				activity.adapter.cancelDiscovery();
				Intent intent = new Intent();
				intent.putExtra("bluetooth_address", info.substring(info.lastIndexOf("\n") + 1));
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		} catch (Exception e) {
			BTDevices.log("e", "deviceClick error: " + e.toString());
		}
	}
}
