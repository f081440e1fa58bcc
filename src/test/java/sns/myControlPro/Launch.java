/*
 * Runs the app once and prints what it shows, rather than asserting. It builds the launcher
 * activity. For each screen reached, it prints the visible view tree, any dialog that is showing
 * and the latest toast, and saves a PNG of the content view under target/. System properties
 * choose the steps: connect, then type, key, script and menu on the control screen; any step whose
 * property is empty is skipped. settle lets posted work and network replies run by idling the main
 * looper in a loop for a fixed time.
 */
package sns.myControlPro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would (the launcher activity, created and resumed) and prints what
 * each screen holds, saving a picture of it under target/. What a user would do comes as
 * properties: -Dweb_host=HOST:PORT (the web stand-in, default 127.0.0.1:8080),
 * -Dconnect=IP[:PORT], then on the control screen -Dtype=TEXT, -Dkey=ESC, -Dscript=NAME and
 * -Dmenu="Capture Screen Shot".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Written before setup(), so the value is already stored when the main screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("web_host", System.getProperty("web_host", "127.0.0.1:8080")).commit();
        myControlPro main = Robolectric.buildActivity(myControlPro.class).setup().get();
        settle(1500);
        show("main screen", main);
        String connect = System.getProperty("connect", "");
        if (connect.isEmpty()) {
            return;
        }
        // Closes any dialog the main screen opened on start before the address is typed.
        if (main.dialog != null) {
            main.dialog.dismiss();
        }
        main.ipAddressInput.setText(connect);
        main.connectButton.performClick();
        Intent next = null;
        // Polls up to 300 times at 20 ms for the control screen's intent, about six seconds plus
        // idling time. If none comes, the main screen is printed again after 1.5 seconds so its
        // error state shows.
        for (int i = 0; i < 300 && next == null; i++) {
            settle(20);
            next = shadowOf(main).getNextStartedActivity();
        }
        if (next == null) {
            settle(1500);
            show("main screen after Connect", main);
            return;
        }
        ControlView cv = Robolectric.buildActivity(ControlView.class, next).setup().get();
        settle(3000);
        show("control screen", cv);
        if (cv.dialog != null) {
            cv.dialog.dismiss();
        }
        if (!System.getProperty("type", "").isEmpty()) {
            for (char c : System.getProperty("type").toCharArray()) {
                cv.textInput.append(String.valueOf(c));
            }
        }
        if (!System.getProperty("key", "").isEmpty()) {
            // Special keys sit on pages 1 to 3. Each page is opened as a dialog and searched for a
            // view with exactly that text. The first page holding it gets the click; otherwise the
            // page is closed and the next one tried.
            for (int page = 1; page <= 3; page++) {
                cv.showDialog("Special Keys " + page, "");
                View key = AppTestBase.withText(cv.dialog.getWindow().getDecorView(), System.getProperty("key"));
                if (key != null) {
                    key.performClick();
                    break;
                }
                cv.dialog.dismiss();
            }
        }
        if (!System.getProperty("script", "").isEmpty()) {
            // The script is looked up by its exact name in scriptNames and tapped at that
            // position.
            int position = ControlView.scriptNames.indexOf(System.getProperty("script"));
            cv.scriptList.performItemClick(null, position, position);
        }
        if (!System.getProperty("menu", "").isEmpty()) {
            cv.handleMenuSelection(null, System.getProperty("menu"));
        }
        settle(2000);
        show("control screen after the actions", cv);
        Intent started = shadowOf(cv).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started);
        }
    }

    private static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("==== " + name);
        View content = activity.findViewById(android.R.id.content);
        print(content, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog: " + dialog.getWindow().getAttributes().getTitle());
            print(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Width and height are kept at 1 or more because createBitmap rejects zero sizes, which a
        // view that has not been laid out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // Spaces become dashes, so "main screen" is saved as target/main-screen.png.
        String file = "target/" + name.replace(' ', '-') + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with a positive id get a resource name, printed as #name. TextViews add their
        // text in quotes, and each line ends with left,top and width x height.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        // The ViewGroup check sits in the loop condition, so leaf views print only themselves;
        // children are indented two more spaces.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
