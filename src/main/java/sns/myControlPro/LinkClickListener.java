/*
 * Opens the URL stored in a view's tag with an ACTION_VIEW intent, first dismissing the activity's
 * dialog if one exists.
 */
package sns.myControlPro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**************************************************************************************************
 * This class opens the url stored in the tag of the passed view
 *
 **************************************************************************************************
 */
final class LinkClickListener implements View.OnClickListener {

	private myControlPro activity;
	LinkClickListener(myControlPro activity2) {activity = activity2;}

	@Override 
	public final void onClick(View view) {	
		try {
			if (view.getTag() != null) {
				String url = view.getTag().toString();
				if (url.indexOf("http://") >= 0 || url.indexOf("market://") >= 0) {
					if (activity.dialog != null) {
						activity.dialog.dismiss();
					}
					Intent browse = new Intent(Intent.ACTION_VIEW);
					browse.setData(Uri.parse(url));
					activity.startActivity(browse);
				}
			}
		} catch (Exception e){
			myControlPro.log("e", "browseURL error: " + e.toString());
		}
	}
}
