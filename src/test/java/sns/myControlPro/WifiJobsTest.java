/*
 * Robolectric tests of the Wi-Fi (UDP) connection from the main activity and of the control screen
 * it opens, run against a local desktop test server. That server logs every command it receives,
 * in order, so most tests end by comparing the logged sequence with the one expected. Tests of
 * connecting cover Enter, a port with no listener, the password dialog and the recent-servers
 * list. Tests of the control screen start from connectAndLoad and cover pointer and keys, scripts,
 * screen shots and a lost connection. Answers come over the network, so each step that depends on
 * one polls with waitFor or waitForCommand.
 */
package sns.myControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.InputStream;
import java.net.DatagramSocket;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WifiJobsTest extends AppTestBase {

    /**
     * Reads the title from the window's layout attributes; this is how a test tells which dialog
     * the reused dialog field now holds.
     */
    private static String title(Dialog d) {
        return d.getWindow().getAttributes().getTitle().toString();
    }

    /**
     * One pointer at (x, y) with zero times and meta state, dispatched straight to the view so
     * that its touch handling runs without a real gesture.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void enterConnectsAndTheServerLandsFirstInTheRecentList() throws Exception {
        // An empty password makes the server answer any CONNECT with "ACK!".
        startServer("");
        myControlPro activity = launch();
        activity.ipAddressInput.setText("127.0.0.1:" + server.port());
        // Enter in the address field starts the connection as the connect button does.
        activity.ipAddressInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the control screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("udp", shadowOf(activity).getNextStartedActivity().getStringExtra("connectmode"));
        assertEquals(View.VISIBLE, activity.historyLayout.getVisibility());
        // The server just reached is placed first in the history spinner.
        assertEquals("127.0.0.1:" + server.port(), activity.historySpinner.getItemAtPosition(0));
    }

    @Test
    public void noServerShowsUnableToConnectThenTheButtonsComeBack() throws Exception {
        // Binding a free UDP port and closing it leaves a port where no server answers.
        DatagramSocket unused = new DatagramSocket();
        int port = unused.getLocalPort();
        unused.close();
        myControlPro activity = launch();
        activity.ipAddressInput.setText("127.0.0.1:" + port);
        activity.connectButton.performClick();
        // Both connect buttons are disabled while an attempt is running.
        assertTrue(!activity.connectButton.isEnabled());
        waitFor("the status", () -> activity.statusText.getVisibility() == View.VISIBLE);
        assertTrue(activity.statusText.getText().toString().startsWith("Unable to connect to the myControlServer"));
        // After the failure, both the Wi-Fi and the Bluetooth buttons become usable again.
        waitFor("the buttons", () -> activity.connectButton.isEnabled() && activity.connectBluetoothButton.isEnabled());
    }

    @Test
    public void passwordIsAskedRejectedRememberedAndUsedNextTime() throws Exception {
        // With a password, the server acknowledges CONNECT only when the bracketed argument equals
        // it, and otherwise answers "DENIED!".
        startServer("secret");
        myControlPro activity = launch();
        activity.ipAddressInput.setText("127.0.0.1:" + server.port());
        activity.connectButton.performClick();
        waitFor("the password dialog", () -> activity.dialog != null && activity.dialog.isShowing());
        assertEquals("Password Required", title(activity.dialog));
        View form = activity.dialog.getWindow().getDecorView();
        ((EditText) withText(form, "")).setText("wrong");
        withText(form, "Submit ").performClick();
        // The rejection reuses the dialog field, so the wait is for the new title, not just for a
        // showing dialog.
        waitFor("the rejection", () -> activity.dialog.isShowing() && title(activity.dialog).equals("Password Not Recognised"));
        View again = activity.dialog.getWindow().getDecorView();
        ((CheckBox) withText(again, "Remember server passwords")).performClick();
        ((EditText) withText(again, "wrong")).setText("secret");
        withText(again, "Submit ").performClick();
        waitFor("the control screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The first attempt sends no password, which the server denies; then each submitted one is
        // bracketed: "wrong" denied, "secret" acknowledged.
        assertEquals(Arrays.asList("CONNECT", "CONNECT[wrong]", "CONNECT[secret]"), server.received);

        activity.password = "";
        // With the activity's password cleared, the fourth command carrying "secret" shows that
        // the remembered password was used.
        activity.connectToServer(true, "", "");
        waitFor("the saved password", () -> server.received.size() == 4);
        assertEquals("CONNECT[secret]", server.received.get(3));
    }

    @Test
    public void recentServersShowNewestFirstAndFillTheInputs() {
        prefs().putString("recent_servers", "10.0.0.5:9000,127.0.0.1:9001,").commit();
        myControlPro activity = launch();
        assertEquals("127.0.0.1:9001", activity.historySpinner.getItemAtPosition(0));
        activity.historySpinner.setSelection(1);
        // Spinner selection callbacks are posted, so the looper must run before the inputs are
        // filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("10.0.0.5", activity.ipAddressInput.getText().toString());
        assertEquals("9000", activity.portInput.getText().toString());
    }

    @Test
    public void pointerKeysAndScrollBarReachTheServer() throws Exception {
        ControlView cv = connectAndLoad();
        cv.dialog.dismiss();
        View track = cv.findViewById(R.id.view_track);
        // Move deltas are taken from the previous point: (12,11) − (10,10) = (2,1) is sent as is;
        // (42,31) − (12,11) = (30,20) is doubled to (60,40).
        touch(track, MotionEvent.ACTION_DOWN, 10, 10);
        touch(track, MotionEvent.ACTION_MOVE, 12, 11);
        touch(track, MotionEvent.ACTION_MOVE, 42, 31);
        touch(track, MotionEvent.ACTION_UP, 42, 31);
        // A press and release with no movement is a tap, which gives the first "MOUSE_LEFT".
        touch(track, MotionEvent.ACTION_DOWN, 5, 5);
        touch(track, MotionEvent.ACTION_UP, 5, 5);
        // Committed before the long press so that the swapped buttons are already in force when it
        // is handled.
        prefs().putBoolean("reverse_buttons", true).commit();
        track.performLongClick();
        cv.swipeLeftButton.performClick();
        cv.showDialog("Special Keys 1", "");
        View keys = cv.dialog.getWindow().getDecorView();
        // Touch down and up on CTRL send "CTRL-D" and "CTRL-U", so the key is held for as long as
        // it is touched.
        touch(withText(keys, "CTRL"), MotionEvent.ACTION_DOWN, 1, 1);
        touch(withText(keys, "CTRL"), MotionEvent.ACTION_UP, 1, 1);
        withText(keys, "NUM").performClick();
        withText(keys, "SPACE").performClick();
        withText(keys, "1/3").performClick();
        // The dialog is looked up again after "1/3" because the next page of keys may be a new
        // dialog.
        withText(cv.dialog.getWindow().getDecorView(), "F1").performClick();
        // Waiting for the last command means all the earlier ones have been logged.
        waitForCommand("{F1}");
        // a slow move goes as it is, a fast one twice as far; the reversed long press is a left click
        assertEquals(Arrays.asList("MOUSE_MOVE[2,1]", "MOUSE_MOVE[60,40]", "MOUSE_LEFT", "MOUSE_LEFT", "SWIPE-U",
                "CTRL-D", "CTRL-U", "NUM_ON", " ", "{F1}"), server.received.subList(2, server.received.size()));
    }

    @Test
    public void scriptsAreAddedRemovedAndFocusTheTextInput() throws Exception {
        ControlView cv = connectAndLoad();
        cv.dialog.dismiss();
        // a test's own call of the key check's handler stands for a valid licence
        Message valid = new Message();
        Bundle data = new Bundle();
        data.putString("status", "[authenticated]");
        valid.setData(data);
        // The handler is fed "[authenticated]", the answer the test web server's auth.php never
        // gives.
        new KeyAuthHandler2(null).handleMessage(valid);
        cv.handleMenuSelection(null, "Refresh Scripts");
        waitFor("all scripts", () -> !ControlView.loading);
        // The server lists the .script files in sorted order; names that begin with "~" go to
        // specialScriptNames instead, so "~Calculator" is absent here.
        assertEquals(Arrays.asList("Media Player", "Notepad"), ControlView.scriptNames);

        cv.handleKey("Add Script", "");
        ((View) withText(cv.dialog.getWindow().getDecorView(), "Calculator").getParent()).performClick();
        // The server adds a script by renaming "~NAME" to "NAME" for both the .script and the .png
        // file; the wait also needs loading to end so that the list is final.
        waitFor("the added script", () -> ControlView.scriptNames.contains("Calculator") && !ControlView.loading);
        // "Calculator" sorts before "Media Player" and so comes first.
        assertEquals("Calculator", ControlView.scriptNames.get(0));
        assertTrue(cv.specialScriptNames.isEmpty());

        // Row 0 is Calculator. The first menu item removes it, and the server renames its files
        // back to "~Calculator".
        cv.onItemLongClick(cv.scriptList, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor("the removed script", () -> cv.specialScriptNames.contains("~Calculator") && !ControlView.loading);
        assertEquals(Arrays.asList("Media Player", "Notepad"), ControlView.scriptNames);

        // Row 1 is Notepad. After the second menu item, running it shows the text icon and moves
        // focus to the text input.
        cv.onItemLongClick(cv.scriptList, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        cv.scriptList.performItemClick(null, 1, 1);
        waitForCommand("RUN_SCRIPT[Notepad]");
        assertEquals(View.VISIBLE, cv.textIconView.getVisibility());
        assertTrue(cv.textInput.hasFocus());
    }

    @Test
    public void screenShotIsSavedAndOpenedForViewing() throws Exception {
        ControlView cv = connectAndLoad();
        // as on platforms from 24 on, which refuse files that every app may read
        cv.getApplicationInfo().targetSdkVersion = 24;
        cv.handleMenuSelection(null, "Capture Screen Shot");
        waitFor("the viewer", () -> shadowOf(cv).peekNextStartedActivity() != null);
        Intent view = shadowOf(cv).getNextStartedActivity();
        assertEquals("image/*", view.getType());
        // "SCREEN_SHOT_LOAD" is answered with "SCREEN[port]" of the server's HTTP listener, which
        // serves a 320×200 grey PNG.
        assertEquals(Arrays.asList("SCREEN_SHOT_TAKE", "SCREEN_SHOT_LOAD"), server.received.subList(2, 4));
        // the viewer reads the private file only through the permission the intent grants
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream image = cv.getContentResolver().openInputStream(view.getData())) {
            // Reading through the resolver yields exactly the bytes of the private file.
            assertEquals(cv.getFileStreamPath("screenshot.png").length(), image.readAllBytes().length);
        }
        // A non-empty file keeps the length check above from passing as 0 = 0.
        assertTrue(cv.getFileStreamPath("screenshot.png").length() > 0);
    }

    @Test
    public void connectionLostClosesTheControlScreen() throws Exception {
        ControlView cv = connectAndLoad();
        cv.dialog.dismiss();
        // With the socket closed, commands go unanswered.
        server.close();
        // Any command that waits for an answer will do; this one makes the loss show.
        cv.handleMenuSelection(null, "Capture Screen Shot");
        waitFor("the notice", () -> cv.dialog.isShowing() && title(cv.dialog).equals("Connection Lost"));
        cv.dialog.dismiss();
        // Finishing happens in work posted when the notice is dismissed, so the looper must run
        // first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(cv.isFinishing());
    }
}
