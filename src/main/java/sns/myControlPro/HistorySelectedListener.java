/*
 * Copies a chosen recent-server entry into the main screen's IP and port inputs. The entry is
 * split at its first colon into host and port, and the cursor is then moved to the end of the IP
 * text.
 */
package sns.myControlPro;

import android.text.Selection;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

final class HistorySelectedListener implements
        android.widget.AdapterView.OnItemSelectedListener {
    private final ArrayList serverItems;
    private myControlPro activity;

    HistorySelectedListener(myControlPro activity, ArrayList al) {
        this.activity = activity;
        serverItems = al;
    }

    public final void onItemSelected(AdapterView unused, View view,
            int position, long id) {
        try {
            // Positions outside the list are ignored.
            if (position >= 0 && position < serverItems.size()) {
                // Entries must be CharSequence; anything else throws and is only logged.
                final String serverInfo = ((CharSequence) this.serverItems.get(position))
                        .toString();
                String strIP;
                String strPort = "";
                // Example: "server:5000" gives IP "server" and port "5000"; an entry with no colon
                // fills the IP and empties the port.
                if (serverInfo.indexOf(":") >= 0) {
                    strPort = serverInfo.substring(serverInfo.indexOf(":") + 1);
                    strIP = serverInfo.substring(0, serverInfo.indexOf(":"));
                } else {
                    strIP = serverInfo;
                }
                this.activity.ipAddressInput.setText(strIP);
                this.activity.portInput.setText(strPort);
                Selection.setSelection(
                        this.activity.ipAddressInput.getText(),
                        this.activity.ipAddressInput.getText().length());
            }
        } catch (Exception e) {
            myControlPro.log("e", "onItemSelected error: " + e.toString());
        }
    }

    public final void onNothingSelected(AdapterView unused) {
    }
}
