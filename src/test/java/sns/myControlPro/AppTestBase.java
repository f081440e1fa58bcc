/*
 * Base for the Robolectric tests. Before each test it resets the app's static state and starts a
 * web server whose address the app reads from the web_host preference; after each test it closes
 * that server and any desktop server a test started. The helpers build on one another:
 * connectAndLoad starts a server, launches, connects and waits for the script list. waitFor polls
 * a condition while running the main looper, and texts and withText search view trees by their
 * shown text.
 */
package sns.myControlPro;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

/** Starts the stand-ins on 127.0.0.1 and drives the app as Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandIns.WebServer web;
    protected StandIns.DesktopServer server;
    protected File scripts;

    @Before
    public void startWeb() throws Exception {
        // The app keeps these as statics that outlive one activity, so each test resets them to
        // the same starting values; scriptNames is set to null rather than emptied.
        myControlPro.serverIp = "";
        myControlPro.defaultPort = 9444;
        myControlPro.pendingFlagK = false;
        myControlPro.pendingFlagL = false;
        myControlPro.bluetoothThread = null;
        myControlPro.headerBitmap = null;
        ControlView.scriptNames = null;
        // Port 0 is passed, and the port actually used is read back with web.port() to build
        // web_host.
        web = new StandIns.WebServer(0, new File("stubs/authentic-ips.txt"));
        prefs().putString("web_host", "127.0.0.1:" + web.port()).commit();
    }

    @After
    public void stopServers() {
        web.close();
        // server is only set once a test calls startServer, so tests that never start one skip
        // this close.
        if (server != null) {
            server.close();
        }
    }

    protected static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    protected void startServer(String password) throws Exception {
        // Copies every file under stubs/scripts into a new temporary directory. A test can then
        // overwrite files there, as the icon test in ControlViewTest does, without touching the
        // source folder.
        scripts = Files.createTempDirectory("scripts").toFile();
        for (File f : new File("stubs/scripts").listFiles()) {
            Files.copy(f.toPath(), new File(scripts, f.getName()).toPath());
        }
        server = new StandIns.DesktopServer(0, scripts, password);
        server.start();
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 seconds, every 20 ms. The main looper is idled first so that posted
        // work such as handler messages and dialogs runs before the condition is checked; on
        // timeout the test fails with the given description.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected void waitForCommand(String command) {
        waitFor(command, () -> server.received.contains(command));
    }

    protected myControlPro launch() {
        // Stored before setup() creates and resumes the activity; MainScreenTest builds the
        // activity without this and expects the introduction dialog.
        prefs().putBoolean("help_intro", true).commit();
        return Robolectric.buildActivity(myControlPro.class).setup().get();
    }

    /** Connects to the stand-in as a user would, and opens the control screen it starts. */
    protected ControlView connect(myControlPro activity) {
        activity.ipAddressInput.setText("127.0.0.1:" + server.port());
        activity.connectButton.performClick();
        return openControlView(activity);
    }

    /** Opens the control screen that the main screen starts once the server accepts. */
    protected static ControlView openControlView(myControlPro activity) {
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals. Any other started intents polled along the way are
        // consumed and dropped.
        Intent[] started = new Intent[1];
        waitFor("the control screen", () -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("ControlView")) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(ControlView.class, started[0]).setup().get();
    }

    protected ControlView connectAndLoad() throws Exception {
        startServer("");
        ControlView cv = connect(launch());
        waitFor("the script list", () -> cv.scriptList.getAdapter() != null && !ControlView.loading);
        return cv;
    }

    /** The texts shown in a view tree, in order. */
    protected static List<String> texts(View view) {
        // Depth first, a view before its children; Buttons count too, since Button is a TextView.
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    protected static View withText(View root, String text) {
        // Returns the first exact match in the same depth-first order as texts, or null if no view
        // shows that text.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
