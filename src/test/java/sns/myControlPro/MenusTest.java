/*
 * Tests the menus of the main, options, about and control screens. Each test picks items by
 * position and checks the activity started, the toast shown or the preference written. started
 * reads the next started intent and returns its short class name for app screens or its data URI
 * for browser links, so both kinds compare as strings.
 */
package sns.myControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenusTest extends AppTestBase {

    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Throws a NullPointerException when nothing was started, which fails the test at that
        // point.
        return next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
    }

    @Test
    public void mainMenuWorksAsOptionsMenuAndAsMenuKeyList() {
        // One saved server with port 9001 gives clearing something to undo. Afterwards the port is
        // back to the default 9444, the history spinner is empty and recent_servers is an empty
        // string.
        prefs().putString("recent_servers", "127.0.0.1:9001,").putString("port", "9001").commit();
        myControlPro activity = launch();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(".Preferences", started(activity));
        activity.onOptionsItemSelected(menu.getItem(3));
        assertEquals(".InfoPanel", started(activity));

        // The menu key offers the same jobs as a five-item list dialog: item 1 clears history,
        // item 2 opens the user guide in a browser and item 4 finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, list.getListView().getCount());
        shadowOf(list).clickOnItem(1);
        assertEquals("Connection history cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("9444", activity.portInput.getText().toString());
        assertEquals(0, activity.historySpinner.getCount());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("recent_servers", "x"));
        shadowOf(list).clickOnItem(2);
        assertEquals("http://www.software-vendor.example/myControl/index.aspx?view=userguide", started(activity));
        shadowOf(list).clickOnItem(4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsCheckThePortAndShowEachChoice() {
        // The voice option lists a fixed first entry and then each script name, so scriptNames is
        // filled before the screen is built.
        ControlView.scriptNames = new java.util.ArrayList<String>(Arrays.asList("Media Player"));
        Preferences options = Robolectric.buildActivity(Preferences.class).setup().get();
        // The port listener returns false for 0, refusing the change with a toast, and true for
        // 9555, which also updates the summary.
        assertFalse(options.portPreference.getOnPreferenceChangeListener().onPreferenceChange(options.portPreference, "0"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter a positive integer"));
        assertTrue(options.portPreference.getOnPreferenceChangeListener().onPreferenceChange(options.portPreference, "9555"));
        assertEquals("Default server port: 9555", options.portPreference.getSummary().toString());
        // Each listener is called directly, as the preference screen would on a change, and its
        // summary is then checked. The voice value mediaplayer is summarised with the Media Player
        // name.
        options.scrollBarPreference.getOnPreferenceChangeListener().onPreferenceChange(options.scrollBarPreference, "right");
        assertEquals("Show scroll bar on the right", options.scrollBarPreference.getSummary().toString());
        options.interfacePreference.getOnPreferenceChangeListener().onPreferenceChange(options.interfacePreference, "portrait");
        assertEquals("Portrait (fixed)", options.interfacePreference.getSummary().toString());
        assertEquals(Arrays.asList("Determine script via vocal cue", "Media Player"),
                Arrays.asList(options.voicePreference.getEntries()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        options.voicePreference.getOnPreferenceChangeListener().onPreferenceChange(options.voicePreference, "mediaplayer");
        assertEquals("Automatically load: Media Player", options.voicePreference.getSummary().toString());
    }

    @Test
    public void aboutShowsTheLicenceStateAndOpensTheLicenceScreenOptionsAndExit() {
        // pendingFlagK with an INVALID status and NOT_LICENSED data makes the about screen show
        // the authentication failure. The menu key then opens a dialog that joins status and data
        // as INVALID: NOT_LICENSED.
        myControlPro.pendingFlagK = true;
        LicenseResolver.licenseStatus = "INVALID";
        LicenseResolver.licenseData = "NOT_LICENSED";
        InfoPanel about = Robolectric.buildActivity(InfoPanel.class).setup().get();
        java.util.List<String> shown = texts(about.findViewById(R.id.layout_about));
        assertTrue(shown.contains("Version: 1.100\n"));
        assertTrue(shown.contains("Unable to authenticate application license\nPlease contact info@vendor.example\n\n"));
        withText(about.findViewById(R.id.layout_about), "www.vendor.example/myControl").performClick();
        assertEquals("http://www.vendor.example/myControl", started(about));
        // Both tappable lines open something: the web link as a browser URI, and the licence line
        // as LicenseApplication.
        withText(about.findViewById(R.id.layout_about), "Tap here to manage your application license\n\n").performClick();
        assertEquals(".LicenseApplication", started(about));
        about.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(texts(error.getWindow().getDecorView()).contains("Unable to obtain myControl license\n\nINVALID: NOT_LICENSED\n\n"));

        // A stored license preference is shown as its key. This screen's options menu has
        // Preferences at 0 and exit at 1.
        prefs().putString("license", "ab12").commit();
        InfoPanel withKey = Robolectric.buildActivity(InfoPanel.class).setup().get();
        assertTrue(texts(withKey.findViewById(R.id.layout_about)).contains("License key: ab12\n\n"));
        Menu menu = new RoboMenu(withKey);
        withKey.onCreateOptionsMenu(menu);
        withKey.onOptionsItemSelected(menu.getItem(0));
        assertEquals(".Preferences", started(withKey));
        withKey.onOptionsItemSelected(menu.getItem(1));
        assertTrue(withKey.isFinishing());
    }

    @Test
    public void controlMenuAndSpecialKeysOptionsLeadToTheirJobs() throws Exception {
        ControlView cv = connectAndLoad();
        cv.dialog.dismiss();
        Menu menu = new RoboMenu(cv);
        cv.onCreateOptionsMenu(menu);
        assertEquals(6, menu.size());
        cv.onOptionsItemSelected(menu.getItem(0));
        assertEquals(".Preferences", started(cv));
        cv.onOptionsItemSelected(menu.getItem(5));
        assertEquals("http://www.software-vendor.example/myControl/index.aspx?view=userguide", started(cv));

        // Opens the special keys dialog through handleKey. Its OPTIONS key lists seven choices,
        // and the last, item 6, reopens page Special Keys 1.
        cv.handleKey("Special Keys", "");
        withText(cv.dialog.getWindow().getDecorView(), "OPTIONS").performClick();
        AlertDialog keymenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, keymenu.getListView().getCount());
        shadowOf(keymenu).clickOnItem(6);
        assertTrue(cv.dialog.isShowing());
        assertEquals("Special Keys 1", cv.currentKeyMenu);
        cv.dialog.dismiss();
        // From the menu-key list, item 2 reloads the scripts: the test waits for a second
        // REQ_SCRIPTS and for loading to end, then expects ControlView.refresh to be set.
        cv.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor("the reloaded list", () -> !ControlView.loading && server.received.stream().filter(c -> c.equals("REQ_SCRIPTS")).count() == 2);
        assertTrue(ControlView.refresh);
    }
}
