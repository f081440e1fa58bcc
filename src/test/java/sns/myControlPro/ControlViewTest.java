/*
 * Tests the control screen against the desktop server over TCP: the script list it sends, retries
 * on an unreadable icon, typed text, special keys, voice requests and script taps. Every test
 * except the retry one goes through connectAndLoad and checks what reached the server in
 * server.received.
 */
package sns.myControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class ControlViewTest extends AppTestBase {

    @Test
    public void opensFromConnectAndLoadsScriptsBehindTheLicence() throws Exception {
        ControlView cv = connectAndLoad();
        // the licence is refused: the first script shows, the next is hidden behind a notice
        assertEquals(Arrays.asList("Media Player"), ControlView.scriptNames);
        assertEquals(1, cv.scriptList.getAdapter().getCount());
        assertEquals(Arrays.asList("Notepad"), cv.limitedScriptNames);
        assertEquals("Limited Feature", ShadowDialog.getLatestDialog().getWindow().getAttributes().getTitle().toString());
        assertEquals(Arrays.asList("~Calculator"), cv.specialScriptNames);
        assertEquals(View.VISIBLE, cv.findViewById(R.id.button_add_script).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadableIconIsRetriedThreeTimesThenLeft() throws Exception {
        startServer("");
        // Overwrites one script's icon with bytes that are not an image before connecting; the
        // NATIVE graphics mode makes the decoding real, so the icon fails to load.
        Files.write(new File(scripts, "Notepad.png").toPath(), "not an image".getBytes());
        connect(launch());
        // The first request plus three retries gives four REQ_SCRIPTS. The extra second of looper
        // idling shows that no fifth follows, and the list keeps only Media Player.
        waitFor("the retries", () -> Collections.frequency(server.received, "REQ_SCRIPTS") >= 4);
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(4, Collections.frequency(server.received, "REQ_SCRIPTS"));
        assertEquals(Arrays.asList("Media Player"), ControlView.scriptNames);
    }

    @Test
    public void typedCharacterAndSpecialKeysReachTheServer() throws Exception {
        ControlView cv = connectAndLoad();
        // Closes the licence notice opened by the load before the screen is used.
        cv.dialog.dismiss();
        cv.textInput.append("h");
        waitForCommand("h");
        cv.findViewById(R.id.button_special_keys).performClick();
        Dialog keys = cv.dialog;
        withText(keys.getWindow().getDecorView(), "ESC").performClick();
        // ESC goes out as {ESC}, and CAPS sends CAPS_ON and updates the status text; the test
        // waits for CAPS_ON before checking both.
        withText(keys.getWindow().getDecorView(), "CAPS").performClick();
        waitForCommand("CAPS_ON");
        assertTrue(server.received.contains("{ESC}"));
        assertEquals(" Server Caps lock is ON", cv.statusText.getText().toString());
    }

    @Test
    public void spokenPhraseRunsTheScriptItNames() throws Exception {
        ControlView cv = connectAndLoad();
        // The search key starts speech recognition for result. Feeding back a heard phrase that
        // holds a script's name in lower case runs that script.
        cv.onSearchRequested();
        Intent ask = shadowOf(cv).getNextStartedActivityForResult().intent;
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList("start the media player")));
        shadowOf(cv).receiveResult(ask, Activity.RESULT_OK, heard);
        waitForCommand("RUN_SCRIPT[Media Player]");
    }

    @Test
    public void scriptTapRunsItAndDisconnectClosesTheScreen() throws Exception {
        ControlView cv = connectAndLoad();
        cv.scriptList.performItemClick(null, 0, 0);
        waitForCommand("RUN_SCRIPT[Media Player]");
        // Disconnect from the menu sends DISCONNECT and finishes the control screen.
        cv.handleMenuSelection(null, "Disconnect");
        waitForCommand("DISCONNECT");
        assertTrue(cv.isFinishing());
    }
}
