/*
 * Robolectric tests that launch the main activity and the licence screen against a local test web
 * server, then check the requests it logs and what the app shows and stores. The header check
 * sends a checkip request at launch. A requester listed in the server's data file gets a one-image
 * header whose click opens the server's link, and the "ukip" preference becomes true. An unlisted
 * requester leaves the text header and false. The licence tests check how a key is cleaned, saved,
 * sent to auth.php and cleared, and the state a refusal leaves.
 */
package sns.myControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

public class WebAndLicenceTest extends AppTestBase {

    /**
     * Reads the "ukip" preference, false when it is absent, to see whether the header check
     * accepted the requester.
     */
    private static boolean ukip() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("ukip", false);
    }

    /**
     * True if any logged path-and-query starts with the prefix; the log keeps the query, so a
     * prefix can pin its first parameter.
     */
    private boolean requested(String start) {
        return web.requests.stream().anyMatch(r -> r.startsWith(start));
    }

    @Test
    public void headerCheckShowsTheImageAndOpensItsLink() throws Exception {
        myControlPro activity = launch();
        // One child in headerLayout means the image has replaced the text header.
        waitFor("the header image", () -> myControlPro.headerBitmap != null && activity.headerLayout.getChildCount() == 1);
        assertTrue(requested("/php/checkip.php?app=myControlPro"));
        assertTrue(ukip());
        activity.headerLayout.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + web.port() + "/", link.getDataString());
        // an action built at runtime, not the literal, is sent as well
        String get = new String("GET");
        // The server's checkip.php starts its answer with "IP authentic" only for a requester its
        // data file lists.
        assertTrue(NetUtil.httpRequest("http://127.0.0.1:" + web.port() + "/php/checkip.php", get, "", "").startsWith("IP authentic"));
    }

    @Test
    public void requesterNotListedKeepsTheTextHeader() throws Exception {
        File none = File.createTempFile("ips", ".txt");
        Files.write(none.toPath(), "192.0.2.1\n".getBytes());
        // Port 0 lets the system pick a free port, which port() reports.
        StandIns.WebServer other = new StandIns.WebServer(0, none);
        // The host must be stored before launch so that the header check goes to this second
        // server.
        prefs().putString("web_host", "127.0.0.1:" + other.port()).commit();
        myControlPro activity = launch();
        waitFor("the header check", () -> !other.requests.isEmpty());
        // Waiting for the request is not enough: the sleep and the looper idle leave time for the
        // answer to be handled and for work posted to the main thread to run before the checks.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        other.close();
        assertFalse(ukip());
        // Two children rather than one show that the image never replaced the text header.
        assertEquals(2, activity.headerLayout.getChildCount());
    }

    @Test
    public void licenceIsRefusedAtStartAndAStoredKeyIsCheckedAndRefused() {
        // A key stored before launch is checked as soon as the app starts.
        prefs().putString("license", "abc123").commit();
        launch();
        waitFor("the key check", () -> requested("/php/auth.php?device="));
        // The server's auth.php always answers "[unauthenticated]", which the app records as
        // "INVALID".
        assertEquals("INVALID", LicenseResolver.licenseStatus);
        String request = web.requests.stream().filter(r -> r.startsWith("/php/auth.php")).findFirst().get();
        // The key goes last, followed by app=myControl, not the activity's name myControlPro.
        assertTrue(request.endsWith("&license=abc123&app=myControl"));
        // The device value is not the bare deviceGuid followed by the next parameter.
        assertFalse(request.contains(myControlPro.deviceGuid + "&"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(myControlPro.pendingFlagK);
        assertFalse(myControlPro.pendingFlagL);
    }

    @Test
    public void licenceScreenCleansSavesChecksAndClearsTheKey() {
        myControlPro.sessionKey = new MersenneTwister(1);
        LicenseApplication screen = Robolectric.buildActivity(LicenseApplication.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_key)).setText("AB-12 cd");
        screen.findViewById(R.id.button_submit).performClick();
        assertEquals("License key saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        waitFor("the key check", () -> requested("/php/auth.php?device="));
        // Typed "AB-12 cd" is sent as "ab12cd": lower-cased, with the hyphen and the space
        // dropped.
        assertTrue(web.requests.get(0).endsWith("&license=ab12cd&app=myControl"));

        LicenseApplication again = Robolectric.buildActivity(LicenseApplication.class).setup().get();
        EditText key = (EditText) again.findViewById(R.id.edit_key);
        // A new screen shows the saved, cleaned key.
        assertEquals("ab12cd", key.getText().toString());
        key.setText("");
        // Enter on an empty field clears the key as the submit button saves it.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("License key cleared successfully", ShadowToast.getTextOfLatestToast());
        // The default "x" tells a missing entry apart from the empty string that clearing stores.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(again).getString("license", "x"));
    }
}
