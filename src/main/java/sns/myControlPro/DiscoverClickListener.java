/*
 * Starts a bluetooth device discovery for the BTDevices screen through BTDevices.doDiscovery each
 * time the button is tapped.
 */
package sns.myControlPro;

import android.view.View;

/**************************************************************************************************
 * This class starts a device discovery in BTDevices
 *
 **************************************************************************************************
 */
final class DiscoverClickListener implements View.OnClickListener {

	private BTDevices activity;
	DiscoverClickListener(BTDevices activity2) {activity = activity2;}

	@Override
	public final void onClick(View view) {
		BTDevices.doDiscovery(activity);
	}
}
