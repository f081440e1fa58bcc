/*
 * Handler that receives a key-check status on its looper's thread. A status containing the
 * authenticated marker clears both pending flags in myControlPro. The script thread is then asked
 * for its scripts, whether or not the key passed.
 */
package sns.myControlPro;

import android.os.Handler;
import android.os.Message;

final class KeyAuthHandler extends Handler {

    /** The Client. */
    private ScriptThread client;

    KeyAuthHandler(ScriptThread ct) {
        this.client = ct;
    }

    public final void handleMessage(Message msg) {
        String tempStatus;

        try {
            tempStatus = msg.getData().getString("status");

            // A bundle with no "status" makes this line throw, so the catch logs it and
            // requestScripts is not reached.
            if (tempStatus.indexOf("[authenticated]") >= 0) {
                ScriptThread.log("i", "authentic key verified");
                myControlPro.pendingFlagK = false;
                myControlPro.pendingFlagL = false;
            } else {
                ScriptThread.log("i", "key was not authentic " + tempStatus);
            }

            this.client.requestScripts();
        } catch (Exception e) {
            ScriptThread.log("e", "handler_keyAuthentication error: " + e.toString());
        }
    }
}
