/*
 * Opens a clicked view's tag as a link through an ACTION_VIEW intent, first closing the
 * ControlView's dialog and resetting its menu.
 */
package sns.myControlPro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class BrowseUrlClickListener implements View.OnClickListener {
	
	private ControlView controlView;
    
    BrowseUrlClickListener(ControlView v) {
        controlView = v;
    }
    
	@Override
	public final void onClick(View v) {
	    try {
			if (v.getTag() != null) {
				String tag = v.getTag().toString();
				// The scheme may appear anywhere in the tag, not only at its start; other tags do
				// nothing.
				if (tag.indexOf("http://") >= 0 || tag.indexOf("market://") >= 0) {
					if (controlView.dialog != null) {
						controlView.dialog.dismiss();
						controlView.resetMenu();
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(tag));
					controlView.startActivity(intent);
				}
			}
	    } catch (Exception ex) {
	    	// Any failure during launch is logged, not rethrown.
	    	ControlView.log("e", "browseURL error: "+ex.toString());
	    }
	}
}
