/*
 * Checks and summarizes preference edits. The changed preference is identified by a phrase in its
 * title, and its summary is rewritten to describe the new value. The return value tells the
 * framework whether to store the change. Only the port preference can be refused for its value,
 * when the host screen's validatePort rejects the text; any exception is logged and also refuses
 * the change.
 */
package sns.myControlPro;

import android.preference.Preference;
import android.widget.Toast;

final class PreferenceChangeListener implements
        android.preference.Preference.OnPreferenceChangeListener {
    private Preferences activity;

    PreferenceChangeListener(Preferences activity) {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference prefScreen, Object newVal) {
        try {
            // Titles are matched by substring, so a title containing none of the phrases below
            // falls through to the final return false and its change is refused.
            if (prefScreen.getTitle().toString().indexOf("Server Port") >= 0) {
                final String strPort = newVal.toString();
                // An invalid port skips the true return, leaves the if chain and reaches return
                // false, so the previous port is kept.
                if (activity.validatePort(strPort)) {
                    activity.portPreference.setSummary("Default server port: "
                            + strPort);
                    return true;
                }
            } else if (prefScreen.getTitle().toString().indexOf(
                    "Scroll Bar Preference") >= 0) {
                if (newVal.toString().equals("left")) {
                    activity.scrollBarPreference
                            .setSummary("Show scroll bar on the left");
                } else if (newVal.toString().equals("right")) {
                    activity.scrollBarPreference
                            .setSummary("Show scroll bar on the right");
                } else if (newVal.toString().equals("none")) {
                    activity.scrollBarPreference
                            .setSummary("Do not show a scroll bar");
                }
                // Values other than left, right or none leave the summary as it was but are still
                // accepted.
                return true;
            } else if (prefScreen.getTitle().toString().indexOf(
                    "Single Script Voice Activation") >= 0) {
                if (newVal.toString().equals("[auto]")) {
                    activity.voicePreference
                            .setSummary("Determine script via vocal cue");
                } else {
                    // A value missing from the list gives -1 here, so the entries lookup throws
                    // and the catch refuses the change.
                    final int index = activity.voicePreference
                            .findIndexOfValue(newVal.toString());
                    activity.voicePreference.setSummary("Automatically load: "
                            + activity.voicePreference.getEntries()[index]
                                    .toString());
                }
                return true;
            } else if (prefScreen.getTitle().toString().indexOf("Control Interface") >= 0) {
                if (newVal.toString().equals("free")) {
                    activity.interfacePreference.setSummary("Rotate with device");
                } else if (newVal.toString().equals("landscape")) {
                    activity.interfacePreference
                            .setSummary("Landscape (fixed)");
                } else if (newVal.toString().equals("portrait")) {
                    activity.interfacePreference.setSummary("Portrait (fixed)");
                }
                // The orientation only takes effect on the next connection, hence the toast; the
                // new value is still accepted at once.
                final CharSequence text = "Please re-connect to the server to apply this orientation preference";
                final int duration = Toast.LENGTH_LONG;

                final Toast toast = Toast.makeText(activity
                        .getApplicationContext(), text, duration);
                toast.show();
                return true;
            }
        } catch (Exception e) {
            Preferences.log("e", "preferenceChange error: " + e.toString());
        }
        return false;
    }
}
