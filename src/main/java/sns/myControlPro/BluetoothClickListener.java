package sns.myControlPro;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class BluetoothClickListener implements View.OnClickListener
{
	private myControlPro objTheClass;

	BluetoothClickListener(myControlPro objTheClass2)
	{
		objTheClass = objTheClass2;
	}

	@Override
	public final void onClick(View v)
	{
		// Both buttons stay disabled unless no adapter exists. After that, re-enabling is left to
		// the activity results.
		boolean continueConnect = false;
		
		try
		{
			objTheClass.connectBluetoothButton.setText("Connecting ...");;
			objTheClass.connectButton.setEnabled(false);
			objTheClass.connectBluetoothButton.setEnabled(false);

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if(mBluetoothAdapter == null)
			{
				Toast.makeText(objTheClass.getApplicationContext(), "Bluetooth is not available on this device", Toast.LENGTH_SHORT).show();
				objTheClass.connectBluetoothButton.setText("Connect via Bluetooth");;
				objTheClass.connectButton.setEnabled(true);
				objTheClass.connectBluetoothButton.setEnabled(true);
			}
			else
			{
				if(!mBluetoothAdapter.isEnabled())
				{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Request codes 2 (enable Bluetooth) and 3 (device list) must match what the
					// activity's result handling expects.
					objTheClass.startActivityForResult(enableBtIntent, 2);
				}
				else
					continueConnect = true;
			}

			if(continueConnect)
			{
				Intent serverIntent = new Intent(objTheClass, BTDevices.class);
				objTheClass.startActivityForResult(serverIntent, 3);
			}
		}
		catch(Exception e)
		{
			myControlPro.log("e", "onClick error: " + e.toString());
		}
	}
}
