/*
 * Wraps a connected Bluetooth socket: the constructor takes its streams, run() loops reading up to
 * 1024 bytes at a time and posts each chunk to the owning BluetoothService's handler, write()
 * sends bytes out, and cancel() closes the socket, which ends the blocking read. Setting stopped
 * before calling cancel() marks the resulting read failure as intended.
 */
package sns.myControlPro;

import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;

/**************************************************************************************************
 * This class runs threaded to listen for communication from the myControlServer app
 *
 **************************************************************************************************
 */
final class ConnectedThread extends Thread {

	private BluetoothService bs;
	private BluetoothSocket mSocket = null;
	private InputStream mInStream = null;
	private OutputStream mOutStream = null;
    public boolean stopped = false;
    
	public ConnectedThread(BluetoothService bs2, BluetoothSocket socket) {
		super();
		bs = bs2;
		try {
			mSocket = socket;
		    mInStream = mSocket.getInputStream();
		    mOutStream = mSocket.getOutputStream();
		} catch (Exception e) {
			BluetoothService.log("e","<CONNECTEDThread> error: " + e.toString());
		}
	}

	public final void cancel() {
		try {
			BluetoothService.log("i","<CONNECTEDThread> cancel closing socket");
			mSocket.close();
		} catch (Exception e) {
			BluetoothService.log("e", "<CONNECTEDThread> cancel error: " + e.toString());
		}
	}
	
	public final void write(byte[] buffer) {
		try {
			mOutStream.write(buffer);
		} catch (Exception e) {
			BluetoothService.log("e","<CONNECTEDThread> write error: " + e.toString());
		}
    }
	
	@Override
	public final void run() {
		try {
			byte[] buffer = new byte[1024];
			int bytes;
			while (!stopped) {
				bytes = mInStream.read(buffer);
				// A clone is posted because the same buffer is reused by the next read; arg1
				// carries the byte count read and the message code is 2.
				bs.handler.obtainMessage(2, bytes, -1, buffer.clone()).sendToTarget();
			}
		} catch (Exception e) {
			// Failures during a deliberate stop, or whose text contains "Operation Canceled", end
			// the thread silently; any other failure is logged and reported through
			// connectionLost().
			if (!stopped && e.toString().indexOf("Operation Canceled") == -1) {
				BluetoothService.log("e","<CONNECTEDThread> run error: " + e.toString());
				bs.connectionLost();
			}
		}
	}
}
