/*
 * Runs a background thread that connects to one remote Bluetooth device through BluetoothService,
 * then takes queued text commands one at a time and writes each as a newline-terminated line. For
 * commands that expect a reply, the thread polls lastResponse until an ACK! or DENIED! reply
 * arrives; BluetoothMessageHandler overwrites lastResponse with each incoming chunk. Script
 * listings come back as text lines, each followed by image bytes collected through receivedChunks;
 * these are decoded into bitmaps and reported to the content handler. Connect results and
 * connection loss go to the response handler. init must be called before start, and setting
 * stopped ends the loop and closes the service.
 */
package sns.myControlPro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public final class BluetoothClient extends Thread {

	/**
	 * Set by onConnectionLost or a DENIED! reply, and can be set from outside to end run; volatile
	 * because it is written from threads other than the client thread.
	 */
	public volatile boolean stopped = false;
	/**
	 * Stays null until init, so before that queueMessage only logs an error. Vector's synchronized
	 * methods let another thread add while run reads and removes the head.
	 */
	private Vector messageQueue = null;
	Handler responseHandler = null;
	private Handler contentHandler = null;
	private String deviceAddress = "";
	/**
	 * True from the moment a connect command is written until its ACK; while still true at
	 * shutdown, run sends no DISCONNECT.
	 */
	private boolean connectPending = false;
	private boolean connectionLost = false;
	/**
	 * Adapter name appended to connect commands in run; static, so it is shared by every client
	 * instance.
	 */
	private static String localDeviceName = "";

	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothService service = null;
	
	/**
	 * Handshake slot between threads: sendCommand writes "{WAITING}" and spins until the handler
	 * replaces it, so only the most recent chunk's text is ever seen, and an empty chunk is taken
	 * as a lost connection.
	 */
	volatile String lastResponse = "";
	/**
	 * Null until the first image read; sendCommand installs a fresh list before each image wait so
	 * that only bytes arriving after that point are merged.
	 */
	ArrayList receivedChunks = null;

		
	/* --------------------------------------------------------------------------- */
	private void sendCommand(String cmdString) {
		/* --------------------------------------------------------------------------- */
		
		boolean screenCmd = false;
		
		// Blocks the client thread for the whole reply exchange, so run removes a command from the
		// queue only after this returns; the finally block reports connect results on every path,
		// including exceptions.
		try {
			if (cmdString != null) {
				
				// "DISCONNECT" is not treated as a connect command: it neither equals CONNECT nor
				// contains CONNECT[ or CONNECT<.
				if (cmdString.equals("CONNECT") || cmdString.indexOf("CONNECT[") >= 0 || cmdString.indexOf("CONNECT<") >= 0) {
					connectPending = true;
				}

				byte[] send = cmdString.concat("\n").getBytes();
				service.write(send);
				
				// Example: REQ_SCRIPTS and SCREEN_SHOT_TAKE wait for a reply, while DISCONNECT
				// contains CONNECT but is excluded, so it and typed keys such as BKSP return right
				// after the write.
				if ((cmdString.indexOf("CONNECT") >= 0 || cmdString.indexOf("SCRIPT") >= 0 || cmdString.indexOf("SCREEN") >= 0) && cmdString.indexOf("DISCONNECT") == -1) {
					screenCmd = true;
				}

				if (screenCmd) {
					
					// wait for response from service ...
					lastResponse = "{WAITING}"; 
					// Polls every 10 ms with no time limit; only a chunk arriving through the
					// handler ends the wait.
					while (lastResponse.equals("{WAITING}")) {
						Thread.sleep(10);
					}
					
					if (lastResponse.length() == 0) {
						onConnectionLost();
						return;
					}
					
					while (lastResponse.indexOf("ACK!") == -1 && lastResponse.indexOf("DENIED!") == -1) {
						
						log("i", "response: " + lastResponse);
						
						// After a SCRIPTS header, each later text line is one script entry with an
						// optional " <size>" suffix, followed by that many image bytes; an ACK!
						// line ends the listing.
						if (lastResponse.indexOf("SCRIPTS") >= 0) {
							
							while (lastResponse.indexOf("ACK!") == -1) {
							
								// we have chunk of script information
								log("i", "reading script dir");
								String scriptStr = "";
								long imageSize = 0;
									
								// wait for response from service ...
								lastResponse = "{WAITING}"; 
								while (lastResponse.equals("{WAITING}")) {
									Thread.sleep(10);
								}
								
								if (lastResponse.length() == 0) {
									onConnectionLost();
									return;
								}
								
								if (lastResponse.indexOf("ACK!") == -1) {
									
									scriptStr = lastResponse;
									
									log("i", "script: " + scriptStr);
									
									// extract image size
									if (scriptStr.indexOf(" <") >= 0) {
										// Example: "Notes <2048>" gives " <2048>" from the last "
										// <", then "2048>" once " <" is removed, then "2048" up to
										// ">", so imageSize is 2048 and scriptStr becomes "Notes";
										// a non-numeric size throws and ends up in the catch.
										imageSize = Long.parseLong(scriptStr.substring(scriptStr.lastIndexOf(" <")).replace(" <", "").substring(0, scriptStr.substring(scriptStr.lastIndexOf(" <")).replace(" <", "").indexOf(">"))); 
										scriptStr = scriptStr.substring(0,scriptStr.lastIndexOf(" <"));
									}

									// now read script icon(s) from remote ... 
									
									log("i", "reading script png");
									
									// Without a size suffix imageSize stays 0, so the do-while
									// still waits for one chunk, merges it and then exits.
									byte[] iconData = new byte[0];
									
									// read chunks
									do {
										
										// wait for response from service ...
										lastResponse = "{WAITING}";
										receivedChunks = new ArrayList();

										while (lastResponse.equals("{WAITING}")) {
											Thread.sleep(10);
										}
										
										// merge
										while (receivedChunks.size() > 0) {
											if (iconData.length > 0) {
												byte[] merged = new byte[iconData.length + ((byte[]) receivedChunks.get(0)).length];
												System.arraycopy(iconData, 0, merged, 0, iconData.length);
												System.arraycopy((byte[]) receivedChunks.get(0), 0, merged, iconData.length, ((byte[]) receivedChunks.get(0)).length);
												iconData = merged;
											} else {
												iconData = (byte[]) receivedChunks.get(0);
											}
											
											imageSize -= ((byte[]) receivedChunks.get(0)).length;
											
											receivedChunks.remove(0);
										}
										
									} while (imageSize > 0);
									
									// convert bytes to bitmap
									log("i", "img size = " + iconData.length);
									// decodeByteArray returns null when the bytes are not a
									// decodable image.
									Bitmap bitmap = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);

									if (bitmap == null) {
										log("e", "failed to decode bitmap");
									}
									
									// The bitmap goes into ControlView's shared static list, and
									// its position there is sent as "index" so the view can fetch
									// the image.
									if (!ControlView.scriptBitmaps.contains(bitmap)) {
										ControlView.scriptBitmaps.add(bitmap);
									}
									
									// send data to control view
									if (contentHandler != null) {
										
										int i = ControlView.scriptBitmaps.indexOf(bitmap);
										
										Message m = new Message();
										Bundle b = new Bundle();
										
										b.putString("response", "");
										b.putString("action", "script_info");
										b.putString("script", scriptStr);
										b.putInt("index", i);
										
										m.setData(b);
										contentHandler.sendMessage(m);
									} else {
										log("e", "content handler is NULL");
									}
										
								}
							}
						}
						
						// Any other reply, such as a header line, means the exchange is still
						// going, so wait for the next chunk and test it again at the top of the
						// loop.
						if (lastResponse.indexOf("ACK!") == -1 && lastResponse.indexOf("DENIED!") == -1) {
							
							// wait for final response from service ...
							lastResponse = "{WAITING}"; 
							while (lastResponse.equals("{WAITING}")) {
								Thread.sleep(10);
							}
							
							if (lastResponse.length() == 0) {
								onConnectionLost();
								return;
							}

						}
						
						if (lastResponse == null) {
							break;
						}
					}

					// notify that the script list has ended or changed
					
					if (cmdString.indexOf("REQ_SCRIPTS") >= 0 || cmdString.indexOf("ADD_SCRIPT") >= 0 || cmdString.indexOf("REMOVE_SCRIPT") >= 0) {

						if (contentHandler != null) {
							
							Message m = new Message();
							Bundle b = new Bundle();
							
							b.putString("response", "");
							if (cmdString.indexOf("REQ_SCRIPTS") >= 0) {
								b.putString("action", "script_end");
							} else {
								b.putString("action", "scripts_updated");
							}
							
							b.putString("script", "");
							
							m.setData(b);
							contentHandler.sendMessage(m);
							
						}
						
					}
					
					// see if we need to wait for a screen shot
					if (lastResponse.indexOf("ACK") >= 0 && cmdString.indexOf("SCREEN_SHOT_TAKE") >= 0) {

						log("i", "ACK (auto-responding)");
						
						// kill time
						Thread.sleep(500);

						// request image
						sendCommand("SCREEN_SHOT_LOAD");
						
					} else {

						// evaluate response now
						if (lastResponse.indexOf("DENIED!") >= 0) {
							log("i", "DENIED");
							// A denied connect leaves connectPending true, so run stops without
							// sending DISCONNECT.
							stopped = true;
						} else {
							log("i", "ACK");
							connectPending = false;
						}
					}
				}
				
			} else {
				
				log("i", "ignoring null cmd");
				
			} 
		
		} catch (Exception e) {
			
			log("e", "sendMessage error: " + e.toString());
			// The exception text replaces the reply, so for connect commands the finally block
			// passes the error text to the response handler.
			lastResponse = e.toString();
			
		} finally {
			
			// for connect commands, pass the last response on to the response handler
			if (cmdString != null && (cmdString.equals("CONNECT") || cmdString.indexOf("CONNECT[") >= 0 || cmdString.indexOf("CONNECT<") >= 0) && responseHandler != null) {
				
				Message dataMsg = new Message();
				Bundle dataBundle = new Bundle();
				
				dataBundle.putString("response", lastResponse);
				
				dataMsg.setData(dataBundle);
				responseHandler.sendMessage(dataMsg);
				
			}
			
		}
	}
	

	/**
	 * Writes only while myControlPro.debugLogging is on, and any level other than "e" or "i" is
	 * dropped; static so BluetoothMessageHandler can use it.
	 */
	static void log(String level, String msg) {
		try {
			if (myControlPro.debugLogging) {
				if (level.equals("e")) {
					Log.e("myControl", "[BTClient]: " + msg);
				} else if (level.equals("i")) {
					Log.i("myControl", "[BTClient]: " + msg);
				}
			}
		} catch (Exception e) {
			Log.e("myControl", "[BTClient]: " + e.toString());
		}
	}
	
	
	/* --------------------------------------------------------------------------- */
	public final void setContentHandler(Handler ch) {
		/* --------------------------------------------------------------------------- */

		contentHandler = ch;

	}
	
	
	
	/* --------------------------------------------------------------------------- */
	public final void init(Handler rh, String device) {
		/* --------------------------------------------------------------------------- */
		
		messageQueue = new Vector();
		responseHandler = rh; 
		deviceAddress = device;
		
	}
	
	
	/* --------------------------------------------------------------------------- */
	public final void queueMessage(String cmdString) {
		/* --------------------------------------------------------------------------- */

		try {
			messageQueue.add(cmdString);
		} catch (Exception e) {
			log("e","queueMessage error: " + e.toString());
		}
	}
	
	
	/* ----------------------------------------------------------------------------- */
	@Override
	public final void run() {
	   	/* ----------------------------------------------------------------------------- */

    	BluetoothDevice device;

    	String msgString;
    	
    	try {
			
   			// On a device without Bluetooth getDefaultAdapter returns null, and the thread only
   			// logs and ends.
   			if ((bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()) != null) {
		
				if (bluetoothAdapter.isEnabled()) {
				
		    		if (service == null) {
			    		// With Bluetooth turned off no service is created, and a queued message
			    		// then makes service.getState throw, which ends run through its catch.
			    		service = new BluetoothService(bluetoothHandler);
		    		}
	
		    		localDeviceName = bluetoothAdapter.getName();
		    		device = bluetoothAdapter.getRemoteDevice(deviceAddress);
	
		    		service.connect(device);
		    		
			    }
	
			    if (service != null && service.getState() == 0) {
			    
			    	log("i","starting bluetooth comms ...");
			    	service.start();
			    	
			    }

			    while (!stopped) {
		    	
			    	if (messageQueue.size() > 0) {

			    		// Messages wait at the head until getState returns 3; since the head is
			    		// removed only after sendCommand returns, commands go out strictly in
			    		// queue order.
			    		if (service.getState() == 3) {
		    			
			    			// take next message from queue 
			    			msgString = (String) messageQueue.get(0);

			    			// Example: with the device name "Tab", CONNECT becomes CONNECT<Tab>
			    			// and CONNECT[x] becomes CONNECT[x]<Tab>; an empty name leaves both
			    			// unchanged.
			    			if (localDeviceName.length() > 0) {
			    				if (msgString.equals("CONNECT") || msgString.indexOf("CONNECT[") >= 0) {
			    					msgString += "<" + localDeviceName + ">";
			    				}
			    			}

			    			// send message to service
			    			sendCommand(msgString);
	    	    
			    			// remove message from queue
			    			messageQueue.remove(0);

			    		}
	    			
			    	} else {
	    			
			    		// take a nap and check again later ...  
			    		Thread.sleep(10);
	    			
			    	}
	    		
			    }
	    		
			    if (stopped) {

		    		// DISCONNECT is not a waiting command, so it returns right after the write and
		    		// the service is then stopped.
		    		if (!connectionLost && !connectPending) {
			    		// send disconnect message		
			    		sendCommand("DISCONNECT");
		    		}
	    		
			    	log("i","terminating bluetooth comms ...");
	    		
			    	if (service != null) {
			    		service.stop();
			    	}
			    }   		
    						 
			} else {
    		
			    log("e","failed to get bluetooth adapter");
   			}
 			
   			log("i","BTClient terminated");
   			
    	} catch (Exception e) {
	    	log("e","BTClient error: " + e.toString());
    	}
	}	
		
	/* ---------------------------------------------------------------------------- */
	private void onConnectionLost() {
		/* ---------------------------------------------------------------------------- */

		try {
			
			log("e", "<< connection lost >>");
			
			// Setting both flags ends run's loop and stops it from trying to send DISCONNECT over
			// the dead link.
			stopped = true;
			connectionLost = true;
			
			if (responseHandler != null) {
				Message m = new Message();
				Bundle b = new Bundle();
				
				b.putString("response", "[CONNECTION_LOST]");
				m.setData(b);
				responseHandler.sendMessage(m);

			}
			
		} catch (Exception e) {
	    	log("e","connectionLost error: " + e.toString());
		}
		
	}
	
	
	/* ---------------------------------------------------------------------------- */
	private Handler bluetoothHandler = new BluetoothMessageHandler(this);
	/* ---------------------------------------------------------------------------- */

}
