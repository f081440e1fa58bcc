/*
 * Copies the two flags from the incoming bundle into myControlPro. If either flag is set and a
 * license is stored, it starts an InfoThread to check the license against the site's auth page,
 * with the reply going to the script thread's m_sh handler. Otherwise it asks the script thread
 * for scripts directly.
 */
package sns.myControlPro;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class LicenseHandler extends Handler {
	
	private ScriptThread service;
    
    LicenseHandler(ScriptThread v) {
        service = v;
    }
    
	@Override
    public final void handleMessage(Message msg) {
        try {
        	
	        // Missing keys read as false, which leads straight to requestScripts().
	        myControlPro.pendingFlagK = msg.getData().getBoolean("terminate");
	        myControlPro.pendingFlagL = msg.getData().getBoolean("unavailable");
	        
	        String strLicense = service.preferences.getString("license", "");
	       
	        ScriptThread.log("i", "license: "+(strLicense.length()>0 ? "[set]" : ""));
	        
	        if ( (myControlPro.pendingFlagK || myControlPro.pendingFlagL) && strLicense.length()>0 ) {
		        InfoThread infoThread = new InfoThread();
				ArrayList<String> authUrls = new ArrayList<String>();
				// The device id goes through NetUtil.scramble before entering the query.
				// InfoThread leaves the query string out of its log.
				authUrls.add(myControlPro.webSite(service.preferences) + "/php/auth.php?device="+NetUtil.scramble(myControlPro.deviceGuid)
					+ "&license=" + strLicense+ "&app=myControl");
				infoThread.configure(service.m_sh, authUrls);
				infoThread.start();
	        } else {
	        	service.requestScripts();
	        } 
	        
        } catch (Exception ex) {
        	ScriptThread.log("e", "handler_licenseResolver: "+ex.toString());
        }
    }
}
