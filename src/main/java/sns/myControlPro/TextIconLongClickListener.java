/*
 * On a long click, clears the text icon input if ControlView's text icon view is visible, and
 * otherwise calls setTextIconState(false, false).
 */
package sns.myControlPro;

import android.view.View;

/**************************************************************************************************
 * This class performs an action when the icon field of ControlView is long clicked
 *
 **************************************************************************************************
 */
final class TextIconLongClickListener implements View.OnLongClickListener {

	private ControlView mCv;
	TextIconLongClickListener(ControlView cv) { mCv = cv; }

	@Override
	public final boolean onLongClick(View view) {
		try {
			if (mCv.textIconView != null) {
				if (mCv.textIconView.getVisibility() == View.VISIBLE) {
					if (mCv.textIconInput != null) {mCv.textIconInput.setText("");}
				} else {
					mCv.setTextIconState(false, false);
				}
				// The long click is consumed whenever textIconView exists; false is returned when
				// it is null or an exception occurs.
				return true;
			}
		} catch (Exception e) {
			ControlView.log("e", "text_icon.onLongClick error: " + e.toString());
		}
		return false;
	}
}
