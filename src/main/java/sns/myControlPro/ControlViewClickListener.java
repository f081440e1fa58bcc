package sns.myControlPro;

import android.view.View;

/**************************************************************************************************
 * This class resets the text icon state of ControlView when clicked
 *
 **************************************************************************************************
 */
final class ControlViewClickListener implements View.OnClickListener {

	private ControlView mCv;
	ControlViewClickListener(ControlView cv) { mCv = cv; }

	@Override
	public final void onClick(View view) {
		mCv.setTextIconState(false, false);
	}
}
