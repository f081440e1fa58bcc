package sns.myControlPro;

import android.view.View;

/**************************************************************************************************
 * This class performs an action when the "special keys" button is clicked
 *
 **************************************************************************************************
 */
final class SpecialKeysClickListener implements View.OnClickListener {

	private ControlView mCv;
	SpecialKeysClickListener(ControlView cv) { mCv = cv; }

	@Override
	public final void onClick(View view) {
		mCv.handleKey("Special Keys", "");
	}
}
