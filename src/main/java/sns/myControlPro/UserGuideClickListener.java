/*
 * Opens the user guide page through an ACTION_VIEW intent for its URL, handled by whatever app can
 * view it, then dismisses the dialog supplied at construction.
 */
package sns.myControlPro;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**************************************************************************************************
 * This class opens the user guide and dismisses the passed dialog
 *
 **************************************************************************************************
 */
final class UserGuideClickListener implements View.OnClickListener {
	private myControlPro activity;
    private final Dialog dismissDialog;
    UserGuideClickListener(myControlPro activity2, Dialog dialog) {
    	activity = activity2;
    	dismissDialog = dialog;
    }
    @Override
    public final void onClick(View v) {
    	try {
			Intent browse = new Intent(Intent.ACTION_VIEW);
			browse.setData(Uri.parse("http://www.appvendor.example/myControl/index.aspx?view=userguide"));
			activity.startActivity(browse);						
    		// Dismissal comes after startActivity, so if no activity can handle the intent and an
    		// exception is thrown, it is logged and the dialog stays open.
    		dismissDialog.dismiss();
    	} catch(Exception e) {
    		myControlPro.log("e", "onClick error: " + e.toString());
    	}
    }
}
