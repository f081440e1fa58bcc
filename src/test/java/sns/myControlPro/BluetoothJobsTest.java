/*
 * Tests the Bluetooth path on Robolectric's Bluetooth shadows: the connect button's reaction to
 * the radio state, the device list screen, a full session over an RFCOMM socket, and saved
 * passwords. The test plays the server itself. choose creates the socket and hands back the device
 * address as the list screen would. command reads what the app writes to the socket, up to a
 * newline. answer writes to the socket's input only once the app's BluetoothClient shows it is
 * waiting. The @Before names the adapter phone, and that name appears in every CONNECT command.
 */
package sns.myControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;


public class BluetoothJobsTest extends AppTestBase {
    /**
     * The address choose returns to the app; the password test also expects it in the preference
     * key pwd_ plus this address.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;

    @Before
    public void radioOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        adapter.setName("phone");
    }

    /** Chooses the device as BTDevices returns it, and opens the socket the app will use. */
    private void choose(myControlPro activity) throws Exception {
        // The shadows are reset before the socket is created, as the password test does again
        // before its second connect, so this socket is the one the app is expected to use.
        ShadowBluetoothDevice.reset();
        socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(BluetoothService.serialUuid);
        activity.connectBluetoothButton.performClick();
        // Feeds back the device screen's result as if the user had picked ADDRESS: RESULT_OK with
        // the bluetooth_address extra, answering the intent the button just started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("bluetooth_address", ADDRESS));
    }

