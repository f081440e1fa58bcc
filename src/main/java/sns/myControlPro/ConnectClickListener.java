package sns.myControlPro;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener
{
	private myControlPro objTheClass;

	ConnectClickListener(myControlPro objTheClass2)
	{
		objTheClass = objTheClass2;
	}

	@Override
	public final void onClick(View v)
	{
		try
		{
			objTheClass.connectButton.setText("Connecting ...");;
			objTheClass.connectButton.setEnabled(false);
			objTheClass.connectBluetoothButton.setEnabled(false);

			String ipInput = objTheClass.ipAddressInput.getText().toString().trim();
			String portInput = objTheClass.portInput.getText().toString().trim();

			String serverIpInt = ipInput;
			// Validation runs on the raw input, including any ":port".
			boolean validateIp = objTheClass.validateIp(serverIpInt);
			
			if(validateIp)
			{
				if(ipInput.indexOf(":") >= 0)
				{
					portInput = ipInput.substring(ipInput.indexOf(":") + 1);
					serverIpInt = ipInput.substring(0, ipInput.indexOf(":"));
				}

				boolean validatePort = objTheClass.validatePort(portInput);

				if(validatePort)
				{
					objTheClass.ipAddressInput.setText(serverIpInt);
					objTheClass.portInput.setText(portInput);
					
					myControlPro.serverIp = serverIpInt;
					// Parsed only after validatePort succeeds. On validation failure this method
					// leaves both buttons disabled.
					myControlPro.defaultPort = Integer.parseInt(portInput);

					objTheClass.connectToServer(true, "", "");
				}
			}
		}
		catch(Exception e)
		{
			myControlPro.log("e", "onClick error: " + e.toString());
		}
	}
}
