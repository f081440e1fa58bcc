/*
 * Runs on its own thread: it fetches each configured URL with GET and reports the status found
 * back to a handler. configure() must be called before start(). When a handler is set, the thread
 * posts one message. It carries "status" and "retried", or "title" set to ERROR if a request or
 * parse throws.
 */
package sns.myControlPro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public final class InfoThread extends Thread implements Runnable {
	
	private Handler handler = null;
	private ArrayList urls = null;
	private boolean retried = false;
	
	private static void log(String logType, String message) {
        try {
            if (myControlPro.debugLogging) {
            	if (logType.equals("e")) {
            		Log.e("myControl", "[InfoThread]: "+message);
            	} else if (logType.equals("i")) {
            		Log.i("myControl", "[InfoThread]: "+message);
            	}
            }
        } catch (Exception ex) {
        	Log.e("myControl", "[InfoThread]: "+ex.toString());
        }
    }
	
	/**
	 * Elements are cast to String in run(), so a list holding any other type fails there and
	 * reports ERROR.
	 */
	public final void configure(Handler handler, ArrayList urls) {
		this.handler = handler;
		this.urls = urls;
		this.retried = false;
	}
	
	@Override
	public final void run() {
		// When urls is null, this message is sent with no data set.
		Message msg = new Message();
		
		try {
			
			if (this.urls != null) {
				String response = "";
				String status = "";
				// A response changes status only when it contains one of the markers, so the last
				// URL with a marker wins. With no URLs, or no markers, status stays empty.
				for (int i=0; i<this.urls.size(); i++) {
					// the query part may carry the license, so it is not logged
					String url = (String)this.urls.get(i);
					log("i",url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url);
					response = NetUtil.httpRequest((String)this.urls.get(i), "GET", "myControlPro_1.100", "");
					if (response.indexOf("[authenticated]") >= 0) {
						status = "[authenticated]";
					} else if (response.indexOf("[unauthenticated]") >= 0) {
						status = "[unauthenticated]";
					} else if (response.indexOf("[ipaddress=") >= 0) {
						String sub = response.substring(response.indexOf("[ipaddress=") + 11);
						status = sub.substring(0,sub.indexOf("]"));
					}
				}
				Bundle b = new Bundle();
				b.putString("status", status);
				b.putBoolean("retried", retried);
				msg.setData(b);
			}

		} catch (Exception ex) {
	    	log("e","execution error: "+ex.toString());
			if (this.handler != null) {
				Bundle b = new Bundle();
	            b.putString("title","ERROR");
	            msg.setData(b);
			}
		} finally {
			if (this.handler != null) {
				handler.sendMessage(msg);
			}
		}
	}
}
