package sns.myControlPro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**************************************************************************************************
 * This class handles the LVL (license verification library) responses
 *
 **************************************************************************************************
 */
public final class LicenseResolver implements com.android.vending.licensing.p {
	
	private static com.android.vending.licensing.d licenseChecker = null;
	public static String licenseStatus = "", licenseData = "";
	private Handler handler = null;

	private static void log(String state, String text) {
		try {
			if (myControlPro.debugLogging) {
				if (state.equals("e")) {
					Log.e("myControl", "[LicenseResolver]: " + text);
				} else if (state.equals("i")) {
					Log.i("myControl", "[LicenseResolver]: " + text);
				}
			}
		} catch (Exception e) {
			Log.e("myControl", "[LicenseResolver]: " + e.toString());
		}
	}

	public final void setHandler(Handler h2) {handler = h2;}

    /***********************************************************************************************
     * Stores the license checker passed by the licensing library.
     ***********************************************************************************************
     */
	@Override 
	public final void a(com.android.vending.licensing.d checker) {
		licenseChecker = checker; 
	}
	
    /***********************************************************************************************
     * Launched when an error is received from the licensing server.
     ***********************************************************************************************
     */
	@Override public final void a(com.android.vending.licensing.v responseCode) {
		licenseStatus = "ERROR";
		licenseData = responseCode.toString();
		log("i", "application error: " + responseCode.toString());
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("terminate", true);
		bundle.putBoolean("update_required", false);
		message.setData(bundle);
		handler.sendMessage(message);
	}

    /***********************************************************************************************
     * Launched when a valid license response has been received. We store the response.
     ***********************************************************************************************
     */
	@Override public final void a(String responseData) {
		licenseStatus = "VALID";
		licenseData = responseData;
		log("i", "license VALID ["+responseData+"]");
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("terminate", false);
		bundle.putBoolean("update_required", false);
		bundle.putBoolean("unavailable", false);
		message.setData(bundle);
		handler.sendMessage(message);
	}

    /***********************************************************************************************
     * Launched when a license is checked and found not be a valid Play Store license. When this 
     * occurs we signal that the app should terminate.
     ***********************************************************************************************
     */
	@Override 
	public final void b(String responseData) {
		licenseStatus = "INVALID";
		licenseData = responseData;
		log("i","license =INVALID= ["+responseData+"]");
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("terminate", true);
		bundle.putBoolean("update_required", false);
		bundle.putBoolean("unavailable", responseData.indexOf("error contacting licensing") >= 0);			
		message.setData(bundle);
		handler.sendMessage(message);
	}

    /***********************************************************************************************
     * Launched when the licensed app responds with an old key; we signal that an update is 
     * required without terminating.
     ***********************************************************************************************
     */
	@Override 
	public final void c(String responseData) {
		licenseStatus = "OLDKEY";
		licenseData = responseData;
		log("i","license =OLDKEY= ["+responseData+"]");

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putBoolean("terminate", false);
		bundle.putBoolean("update_required", true);
		bundle.putBoolean("unavailable", false);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
