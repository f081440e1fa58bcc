/*
 * Closes the dialog given at construction when the attached view is clicked, logging any exception
 * through the activity's static log instead of letting it propagate.
 */
package sns.myControlPro;

import android.app.Dialog;
import android.view.View;

/**************************************************************************************************
 * This class dismisses the passed dialog when clicked
 *
 **************************************************************************************************
 */
final class DismissClickListener implements View.OnClickListener {
	private myControlPro activity;
      private final Dialog dismissDialog;
      DismissClickListener(myControlPro activity2, Dialog dialog) {
    	  activity = activity2;
    	  dismissDialog = dialog;
      }
      @Override
      public final void onClick(View v) {
      	try {
      		// The dialog reference is final and set at construction, so this listener always
      		// dismisses that same dialog.
      		dismissDialog.dismiss();
      	} catch(Exception e) {
      		myControlPro.log("e", "onClick error: " + e.toString());
      	}
      }
}
