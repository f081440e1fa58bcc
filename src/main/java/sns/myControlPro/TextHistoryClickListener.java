/*
 * Relays a click on its view to the activity's history spinner, as if the spinner itself were
 * tapped; errors are logged.
 */
package sns.myControlPro;

import android.view.View;

final class TextHistoryClickListener implements android.view.View.OnClickListener {
	private myControlPro activity;

	TextHistoryClickListener(myControlPro mcp){
		activity = mcp;
	}

    @Override
	public void onClick(View v) {
        try {
            // performClick makes the spinner open its list of choices.
            activity.historySpinner.performClick();
        } catch(Exception e){
            myControlPro.log("e", "text_history.onClick error: " + e.toString());
        }
    }
}