    /** The next command the app sends, without its "\n". */
    private String command() {
        // The sink holds the bytes the app wrote to the socket. They are read one at a time and
        // cast to char, so only single-byte text survives intact. The builder lives outside the
        // lambda, so partial reads add up across polls until a newline ends the command.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        StringBuilder line = new StringBuilder();
        waitFor("a command", () -> {
            try {
                while (in.available() > 0) {
                    int c = in.read();
                    if (c == '\n') {
                        return true;
                    }
                    line.append((char) c);
                }
                return false;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return line.toString();
    }

    /** Plays the server: sends one answer once the app has read the one before. */
    private void answer(byte[] data) throws Exception {
        // Writing only while lastResponse equals {WAITING}, and returning only once it changes,
        // gives each answer its own read, so consecutive answers are not joined.
        BluetoothClient client = myControlPro.bluetoothThread;
        waitFor("the app to wait", () -> client.lastResponse.equals("{WAITING}"));
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        out.write(data);
        out.flush();
        waitFor("the app to read", () -> !client.lastResponse.equals("{WAITING}"));
    }

    @Test
    public void connectButtonFollowsTheRadio() {
        myControlPro activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        activity.connectBluetoothButton.performClick();
        // With the radio on, the click starts an activity for result with request code 3, not the
        // enable request checked next.
        assertEquals(3, shadow.getNextStartedActivityForResult().requestCode);

        shadowOf(adapter).setEnabled(false);
        activity.connectBluetoothButton.performClick();
        ShadowActivity.IntentForResult enable = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadow.receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth connection is disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.connectButton.isEnabled() && activity.connectBluetoothButton.isEnabled());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        activity.connectBluetoothButton.performClick();
        assertEquals("Bluetooth is not available on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.connectButton.isEnabled());
    }

    @Test
    public void deviceListShowsPairedAndFoundDevicesAndReturnsTheChoice() {
        BTDevices empty = Robolectric.buildActivity(BTDevices.class).setup().get();
        ListView paired = (ListView) empty.findViewById(R.id.list_recent);
        // With no bonded devices, the paired list's first item is a placeholder text, and the
        // found list gets one when discovery ends without finds. Tapping the placeholder must not
        // finish the screen.
        assertEquals("No paired devices", paired.getItemAtPosition(0));
        empty.findViewById(R.id.button_discover).performClick();
        assertTrue(adapter.isDiscovering());
        empty.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("No devices found", empty.discoveredAdapter.getItem(0));
        paired.performItemClick(null, 0, 0);
        assertFalse(empty.isFinishing());
        empty.findViewById(R.id.button_cancel).performClick();
        assertTrue(empty.isFinishing());

        BluetoothDevice desktop = adapter.getRemoteDevice(ADDRESS);
        shadowOf(desktop).setName("desktop");
        // One bonded device named desktop and one found device named laptop; found entries read as
        // name, newline, address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(desktop));
        BTDevices devices = Robolectric.buildActivity(BTDevices.class).setup().get();
        BTDevices.doDiscovery(devices);
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("laptop");
        devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("laptop\n66:77:88:99:AA:BB", devices.discoveredAdapter.getItem(0));
        ((ListView) devices.findViewById(R.id.list_recent)).performItemClick(null, 0, 0);
        // Tapping the bonded entry finishes the screen with RESULT_OK and the bare address in
        // bluetooth_address, the same extra choose feeds back.
        assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
        assertEquals(ADDRESS, shadowOf(devices).getResultIntent().getStringExtra("bluetooth_address"));
    }

    @Test
    public void connectsLoadsScriptsSendsKeysAndReportsALostLink() throws Exception {
        myControlPro activity = launch();
        // CONNECT<phone> carries the adapter name. ACK! accepts it and opens the control screen in
        // bluetooth mode, which then asks for scripts with REQ_SCRIPTS.
        choose(activity);
        assertEquals("CONNECT<phone>", command());
        answer("ACK!".getBytes());
        ControlView cv = openControlView(activity);
        assertEquals("bluetooth", cv.getIntent().getStringExtra("connectmode"));

        assertEquals("REQ_SCRIPTS", command());
        // The desktop server is started here only to produce its REQ_SCRIPTS reply as chunks,
        // which are fed one at a time through answer.
        startServer("");
        for (byte[] chunk : server.answer("REQ_SCRIPTS")) {
            answer(chunk);
        }
        waitFor("the script list", () -> !ControlView.loading);
        assertEquals(Collections.singletonList("Media Player"), ControlView.scriptNames);
        cv.textInput.append("x");
        assertEquals("x", command());

        // two packets in quick succession, both read before the app handles them, reach it as sent
        BluetoothClient client = myControlPro.bluetoothThread;
        // receivedChunks is replaced with an empty list, so the first entry checked is this test's
        // first packet.
        client.receivedChunks = new ArrayList();
        for (String packet : new String[] {"one", "two"}) {
            shadowOf(socket).getInputStreamFeeder().write(packet.getBytes());
            // Waits until the app has drained each packet before writing the next, so each arrives
            // as its own read. The sleep and idle then let the app handle both.
            while (socket.getInputStream().available() > 0) {
                Thread.sleep(10);
            }
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one", new String((byte[]) client.receivedChunks.get(0)));

        // the server's side writes a last byte and ends: the next read fails as the link is lost
        Thread serverSide = new Thread(() -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write('\n');
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        serverSide.start();
        serverSide.join();
        waitFor("the lost link", () -> activity.statusText.getVisibility() == View.VISIBLE);
        assertTrue(activity.statusText.getText().toString().startsWith("Unable to connect to the myControlServer"));
    }

    @Test
    public void passwordIsSavedAndReadPerDeviceAddress() throws Exception {
        myControlPro activity = launch();
        // With save_passwords on, the app stores the entered password under pwd_ plus the device
        // address.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("save_passwords", true).commit();
        choose(activity);
        assertEquals("CONNECT<phone>", command());
        // DENIED! makes the app show its password dialog. The empty EditText is its password
        // field, and "Submit " with its trailing space is its button.
        answer("DENIED!".getBytes());
        waitFor("the password dialog", () -> activity.dialog != null && activity.dialog.isShowing());
        View form = activity.dialog.getWindow().getDecorView();
        ((EditText) withText(form, "")).setText("pin");
        ShadowBluetoothDevice.reset();
        // A fresh socket is made before Submit because the app connects again, now sending the
        // password as CONNECT[pin]<phone>.
        socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(BluetoothService.serialUuid);
        withText(form, "Submit ").performClick();
        assertEquals("CONNECT[pin]<phone>", command());
        assertEquals("pin", PreferenceManager.getDefaultSharedPreferences(activity).getString("pwd_" + ADDRESS, ""));

        // Clearing the in-memory password shows that the second connect reads it back from
        // preferences for the same address.
        activity.password = "";
        choose(activity);
        assertEquals("CONNECT[pin]<phone>", command());
    }

    @Test
    public void hideBluetoothHidesTheButtonUntilOptionsTurnItOn() {
        myControlPro activity = launch();
        // Ticking the checkbox hides the Bluetooth button and stores show_bluetooth as false;
        // turning the preference back on shows the button again at the next onResume.
        activity.bluetoothCheckBox.performClick();
        assertEquals(View.GONE, activity.connectBluetoothButton.getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("show_bluetooth", true));
        prefs().putBoolean("show_bluetooth", true).commit();
        activity.onResume();
        assertEquals(View.VISIBLE, activity.connectBluetoothButton.getVisibility());
    }
}
