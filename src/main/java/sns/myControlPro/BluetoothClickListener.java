/*
 * Responds to a tap on the Bluetooth connect button by locking both connect buttons and then
 * branching on the device's default Bluetooth adapter. With no adapter it shows a toast and
 * restores the buttons. With the adapter turned off it launches the system enable request under
 * request code 2. With it on, it opens the BTDevices activity for a result under request code 3.
 */
package sns.myControlPro;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class BluetoothClickListener implements View.OnClickListener
{
	private myControlPro activity;

	BluetoothClickListener(myControlPro activity2)
	{
		activity = activity2;
	}

	@Override
	public final void onClick(View v)
	{
		boolean continueConnect = false;
		
		try
		{
			activity.connectBluetoothButton.setText("Connecting ...");
			activity.connectButton.setEnabled(false);
			activity.connectBluetoothButton.setEnabled(false);

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if(mBluetoothAdapter == null)
			{
				Toast.makeText(activity.getApplicationContext(), "Bluetooth is not available on this device", Toast.LENGTH_SHORT).show();
				activity.connectBluetoothButton.setText("Connect via Bluetooth");
				activity.connectButton.setEnabled(true);
				activity.connectBluetoothButton.setEnabled(true);
			}
			else
			{
				if(!mBluetoothAdapter.isEnabled())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// After the enable request this tap ends: the device picker is not opened, and
					// both buttons stay disabled.
					activity.startActivityForResult(enableBtIntent, 2);
				}
				else
					continueConnect = true;
			}

			if(continueConnect)
			{
				Intent serverIntent = new Intent(activity, BTDevices.class);
				activity.startActivityForResult(serverIntent, 3);
			}
		}
		catch(Exception e)
		{
			// Errors are only logged, and the button state is left as it was at the point of
			// failure.
			myControlPro.log("e", "onClick error: " + e.toString());
		}
	}
}
