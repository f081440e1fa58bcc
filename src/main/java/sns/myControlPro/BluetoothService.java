/*
 * Manages one Bluetooth connection through an int state: 0 stopped, 1 started, 2 connecting, 3
 * connected. connect() tears down any earlier work, moves to state 2 and starts a ConnectThread
 * for the device. connected() takes the resulting socket, starts a ConnectedThread and moves to
 * state 3. Every state change is posted to the handler as message 1 with the state in arg1;
 * failures and losses go out as message 3 with a "response" text. write() forwards bytes only in
 * state 3, and start() and stop() cancel both threads.
 */
package sns.myControlPro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

public final class BluetoothService {
	
	/**
	 * The platform returns null here on a device without Bluetooth.
	 */
	final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	ConnectThread connectThread = null;
	private ConnectedThread connectedThread = null;
	
	// 0 = stopped, 1 = started, 2 = connecting, 3 = connected
	private volatile int state = 0; // read by BluetoothClient's send loop on its own thread
	Handler handler = null;
	static final UUID serialUuid = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	
    public BluetoothService(Handler handler) {
        this.handler = handler;
    }
	/**
	 * Stores the state first, then posts it as message 1 with the value in arg1. Any failure, such
	 * as a null handler, is only logged.
	 */
	private void setState(int state) {
		try {
			this.state = state;
			handler.obtainMessage(1, this.state, -1).sendToTarget();  
		} catch (Exception ex) {
			log("e", "setState error: "+ex.toString()); 
		} 
	}
	
	final static void log(String logType, String message) {
        try {
            if (myControlPro.debugLogging) {
            	if (logType.equals("e")) {
            		Log.e("myControl", "[Bluetooth]: "+message);
            	} else if (logType.equals("i")) {
            		Log.i("myControl", "[Bluetooth]: "+message);
            	}
            }
        } catch (Exception ex) {
        	Log.e("myControl", "[Bluetooth]: "+ex.toString());
        }
    }
	
	/**
	 * Drops back to state 1 rather than 0, so the service stays ready for another connect(). It
	 * then posts message 3 with the failure text under "response".
	 */
	void connectionFailed() {
		try {
			log("i","connectionFailed");
			setState(1);
			Message msg = handler.obtainMessage(3);
			Bundle bundle = new Bundle();
			bundle.putString("response", "bluetooth connection failed");
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception ex) {
			log("e","connectionFailed error: "+ex.toString());
		}
	}
	
	/**
	 * Like connectionFailed(), but the posted text reports a lost connection.
	 */
	void connectionLost() {
		try {
			log("i","connectionLost");
			setState(1);
			Message msg = handler.obtainMessage(3);
			Bundle bundle = new Bundle();
			bundle.putString("response", "bluetooth connection lost");
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (Exception ex) {
			log("e","connectionLost error: "+ex.toString());
		}
	}
	
	public final int getState() {
		return this.state;
	}
	
	public final void connect(BluetoothDevice device) {
		try {
			log("i","connect");
	    	
	    	// A pending ConnectThread is cancelled only while the state is still 2. An existing
	    	// ConnectedThread is dropped whatever the state.
	    	if (this.state == 2 && this.connectThread != null) {
	    		this.connectThread.cancel(); this.connectThread = null;
	    	}
			if (this.connectedThread != null) {
				this.connectedThread.cancel(); this.connectedThread = null;
			}
					
			// Moving to 2 before the thread starts means write() refuses data until connected()
			// runs.
			setState(2);
			this.connectThread = new ConnectThread(this, device);
			connectThread.start();
		} catch (Exception ex) {
			log("e","connect error: "+ex.toString());
    	}
	}
	
	public final void connected(BluetoothSocket socket) {
		try {
			log("i","connected");
			
			// The thread is started before the state becomes 3, so write() never reaches a
			// ConnectedThread that was not started.
			this.connectedThread = new ConnectedThread(this, socket);
			this.connectedThread.start();
			
			setState(3);
			log("i","<< connected >>");
		} catch (Exception ex) {
			log("e","connected error: "+ex.toString());
		}
	}
	
	/**
	 * Outside state 3 the bytes are dropped without notice. The state field is volatile, so a
	 * caller on another thread sees the latest value.
	 */
	public final void write (byte[] out) {
		try {
			if (this.state == 3) {
				this.connectedThread.write(out);
			}
		} catch (Exception ex) {
			log("e","write error: "+ex.toString());
		}
	}
	
	public final void start() {
		try {
			if (this.connectThread != null) {
				this.connectThread.cancel(); this.connectThread = null;
			}
			if (this.connectedThread != null) {
				this.connectedThread.cancel(); this.connectedThread = null;
			}
			setState(1);
		} catch (Exception ex) {
			log("e","start error: "+ex.toString());
		}
	}
	/**
	 * Unlike start(), this marks the ConnectedThread as stopped before cancelling it, and it ends
	 * in state 0 instead of 1.
	 */
	public final void stop() {
		try {
			if (this.connectThread != null) {
				this.connectThread.cancel(); this.connectThread = null;
			}
			if (this.connectedThread != null) {
				this.connectedThread.stopped = true;
				this.connectedThread.cancel(); this.connectedThread = null;
			}
			setState(0);
		} catch (Exception ex) {
			log("e","stop error: "+ex.toString());
		}
	}
	
}
