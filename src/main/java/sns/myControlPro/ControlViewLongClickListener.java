package sns.myControlPro;

import android.view.View;

/**************************************************************************************************
 * This class sends an empty long key to ControlView when long clicked
 *
 **************************************************************************************************
 */
final class ControlViewLongClickListener implements View.OnLongClickListener {

	private ControlView mCv;
	ControlViewLongClickListener(ControlView cv) { mCv = cv; }
	
	@Override
	public final boolean onLongClick(View v) {
		mCv.sendLongKey("", "");
		return true;
	}
}
