/*
 * Acts on the server's reply to a connect attempt from the main activity. A reply containing ACK!
 * saves the server in the recent list and opens the control screen. A reply containing DENIED!
 * asks for a password, and any other reply shows a connection error in the status text. After
 * every outcome, the finally block stops the UDP thread and starts an IpCheckTask that later posts
 * an empty response to delayHandler.
 */
package sns.myControlPro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

/**************************************************************************************************
 * This is the client handler for the server connection responses
 *
 **************************************************************************************************
 */
final class ConnectResponseHandler extends Handler {

	private myControlPro activity;
	ConnectResponseHandler(myControlPro activity2) {activity = activity2;}

	@Override 
	public final void handleMessage(Message msg) {	
		try {
			String response = msg.getData().getString("response");
			myControlPro.log("i", ">>> " + response);
			// A reply counts as accepted if ACK! appears anywhere in it; a null response throws
			// here and goes to the catch.
			if (response.indexOf("ACK!") >= 0) {
				if (activity.statusText != null) {activity.statusText.setVisibility(View.GONE);}
				String address = activity.ipAddressInput.getText() + ":" + activity.portInput.getText();
				// The address is removed and then appended, which keeps one copy at the end:
				// "a:1,b:2," after connecting to a:1 becomes "b:2,a:1,".
				activity.recentServers = activity.recentServers.replace(address + ",", "");
				activity.recentServers += address + ",";
				SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
				prefsEditor.putString("recent_servers", activity.recentServers); 
				prefsEditor.commit();
				Intent controlView = new Intent(activity, ControlView.class);
				controlView.putExtra("connectmode", activity.connectionType);
				activity.startActivity(controlView);
				activity.updateServers();
				// The history row appears once the saved list holds at least one entry, which the
				// comma shows.
				if (activity.historyLayout!= null && activity.recentServers.indexOf(",") >= 0) {
					activity.historyLayout.setVisibility(View.VISIBLE);
				}
			} else if(response.indexOf("DENIED!") >= 0) {
				activity.showDialog("Password Required");
			} else {
				// The error text is built only when the status view exists; otherwise the reply
				// shows nothing.
				if (activity.statusText != null) {
					if (activity.bluetoothCheckBox != null) {activity.bluetoothCheckBox.setVisibility(View.GONE);}
					if (activity.spacerText != null) {activity.spacerText.setVisibility(View.GONE);}
					if (activity.historyLayout!= null) {activity.historyLayout.setVisibility(View.GONE);}
					
					String error = "Unable to connect to the myControlServer\n\n";
					if (response.indexOf("bluetooth") >= 0) {
						error += "Please ensure the bluetooth service is enabled on both devices "
								+ "and that you are within range of the server\n\n";
					} else {
						error += "Please ensure the IP / port is correct and that "
								+ "the myControlServer app is running on the target server\n\n";
						// Screens taller than they are wide get the extra lines.
						if (activity.screenHeight > activity.screenWidth) {
							error += "Please check your device has a network connection\n\n";
						}
						error += "The controller device should be on the same "
								+ "local area network as the myControlServer host";
					}
					if (activity.screenHeight > activity.screenWidth) {
						error += "\n\nFor more info please visit the myControl web site:"
								+ "\n\n" + "http://www.appvendor.example/myControl";
					}
					activity.statusText.setText(error);
					// The link is kept in the view's tag for the tap listener set on the next
					// line.
					activity.statusText.setTag("http://www.appvendor.example/myControl");
					activity.statusText.setOnClickListener(activity.linkClickListener);
					activity.statusText.setVisibility(View.VISIBLE);
					if (activity.headerLayout != null) {activity.headerLayout.setVisibility(View.GONE);}
					activity.resetLayout();
				}
			}
		} catch (Exception e){
			myControlPro.log("e", "handler_client error: " + e.toString());
		} finally {
			// This runs after every outcome, exceptions included. With an empty url, the
			// IpCheckTask only waits one second and then posts an empty response to delayHandler.
			if (activity.udpThread != null) {activity.udpThread.stopped = true;}
			activity.ipCheckTask = new IpCheckTask();
			activity.ipCheckTask.init(1000, "");
			activity.ipCheckTask.handler = activity.delayHandler;
			activity.ipCheckTask.start();
		}
	}
}
