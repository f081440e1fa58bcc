/*
 * Lets the user pick a Bluetooth device from two lists. One list holds devices already paired with
 * the phone and is filled once in onCreate. The other holds devices found by a scan and is filled
 * through the DiscoveryReceiver, which onCreate registers for found and discovery-finished
 * broadcasts. Both lists share one item click listener. doDiscovery clears the found list and
 * restarts the scan, and onDestroy stops any scan and unregisters the receiver.
 */
package sns.myControlPro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

public class BTDevices extends Activity {

	/**
	 * Writes to logcat only while myControlPro.debugLogging is set. Type "e" logs an error, "i"
	 * logs an info line, and any other type is dropped.
	 */
	static void log(String type, String msg) {
        try {
        	if (myControlPro.debugLogging) {
        		if (type.equals("e")) {
        			Log.e("myControl", "[BTDevices]: " + msg);
        		} else if (type.equals("i")) {
        			Log.i("myControl", "[BTDevices]: " + msg);
        		}
        	}
		} catch (Exception e) {
			Log.e("myControl", "[BTDevices]: " + e.toString());
		}
	}
	
	/**
	 * Package-private, like discoveredAdapter, so the static doDiscovery can reach it through the
	 * activity it is given.
	 */
	BluetoothAdapter adapter = null;

	Button discoverButton = null;
	private Button cancelButton = null;
	private AdapterView.OnItemClickListener itemClickListener = new DeviceClickListener(this);
	ArrayAdapter discoveredAdapter = null;
	private ArrayAdapter recentAdapter = null;
    private final BroadcastReceiver receiver = new DiscoveryReceiver(this);


	/**
	 * Empties the found list, including its placeholder entry, shows the title-bar spinner and
	 * starts a fresh scan. Any failure, such as a null adapter, is only logged.
	 */
	static void doDiscovery(BTDevices activity) {
		try {
			log("i", "doDiscovery");
			activity.setProgressBarIndeterminateVisibility(true);
			activity.discoveredAdapter.clear();
			activity.setTitle("Discovering ...");
			// restart any discovery already in progress
			if (activity.adapter.isDiscovering()) {
				activity.adapter.cancelDiscovery();
			}
			activity.adapter.startDiscovery();
		} catch (Exception e) {
			log("e", "doDiscovery error: " + e.toString());
		}
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
			super.onCreate(savedInstanceState);
	    	// Window features must be requested before setContentView, or the spinner that
	    	// doDiscovery shows is not available.
	    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    	setContentView(R.layout.devices);
	    	
	        // Leaving without choosing a device reports RESULT_CANCELED to the caller.
	        setResult(Activity.RESULT_CANCELED);
	        discoverButton = (Button) findViewById(R.id.button_discover);
	        discoverButton.setOnClickListener(new DiscoverClickListener(this));
	        cancelButton = (Button) findViewById(R.id.button_cancel);
	        cancelButton.setOnClickListener(new CancelClickListener(this));		
			
			// paired devices
			recentAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
			ListView listView = (ListView) findViewById(R.id.list_recent);
			listView.setAdapter(recentAdapter);
			listView.setOnItemClickListener(itemClickListener);
			// newly discovered devices
			discoveredAdapter = new ArrayAdapter<String>(this, R.layout.list_item);
			listView = (ListView) findViewById(R.id.list_discovered);
			listView.setAdapter(discoveredAdapter);
			listView.setOnItemClickListener(itemClickListener);
			
			// Placeholder shown until the first scan, which clears it.
			discoveredAdapter.add(getResources().getText(R.string.discovered_none).toString());
			registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	        registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
	        // get reference to default adapter
	        adapter = BluetoothAdapter.getDefaultAdapter();
	
			// already paired devices
	        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
	        if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					// Each entry is the device name and address on two lines.
					recentAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else {
				log("i", "no paired devices");
				recentAdapter.add(getResources().getText(R.string.recent_none).toString());
	        }
	        
    	} catch (Exception e) {
    		log("e", e.toString());
    	}
    }
	
	
	@Override
    protected void onDestroy() {
    	try {
			super.onDestroy();
	        // stop scanner for devices
	        if (adapter != null) {
	        	adapter.cancelDiscovery();
	        }
	        // unregister broadcast listeners
	        unregisterReceiver(receiver);
		} catch (Exception e) {
			log("e", "onDestroy error: " + e.toString());
		}
	}
    
}
