package sns.myControlPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

/**************************************************************************************************
 * This thread either requests the scripts through the passed handler or, while the license is
 * flagged, attempts a re-authentication.
 * 
 **************************************************************************************************
 */
public final class ScriptThread extends Thread {
	
	private Context context = null;
	private Handler handler = null;	
	SharedPreferences preferences = null;
	private Handler m_rh = new LicenseHandler(this);
	Handler m_sh = new KeyAuthHandler(this);

	static void log(String state, String text) {
		try {
			if (myControlPro.debugLogging) {
				if (state.equals("e")) {
					Log.e("myControl", "[ScriptThread]: " + text);
				} else if (state.equals("i")) {
					Log.i("myControl", "[ScriptThread]: " + text);
				}
			}
		} catch (Exception e) {
			Log.e("myControl", "[ScriptThread]: " + e.toString());
		}
	}

    /***********************************************************************************************
     * This method asks the handler for the scripts.
     ***********************************************************************************************
     */
	public final void requestScripts() {
		try {
			if (handler != null) {handler.sendEmptyMessage(-1);}
		} catch (Exception e){
			log("e", "requestScripts error: " + e.toString());
		}
	}

    /***********************************************************************************************
     * This method initialises the class object with the passed values.
     ***********************************************************************************************
     */
	public final void init(Context context, Handler handler, SharedPreferences preferences) {
		this.context = context;
		this.handler = handler;
		this.preferences = preferences;		
	}

    /***********************************************************************************************
     * This method is launched as soon as start() is called, and depending on a flag will attempt
     * an authentication or else simply request the scripts.
     ***********************************************************************************************
     */
	@Override 
	public final void run() {		
		try {
			if (myControlPro.pendingFlagK || myControlPro.pendingFlagL) {
				log("i","attempting re-authentication ...");
				LicenseThread lt = new LicenseThread();
				lt.init(context, m_rh);
				lt.start();
			} else {
				requestScripts();
			}
		} catch (Exception e){
			log("e", "error: " + e.toString());
		}
	}
}
