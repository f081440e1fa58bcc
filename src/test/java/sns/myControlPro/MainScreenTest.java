/*
 * Tests the main screen directly: what it shows on start, including the introduction dialog, and
 * the toasts for a bad address or port. After each refusal, both connect buttons must stay enabled
 * and the button must still read Connect.
 */
package sns.myControlPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void startShowsHeaderInputsAndIntroduction() {
        prefs().putString("web_host", "127.0.0.1:1").commit(); // no header check answers
        // Built directly instead of through launch, so help_intro is left unset and the
        // introduction dialog is expected.
        myControlPro activity = Robolectric.buildActivity(myControlPro.class).setup().get();
        assertTrue(texts(activity.headerLayout).get(0).startsWith("myControl Pro ver 1.100"));
        assertEquals("9444", activity.portInput.getText().toString());
        assertEquals(View.VISIBLE, activity.ipAddressInput.getVisibility());
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        View button = withText(intro.getWindow().getDecorView(), "Continue with myControl");
        assertNotNull(withText(intro.getWindow().getDecorView(), "Show me the User Guide"));
        button.performClick();
        assertTrue(!intro.isShowing());
    }

    @Test
    public void badAddressOrPortToastsAndLeavesButtonsUsable() {
        myControlPro activity = launch();
        // pc.local has no port part and fails only the IP address check.
        activity.ipAddressInput.setText("pc.local");
        activity.connectButton.performClick();
        assertEquals("Please enter a valid IP address", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.connectButton.isEnabled() && activity.connectBluetoothButton.isEnabled());

        // Port 70000 is above 65535, the largest TCP port, and gets the positive-integer toast;
        // the host part is valid here, so only the port is refused.
        activity.ipAddressInput.setText("127.0.0.1:70000");
        activity.connectButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter a positive integer"));
        assertTrue(activity.connectButton.isEnabled() && activity.connectBluetoothButton.isEnabled());
        assertEquals("Connect", activity.connectButton.getText().toString());
    }
}
