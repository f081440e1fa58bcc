/*
 * Closes the BTDevices screen when tapped without setting a result, so the caller gets the default
 * cancelled result and no device address.
 */
package sns.myControlPro;

import android.view.View;

/**************************************************************************************************
 * This class closes BTDevices without a device
 *
 **************************************************************************************************
 */
final class CancelClickListener implements View.OnClickListener {

	private BTDevices activity;
	CancelClickListener(BTDevices activity2) {activity = activity2;}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
