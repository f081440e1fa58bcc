/*
 * Runs a license check off the UI thread. On builds whose platform string contains "amazon" it
 * posts empty message 0 to the handler at once. Otherwise it builds a ServerManagedPolicy and a
 * LicenseChecker from the Android licensing library and starts checkAccess with a LicenseResolver
 * that is given the same handler. init must run before start so that context and handler are set.
 */
package sns.myControlPro;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public final class LicenseThread extends Thread {

	private Context context = null;
	private Handler handler = null;
	private com.android.vending.licensing.ServerManagedPolicy licenseChecker = null;
	private LicenseResolver licenseCallback = null;
	private com.android.vending.licensing.LicenseChecker licenseValidator = null;
	
	// salt for the obfuscator
	private static final byte[] obfuscationSalt = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/* --------------------------------------------------------------------------------------- */
	public final void init(Context context, Handler handlerObj) {
		/* --------------------------------------------------------------------------------------- */
		
		this.context = context;
		handler = handlerObj;
		licenseChecker = null;
		
	}
	
	/* ---------------------------------------------------------------------------------------- */
	@Override
	public final void run() {
		/* ---------------------------------------------------------------------------------------- */

		try {
			
			if (myControlPro.platform.indexOf("amazon") >= 0) {
				
				// Amazon builds bypass the license check
				handler.sendEmptyMessage(0);
				
			} else {
					// setup resolver (call back handler for LVL)
					licenseCallback = new LicenseResolver();
					licenseCallback.setHandler(handler);
			
					// get device id
					String deviceId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			
					// license policy
					if (licenseChecker == null) {
						licenseChecker = new com.android.vending.licensing.ServerManagedPolicy(
								context, 
								new com.android.vending.licensing.AESObfuscator(
										obfuscationSalt, 
										context.getPackageName(), 
										deviceId
								)
						);
					}
			
					licenseValidator = new com.android.vending.licensing.LicenseChecker(
							context,
							licenseChecker,
							"YOUR_BASE64_PUBLIC_KEY"
					);
		
					// checkAccess returns at once; the result arrives later through the
					// LicenseResolver callback, so run ends without waiting for it.
					licenseValidator.checkAccess(licenseCallback);
					
			}
						
		} catch (Exception e) {
			
			// A failure here is logged only when debug logging is on, and no message reaches the
			// handler.
			String msg = "checkLicense error: " + e.toString();
			try {
				if (myControlPro.debugLogging) {
					Log.e("myControl", "[LicenseThread]: " + msg);
				}
			} catch (Exception e1) {
				Log.e("myControl", "[LicenseThread]: " + e1.toString());
			}

		}
	}

}
