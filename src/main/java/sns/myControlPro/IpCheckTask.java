package sns.myControlPro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**************************************************************************************************
 * This thread waits the given delay, requests the given url (when there is one) and passes the
 * response on to the handler
 *
 **************************************************************************************************
 */
final class IpCheckTask extends Thread {

	Handler handler = null;
	private int delay = 0;
	private String url = "";

	final void init(int delayMs, String url2) {
		delay = delayMs;
		url = url2;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(delay);
			String response = "";
			if (url.length() > 0) {
				response = NetUtil.httpRequest(url, "GET", "myControlPro_1.100", "");
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("response", response);
			msg.setData(bundle);
			if (handler != null) {handler.sendMessage(msg);}
		} catch (Exception e) {
			myControlPro.log("e", "ipCheck error: " + e.toString());
		}
	}
}
