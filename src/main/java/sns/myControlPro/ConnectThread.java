/*
 * Opens an RFCOMM socket to the given device on a background thread, using BluetoothService's
 * serial UUID. On success the socket goes to bs.connected. On any failure the socket is closed and
 * bs.connectionFailed is called instead, never both. cancel may be called from another thread to
 * close the socket.
 */
package sns.myControlPro;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**************************************************************************************************
 * This class runs threaded to open the connection to the myControlServer's bluetooth device
 *
 **************************************************************************************************
 */
final class ConnectThread extends Thread {

	private BluetoothService bs;
	private BluetoothDevice device;
	private BluetoothSocket socket = null;

	ConnectThread(BluetoothService bs2, BluetoothDevice device2) {
		bs = bs2;
		device = device2;
	}

	public final void cancel() {
		try {
			if (socket != null) {socket.close();}
		} catch (Exception e) {
			BluetoothService.log("e", "<CONNECTThread> cancel error: " + e.toString());
		}
	}

	@Override
	public final void run() {
		try {
			socket = device.createRfcommSocketToServiceRecord(BluetoothService.serialUuid);
			// Discovery is stopped first because a running discovery slows the blocking connect.
			bs.bluetoothAdapter.cancelDiscovery();
			socket.connect();
		} catch (Exception e) {
			BluetoothService.log("e", "<CONNECTThread> connect error: " + e.toString());
			cancel();
			bs.connectionFailed();
			return;
		}
		bs.connected(socket);
	}
}
