/*
 * Opens the link stored in a clicked view's tag with an ACTION_VIEW intent, letting the system
 * pick the app that handles it. A view without a tag does nothing, and errors are logged.
 */
package sns.myControlPro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class UrlClickListener implements View.OnClickListener {
    private InfoPanel activity;

    UrlClickListener(InfoPanel activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        try {
            if (view.getTag() != null) {
                final String url = view.getTag().toString();
                if (url.indexOf("http://") >= 0
                        || url.indexOf("market://") >= 0) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    this.activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            InfoPanel.log("e", "browseURL error: " + e.toString());
        }
    }
}
