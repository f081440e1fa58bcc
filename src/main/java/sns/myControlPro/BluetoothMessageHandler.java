/*
 * Takes the service's messages for one BluetoothClient and turns them into client state. Messages
 * with what 1 are only logged, what 2 carries a received byte chunk, and what 3 passes an error
 * text on to the client's response handler. Any other value is ignored, and exceptions are only
 * logged.
 */
package sns.myControlPro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class BluetoothMessageHandler extends Handler {

	private BluetoothClient btClient;

	/* -------------------------------------------------------------------------------- */
	BluetoothMessageHandler(BluetoothClient btClient) {
		/* -------------------------------------------------------------------------------- */

		this.btClient = btClient;
	}

	/* -------------------------------------------------------------------------------- */
	@Override
	public final void handleMessage(Message msg) {
		/* -------------------------------------------------------------------------------- */

		try {

			switch (msg.what) {
			
			case 1:

				BluetoothClient.log("i","new state: " + msg.arg1);							
				break;

			case 2:
            {

				int dataLen = msg.arg1;

                byte[] dataChunk = (byte[]) msg.obj;

                // The array in obj can be longer than the arg1 bytes received, so only that prefix
                // is kept.
                byte[] cleanChunk = new byte[dataLen];
                System.arraycopy(dataChunk, 0, cleanChunk, 0, dataLen);

                if (btClient.receivedChunks != null) {
                    btClient.receivedChunks.add(cleanChunk);
                }

                // Set after the chunk is added to the list, so once sendCommand sees lastResponse
                // change, the matching bytes are already in receivedChunks; the text is decoded
                // with the platform default charset.
                btClient.lastResponse = new String(dataChunk, 0, dataLen);

                break;

            }
				
			case 3:

				// pass the error response on to the response handler
				if (btClient.responseHandler != null) {
					
					Message dataMsg = new Message();
					Bundle dataBundle = new Bundle();
					
					dataBundle.putString("response", msg.getData().getString("response"));
					
					dataMsg.setData(dataBundle);
					btClient.responseHandler.sendMessage(dataMsg);
					
				}

				
				break;

			default:
				break;
				
			}

		} catch (Exception e) {

	    	BluetoothClient.log("e","handler_bluetooth error: " + e.toString());

		}
			
	}

}
