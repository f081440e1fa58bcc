/*
 * Handles the network connect button. It locks both connect buttons and reads the IP and port
 * fields. When both validate, it writes the split values back to the fields, stores them in the
 * static serverIp and defaultPort, and calls connectToServer.
 */
package sns.myControlPro;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener
{
	private myControlPro activity;

	ConnectClickListener(myControlPro activity2)
	{
		activity = activity2;
	}

	@Override
	public final void onClick(View v)
	{
		try
		{
			activity.connectButton.setText("Connecting ...");
			activity.connectButton.setEnabled(false);
			activity.connectBluetoothButton.setEnabled(false);

			String ipInput = activity.ipAddressInput.getText().toString().trim();
			String portInput = activity.portInput.getText().toString().trim();

			String serverIp = ipInput;
			if(activity.validateIp(serverIp))
			{
				if(ipInput.indexOf(":") >= 0)
				{
					portInput = ipInput.substring(ipInput.indexOf(":") + 1);
					serverIp = ipInput.substring(0, ipInput.indexOf(":"));
				}

				if(activity.validatePort(portInput))
				{
					activity.ipAddressInput.setText(serverIp);
					activity.portInput.setText(portInput);
					
					myControlPro.serverIp = serverIp;
					// Parsed only after validatePort succeeds. A failed validation re-enables both
					// buttons itself.
					myControlPro.defaultPort = Integer.parseInt(portInput);

					activity.connectToServer(true, "", "");
				}
			}
		}
		catch(Exception e)
		{
			myControlPro.log("e", "onClick error: " + e.toString());
		}
	}
}
